/*
 * A pooled playable body bound to a `BlastItem` node, whose index it copies when attached.
 * Instances come from a class-wide `ManagedPool` through `obtainBody` and go back through
 * `delete`, and `reuse` resets the index to -1. A click while enabled and in adding mode resets
 * several scene counters, applies the primary effect and removes the body.
 */
package app;

import app.blast.data.BlastItem;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;

public class PooledBody extends SpringBody implements TileMap, Rect, Playable, TickListener {

	public static final int INVALID_INDEX = -1;
	public static final int FIRST_INDEX = 0;
	private static ManagedPool pool;
	private int index;
	private static Class pooledClass;

	static {
		Class type = PooledBody.class;
		pool = new ManagedPool(type);
	}

	/**
	 * Assigning the same index again does nothing.
	 */
	private void setIndex(int index) {
		if(this.index == index) {
			return;
		}

		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	protected void attachContext(SceneNode node) {
		super.attachContext(node);

		// A node of the wrong type throws before any index is read.
		if(!(node instanceof BlastItem)) {
			throw new RuntimeException(transformChars("") + node);
		}

		owner.getLastY();
		this.setIndex(((BlastItem) node).index);
	}

	protected boolean isBlocking() {
		return true;
	}

	public void onClick() {
		if(!this.isEnabled()) {
			return;
		}

		if(!this.getGameScene().isAddingMode()) {
			return;
		}

		this.getGameScene().skipComboHint();
		this.getGameScene().resetSequence();
		this.getGameScene().tickRewardMeter();
		this.getGameScene().resetMatchCounters();
		this.getGameScene().resetStability();
		this.applyPrimary();
		owner.removeEntity(this);
	}

	/**
	 * A disabled body reports -1; otherwise index 0 gives 1, and the reset index -1 gives 0.
	 */
	public int getState() {
		if(!this.isEnabled()) {
			return -1;
		}

		return this.index + 1;
	}

	public void tick() {
		if(!this.isEnabled()) {
			return;
		}

		this.triggerAnimation(true);
	}

	public static PooledBody obtainBody() {
		return (PooledBody) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
		this.index = -1;
	}

	public void recycle() {
		super.recycle();
	}

	/**
	 * XORs each character with a key that repeats every five positions; XOR undoes itself, so
	 * applying this twice returns the input.
	 */
	private static String transformChars(String s) {
		char[] chars = s.toCharArray();
		int len = chars.length;
		int i = 0;

		// each char is xored with a key that cycles over five values
		while (i < len) {
			int key;

			switch(i % 5) {
				case 0:
					key = 36; // $
					break;
				case 1:
					key = 119; // 'w'
					break;
				case 2:
					key = 114; // 'r'
					break;
				case 3:
					key = 9; // '\t'
					break;
				default:
					key = 126; // '~'
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // PooledBody
