/*
 * Declares a source that exposes a ResourceProvider and can be flushed.
 */
package neat.system.event;

public interface EventSource {
	
	ResourceProvider getSink();
	void flush();
}
