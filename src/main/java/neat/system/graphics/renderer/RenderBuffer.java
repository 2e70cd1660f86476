/*
 * Pooled holder of one image, either loaded under a resource key or created blank at a given size,
 * plus an optional animation description loaded alongside the keyed image. SpriteNodes attach to
 * and detach from a buffer, and the list of attached nodes gates deletion: delete throws while any
 * remain, and tryDelete deletes only when none do. The Graphics and the pixel array are built
 * lazily on first request and cached until the next obtain resets them. reuse gives a fresh empty
 * binding list, and recycle frees that list, the animation and the image.
 */
package neat.system.graphics.renderer;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import neat.pool.CharBuilder;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.event.ResourceProvider;

public class RenderBuffer implements PoolableObject
{
	/**
	 * Optional sheet description, or null when none was found; nodes read its frames and
	 * transparency through this buffer.
	 */
	AnimShadow animation;
	/**
	 * SpriteNodes currently attached; attach and detach keep each node in it at most once.
	 */
	private ObjectList bindings;
	private int width;
	private int height;
	private Image image;
	private Graphics graphics;
	/**
	 * Filled by the first getPixels call and reset to null by each obtain.
	 */
	private int[] pixelCache;
	/**
	 * Copy of the key given to the loading obtain; the size-based obtain does not set it.
	 */
	PooledString sourceKey = null;

	public RenderBuffer()
	{
		super();
		this.graphics = null;
	}

	/**
	 * Rejects null and a node already in the list, so the list never holds duplicates.
	 */
	void attach(SpriteNode spriteNode)
	{
		if(spriteNode == null)
		{
			throw new RuntimeException(RenderBuffer.decodeText(""));
		}
		if(this.bindings.contains(spriteNode))
		{
			throw new RuntimeException(RenderBuffer.decodeText(""));
		}
		this.bindings.add(spriteNode);
	}

	/**
	 * Mirror of attach: null, or a node that is not attached, throws.
	 */
	void detach(SpriteNode spriteNode)
	{
		if(spriteNode == null)
		{
			throw new RuntimeException(RenderBuffer.decodeText(""));
		}
		if(!this.bindings.contains(spriteNode))
		{
			throw new RuntimeException(RenderBuffer.decodeText(""));
		}
		this.bindings.remove(spriteNode);
	}

