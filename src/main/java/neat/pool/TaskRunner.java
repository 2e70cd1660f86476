/*
 * Runs tasks on a thread it starts itself, with every state change guarded by lock. The normal
 * path is IN_USE, then start moves it to SCHEDULED and spawns a thread. run moves it to RUNNING,
 * executes the task, then goes through STOPPING back to IN_USE, and the thread exits. A start
 * while the old thread still loops only sets SCHEDULED, and that thread runs the new task. delete
 * during activity sets DELETE_PENDING, and the running thread then releases the instance to the
 * pool.
 */
package neat.pool;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A pooled runner that executes a task on its own thread. The thread ends
 * once the runner has nothing left to do, and a new one is started for the
 * next task.
 */
public class TaskRunner implements PoolableObject, Runnable {
    public static TaskRunner obtain() {
        return obtainWith(null);
    }
    /**
     * Each thread name is headerText, the optional suffix, footerText and a sequence number.
     */
    public static TaskRunner obtainWith(PooledString threadNameSuffix) {
        TaskRunner self = (TaskRunner)(pool.acquireInstance());
        CharBuilder name = CharBuilder.obtain();
        name.append(headerText);
        if (threadNameSuffix != null) {
            name.append(threadNameSuffix);
        }
        name.append(footerText);
        // The increment is done under the headerText monitor, so concurrent calls get distinct
        // numbers.
        synchronized (headerText) {
            name.append(sequence ++);
        }
        self.threadName = name.asText();
        return self;
    }
    /**
     * A POOLED instance becomes IN_USE. Any other state becomes STOPPING, which a live run loop
     * turns into IN_USE before its thread ends. The daemon flag is reset for each new user.
     */
    public void reuse() {
        synchronized (lock) {
            if (state == STATE_POOLED) {
                state = STATE_IN_USE;
            }
            else {
                state = STATE_STOPPING;
            }
            daemon = false;
        }
    }
    public void recycle() {
        task = null;
        if (threadName != null) {
            threadName.delete();
            threadName = null;
        }
    }
    public void delete() {
        synchronized (lock) {
            // Only an idle instance is released here. In every other state, the release is left to
            // run.
            if (state == STATE_IN_USE) {
                state = STATE_POOLED;
                pool.releaseInstance(this);
            }
            else {
                // the running thread returns this instance once it stops
                state = STATE_DELETE_PENDING;
            }
        }
    }
    private Object lock = new Object();
    private PooledString threadName = null;
    private int state = STATE_POOLED;
    private Runnable task = null;
    private Thread thread = null;
    /**
     * Applies only to a thread created by a later start, since it is read when the thread is made.
     */
    private boolean daemon;
    public void markDaemon() {
        synchronized (lock) {
            daemon = true;
        }
    }
    public void start(Runnable task) {
        synchronized (lock) {
            // Using the runner after delete is an error.
            if ((state == STATE_DELETE_PENDING) || (state == STATE_POOLED)) {
                throw new RuntimeException(xorDecode(""));
            }
            // A task given while one is already scheduled or running is ignored.
            if ((state == STATE_SCHEDULED) || (state == STATE_RUNNING)) {
                return;
            }
            int prev = state;
            state = STATE_SCHEDULED;
            this.task = task;
            // no thread alive: start a new one, else the waiting one picks it up
            if (prev == STATE_IN_USE) {
                // A new Thread is made for each run from IN_USE, using the name built in
                // obtainWith.
                thread = new Thread(this, threadName.toString());
                if (daemon) {
                    thread.setDaemon(true);
                }
                thread.start();
            }
            lock.notify();
        }
    }

    public boolean isRunning() {
        return getState() == STATE_RUNNING;
    }

    /***************************************************************************
     * @return Whether the task is running on the current thread.
     */
    public boolean isRunningOnCurrentThread() {
        synchronized (lock) {
            if (state == STATE_RUNNING) {
                // The thread field is replaced only when start spawns a new thread, so this
                // compares against the thread that is running the task.
                return thread == Thread.currentThread();
            }
            return false;
        }
    }

