package neat.system.event3;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.ObjectQueue;
import neat.reflect.cache.Reflector;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class EventDispatcher2 implements EventReceiver, PoolableObject
{
    private Reflector graph;
	private ObjectList listeners; // each node is one registered listener
	private ObjectQueue pendingAdds; // listeners waiting to be added
	private ObjectQueue pendingRemoves; // if there's an add and remove pending for a given listener then they cancel each other out
	private Class[] paramTypes = new Class[1];

	public void dispatch(ReferenceCounted event)
	{
		// ensure we don't delete the event until all listeners have had it
		event.retain();

		// register or drop all listeners that have attached/detached since last dispatch
		drainPending();

		// now forward the message to each node
		Cursor nodes = listeners.iterator();
		while (nodes.hasNext())
		{
			EventReceiver listener = (EventReceiver)nodes.next();

			graph.withTarget(listener).withMethod(RECEIVE_EVENT).addObject(event);
			if (!graph.exists())
			{
				listener.receiveEvent(event);
			}
			else
			{
				graph.invoke();
			}
		}
		nodes.delete();

  		// can let go of event now
  		event.release();
	}

	private void drainPending()
	{
		// add pending listeners to the main list
		EventReceiver pendingListener;
		while (null != (pendingListener = (EventReceiver)pendingAdds.dequeue()))
		{
			listeners.add(pendingListener);
		}

		// remove pending removals from the main list
		while (null != (pendingListener = (EventReceiver)pendingRemoves.dequeue()))
		{
			listeners.remove(pendingListener);
		}
	}

	public void addReceiver(EventReceiver receiver)
	{
		if (pendingRemoves.remove(receiver))
		{
			return;
  		}
  		pendingAdds.enqueue(receiver);
	}


	public void removeReceiver(EventReceiver receiver)
	{
		if (pendingAdds.remove(receiver))
		{
  			return;
  		}
  		pendingRemoves.enqueue(receiver);
	}


	public void forwardTo(EventDispatcher2 outgoing)
	{
		drainPending(); // apply pending changes first

		Cursor active = listeners.iterator();
		while (active.hasNext())
		{
			EventReceiver receiver = (EventReceiver)active.next();
			outgoing.addReceiver(receiver);
		}
		active.delete();
	}

	public void receiveEvent(ReferenceCounted event)
	{
  		dispatch(event);
	}

	public static EventDispatcher2 obtain() { return (EventDispatcher2)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(EventDispatcher2.class);

	public void delete() { pool.releaseInstance(this); }

	public void reuse()
	{;
		graph = Reflector.obtain();
		listeners = ObjectList.obtain();
		pendingAdds = ObjectQueue.obtain();
		pendingRemoves = ObjectQueue.obtain();
	}

	public void recycle()
	{;
		graph.delete();
		graph = null;
		listeners.delete();
		listeners = null;
		pendingAdds.delete();
		pendingAdds = null;
		pendingRemoves.delete();
		pendingRemoves = null;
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
            	case 0:key = 'T'; break;
            	case 1:key = 'p'; break;
            	case 2:key = '8'; break;
            	case 3:key = '+'; break;
            	default:key = 'R'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
