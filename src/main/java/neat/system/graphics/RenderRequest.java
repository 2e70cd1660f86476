/*
 * Stands for one request to play or stop a loaded resource on the shared RenderThread. init takes
 * the next child of a layout node, which must be a Renderer, and initWithOptions resolves the
 * texture key, asks the thread for a Renderable, loads it and copies the looping flag. start and
 * stop only queue the request; the worker thread later plays or stops a copy made by getSibling.
 * obtain creates the render thread first, and reuse then binds it.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.Renderer;

public class RenderRequest implements LayeredRenderable
{
	/**
	 * Bound in reuse from RenderThread.getInstance, which is null if no renderer could be made.
	 */
	private RenderThread renderer = null;
	private PooledString texture = null;
	private boolean looping;
	private Renderable target = null;

	Renderable getTarget() { return target; }

	/**
	 * Throws if the node has no next child or if that child is not a Renderer. Once
	 * initWithOptions has read the model, it is deleted.
	 */
	public void init(ResourceProvider rsc, LayoutNode item)
	{
		Animation ani = item.nextChild();
		if (ani == null)
		{
			throw new RuntimeException(decryptString("") + item);
		}

		if (!(ani instanceof Renderer))
		{
			throw new RuntimeException(decryptString("") + ani);
		}
		Renderer model = (Renderer)ani;
		initWithOptions(rsc, model, item.getCachedRef());

		model.delete();
	}

	/**
	 * Deletes any earlier texture and target first, so a second init leaks no pooled objects. With
	 * no resource the target stays null, and RenderThread then ignores start and stop.
	 */
	public void initWithOptions(ResourceProvider rsc, Renderer model, PooledString key)
	{
		if (texture != null)
		{
			texture.delete();
			texture = null;
		}
		if (target != null)
		{
			target.delete();
			target = null;
		}
		if (model.resource != null)
		{
			// With a key the name comes from PayloadUtil.resolveKey; without one it is a duplicate
			// of model.resource. In both cases this local is deleted after the field takes its own
			// duplicate.
			PooledString texture = key != null ? PayloadUtil.resolveKey(model.resource, key) : model.resource.duplicate();

			target = renderer.createReceiver();
			target.load(rsc, texture);
			this.texture = texture.duplicate();

			texture.delete();
		}
		else
		{
			target = null;
		}
		looping = model.dirty;
	}

	/**
	 * Both only queue the request under the thread's lock; the play or stop itself happens later
	 * on the render thread.
	 */
	public void start() { renderer.queuePlay(this); }
	public void stop() { renderer.queueStop(this); }
	public PooledString getKey() { return texture; }
	public boolean isLooping() { return looping; }

	/**
	 * Copies deeply: the texture is duplicated and the target is copied through Renderable.copy.
	 * The render thread plays this copy and frees it itself, so the original can be recycled on
	 * its own.
	 */
	public LayeredRenderable getSibling()
	{
		RenderRequest copy = obtain();

		if (texture != null)
		{
			copy.texture = texture.duplicate();
		}
		if (target != null)
		{
			copy.target = target.copy();
		}
		copy.looping = looping;

		return copy;
	}


	// make sure the render thread exists before handing out a request
	public static RenderRequest obtain()
	{
		RenderThread.initInstance();
		return (RenderRequest)pool.acquireInstance();
	}

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(RenderRequest.class);

	public void delete() { pool.releaseInstance(this); }

	public void reuse()
	{;
		renderer = RenderThread.getInstance();
		looping = false;
	}

	/**
	 * Drops the thread binding and deletes only the owned objects that are set.
	 */
	public void recycle()
	{;
		renderer = null;
		if (texture != null)
		{
			texture.delete();
			texture = null;
		}
		if (target != null)
		{
			target.delete();
			target = null;
		}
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

	/**
	 * XORs each char with one of five keys, picked by its index mod 5.
	 */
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
            	case 0:key = '*'; break;
            	case 1:key = 'd'; break;
            	case 2:key = '-'; break;
            	case 3:key = '\026'; break;
            	default:key = '}'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
