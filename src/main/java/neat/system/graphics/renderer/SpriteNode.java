/*
 * Abstract pooled view onto a RenderBuffer that picks a rectangle of the buffer's image, either
 * the whole image or one cell of an animation sheet. It also carries per-node drawing settings: a
 * transparency colour and blend factors. A node attaches to one buffer at a time, registering
 * itself in that buffer's list. Bounds changes and draw calls send commit to the registered
 * FrameListeners, and notifyHidden sends release. saveState and restoreState snapshot the drawing
 * settings; while a snapshot is held, commits are suppressed and notifyHidden throws.
 */
package neat.system.graphics.renderer;

import java.awt.Graphics;
import java.awt.Image;

import neat.pool.ObjectList;
import neat.system.PoolableObject;

public abstract class SpriteNode implements PoolableObject
{
	private RenderBuffer surface;
	/**
	 * Taken from nextId in the constructor, so ids rise from 10 in creation order and are kept
	 * across pool reuse.
	 */
	public int id;
	private ObjectList listeners;
	/**
	 * -1 after bounds are set directly, the chosen sheet cell after setFrame, and 0 for a plain
	 * image.
	 */
	private int frameIndex;
	private int savedFrameIndex;
	private DirtyRegion bounds;
	private DirtyRegion savedBounds;
	private boolean blended;
	private boolean savedBlended;
	private boolean transparencyColorSet;
	private boolean savedTransparencyColorSet;
	private int transparencyColor;
	private int savedTransparencyColor;
	private float sourceBlend;
	private float savedSourceBlend;
	private float destBlend;
	private float savedDestBlend;
	/**
	 * True between saveState and restoreState.
	 */
	private boolean stateSaved;
	static int nextId;
	public static boolean debugMode;

	public SpriteNode()
	{
		super();
		this.stateSaved = false;
		this.id = SpriteNode.nextId++;
	}

	/**
	 * Attaching again before detach throws. The node registers in the buffer's list, copies the
	 * buffer's transparency colour if it has one, then picks frame 0 for a sheet or the whole
	 * image otherwise.
	 */
	protected void attach(final RenderBuffer surface)
	{
		if(this.surface != null)
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		this.surface = surface;
		surface.attach(this);
		if(surface.hasTransparency())
		{
			this.setTransparencyColor(surface.getTransparencyColor());
		}
		if(this.getFrameCount() > 0)
		{
			this.setFrame(0);
		}
		else
		{
			this.setBounds(0, 0, surface.getWidth(), surface.getHeight());
		}
	}

	/**
	 * Throws when nothing is attached; otherwise it unregisters from the buffer and returns that
	 * buffer.
	 */
	protected RenderBuffer detach()
	{
		if(this.surface == null)
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		this.surface.detach(this);
		final RenderBuffer surface = this.surface;
		this.surface = null;
		return surface;
	}

	/**
	 * Each listener at most once; a duplicate throws.
	 */
	void addListener(final FrameListener frameListener)
	{
		if(this.listeners.contains(frameListener))
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		this.listeners.add(frameListener);
	}

	void removeListener(final FrameListener frameListener)
	{
		if(!this.listeners.contains(frameListener))
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		this.listeners.remove(frameListener);
	}

	/**
	 * Returns silently while a snapshot is held, so changes made between saveState and
	 * restoreState reach no listener.
	 */
	void notifyShown()
	{
		if(this.stateSaved)
		{
			return;
		}
		for(int i = 0; i < this.listeners.size(); ++i)
		{
			((FrameListener)this.listeners.get(i)).commit(this);
		}
	}

	/**
	 * Unlike notifyShown, this throws when a snapshot is held.
	 */
	void notifyHidden()
	{
		if(this.stateSaved)
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		for(int i = 0; i < this.listeners.size(); ++i)
		{
			((FrameListener)this.listeners.get(i)).release(this);
		}
	}