    /**
     * Yields, then sleeps. An interrupt ends the sleep early and is swallowed, and the thread's
     * interrupt status is cleared by Thread.sleep.
     */
    public static void pause(long delayInMillis) {
        Thread.yield();
        try {
            Thread.sleep(delayInMillis);
        }
        catch (InterruptedException ex) {}
    }
    public void cancel() {
        synchronized (lock) {
            if ((state == STATE_DELETE_PENDING) || (state == STATE_POOLED)) {
                throw new RuntimeException(xorDecode(""));
            }
            // IN_USE, STOPPING and CANCELLED are left as they are. A running task is not stopped:
            // once it returns, transition(RUNNING, STOPPING) fails and run sees CANCELLED instead.
            if ((state == STATE_SCHEDULED) || (state == STATE_RUNNING)) {
                // the thread that moved to running reads the task outside the lock
                if (state == STATE_SCHEDULED) {
                    task = null;
                }
                state = STATE_CANCELLED;
                lock.notify();
            }
        }
    }
    /**
     * Compare-and-set under the lock. false means another thread changed the state after the
     * caller last read it.
     */
    private boolean transition(int before, int after) {
        synchronized (lock) {
            if (state == before) {
                state = after;
                return true;
            }
            return false;
        }
    }
    private int getState() {
        synchronized (lock) {
            return state;
        }
    }
    /**
     * Polls the state with a yield on each pass, because other threads may change it between the
     * read and the transition.
     */
    public void run() {
        for (;;) {
            Thread.yield();
            int cur = getState();
            switch (cur) {
                case STATE_SCHEDULED:
                {
                    // The transition fails if cancel ran after getState, and the loop then handles
                    // CANCELLED.
                    if (transition(cur, STATE_RUNNING)) {
                        task.run();
                        // Fails if cancel or delete changed the state while the task ran. That
                        // newer state is handled on the next pass.
                        transition(STATE_RUNNING, STATE_STOPPING);
                    }
                    break;
                }
                case STATE_CANCELLED:
                {
                    transition(cur, STATE_STOPPING);
                    break;
                }
                case STATE_STOPPING:
                case STATE_DELETE_PENDING:
                {
                    // Rechecked under the lock because start may have set SCHEDULED since the
                    // read. In that case the loop runs again and executes the new task on this
                    // thread.
                    synchronized (lock) {
                        if (state == STATE_STOPPING) {
                            // nothing left to do: let this thread end
                            state = STATE_IN_USE;
                            return;
                        }
                        else if (state == STATE_DELETE_PENDING) {
                            state = STATE_POOLED;
                            pool.releaseInstance(this);
                            return;
                        }
                    }
                    break;
                }
                // IN_USE, POOLED and RUNNING should not be seen here, so the state value is added
                // to the exception.
                default:
                {
                    throw new RuntimeException(
                        xorDecode("") + cur
                    );
                }
            }
        }
    }
    /**
     * States 0 to 6, changed only under lock. SCHEDULED, RUNNING, CANCELLED and STOPPING mean a
     * thread may be looping, IN_USE means idle with no thread, and DELETE_PENDING and POOLED mean
     * deleted.
     */
    public static final int STATE_SCHEDULED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_IN_USE = 4;
    public static final int STATE_DELETE_PENDING = 5;
    public static final int STATE_POOLED = 6;
    // pooled type, resolved by name and cached
    private static ManagedPool pool = new ManagedPool(
        TaskRunner.class
    );
    public static final PooledString headerText = PooledString.of(xorDecode(""));
    public static final PooledString footerText = PooledString.of(xorDecode(""));
    /**
     * Read and incremented only under the headerText monitor in obtainWith.
     */
    public static int sequence = 0;
    /**
     * Java serialization is refused in both directions, and the exception names the class.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException(
            (TaskRunner.class).getName()
        );
    }
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(
            (TaskRunner.class).getName()
        );
    }
    private static Class type;
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // decodes an obfuscated literal by XOR with a repeating five-char key
    private static String xorDecode(String a) {
        char[] ca = a.toCharArray();
        int len = ca.length;
        int i = 0;
        boolean checkEnd = len != 1;
        for (;;) {
            if (checkEnd) {
                if (i >= len) {
                    return new String(ca);
                }
                checkEnd = false;
                continue;
            }
            char[] ta = ca;
            int at = i;
            for (;;) {
                char c = ta[at];
                int key;
                switch (i % 5) {
                    case 0: key = '\f'; break;
                    case 1: key = '.'; break;
                    case 2: key = ')'; break;
                    case 3: key = '\"'; break;
                    default: key = '\u007f'; break;
                }
                ta[at] = (char)(c ^ key);
                ++ i;
                if (len != 0) {
                    checkEnd = true;
                    break;
                }
                ta = ca;
                at = len;
            }
        }
    }
    public static final int NONE = 0;
}
