/*
 * An OutputStream that collects written bytes in a buffer, turning tabs and carriage returns into
 * spaces, until takeText returns and empties it.
 */
package neat.system;

import java.io.OutputStream;

class LineCapture extends OutputStream {
	
	StringBuffer buffer;
	private final ManagedPool pool;
	
	public void write(int oneByte) {
		if(oneByte == '\t') oneByte = ' ';
		if(oneByte == '\r') oneByte = ' ';
		
		// Each int is cast directly to one char.
		buffer.append((char) oneByte);
	}
	
	public String takeText() {
		String token = buffer.toString();
		buffer.setLength(0); // reset storage to start position
		return token;
	}
	
	LineCapture(ManagedPool parent) {
		super();
		pool = parent;
		buffer = new StringBuffer();
	}
}
