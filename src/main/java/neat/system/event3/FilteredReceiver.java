package neat.system.event3;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public abstract class FilteredReceiver implements EventReceiver, PoolableObject
{
	private EventReceiver next = null;

	protected abstract boolean accepts(ReferenceCounted event);

	public final boolean dispatchIfAccepted(ReferenceCounted event)
	{
		// ensure we don't delete the event until all acceptors accounted for
		event.retain();
		boolean accepted = accepts(event);

		// pass accepted events on to the next receiver
		if (accepted)
		{
			next.receiveEvent(event);
		}
		event.release();

		return accepted;
	}

	/**
	 * Sets the receiver that accepted events are passed on to.
	 */
	public void setNext(EventReceiver nextInChain) { next = nextInChain; }

	/**
	 * Passes the event on to the next receiver if it is accepted.
	 */
	public void receiveEvent(ReferenceCounted event)
	{
		dispatchIfAccepted(event);
	}

	public static FilteredReceiver obtain() { return (FilteredReceiver)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(FilteredReceiver.class);

	public void delete() { pool.releaseInstance(this); }

	public void reuse()
	{
	}

	public void recycle()
	{;
		next = null;
	}



	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private static String decryptString(String str)
	{
    	char[] chars = str.toCharArray();
    	int len = chars.length;
    	int i = 0;
    	while (i < len)
    	{
        	// XOR with a key that repeats every five characters
        	int key;
        	switch (i % 5)
        	{
            	case 0:key = 'C'; break;
            	case 1:key = 'j'; break;
            	case 2:key = '\027'; break;
            	case 3:key = '<'; break;
            	default:key = '('; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
