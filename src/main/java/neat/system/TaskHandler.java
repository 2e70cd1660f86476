package neat.system;

import neat.system.event.AppletHost;

/**
 * Task logic driven by a {@link PooledTask}.
 */
public interface TaskHandler {
	
	AppletHost getData();
	
	void attach(PooledTask session);
	
	boolean accepts(PooledTask session);
	
	void step();
	
	void onCancel();
	
	void onFinish();
	
}