	/**
	 * These accessors forward to the attached buffer, so they throw NullPointerException when none
	 * is attached.
	 */
	public Image getImage()
	{
		return this.surface.getImage();
	}

	public Graphics getGraphics2()
	{
		return this.surface.getGraphics();
	}

	public int[] getPixels()
	{
		return this.surface.getPixels();
	}

	public int getWidth()
	{
		return this.surface.getWidth();
	}

	public int getHeight()
	{
		return this.surface.getHeight();
	}

	/**
	 * Takes corners, not a size: setBounds(10, 20, 50, 60) passes 10, 20, 40, 40 to the region and
	 * resets frameIndex to -1.
	 */
	public void setBounds(final int left, final int top, final int right, final int bottom)
	{
		this.applyBounds(left, top, right, bottom, false);
	}

	public void setBounds(final DirtyRegion dirtyRegion)
	{
		// Turns the region's size back into corners for applyBounds.
		this.applyBounds(dirtyRegion.x, dirtyRegion.y, dirtyRegion.x + dirtyRegion.width, dirtyRegion.y + dirtyRegion.height, false);
	}

	/**
	 * keepFrame is true only when setFrame calls; every other path sets frameIndex to -1. Each
	 * call notifies listeners.
	 */
	private void applyBounds(final int left, final int top, final int right, final int bottom, final boolean keepFrame)
	{
		if(!keepFrame)
		{
			this.frameIndex = -1;
		}
		this.bounds.set(left, top, right - left, bottom - top);
		this.notifyShown();
	}

	/**
	 * Normalises the stored region in place and returns the node's own object, so changes to it
	 * change the node.
	 */
	public DirtyRegion getBounds()
	{
		this.bounds.normalize();
		return this.bounds;
	}

	/**
	 * 0 when the buffer has no animation or the animation has no frame list.
	 */
	public int getFrameCount()
	{
		if(this.surface.animation == null)
		{
			return 0;
		}
		if(this.surface.animation.intArrayFrames == null)
		{
			return 0;
		}
		return this.surface.animation.intArrayFrames.length;
	}

	/**
	 * Clamps frame into 0 to length - 1, then maps the cell number to a rectangle. E.g. a sheet
	 * 256 wide with 64x32 cells holds 4 per row, so cell 6 gives row 1, column 2 and bounds 128,32
	 * to 192,64.
	 */
	public void setFrame(int frame)
	{
		if(this.surface.animation != null)
		{
			if(frame < 0)
			{
				frame = 0;
			}
			if(frame >= this.surface.animation.intArrayFrames.length)
			{
				frame = this.surface.animation.intArrayFrames.length - 1;
				if(frame < 0)
				{
					frame = 0;
				}
			}
			this.frameIndex = frame;
		}
		else
		{
			// a plain image is its one frame
			this.frameIndex = 0;
			return;
		}
		final int width = this.surface.animation.width;
		final int height = this.surface.animation.height;
		final int cell = this.surface.animation.intArrayFrames[this.frameIndex];
		final int sheetWidth = this.surface.getWidth();
		this.surface.getHeight();
		// Frames are laid out row by row across the sheet.
		final int row = cell / (sheetWidth / width);
		final int cellX = cell % (sheetWidth / width) * width;
		final int cellY = row * height;
		this.applyBounds(cellX, cellY, cellX + width, cellY + height, true);
	}

	/**
	 * -1 for a plain image, even though setFrame stores 0 there.
	 */
	public int getFrame()
	{
		if(this.surface.animation == null)
		{
			return -1;
		}
		return this.frameIndex;
	}

	/**
	 * Only reuse and restoreState clear the set flag.
	 */
	public void setTransparencyColor(final int transparencyColor)
	{
		this.transparencyColor = transparencyColor;
		this.transparencyColorSet = true;
	}

	/**
	 * clearBlend keeps the stored factors but makes the blend getters throw.
	 */
	public void setBlend(final float sourceBlend, final float destBlend)
	{
		this.blended = true;
		this.sourceBlend = sourceBlend;
		this.destBlend = destBlend;
	}

