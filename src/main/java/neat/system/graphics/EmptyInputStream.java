/*
 * Every read reports end of stream (-1), and reset is a no-op that never throws.
 */
package neat.system.graphics;

import java.io.InputStream;

/**
 * A stream with nothing in it, which may be reset at any time.
 */
public class EmptyInputStream extends InputStream{
	public int read(){return -1;}
	public void reset(){}
}
