/*
 * Wraps ManagedPool so callers give instances back with free, which only forwards to
 * releaseInstance.
 */
package neat.system;

/// A managed pool whose callers hand instances back through free().

public class Pool extends ManagedPool {

	public Pool(Class type) {
		super(type);
	}

	/// Returns an instance to the pool for reuse.
	public void free(Object instance) {
		releaseInstance(instance);
	}
}
