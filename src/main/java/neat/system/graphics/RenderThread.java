package neat.system.graphics;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.pool.TaskRunner;
import neat.system.PoolableObject;

public abstract class RenderThread implements PoolableObject, Runnable
{
	private static RenderThread instance = null;

	private boolean running;
	private boolean stopRequested;
	private TaskRunner handle = null;
	private Object lock = new Object();
	private ObjectList pendingAdds = null;
	private ObjectList pendingRemoves = null;

	public static int activeCount;

	// queue a request for playing; at most three are kept pending
	void queuePlay(RenderRequest what)
	{
		if (what.getTarget() == null)
		{
			return;
		}
		synchronized (lock)
		{
			if (pendingAdds.size() < 3)
			{
				pendingRemoves.remove(what);
				pendingAdds.add(what);
			}
			lock.notify();
		}
	}
	// as above, but for stopping
	void queueStop(RenderRequest what)
	{
		if (what.getTarget() == null)
		{
			return;
		}
		synchronized (lock)
		{
			if (pendingRemoves.size() < 3)
			{
				pendingAdds.remove(what);
				pendingRemoves.add(what);
			}
			lock.notify();
		}
	}

	// pick the renderer implementation once
	public static synchronized final void initInstance()
	{
		if (instance != null)
		{
			return; // already found
		}
		String jvm = "";
		// a matching system property selects the stream renderer directly
		boolean streamOnly = false;
		try
		{
			jvm = System.getProperty(decryptString(""));
			if 	(jvm.equals(decryptString("")))
			{
				streamOnly = true;
			}
		}
		catch (Throwable ex)
		{
			streamOnly = false;
		}
		if (!streamOnly)
		{
			try
			{
				instance = ClipAudioRenderer.obtain();
			}
			catch (Throwable ex)
			{
				instance = null;
			}
			if (instance != null)
			{
				return;
			}
		}
		try
		{
			instance = StreamAudioRenderer.obtain();
		}
		catch (Throwable ex)
		{
			instance = null;
		}
	}
	public static synchronized final RenderThread getInstance()
	{
		return instance;
	}

	protected abstract Renderable createReceiver();

    protected abstract void play(RenderRequest what);

	protected abstract void stop(RenderRequest what);


  	public void run()
  	{
  		final ObjectList renderList = ObjectList.obtain();
		final ObjectList unrenderList = ObjectList.obtain();
		while (true)
		{
			// apply any new add/remove instances
			synchronized (lock)
			{
				if (stopRequested)
				{
					break;  // exit thread
				}
				// if no work to do then sleep on lock until told to continue
				if (pendingAdds.isEmpty() && pendingRemoves.isEmpty())
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException ex)
					{
					}
				}
				// copy the queued requests
				Cursor adds = pendingAdds.iterator();
  				while (adds.hasNext())
  				{
    				RenderRequest request = (RenderRequest)adds.next();
    				renderList.add(request.getSibling());
  				}
  				adds.delete();
				Cursor removes = pendingRemoves.iterator();
  				while (removes.hasNext())
  				{
    				RenderRequest request = (RenderRequest)removes.next();
    				unrenderList.add(request.getSibling());
  				}
  				removes.delete();
				pendingAdds.clear();
				pendingRemoves.clear();
			}
			// now that we have a fixed list do the slow work outside the lock
			// play them
			Cursor toRender = renderList.iterator();
  			while (toRender.hasNext())
  			{
    			RenderRequest renderer = (RenderRequest)toRender.next();
				play(renderer);
  			}
  			toRender.delete();

			// stop those queued for stopping
			Cursor toUnrender = unrenderList.iterator();
  			while (toUnrender.hasNext())
  			{
    			RenderRequest renderer = (RenderRequest)toUnrender.next();
				stop(renderer);
  			}
  			toUnrender.delete();

			// release the copies
			renderList.clearAndDelete();
			unrenderList.clearAndDelete();

    		// pause briefly before the next round
			Thread.yield();
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ex)
			{
			}
		}

		// the thread is stopping: free the working lists
		renderList.delete();
		unrenderList.delete();
		synchronized (lock)
		{
			if (!stopRequested)
			{
				return;
			}
		}

		// now the thread has exited, time to delete ourself
  		delete();
  	}

	protected boolean stop()
	{
		synchronized (lock)
		{
			if (!running)
			{
				return true;  // not running
			}
			stopRequested = true;
			lock.notify();  // if waiting
			return false;
		}
	}

	public void reuse()
	{
		pendingAdds = ObjectList.obtain();
		pendingRemoves = ObjectList.obtain();
		synchronized (lock)
		{
			stopRequested = false;
			running = false;
		}
		// run this on its own thread
		final PooledString name = PooledString.of(decryptString(""));
		handle = TaskRunner.obtainWith(name);
		name.delete();
		handle.start(this);
		synchronized (lock)
		{
			running = true;
		}
	}

	public abstract void delete();

	public void recycle()
	{
		handle.delete();
		handle = null;
		pendingAdds.delete();
		pendingAdds = null;
		pendingRemoves.delete();
		pendingRemoves = null;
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
            	case 0:key = '\027'; break;
            	case 1:key = '@'; break;
            	case 2:key = '8'; break;
            	case 3:key = 'V'; break;
            	default:key = 'H'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}
}
