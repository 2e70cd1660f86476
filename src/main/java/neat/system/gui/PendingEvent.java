/*
 * Pooled node for one event held by a StreamRecord. It carries a pooled byte buffer with an offset
 * and a length into it, an optional error, a timestamp, and next and previous links for a doubly
 * linked list. reuse obtains a fresh buffer and clears the position, the time and the links.
 * recycle returns the buffer and drops the error.
 */
package neat.system.gui;

import neat.pool.ByteBuffer;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

 public class PendingEvent implements PoolableObject
{
        static final int STATE_idle=0;
        static final int STATE_queued=1;
        static final int STATE_running=2;
        static final int STATE_done=3;

	ByteBuffer data = null;
	int offset;
	int length;
	Exception error = null;
		
	long timestamp;
	/**
	 * Links are cleared on reuse, not on recycle; StreamRecord.recycle follows previous links from
	 * its tail to delete each node.
	 */
	PendingEvent next;
	PendingEvent previous;

        
        
	public static PendingEvent acquire()
	{
		return (PendingEvent) POOL.acquireInstance();
	}

	public void delete()
	{
		POOL.releaseInstance(this);
	}

	public void reuse()
	{
		data = ByteBuffer.obtain();
		offset = 0;
		length = 0;
		timestamp = 0;

		next = null;
		previous = null;
	}

	public void recycle()
	{
		data.delete();
		data = null;

		error = null;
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
  private static ManagedPool POOL = new ManagedPool(PendingEvent.class);
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 6 : u % 5 == 1 ? 95 : u % 5 == 3 ? 112 : u % 5 == 2 ? 79 : 87;
	}

	return new String(r);
}

}
