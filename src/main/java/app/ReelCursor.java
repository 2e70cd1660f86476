/*
 * Tracks a position inside the ordered `tip` map of the Tooltip context: a current key plus a step
 * within that entry's BonusPiece. `seek` does most of the work and is reached from `restart`,
 * `advance` and direct calls. It clears the old position and re-applies the context's hint. It
 * then spawns a TileLayer for the entry, keeps its own copies of the key and the layer node, and
 * sums an offset over the earlier entries. Instances come from a shared pool, and `recycle`
 * releases the held strings before the base class recycles.
 */
package app;

import app.blast.data.BonusPiece;
import app.data.LevelGoal;
import app.blast.data.Tooltip;
import app.scene.Pausable;
import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class ReelCursor extends GameEntity implements Pausable {

	public void onPause() {}
	public void onResume() {}

	private int offset;

	private PooledString current = null;
	private PooledString currentItem = null;
	private int step;

	public ReelCursor() {
		super();
	}

	/**
	 * When the context has a hint, its value must be a LevelGoal, which becomes the game scene's
	 * scene; any other value throws. With no hint, nothing changes.
	 */
	private void attachTarget() {
		Tooltip param = (Tooltip) getContext();

		if (param.hint != null) {
			Animation element = param.hint.getValue();

			if (!(element instanceof LevelGoal)) {
				throw new RuntimeException(ro("") + element);
			}

			getGameScene().setScene((LevelGoal) element);
		}
	}

	/**
	 * Walks the keys in map order and returns the key that follows `current`. It returns null when
	 * `current` is the last key or is not present, so callers treat null as the end of the
	 * sequence.
	 */
	private PooledString nextKey() {
		Tooltip param = (Tooltip) getContext();

		boolean found = false;

		Cursor iter = param.tip.keys();
		while (iter.hasNext()) {
			PooledString key = (PooledString) iter.next();

			if (found) {
				iter.delete();
				return key;
			}

			if (key.equals(current)) {
				found = true;
			}
		}
		iter.delete();
		return null;
	}

	/**
	 * Returns null when the map or the key is missing, and throws if the stored value is not a
	 * BonusPiece. The node is detached before the piece is returned, and callers such as `advance`
	 * and `countBefore` delete the piece once they have read it.
	 */
	private BonusPiece findEntry(PooledString key) {
		Tooltip param = (Tooltip) getContext();

		if (param.tip == null) {
			return null;
		}

		LayoutNode element = (LayoutNode) param.tip.get(key);
		if (element == null) {
			return null;
		}

		Animation object = element.getValue();

		if (!(object instanceof BonusPiece)) {
			throw new RuntimeException(ro("") + element);
		}

		element.detach();
		return (BonusPiece) object;
	}

	/**
	 * Adds up `speed` for every entry before `key` whose piece is not marked done. For example,
	 * with A (speed 4, not done) and B (speed 2, done) ahead of C, `countBefore(C)` is 4.
	 */
	private int countBefore(PooledString key) {
		int sum = 0;

		Cursor iter = ((Tooltip) getContext()).tip.keys();
		while (iter.hasNext()) {
			PooledString key2 = (PooledString) iter.next();

			if (key2.equals(key)) {
				break;
			}

			BonusPiece element = findEntry(key2);

			if (element != null) {
				if (!element.done) {
					sum += element.speed;
				}
				element.delete();
			}
		}
		iter.delete();

		return sum;
	}

	/**
	 * The context's `icon` key is the required starting entry, and the cursor restarts there at
	 * step 0.
	 */
	public void restart() {
		Tooltip param = (Tooltip) getContext();

		if (param.icon == null) {
			throw new RuntimeException(ro("") + param);
		}

		seekTo(param.icon);
	}

	// Advance one step within the current entry, or move on to the next entry;
	// returns false when there is no next entry
	public boolean advance() {
		if (current == null) {
			throw new RuntimeException(ro(""));
		}

		// The current entry's speed is the number of steps it allows. With speed 3, steps 0, 1 and
		// 2 stay on this key, and advancing from step 2 moves to the next key at step 0.
		BonusPiece iter = findEntry(current);
		int border = iter.speed;
		iter.delete();

		PooledString key = null;
		int move = step + 1;

		if (move >= border) {
			key = nextKey();
			if (key == null) {
				return false;
			}

			seek(key, 0);
		} else {
			// `seek` starts with `release()`, which deletes `current`. A duplicate is therefore
			// passed in, and it is deleted after `seek` has taken its own copy.
			key = current.duplicate();
			seek(key, move);
			key.delete();
		}

		return true;
	}

	public void seekTo(PooledString key) {
		seek(key, 0);
	}

	/**
	 * `release()` runs first, so a failed lookup or spawn below leaves the cursor with no current
	 * key or layer, and it throws.
	 */
	public void seek(PooledString key, int step) {
		release();

		attachTarget();

		BonusPiece elem = findEntry(key);

		if (elem == null) {
			throw new RuntimeException(ro("") + key);
		}

		TileLayer layer = (TileLayer) owner.spawn(elem);

		if (layer == null) {
			throw new RuntimeException(ro("") + elem);
		}

		current = key.duplicate();
		currentItem = layer.getNode().duplicate();

		// The offset is the overall step count across entries. Seeking C at step 1 after A (4, not
		// done) and B (2, done) gives 4 + 1 = 5. When C itself is done, the step is not added and
		// the offset stays 4.
		offset = countBefore(key);
		if (!elem.done) {
			offset += step;
		}
		this.step = step;

		// The entry after the new current key, if one exists, is handed to the layer together with
		// the same step.
		key = nextKey();
		if (key != null) {
			layer.setScene(findEntry(key), step);
		}
	}

	//
	// ===== Model =====
	//

	public void release() {
		// Clears the key and layer node that `seek` stored and zeroes the offset. `step` keeps its
		// value until the next `seek` or `reuse`.
		owner.onLevelAssigned(this);
		if (current != null) {
			current.delete();
			current = null;
		}

		if (currentItem != null) {
			currentItem.delete();
			currentItem = null;
		}

		offset = 0;
	}

	/**
	 * Resolves the layer again through the owner from the stored node key, and returns null before
	 * the first successful `seek`.
	 */
	public TileLayer getSceneRoot() {
		if (currentItem == null) {
			return null;
		}
		return (TileLayer) owner.getEntity(currentItem);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Only a Tooltip context is accepted; the hint is applied as soon as it is attached.
	 */
	protected void attachContext(SceneNode context) {
		super.attachContext(context);

		if (!(context instanceof Tooltip)) {
			throw new RuntimeException(ro("") + context);
		}

		Tooltip param = (Tooltip) context;

		attachTarget();
	}

	//
	// ===== Scene Graph =====
	//

	private static ManagedPool pool = new ManagedPool(ReelCursor.class);

	public static ReelCursor obtain() {
		return (ReelCursor)pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Gives a pooled instance a fresh offset and step. The strings were already released in
	 * `recycle`.
	 */
	public void reuse() {
		super.reuse();
		offset = 0;

		step = 0;
	}

	/**
	 * Deletes the held strings before the base class recycles, so none are left attached to a
	 * pooled instance.
	 */
	public void recycle() {
		release();

		super.recycle();
	}

	/**
	 * Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
	 * carries the same message.
	 */
	static Class cls(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class cachedClass;

	private static String ro(String s) {
		char[] c = s.toCharArray();
		int n = c.length;

		for (int i = 0; i < n; i++) {
			int k1;

			switch (i % 5) {
				case 0: k1 = 14; break;
				case 1: k1 = 72; break;
				case 2: k1 = 117; break;
				case 3: k1 = 83; break;
				default: k1 = 113; break;
			}

			c[i] = (char)(c[i]^k1);
		}

		return new String(c);
	}

}
