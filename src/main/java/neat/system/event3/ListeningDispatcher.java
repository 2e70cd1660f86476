/*
 * Extends the dispatcher so that its single listener is an EventDispatcher2 handler, and receivers
 * are added to and removed from that handler through this class. reuse first lets the base class
 * set up the queue and reset the flags, then obtains a new handler and installs it as the
 * listener. recycle frees the handler before the base class drops the listener. This class has its
 * own pool, so acquire2 and delete hand out and take back instances of this subclass.
 */
package neat.system.event3;

import neat.system.ManagedPool;

 public class ListeningDispatcher
	extends EventDispatcher
{
	private EventDispatcher2 handler;

	public void addListener(EventReceiver receiver)
	{
		handler.addReceiver(receiver);
	}
	
	public void removeListener(EventReceiver receiver)
	{
		handler.removeReceiver(receiver);
	}
	
	public void copyListenersTo(ListeningDispatcher target)
	{
		// Passes the target's handler to this handler's forwardTo; the target must have been
		// reused, or its handler is null.
		handler.forwardTo(target.handler);
	}

	public static ListeningDispatcher acquire2()
	{
		return (ListeningDispatcher) POOL3.acquireInstance();
	}

	public static ListeningDispatcher acquireWith2(boolean isThreadSafe)
	{
		ListeningDispatcher dispatcher=acquire2();
		dispatcher.setThreadSafe(isThreadSafe);
		return dispatcher;
	}

	public void delete()
	{
		POOL3.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();
		handler=EventDispatcher2.obtain();
		// Base reuse has just reset threadSafe to false, so setListener takes its unlocked path
		// here.
		setListener(handler);
	}

	public void recycle()
	{
		handler.delete();
		handler=null;
		super.recycle();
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
  private static ManagedPool POOL3 = new ManagedPool(ListeningDispatcher.class);
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 18 : u % 5 == 1 ? 101 : u % 5 == 3 ? 52 : u % 5 == 2 ? 57 : 12;
	}

	return new String(r);
}

}
