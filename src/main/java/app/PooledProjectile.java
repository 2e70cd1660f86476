/*
 * A pooled projectile body bound to a `BlastShape` node and drawn from its own class-wide
 * `ManagedPool`. Every `prepare` call turns collision off. Path checks therefore skip managed
 * entities, and `handleBlocked` removes the projectile once it has overlapped terrain and left it.
 * A click applies the primary effect with no enabled check.
 */
package app;

import app.blast.data.BlastShape;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;

public class PooledProjectile extends ReusableBody implements TickListener, TileMap {

	private static ManagedPool pool = new ManagedPool(PooledProjectile.class);
	private static Class pooledClass;

	protected void attachContext(SceneNode node) {
		super.attachContext(node);

		// A node of the wrong type throws.
		if(!(node instanceof BlastShape)) {
			throw new RuntimeException(transformChars("") + node);
		}

		BlastShape shape = (BlastShape) node;
	}

	protected boolean isBlocking() {
		return true;
	}

	/**
	 * Called after the parent `prepare`, so collision stays off whatever the parent or a copy set.
	 */
	public void prepare() {
		super.prepare();
		this.setCollidable(false);
	}

	public void onClick() {
		this.applyPrimary();
	}

	public static PooledProjectile obtainProjectile() {
		return (PooledProjectile) pool.acquireInstance();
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

	/**
	 * Same scheme as in `PooledBody`, but with a different repeating five-value key.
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
					key = 106; // j
					break;
				case 1:
					key = 67; // C
					break;
				case 2:
					key = 21; // \025
					break;
				case 3:
					key = 26; // \032
					break;
				default:
					key = 55; // 7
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
} // PooledProjectile
