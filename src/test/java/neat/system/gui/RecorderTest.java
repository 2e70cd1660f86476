package neat.system.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import neat.system.ComponentBase;
import neat.system.TaskAbortException;
import neat.system.Validatable;
import neat.system.event2.FrameScheduler;
import neat.system.event3.ReferenceCounted;

/**
 * Records the events a component receives and replays them, driven the way
 * PooledTask drives the engine: each step activates every registered component
 * (activateAll) and then ticks the Recorder. Playback restores the world from
 * the checkpoint taken when recording began and ends the current task with a
 * TaskAbortException; the restored world then receives the recorded events.
 */
public class RecorderTest {

	/** An event carrying a number; not pooled. */
	public static class Value extends ReferenceCounted {
		final int value;

		Value(int value) {
			this.value = value;
		}

		public void delete() {
		}
	}

	/** Stands in for PooledTask: the root of the registry, an EventSink of the Recorder. */
	public static class Host extends ComponentBase implements EventSink, Validatable {
		static Host restored;

		Host() {
			reuse();
			attach(Host.class);
		}

		protected void onActivate() {
			FrameScheduler.obtain(this);
			Recorder recorder = Recorder.create(this);
			recorder.attachSink(this);
			Probe.obtain(this);
		}

		/** One engine step, as PooledTask.runStep. */
		void step() {
			activateAll();
			recorder().tick();
		}

		Recorder recorder() {
			return (Recorder) lookup(Recorder.emptyToken);
		}

		Probe probe() {
			return (Probe) lookup(Probe.class);
		}

		public void setState(int state) {
		}

		public void onAttached(Recorder recorder, int port) {
		}

		public void onDetached() {
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			((ValidatingInputStream) stream).registerValidation(this, ValidatingInputStream.PRIORITY_SECOND);
			stream.defaultReadObject();
		}

		public void validateObject() {
			restored = this;
		}
	}

	/** A component with a recorded event sink that notes every Value it receives. */
	public static class Probe extends ComponentBase {
		static final List<Integer> seen = new ArrayList<Integer>();

		static Probe obtain(ComponentBase owner) {
			Probe probe = new Probe();
			probe.reuse();
			probe.attachTo(owner, Probe.class);
			return probe;
		}

		protected void onActivate() {
			listenTo(Probe.class);
			attachEventSink();
		}

		void post(int value) {
			postEvent(new Value(value));
		}

		public void receiveEvent(ReferenceCounted event) {
			if (event instanceof Value)
				seen.add(((Value) event).value);
		}
	}

	@Test
	public void recordsEventsAndReplaysThem() {
		Host host = new Host();
		assertFalse(host.isActive());
		host.step();
		assertTrue(host.isActive());
		host.step();
		host.step();

		Recorder recorder = host.recorder();
		assertEquals(0, recorder.getState());

		// recording starts at the end of this step with a checkpoint of the world
		recorder.requestRecording();
		host.step();
		assertEquals(1, recorder.getState());

		Probe.seen.clear();
		for (int value = 1; value <= 3; value++) {
			host.probe().post(value);
			host.step();
		}
		assertEquals(Arrays.asList(1, 2, 3), Probe.seen);

		// playback restores the checkpoint and aborts the running task
		Probe.seen.clear();
		Host.restored = null;
		recorder.requestPlayback();
		assertThrows(TaskAbortException.class, host::step);

		Host replay = Host.restored;
		assertNotNull(replay);
		assertNotSame(host, replay);
		Recorder replayRecorder = replay.recorder();
		assertEquals(2, replayRecorder.getState());

		// nothing is posted now: the recorded events arrive again, in order
		for (int i = 0; i < 4; i++)
			replay.step();
		assertEquals(Arrays.asList(1, 2, 3), Probe.seen);

		// at the end of the recording the recorder pauses
		assertTrue(replayRecorder.isPaused());
	}

	/** An object that asks to be validated once its graph is read. */
	public static class Checked implements Serializable, ObjectInputValidation {
		static int validated;

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			stream.registerValidation(this, ValidatingInputStream.PRIORITY_FIRST);
			stream.defaultReadObject();
		}

		public void validateObject() {
			validated++;
		}
	}

	@Test
	public void eachGraphReadIsValidated() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new Checked());
		out.writeObject(new Checked());
		out.close();

		Checked.validated = 0;
		ValidatingInputStream in = new ValidatingInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		in.readObject();
		in.readObject();
		in.close();
		assertEquals(2, Checked.validated);
	}
}
