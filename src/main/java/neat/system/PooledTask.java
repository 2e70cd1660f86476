/*
 * Runs a TaskHandler as a pooled component, one tick per pass, on a native TaskRunner. obtain
 * binds a handler and attaches the component under sessionKey. onActivate then builds the
 * scheduler, recorder and resource host and stores the handler in the recorder. start launches the
 * runner under lock, run loops until the runner stops or a TaskAbortException arrives, and stop
 * cancels it and notifies the handler. The pending flag is serialized, so validateObject can
 * restore the handler from the recorder and restart a session that was running.
 */
package neat.system;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.pool.PooledString;
import neat.pool.TaskRunner;
import neat.system.event.ResourceHost;
import neat.system.event2.FrameScheduler;
import neat.system.gui.EventSink;
import neat.system.gui.Recorder;
import neat.system.gui.ValidatingInputStream;

/**
 * Pooled component that drives a task handler step by step on a native task runner.
 */
public class PooledTask extends ComponentBase implements Runnable, EventSink, Validatable {
	
	/**
	 * One pool for all instances: obtain draws from it, delete returns to it, and reuse and
	 * recycle reset state between uses.
	 */
	private static ManagedPool pool=new ManagedPool(PooledTask.class);
	/**
	 * Key used both to attach the component and to store the handler in the recorder;
	 * validateObject reads the handler back with it.
	 */
	public static final Object sessionKey=PooledTask.class;
	private static final long TIMEOUT_MILLIS=1000L;
	
	private transient TaskHandler handler=null;
	/**
	 * Guards pending and the calls on nativeSession; transient, so readObject must create a new
	 * one before anything locks on it.
	 */
	private transient Object lock = new Object();
	/**
	 * True from start until stop; transient, so writeObject and readObject carry it by hand.
	 */
	private transient boolean pending;
	private transient TaskRunner nativeSession = null;
	
	/**
	 * Only modes 0 and 3 are tested: 0 skips the recorder branch in runStep, and 3 makes an
	 * unfinished tick yield instead of calling activateAll; reuse resets it to 0.
	 */
	private int mode;
	
	private static Class pooledClass;
	
	/**
	 * One step, after which the recorder, if any, is ticked; run calls this once per loop pass.
	 */
	public void runStep() throws TaskAbortException {
		if (mode == 0) {
			processStep();
		} else {
			Recorder recorder = (Recorder)lookup(Recorder.emptyToken);
			// While the recorder is locked, exceptions go to recorder.fail; TaskAbortException is
			// a RuntimeException, so it is caught here too and does not end run.
			if (recorder.isLocked()) {				
				try {
					processStep();
				} catch (Exception e) {
					recorder.fail(e);
				}
			} else {
				processStep();
			}
		}
		Recorder recorder = (Recorder)lookup(Recorder.emptyToken);
		if (recorder != null) {
			recorder.tick();
		}
	}
	
	private void processStep() {
		// When tick returns false, mode 3 yields the thread and any other mode calls activateAll.
		if (!handler.tick(this)) {
			if (mode != 3) {
				activateAll();
			} else {
				Thread.yield();
			}
		}
	}
	
	/**
	 * The same fallback as processStep, without running a tick.
	 */
	public void idle() {
		if (mode != 3) {
			activateAll();
		} else {
			Thread.yield();
		}
	}
	
	public void start() {
		// Any running session is cancelled and its handler gets onStopped before the new start.
		stop();
		
		synchronized (lock) {
			// pending is set and the runner started under one lock, so a stop from another thread
			// sees both or neither.
			pending = true;
			nativeSession.start(this);
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (pending) {
				nativeSession.cancel();
				pending = false;
			} else {
				// Nothing is pending, so nothing is cancelled and onStopped is not called.
				return;
			}
		}
		// The handler is read before pruneRegistry, and onStopped runs on it outside the lock.
		TaskHandler session=handler;
		pruneRegistry();
		session.onStopped();
	}
	
