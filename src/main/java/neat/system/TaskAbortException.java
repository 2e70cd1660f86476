package neat.system;

/** Exception thrown when a task is requested to abort by the system. */
public class TaskAbortException extends RuntimeException {
	
	/** Creates a task abort exception with no message. */
	public TaskAbortException() {}
	
	/** Creates a task abort exception with a message. */
	public TaskAbortException(String message) {super(message);}
	
}
