package app;

import app.applet.SceneController;
import neat.system.ManagedPool;

public class PoolItem extends SceneController {
	private static final ManagedPool pool = new ManagedPool(PoolItem.class);

	/* the name and mode that BaseHandler.createBuffer puts into the pack name */
	public static String title = "cubes";
	public static int mode;

/* SceneController implementation */

	public static PoolItem obtain() {
		return (PoolItem)pool.acquireInstance();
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
