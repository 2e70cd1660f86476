/*
 * Defines the event callback and the pooled method name reflective dispatch looks up.
 */
package neat.system.event3;

import neat.pool.PooledString;

public interface EventReceiver
{
	public static final PooledString RECEIVE_EVENT = PooledString.of("receiveEvent");

	public void receiveEvent(ReferenceCounted event);
}