	/**
	 * Same effect as setTransparencyColor followed by setBlend.
	 */
	public void setTransparencyColorAndBlend(final int transparencyColor, final float sourceBlend, final float destBlend)
	{
		this.blended = true;
		this.transparencyColor = transparencyColor;
		this.transparencyColorSet = true;
		this.sourceBlend = sourceBlend;
		this.destBlend = destBlend;
	}

	public boolean isBlended()
	{
		return this.blended;
	}

	public void clearBlend()
	{
		this.blended = false;
	}

	public boolean isTransparencyColorSet()
	{
		return this.transparencyColorSet;
	}

	/**
	 * Throws unless blending is on; getDestBlend below follows the same rule.
	 */
	protected float getSourceBlend()
	{
		if(!this.isBlended())
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		return this.sourceBlend;
	}

	protected float getDestBlend()
	{
		if(!this.isBlended())
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		return this.destBlend;
	}

	/**
	 * Returns the stored value even when no colour was set, so check isTransparencyColorSet first.
	 */
	protected int getTransparencyColor()
	{
		return this.transparencyColor;
	}

	/**
	 * Bounds are copied only when set, so an unset region is saved as cleared; calling it twice
	 * overwrites the first snapshot.
	 */
	void saveState()
	{
		this.stateSaved = true;
		this.savedFrameIndex = this.frameIndex;
		this.savedBounds.clear();
		if(this.bounds.isSet())
		{
			this.savedBounds.copyFrom(this.bounds);
		}
		this.savedBlended = this.blended;
		this.savedTransparencyColorSet = this.transparencyColorSet;
		this.savedTransparencyColor = this.transparencyColor;
		this.savedSourceBlend = this.sourceBlend;
		this.savedDestBlend = this.destBlend;
	}

	/**
	 * Brings back every saved setting and ends the snapshot, so notifications work again.
	 */
	void restoreState()
	{
		this.frameIndex = this.savedFrameIndex;
		this.bounds.clear();
		if(this.savedBounds.isSet())
		{
			this.bounds.copyFrom(this.savedBounds);
		}
		this.blended = this.savedBlended;
		this.transparencyColorSet = this.savedTransparencyColorSet;
		this.transparencyColor = this.savedTransparencyColor;
		this.sourceBlend = this.savedSourceBlend;
		this.destBlend = this.savedDestBlend;
		this.stateSaved = false;
	}

	/**
	 * Draws nothing; it only sends commit to listeners, as fill below does.
	 */
	public void drawFrom(final SpriteNode source, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2)
	{
		this.notifyShown();
	}

	public void fill(final int x, final int y, final int width, final int height, final int color)
	{
		this.notifyShown();
	}

	public abstract void delete();

	/**
	 * Each use gets fresh regions and a fresh listener list; the blend and transparency flags are
	 * reset, but the stored colour and factors are not.
	 */
	@Override
	public void reuse()
	{
		this.bounds = DirtyRegion.obtain();
		this.savedBounds = DirtyRegion.obtain();
		this.listeners = ObjectList.obtain();
		this.transparencyColorSet = (this.blended = false);
	}

	/**
	 * Throws while any listener is still registered, so all listeners must be removed first.
	 */
	@Override
	public void recycle()
	{
		if(this.listeners.size() > 0)
		{
			throw new RuntimeException(SpriteNode.decodeText(""));
		}
		this.bounds.delete();
		this.savedBounds.delete();
		this.listeners.delete();
		this.bounds = null;
		this.savedBounds = null;
		this.listeners = null;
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
						key = 60;
						break;
					}
					case 1:
					{
						key = 10;
						break;
					}
					case 2:
					{
						key = 18;
						break;
					}
					case 3:
					{
						key = 90;
						break;
					}
					default:
					{
						key = 101;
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
		// The first node created gets id 10.
		SpriteNode.nextId = 10;
		SpriteNode.debugMode = false;
	}
}
