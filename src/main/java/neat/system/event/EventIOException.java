package neat.system.event;

import java.io.IOException;

/** I/O exception of the event layer. */
public class EventIOException extends IOException {
	
	/** Creates an event I/O exception with a message. */
	public EventIOException(String message) {super(message);}
	
}
