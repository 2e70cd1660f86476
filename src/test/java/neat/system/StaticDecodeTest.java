/*
 * Loads three classes by name so that their static initialisers run, then checks the static keys
 * those initialisers set. It also checks that two pooled obtain methods return objects of their
 * declaring class, and that the ObjectList pool is among the pools ManagedPool lists once objects
 * have gone through it.
 */
package neat.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.system.event.ResourceHost;
import neat.system.event2.FrameScheduler;
import neat.system.event2.SpanEvent;

/// Classes that decode hidden strings in their static initialisers load, and the
/// pools built where the class-literal idiom stood hand out instances of their own class.
public class StaticDecodeTest {

	@Test
	public void classesDecodingInTheirStaticInitialisersLoad() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		// Class.forName with initialize set to true runs the static initialiser now, so an
		// exception thrown there fails this test and not some later one.
		Class.forName("neat.system.event2.FrameScheduler", true, loader);
		Class.forName("neat.system.event.ResourceHost", true, loader);
		Class.forName("neat.system.PooledTask", true, loader);
		assertEquals("", FrameScheduler.lock);
		// assertSame checks identity, so the key must be the very Class object and not merely an
		// equal one.
		assertSame(ResourceHost.class, ResourceHost.contextKey);
		assertSame(PooledTask.class, PooledTask.sessionKey);
	}

	@Test
	public void poolsHandOutInstancesOfTheirOwnClass() {
		Object span = SpanEvent.obtain(1L, 2L);
		assertSame(SpanEvent.class, span.getClass());
		assertSame(RefTable.class, RefTable.obtain().getClass());
	}

	@Test
	public void theObjectListPoolHeldBackAtStartIsRegistered() {
		// Each obtain and delete pair passes one object through its pool before the list of pools
		// is read.
		SpanEvent.obtain(1L, 1L).delete();
		ObjectList.obtain().delete();
		boolean found = false;
		Cursor pools = ManagedPool.collectGarbageLists().iterator();
		while (pools.hasNext()) {
			if (((ManagedPool) pools.next()).getClassName().equals(ObjectList.class.getName())) found = true;
		}
		// The cursor is deleted before the assertion, so it goes back to its pool whether or not
		// the pool was found.
		pools.delete();
		assertTrue(found);
	}
}
