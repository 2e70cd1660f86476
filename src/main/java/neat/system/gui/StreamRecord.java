/*
 * Pooled bookkeeping for one stream. It holds read and write indices, a doubly linked list of
 * PendingEvent nodes from head to tail plus a single pending node, object streams for output and
 * input, a pooled transaction buffer with a mark and a limit, and a value map. reuse zeroes the
 * counters, obtains a new transaction buffer, and sets active and ready. recycle deletes every
 * queued node, closes any open streams, and frees the buffer and the map's contents.
 */
package neat.system.gui;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.pool.ByteBuffer;
import neat.pool.PooledHashMap;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

 public class StreamRecord implements PoolableObject
{
	int writeIndex;
	int readIndex;

	PendingEvent head=null;
	PendingEvent tail=null;

	PendingEvent pending=null;

	long timestamp;

	ObjectOutputStream output=null;
	ByteBuffer transaction=null;
	ObjectInputStream input=null;
        int mark;
        int limit;

	/**
	 * Obtained when the object is created or deserialized, not in reuse; recycle only clears its
	 * table, so the same map serves the next use.
	 */
	transient PooledHashMap valueMap=PooledHashMap.obtain();

	boolean active;
	boolean ready;

	//----------------------------------------------------------------------------

	private void writeObject(ObjectOutputStream output)
		throws IOException
	{
		output.defaultWriteObject();
	}

	private void readObject(ObjectInputStream input)
		throws IOException, ClassNotFoundException
	{
		input.defaultReadObject();
		valueMap = PooledHashMap.obtain();
	}

	//----------------------------------------------------------------------------

	public static StreamRecord acquire()
	{
		return (StreamRecord) POOL.acquireInstance();
	}

	public void delete()
	{
		POOL.releaseInstance(this);
	}

	public void reuse()
	{
		writeIndex = 0;
		readIndex = 0;

		timestamp = 0;

		transaction = ByteBuffer.obtain();
		mark = 0;
		limit = 0;

		active = true;
		ready = true;
	}

	public void recycle()
	{
		head = null;

		// Reads each node's previous link before deleting it, because delete hands the node back
		// to the pool, whose reuse clears the links.
		while (tail != null)
		{
			PendingEvent previous=tail.previous;
			tail.delete();
			tail = previous;
		}

		pending = null;

		if (output != null)
		{
			// Close errors are swallowed so that the rest of the cleanup still runs.
			try { output.close(); output = null; }
			catch (IOException ex) {  }
		}

		if (input != null)
		{
			try { input.close(); input = null; }
			catch (IOException ex) {  }
		}

		// Relies on reuse having run, since reuse is what obtains transaction.
		transaction.delete();
		transaction=null;

		valueMap.clearTable();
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
  private static ManagedPool POOL = new ManagedPool(StreamRecord.class);
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 124 : u % 5 == 1 ? 99 : u % 5 == 3 ? 125 : u % 5 == 2 ? 52 : 98;
	}

	return new String(r);
}

}
