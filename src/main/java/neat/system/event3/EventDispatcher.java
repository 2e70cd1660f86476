/*
 * Routes reference-counted events to a single listener, either delivering each one at once or
 * holding it in a pooled queue until pump takes it out. dispatch takes a reference on every event
 * it accepts, and deliver gives that reference back after the listener returns, so an event stays
 * alive while it waits in the queue. When the thread-safe flag is set, queue and listener access
 * go through a private lock, but the listener itself is always called with the lock released.
 * Instances come from a managed pool: reuse prepares a fresh queue and resets both flags, and
 * recycle frees the queue and drops the listener.
 */
package neat.system.event3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.pool.ObjectQueue;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

 public class EventDispatcher
        implements EventReceiver, PoolableObject
{
	private ObjectQueue queue=null;
	private EventReceiver listener=null;

	private boolean immediate=false;
	private boolean threadSafe=false;

	/**
	 * Transient, so it is not restored from the stream; readObject creates a new lock after
	 * default deserialization.
	 */
	private transient Object lock=new Object();

	//----------------------------------------------------------------------------

	public void setImmediate(boolean mode)
	{
		immediate = mode;
	}

	protected void setThreadSafe(boolean mode)
	{
		threadSafe = mode;
	}

	//----------------------------------------------------------------------------

	public void dispatch(ReferenceCounted whatEvent)
	{
		// The reference taken here is released by deliver, whether the event goes out now or later
		// through pump.
		whatEvent.retain();

		if (!threadSafe)
		{
			if (immediate)
				deliver(whatEvent);
			else
				queue.enqueue(whatEvent);
		}
		else
		{
			boolean releaseImmediate=false;

			// Only the mode check and the enqueue happen under the lock; in immediate mode
			// delivery runs after the block, so the listener runs without the lock held.
			synchronized(lock)
			{
				if (immediate)
					releaseImmediate = true;
				else
					queue.enqueue(whatEvent);
			}

			if (releaseImmediate) deliver(whatEvent);
		}
	}

	//----------------------------------------------------------------------------

	public int size()
	{
		if (!threadSafe)
		{
			return queue.getNonNullCount();
		}
		else
		{
			synchronized(lock)
			{
				return queue.getNonNullCount();
			}
		}
	}

	//----------------------------------------------------------------------------

	public boolean pump()
	{
		// Takes at most one event per call and returns false when the queue is empty, so callers
		// can loop on pump until it drains.
		ReferenceCounted whatEvent=poll();

		if (whatEvent==null) return false;
		else deliver(whatEvent);

		return true;
	}

	//----------------------------------------------------------------------------

	protected ReferenceCounted poll()
	{
		if (!threadSafe)
		{
			return (ReferenceCounted)queue.dequeue();
		}
		else
		{
			synchronized(lock)
			{
				return (ReferenceCounted)queue.dequeue();
			}
		}
	}

	//----------------------------------------------------------------------------

	protected void deliver(ReferenceCounted whatEvent)
	{
		// The listener must be set before any event arrives here; after it returns, the reference
		// from dispatch is dropped, which deletes the event when that was the last reference.
		listener.receiveEvent(whatEvent);
		whatEvent.release();
	}

	//----------------------------------------------------------------------------

	public void setListener(EventReceiver receiver)
	{
		if (!threadSafe)
		{
			listener = receiver;
		}
		else
		{
			synchronized(lock) { listener = receiver; }
		}
	}

	//----------------------------------------------------------------------------

	public void receiveEvent(ReferenceCounted whatEvent)
	{
		// Lets one dispatcher serve as another's listener, so each dispatcher in a chain takes and
		// releases its own reference.
		dispatch(whatEvent);
	}

	//----------------------------------------------------------------------------

	public static EventDispatcher acquire()
	{
		return (EventDispatcher) POOL.acquireInstance();
	}

	/**
	 * Returns a pooled dispatcher with the chosen lock mode; without this call threadSafe stays at
	 * the false value that reuse sets.
	 */
	public static EventDispatcher acquireWith(boolean isThreadSafe)
	{
		EventDispatcher dispatcher=acquire();
		dispatcher.setThreadSafe(isThreadSafe);
		return dispatcher;
	}

	public void delete()
	{
		POOL.releaseInstance(this);
	}

	/**
	 * Each reuse takes a fresh queue from the pool; the listener is not touched here, because
	 * recycle already cleared it.
	 */
	public void reuse()
	{
		queue = ObjectQueue.obtain();

		immediate = false;
		threadSafe = false;
	}

	/**
	 * After this, queue is null, so the dispatcher cannot dispatch again until reuse runs.
	 */
	public void recycle()
	{
		queue.delete();
		queue = null;

		listener = null;
	}

	//----------------------------------------------------------------------------

	private void writeObject(ObjectOutputStream output)
		throws IOException
	{
		// In thread-safe mode the fields are written under the lock, so no enqueue can change the
		// queue while it is being written.
		if (!threadSafe)
		{
			output.defaultWriteObject();
		}
		else
		{
			synchronized(lock) { output.defaultWriteObject(); }
		}
	}

	private void readObject(ObjectInputStream input)
		throws IOException, ClassNotFoundException
	{
		input.defaultReadObject();
		lock = new Object();
	}
        private static Class poolClass = null;

  static Class loadClass(java.lang.String className)
  {
    try
    {
      return java.lang.Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException ex)
    {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }
  private static ManagedPool POOL = new ManagedPool(EventDispatcher.class);
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 108 : u % 5 == 1 ? 109 : u % 5 == 3 ? 61 : u % 5 == 2 ? 74 : 60;
	}

	return new String(r);
}

}
