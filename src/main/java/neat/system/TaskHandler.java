package neat.system;

import neat.system.event.AppletHost;

/**
 * Task logic driven by a {@link PooledTask}.
 */
public interface TaskHandler {
	
	AppletHost getData();
	
	void attach(PooledTask session);
	
	boolean tick(PooledTask session);
	
	void onStopped();
	
	void onCancel();
	
	void onFinish();
	
}
