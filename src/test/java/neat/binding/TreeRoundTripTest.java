/*
 * Loads data nodes from bracketed text with AnimationLoader, writes them back with TreeWriter, and
 * checks the round trip. A second load must give equal fields, and writing that copy must give the
 * same text. The nested Node and Group follow the pooled data-class pattern, so each test deletes
 * every tree it loads. Each helper deletes the loader or writer it obtains before it returns.
 */
package neat.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import neat.pool.PooledString;
import neat.system.ManagedPool;

import org.junit.jupiter.api.Test;

public class TreeRoundTripTest {

	/** A data node as the data classes write them: public fields, a pool and a static newShadow(). */
	public static class Node extends Animation {
		private static ManagedPool pool = new ManagedPool(Node.class);

		public int count;
		public float speed;
		public boolean on;
		public PooledString label = null;
		public Node child = null;

		public void release() {
			pool.releaseInstance(this);
		}

		public static Animation newShadow() {
			return (Animation) pool.acquireInstance();
		}

		/**
		 * Resets only the primitive fields; the pooled label and child are dropped in recycle
		 * instead.
		 */
		public void reuse() {
			super.reuse();
			count = 0;
			speed = 0.0f;
			on = false;
		}

		/**
		 * Deletes the owned label and child and clears their references before the superclass
		 * recycles the node, so a child tree is deleted with its parent.
		 */
		public void recycle() {
			if (label != null) {
				label.delete();
				label = null;
			}
			if (child != null) {
				child.delete();
				child = null;
			}
			super.recycle();
		}
	}

	/** A container: children named "text" are strings, all others are nodes. */
	public static class Group extends Container {
		/**
		 * These static fields match how children load below: a child under the key text reads back
		 * as a string, and a child under any other key, such as b, as a Node.
		 */
		public static transient PooledString text;
		public static transient Node _default;

		private static ManagedPool pool = new ManagedPool(Group.class);

		public void release() {
			pool.releaseInstance(this);
		}

		public static Animation newShadow() {
			return (Animation) pool.acquireInstance();
		}
	}

	/**
	 * The loader, key and contents are deleted before returning; the returned tree stays alive and
	 * the caller deletes it.
	 */
	private static Animation load(String text, String name) {
		PooledString contents = PooledString.of(text);
		PooledString key = PooledString.of(name);
		AnimationLoader loader = AnimationLoader.obtain();
		Animation animation = loader.lookup(contents, key);
		loader.delete();
		key.delete();
		contents.delete();
		return animation;
	}

	private static String write(Animation animation, boolean pretty) {
		TreeWriter writer = TreeWriter.obtain();
		writer.setPretty(pretty);
		PooledString text = writer.write(animation);
		writer.delete();
		return text.toString();
	}

	/**
	 * String.valueOf gives the same text for a null label on both sides, so two missing labels
	 * compare equal; children are compared by recursion down to the first null.
	 */
	private static void assertSameNode(Node expected, Node actual) {
		assertEquals(expected.count, actual.count);
		assertEquals(expected.speed, actual.speed);
		assertEquals(expected.on, actual.on);
		assertEquals(String.valueOf(expected.label), String.valueOf(actual.label));
		if (expected.child == null) {
			assertNull(actual.child);
		} else {
			assertSameNode(expected.child, actual.child);
		}
	}

	@Test
	public void fieldsSurviveWriteAndParse() {
		String text = "[root = [class = " + Node.class.getName() + "]\n"
				+ "  [count = 3] [speed = 1.5] [on = true] [label = \"a b\"]\n"
				+ "  [child = [count = 7]]]";
		Node root = (Node) load(text, "root");
		assertEquals("root", root.getName().toString());
		assertEquals(3, root.count);
		assertEquals(1.5f, root.speed);
		assertTrue(root.on);
		assertEquals("a b", root.label.toString());
		assertEquals(7, root.child.count);
		assertNull(root.child.label);

		// Pass 0 writes compact text and pass 1 pretty text; both must start with [root=, reload
		// to the same fields and write back unchanged.
		for (int i = 0; i < 2; i++) {
			boolean pretty = i == 1;
			String written = write(root, pretty);
			assertTrue(written.startsWith("[root="), written);
			Node again = (Node) load(written, "root");
			assertSameNode(root, again);
			assertEquals(written, write(again, pretty));
			again.delete();
		}
		root.delete();
	}

	@Test
	public void containerChildrenKeepTheirKeysAndOrder() {
		String text = "[page = [class = " + Group.class.getName() + "]"
				+ " [text = \"one\"] [b = [count = 2]] [text = \"three\"]]";
		// The two children under the key text stay separate entries at positions 0 and 2, with b
		// between them.
		Group page = (Group) load(text, "page");
		assertEquals(3, page.size());
		assertEquals("one", page.nodeAt(0).toString());
		assertEquals(2, ((Node) page.get(PooledString.of("b"))).count);
		assertEquals("three", page.nodeAt(2).toString());
		assertEquals("text", page.keyAt(2).toString());

		String written = write(page, false);
		Group again = (Group) load(written, "page");
		assertEquals(3, again.size());
		assertEquals("one", again.nodeAt(0).toString());
		assertEquals("b", again.keyAt(1).toString());
		assertEquals(2, ((Node) again.nodeAt(1)).count);
		assertEquals("three", again.nodeAt(2).toString());
		assertEquals(written, write(again, false));
		again.delete();
		page.delete();
	}

	/// A member with no children of its own takes its class from the loader's fallback and is
	/// loaded alone, not with the members after it.
	@Test
	public void memberWithoutChildrenIsLoadedAlone() {
		// empty has the empty string as its value, so its class comes from the fallback set below
		// and count keeps its default 0.
		PooledString contents = PooledString.of("[empty = \"\"] [full = [class = " + Node.class.getName() + "] [count = 4]]");
		AnimationLoader loader = AnimationLoader.obtain();
		loader.setFallbackClass(Node.class);
		Node empty = (Node) loader.lookup(contents, PooledString.of("empty"));
		loader.delete();
		assertEquals("empty", empty.getName().toString());
		assertEquals(0, empty.count);
		empty.delete();
	}
}
