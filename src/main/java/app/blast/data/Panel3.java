package app.blast.data;

import app.PauseScreen;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class Panel3 extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool managedPool = new ManagedPool(Panel3.class);

	public LayoutNode backdrop = null;
	public PooledString topBar = null;
	public PooledString bottomBar = null;
	public PooledString leftBar = null;
	public PooledString rightBar = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return PauseScreen.obtain();
	}

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		managedPool.releaseInstance(this);
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {

		return (Animation) managedPool.acquireInstance();
	}

	/**
	 * Gets the next available instance of this object cast as this class.
	 */
	public static Panel3 obtain() {

		return (Panel3) managedPool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {

		if (backdrop != null) {
			backdrop.delete();
			//noinspection AssignmentToNull
			backdrop = null;
		}
		if (topBar != null) {
			topBar.delete();
			//noinspection AssignmentToNull
			topBar = null;
		}
		if (bottomBar != null) {
			bottomBar.delete();
			//noinspection AssignmentToNull
			bottomBar = null;
		}
		if (leftBar != null) {
			leftBar.delete();
			//noinspection AssignmentToNull
			leftBar = null;
		}
		if (rightBar != null) {
			rightBar.delete();
			//noinspection AssignmentToNull
			rightBar = null;
		}

		super.recycle();
	}

	/**
	 * Looks up a class by name, reporting a missing class as NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class pool;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private static String buildName(String className) {
		char[] actions = className.toCharArray();
		int actionsLength = actions.length;
		int index = 0;
		boolean longEnough = (actionsLength != 1);
		for (; ; ) {
			if (longEnough) {
				if (index >= actionsLength)
					return new String(actions);
				longEnough = false;
				continue;
			}
			char[] target = actions;
			int position = index;
			for (; ; ) {
				char action = target[position];
				int key;
				switch (index % 5) {
					case 0:
						key = 106;
						break;
					case 1:
						key = 122;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 24;
						break;
					default:
						key = 115;
						break;
				}
				target[position] = (char) (action ^ key);
				index++;
				if (actionsLength != 0) {
					longEnough = true;
					break;
				}
				target = actions;
				position = actionsLength;
			}
		}
	}

}    //	END OF CLASS
