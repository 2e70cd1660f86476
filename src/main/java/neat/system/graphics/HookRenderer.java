/*
 * A pooled Renderable2 whose render, release and finish hooks do nothing, so it takes part in
 * rendering without drawing. obtain takes an instance from the pool, and delete returns it.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;

/** A renderable without any output of its own */
public class HookRenderer extends Renderable2 {
	private static ManagedPool pool = new ManagedPool(HookRenderer.class);

	protected void onRender() {
	}

	protected void onRelease() {
	}

	public static Renderable2 obtain() {
		return (HookRenderer) pool.acquireInstance();
	}
	
	public void finish() {

	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		super.recycle();
	}
}