	public void checkCancelled() {
		synchronized (lock) {
			if (pending) {
				// On the runner's own thread this throws TaskAbortException, which run turns into
				// stop plus onCancel; any other thread gets a plain RuntimeException.
				if (nativeSession.isRunningOnCurrentThread()) {
					throw new TaskAbortException();
				} else {
					throw new RuntimeException(decode(""));
				}
			}
		}
	}
	
	public ResourceHost getRegistry2() {
		return (ResourceHost)lookup(ResourceHost.contextKey);
	}
	public TaskHandler getHandler() {
		return handler;
	}
	
	protected void onActivate() {
		// The recorder must exist with this as sink before the handler is stored and attached, and
		// ResourceHost reads handler.getData, so handler must already be set, as obtain does.
		FrameScheduler.obtain(this);
		
		Recorder recorder = Recorder.create(this);
		recorder.attachSink(this);
		
		ResourceHost.create(this,handler.getData());
		
		attachEventSink();
		
		recorder.swapValue(sessionKey, handler);
		handler.attach(this);
	}
	
	protected void update() {
		super.update();
	}

	public void run() {
		while (true) {
			synchronized (lock) {
				// The runner state is read under lock on each pass; other exceptions from runStep
				// leave run uncaught.
				if (!nativeSession.isRunning()) {
					break;
				}
			}
			try {
				runStep();
			} catch (TaskAbortException e) {
				// The handler is captured before stop, so onCancel follows onStopped on the same
				// handler.
				TaskHandler session = handler;
				
				stop();
				session.onCancel();
				break;
			}
		}
	}
	
	public void setState(int state) {
		mode = state;
	}
	
	public void onAttached(Recorder recorder, int action) {
	}
	
	public void onDetached() {
		
	}
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		synchronized (lock) {
			// Written after the default fields; readObject reads in the same order.
			stream.writeBoolean(pending);
		}
	}
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		((ValidatingInputStream)stream).registerValidation(this,ValidatingInputStream.PRIORITY_SECOND);
		stream.defaultReadObject();
		lock = new Object();
		pending = stream.readBoolean();
		PooledString str = PooledString.of(decode(""));
		// A fresh runner replaces the transient one; the PooledString is deleted only after
		// obtainWith has used it.
		nativeSession = TaskRunner.obtainWith(str);
		str.delete();
	}
	
	public void validateObject() throws InvalidObjectException {
		handler = (TaskHandler)((Recorder)lookup(Recorder.emptyToken)).getValue(sessionKey);
		// pending comes from the stream, so a session that was running when written is restarted.
		if (pending) {
			start();
		}
	}
	
	public static PooledTask obtain(TaskHandler handler) {
		PooledTask instance = (PooledTask)pool.acquireInstance();
		// The handler is set before attach, so anything attach runs can read it.
		instance.handler = handler;
		instance.attach(sessionKey);
		return instance;
	}
	
	public void delete() {
		pool.releaseInstance(this);
	}
	
	public void reuse() {
		// Each pooled use gets its own native runner, which recycle frees.
		super.reuse();
		pending = false;
		PooledString str = PooledString.of(decode(""));
		nativeSession = TaskRunner.obtainWith(str);
		str.delete();
		mode = 0;
	}
	
	public void recycle() {
		nativeSession.delete();
		nativeSession = null;
		handler = null;
		super.recycle();
	}
	
	/** Resolves a class by name, rethrowing a missing class as an error. */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/** Unscrambles a string literal stored XOR-encoded with a five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// Each char is XORed with one of five keys chosen by its index modulo 5; for example,
			// index 7 takes the case 2 key. XOR with the same key a second time restores the char.
			switch (i % 5) {
			case 0: key = 105; break;
			case 1: key = 5; break;
			case 2: key = 80; break;
			case 3: key = 34; break;
			default: key = 7; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
