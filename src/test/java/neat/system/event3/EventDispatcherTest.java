package neat.system.event3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/// A dispatcher queues the events it is given until pumped; in immediate mode it hands each
/// one to its listener at once. Either way the event is released after delivery.
public class EventDispatcherTest {

	static class Note extends ReferenceCounted {
		boolean deleted;

		public void delete() {
			deleted = true;
		}
	}

	@Test
	public void immediateModeDeliversAtOnce() {
		for (boolean threadSafe : new boolean[] { false, true }) {
			List<ReferenceCounted> received = new ArrayList<ReferenceCounted>();
			EventDispatcher dispatcher = EventDispatcher.acquireWith(threadSafe);
			dispatcher.setListener(received::add);
			Note queued = new Note();
			dispatcher.dispatch(queued);
			assertEquals(List.of(), received);
			dispatcher.setImmediate(true);
			Note now = new Note();
			dispatcher.receiveEvent(now);
			assertEquals(List.of(now), received);
			assertTrue(now.deleted);
			assertTrue(dispatcher.pump());
			assertEquals(List.of(now, queued), received);
			dispatcher.setImmediate(false);
			dispatcher.delete();
		}
	}
}
