package app.blast.data;

import app.SequenceController;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.binding.Slot;
import neat.system.ManagedPool;

public class Sound extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool managedPool = new ManagedPool(Sound.class);

	public LayoutNode sprite = null;
	public int volume;
	public Slot bgm = null;
	public Slot sfx = null;
	public Slot voice = null;
	public LayoutNode loop = null;
	public LayoutNode ambient = null;
	public int pitch;
	public LayoutNode mute = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return SequenceController.acquire();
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
	public static Sound obtain() {

		return (Sound) managedPool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		volume = 0;
		pitch = 0;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (sprite != null) {
			sprite.delete();
			//noinspection AssignmentToNull
			sprite = null;
		}
		if (bgm != null) {
			bgm.delete();
			//noinspection AssignmentToNull
			bgm = null;
		}
		if (sfx != null) {
			sfx.delete();
			//noinspection AssignmentToNull
			sfx = null;
		}
		if (voice != null) {
			voice.delete();
			//noinspection AssignmentToNull
			voice = null;
		}
		if (loop != null) {
			loop.delete();
			//noinspection AssignmentToNull
			loop = null;
		}
		if (ambient != null) {
			ambient.delete();
			//noinspection AssignmentToNull
			ambient = null;
		}
		if (mute != null) {
			mute.delete();
			//noinspection AssignmentToNull
			mute = null;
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
						key = 100;
						break;
					case 1:
						key = 119;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 39;
						break;
					default:
						key = 91;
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
