package app.blast.data;

import app.ProgressMeter;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class Score extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool managedPool = new ManagedPool(Score.class);

	public int score;
	public int bonus;
	public LayoutNode label = null;
	public DropPhysics trail = null;
	public int rewardThreshold;
	public LayoutNode reward = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return ProgressMeter.obtainMeter();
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
	public static Score obtain() {

		return (Score) managedPool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		score = 1;
		bonus = 100;
		rewardThreshold = score;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (label != null) {
			label.delete();
			//noinspection AssignmentToNull
			label = null;
		}
		if (trail != null) {
			trail.delete();
			//noinspection AssignmentToNull
			trail = null;
		}
		if (reward != null) {
			reward.delete();
			//noinspection AssignmentToNull
			reward = null;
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
						key = 108;
						break;
					case 1:
						key = 45;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 107;
						break;
					default:
						key = 72;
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
