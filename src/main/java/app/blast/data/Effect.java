package app.blast.data;

import app.AnimatedSprite;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.pool.binding.Binding;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class Effect extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool managedPool = new ManagedPool(Effect.class);

	public BoxTheme badge = null;
	public LayoutNode edge = null;
	public PooledString glow = null;
	public Binding flare = null;
	public PooledString halo = null;
	public int strength;
	public BarTheme marker = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return AnimatedSprite.obtain();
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
	public static Effect obtain() {

		return (Effect) managedPool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		strength = 1000;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (badge != null) {
			badge.delete();
			//noinspection AssignmentToNull
			badge = null;
		}
		if (edge != null) {
			edge.delete();
			//noinspection AssignmentToNull
			edge = null;
		}
		if (glow != null) {
			glow.delete();
			//noinspection AssignmentToNull
			glow = null;
		}
		if (flare != null) {
			flare.delete();
			//noinspection AssignmentToNull
			flare = null;
		}
		if (halo != null) {
			halo.delete();
			//noinspection AssignmentToNull
			halo = null;
		}
		if (marker != null) {
			marker.delete();
			//noinspection AssignmentToNull
			marker = null;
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
						key = 114;
						break;
					case 1:
						key = 69;
						break;
					case 2:
						key = 109;
						break;
					case 3:
						key = 76;
						break;
					default:
						key = 96;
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
