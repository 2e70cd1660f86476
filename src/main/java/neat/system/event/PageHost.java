/*
 * Host that supplies code and document base URLs and connects to a URL with a pooled token.
 */
package neat.system.event;

import java.net.URL;

import neat.pool.PooledString;

public interface PageHost {
	URL getCodeBase();
	URL getDocumentBase();
	void connect(URL url, PooledString token) ;
}
