package app.blast.data;

import app.HeatIndicator;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class Anim extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool managedPool = new ManagedPool(Anim.class);

	public LayoutNode face = null;
	public LayoutNode eyes = null;
	public LayoutNode mouth = null;
	public int frame;
	public int speed;
	public int repeat;
	public LayoutNode shadow = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return HeatIndicator.obtain();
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
	public static Anim obtain() {

		return (Anim) managedPool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		frame = 0;
		speed = 0;
		repeat = 0;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (face != null) {
			face.delete();
			//noinspection AssignmentToNull
			face = null;
		}
		if (eyes != null) {
			eyes.delete();
			//noinspection AssignmentToNull
			eyes = null;
		}
		if (mouth != null) {
			mouth.delete();
			//noinspection AssignmentToNull
			mouth = null;
		}
		if (shadow != null) {
			shadow.delete();
			//noinspection AssignmentToNull
			shadow = null;
		}

		super.recycle();
	}

	/**
	 * Looks up a class by name, reporting a missing class as NoClassDefFoundError.
	 */
	static Class loadClass(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class pool;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private static String buildName(String actionArray) {
		char[] actions = actionArray.toCharArray();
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
						key = 82;
						break;
					case 1:
						key = 116;
						break;
					case 2:
						key = 77;
						break;
					case 3:
						key = 35;
						break;
					default:
						key = 69;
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
