/*
 * Adds record and replay to the listening dispatcher. When a recorder is attached and the mode is
 * active, each pump writes the polled result to the recorder's slot. In waiting mode, the event
 * that gets delivered is read from the recorder instead of being taken from the queue. The
 * recorder supplies the slot through onAttached and clears it through onDetached. After reuse the
 * mode is idle, and pump then behaves like the base class.
 */
package neat.system.event3;

import neat.system.ManagedPool;
import neat.system.gui.EventSink;
import neat.system.gui.Recorder;

 public class SourcedDispatcher
	extends ListeningDispatcher
        implements EventSink
{
	private Recorder source=null;
	private int sourceIndex;

	private int mode;

	//----------------------------------------------------------------------------

	public boolean pump()
	{
		ReferenceCounted whatEvent=poll();

		if ((mode != STATE_idle) && (source != null))
		{
			if (mode == STATE_active)
			{
				// writeEntry is called even when poll returned null, so pumps that found nothing
				// also reach the recorder.
				source.writeEntry(sourceIndex, whatEvent);
			}
			else if (mode == STATE_waiting)
			{
				// The polled event is replaced by the recorded value for this slot; a null value
				// makes pump return false.
				whatEvent = (ReferenceCounted)source.readValue(sourceIndex);
			}
		}

		if (whatEvent==null) return false;
		else deliver(whatEvent);

		return true;
	}
	
	public void setState(int newMode)
	{
		// Any int is stored; only active and waiting change pump, so closed or any other value
		// passes events through as idle does.
		mode = newMode;
	}

	public void onAttached(Recorder recorder, int port)
	{
		source = recorder;
		sourceIndex = port;
	}

	public void onDetached()
	{
		source = null;
		// The recorder's no-value marker keeps sourceIndex from naming a real port.
		sourceIndex = Recorder.getNoValue();
	}

	//----------------------------------------------------------------------------

	public static SourcedDispatcher acquire3()
	{
		return (SourcedDispatcher) POOL4.acquireInstance();
	}

	public static SourcedDispatcher acquireWith3(boolean isThreadSafe)
	{
		SourcedDispatcher dispatcher=acquire3();
		dispatcher.setThreadSafe(isThreadSafe);
		return dispatcher;
	}

	public void delete()
	{
		POOL4.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();

		sourceIndex = Recorder.getNoValue();
		mode = STATE_idle;
	}

	public void recycle()
	{
		// Detaches from a recorder that is still attached before the base recycle frees the
		// handler and queue.
		if (source != null)
			source.detachSink(this);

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
  private static ManagedPool POOL4 = new ManagedPool(SourcedDispatcher.class);
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 1 : u % 5 == 1 ? 48 : u % 5 == 3 ? 42 : u % 5 == 2 ? 102 : 64;
	}

	return new String(r);
}

}