	/**
	 * Deletes only when no node is attached and otherwise does nothing, whereas delete throws in
	 * that case.
	 */
	public void tryDelete()
	{
		if(this.bindings.isEmpty())
		{
			this.delete();
		}
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	public Image getImage()
	{
		return this.image;
	}

	/**
	 * Returns null for a buffer without an image; otherwise it creates the Graphics once and
	 * returns that same object until obtain clears it.
	 */
	public Graphics getGraphics()
	{
		if(this.image == null)
		{
			return null;
		}
		if(this.graphics == null)
		{
			this.graphics = this.image.getGraphics();
		}
		return this.graphics;
	}

	boolean hasTransparency()
	{
		if(this.animation == null)
		{
			return false;
		}
		return this.animation.hasTransparency;
	}

	/**
	 * 0 when there is no animation; SpriteNode.attach reads this only after hasTransparency
	 * returns true.
	 */
	int getTransparencyColor()
	{
		if(this.animation == null)
		{
			return 0;
		}
		return this.animation.transparencyColor;
	}

	/**
	 * Grabs the pixels once and caches them; it throws when there is no image or the grab fails.
	 */
	int[] getPixels()
	{
		if(this.pixelCache == null)
		{
			if(this.image == null)
			{
				throw new RuntimeException(RenderBuffer.decodeText(""));
			}
			this.pixelCache = this.grabPixels(this.image);
			if(this.pixelCache == null)
			{
				throw new RuntimeException(RenderBuffer.decodeText(""));
			}
		}
		return this.pixelCache;
	}

	/**
	 * Returns a row-major array of width * height ints, so pixel (x, y) sits at y * width + x;
	 * e.g. a 4x3 image gives 12 ints and pixel (1, 2) at index 9.
	 */
	private int[] grabPixels(final Image image)
	{
		int width = image.getWidth(null);
		final int height = image.getHeight(null);
		int[] pixels;
		final int[] array = pixels = new int[width * height];
		final PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		// width now serves as a success flag: 1 for success, 0 for failure.
		width = 1;
		try
		{
			if(!pixelGrabber.grabPixels())
			{
				width = 0;
			}
		}
		catch(InterruptedException ex)
		{
			// An interrupted grab still counts as success if the status shows ALLBITS, i.e. the
			// whole image has arrived.
			if((pixelGrabber.getStatus() & java.awt.image.ImageObserver.ALLBITS) == 0x0)
			{
				width = 0;
			}
		}
		pixels = null;
		if(width != 0)
		{
			pixels = array;
		}
		return pixels;
	}

	/**
	 * Builds a second key by appending text to the given key and asks the provider for text under
	 * it; no lookup is made when the new key equals the original. Text that is found goes through
	 * an AnimationLoader, and only an AnimShadow result is kept, so any other result gives null.
	 * The temporary key, loader and format string are deleted right after use.
	 */
	private AnimShadow loadAnimation(final ResourceProvider resourceProvider, final PooledString pooledString)
	{
		AnimShadow loadedAnimation = null;
		final CharBuilder acquire = CharBuilder.obtain();
		acquire.append(pooledString);
		acquire.append(RenderBuffer.decodeText(""));
		final PooledString asText = acquire.asText();
		final PooledString resolvePath = asText.equals(pooledString) ? null : resourceProvider.getText(asText);
		asText.delete();
		if(resolvePath != null)
		{
			final PooledString of = PooledString.of(RenderBuffer.decodeText(""));
			final AnimationLoader obtain = AnimationLoader.obtain();
			final Animation lookup = obtain.lookup(resolvePath, of);
			obtain.delete();
			of.delete();
			if(lookup instanceof AnimShadow)
			{
				loadedAnimation = (AnimShadow)lookup;
			}
		}
		return loadedAnimation;
	}

	public static RenderBuffer obtain(final ResourceProvider resourceProvider, final PooledString pooledString, final int defaultTransparencyColor)
	{
		final RenderBuffer renderBuffer = (RenderBuffer)RenderBuffer.pool.acquireInstance();
		renderBuffer.sourceKey = pooledString.duplicate();
		renderBuffer.animation = renderBuffer.loadAnimation(resourceProvider, pooledString);
		// An animation with transparency supplies its own colour, and one without it passes -1;
		// only when no animation is found does the caller's default apply. E.g. with a default of
		// 0xFF00FF and no animation, 0xFF00FF is used.
		int transparencyColor = defaultTransparencyColor;
		if(renderBuffer.animation != null)
		{
			if(renderBuffer.animation.hasTransparency)
			{
				transparencyColor = renderBuffer.animation.transparencyColor;
			}
			else
			{
				transparencyColor = -1;
			}
		}
		renderBuffer.image = resourceProvider.loadImage(pooledString, transparencyColor);
		if(renderBuffer.image == null)
		{
			// A missing image throws, with the key appended to the message.
			throw new RuntimeException(new StringBuffer(RenderBuffer.decodeText("")).append(pooledString).toString());
		}
		renderBuffer.graphics = null;
		renderBuffer.width = renderBuffer.image.getWidth(null);
		renderBuffer.height = renderBuffer.image.getHeight(null);
		// The animation learns the image size only when it has frames.
		if(renderBuffer.animation != null && renderBuffer.animation.frames != null)
		{
			renderBuffer.animation.setSourceSize(renderBuffer.getWidth(), renderBuffer.getHeight());
		}
		renderBuffer.pixelCache = null;
		return renderBuffer;
	}

	/**
	 * Blank buffer of the requested size, taken from the arguments rather than read back from the
	 * image.
	 */
	public static RenderBuffer obtain(final ResourceProvider resourceProvider, final int width, final int height)
	{
		final RenderBuffer renderBuffer = (RenderBuffer)RenderBuffer.pool.acquireInstance();
		renderBuffer.image = resourceProvider.createImage2(width, height);
		renderBuffer.graphics = null;
		renderBuffer.width = width;
		renderBuffer.height = height;
		renderBuffer.pixelCache = null;
		return renderBuffer;
	}

	/**
	 * Throws while any node is still attached; otherwise the buffer goes back to the pool.
	 */
	public void delete()
	{
		if(!this.bindings.isEmpty())
		{
			final String decodeText = RenderBuffer.decodeText("");
			throw new RuntimeException(decodeText);
		}
		RenderBuffer.pool.releaseInstance(this);
	}

	public void reuse()
	{
		this.animation = null;
		this.bindings = ObjectList.obtain();
	}

	/**
	 * Frees the binding list and the animation, then flushes the image, ignoring any Throwable the
	 * flush raises.
	 */
	public void recycle()
	{
		if(this.bindings != null)
		{
			this.bindings.delete();
			this.bindings = null;
		}
		if(this.animation != null)
		{
			this.animation.delete();
			this.animation = null;
		}
		this.graphics = null;
		try
		{
			if(this.image != null)
			{
				this.image.flush();
				this.image = null;
			}
		}
		catch(Throwable t) {}
	}

	private static Class loadedClass;
	private static ManagedPool pool;
	/**
	 * Wraps Class.forName and turns a ClassNotFoundException into a NoClassDefFoundError with the
	 * same message.
	 */
	static Class loadClass(final String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value rolling key.
	private static String decodeText(final String s)
	{
		final char[] charArray = s.toCharArray();
		final int length = charArray.length;
		int index = 0;
		boolean checkEnd = length != 1;
		while(true)
		{
			if(checkEnd)
			{
				if(index >= length)
				{
					return new String(charArray);
				}
				checkEnd = false;
				continue;
			}
			char[] array = charArray;
			int position = index;
			while(true)
			{
				char c = array[position];
				int key;
				switch(index % 5)
				{
					case 0:
					{
						key = 49;
						break;
					}
					case 1:
					{
						key = 72;
						break;
					}
					case 2:
					{
						key = 64;
						break;
					}
					case 3:
					{
						key = 6;
						break;
					}
					default:
					{
						key = 73;
						break;
					}
				}
				array[position] = (char)(c ^ key);
				++index;
				if(length != 0)
				{
					checkEnd = true;
					break;
				}
				array = charArray;
				position = length;
			}
		}
	}

	static
	{
		// The pool is built for the class held in loadedClass, which is set to RenderBuffer when
		// still empty.
		if(RenderBuffer.loadedClass == null)
		{
			RenderBuffer.loadedClass = RenderBuffer.class;
		}
		RenderBuffer.pool = new ManagedPool(RenderBuffer.loadedClass);
	}
}
