/*
 * Pooled rectangle that tracks changed screen areas: obtain takes one from the pool, delete gives
 * it back and reuse clears it. Every change of shape goes through set, which writes x, y, width
 * and height, marks the region set and recomputes left, top, right and bottom, so the two views
 * never drift. union, intersect and overlaps work on the edge fields, with right and bottom
 * exclusive.
 */
package neat.system.graphics.renderer;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A pooled integer rectangle. The position and size fields and the edge fields
 * always describe the same rectangle; a region that was never set, or was cleared,
 * holds no rectangle at all.
 */
public class DirtyRegion implements PoolableObject
{
	private static ManagedPool pool = new ManagedPool(DirtyRegion.class);

	public int x;
	public int y;
	public int width;
	public int height;
	public int left;
	public int top;
	public int right;
	public int bottom;
	private boolean set;

	public static DirtyRegion obtain()
	{
		return (DirtyRegion)pool.acquireInstance();
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	/**
	 * Clears on reuse, so a reused instance keeps no rectangle from its earlier use.
	 */
	public void reuse()
	{
		clear();
	}

	public void recycle()
	{
	}

	/**
	 * right and bottom are one past the last pixel: set(2, 3, 4, 5) gives left 2, top 3, right 6,
	 * bottom 8.
	 */
	public void set(final int x, final int y, final int width, final int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.set = true;
		this.left = x;
		this.top = y;
		this.right = x + width;
		this.bottom = y + height;
	}

	public void setRect(final int x, final int y, final int width, final int height)
	{
		set(x, y, width, height);
	}

	/**
	 * Keeps the current size; on a cleared region this yields a set 0x0 rectangle at (x, y).
	 */
	public void setPosition(final int x, final int y)
	{
		set(x, y, this.width, this.height);
	}

	public void setSize(final int width, final int height)
	{
		set(this.x, this.y, width, height);
	}

	public int getX()
	{
		return this.x;
	}

	public int getY()
	{
		return this.y;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	/** Whether the region holds a rectangle. */
	public boolean isSet()
	{
		return this.set;
	}

	/**
	 * The same test as isSet, so a set region with zero or negative size still counts as valid.
	 */
	public boolean isValid()
	{
		return this.set;
	}

	/** Whether the region holds a rectangle that covers at least one pixel. */
	public boolean hasArea()
	{
		return this.set && this.width > 0 && this.height > 0;
	}

	/**
	 * True both for unset regions and for set ones whose width or height is 0 or less.
	 */
	public boolean isEmpty()
	{
		return !hasArea();
	}

	public void clear()
	{
		this.set = false;
		this.x = this.y = this.width = this.height = 0;
		this.left = this.top = this.right = this.bottom = 0;
	}

	public void reset()
	{
		clear();
	}

	public void copy(final DirtyRegion other)
	{
		// An unset source clears this region rather than copying its zeroed fields through set,
		// which would mark it set.
		if(other.set)
		{
			set(other.x, other.y, other.width, other.height);
		}
		else
		{
			clear();
		}
	}

	public void copyFrom(final DirtyRegion other)
	{
		copy(other);
	}

	/** Grows the region to the smallest rectangle that holds both; a region without area adds nothing. */
	public void union(final DirtyRegion other)
	{
		if(other.hasArea())
		{
			addRect(other.x, other.y, other.width, other.height);
		}
	}

	public void include(final DirtyRegion other)
	{
		union(other);
	}

	public void add(final DirtyRegion other)
	{
		union(other);
	}

	public void add(final int x, final int y, final int width, final int height)
	{
		addRect(x, y, width, height);
	}

	public void addRect(final int x, final int y, final int width, final int height)
	{
		// Rectangles without area are ignored, so they cannot turn an empty region into a set one.
		if(width <= 0 || height <= 0)
		{
			return;
		}
		// A region without area, set or not, is replaced rather than grown, so a stale 0x0
		// position cannot stretch the result.
		if(!hasArea())
		{
			set(x, y, width, height);
			return;
		}
		// Example: region (0,0,10,10) plus (5,5,10,10) gives edges 0, 0, 15, 15 and so set(0, 0,
		// 15, 15).
		final int l = Math.min(this.left, x);
		final int t = Math.min(this.top, y);
		final int r = Math.max(this.right, x + width);
		final int b = Math.max(this.bottom, y + height);
		set(l, t, r - l, b - t);
	}

	/** Shrinks the region to the part it shares with the other; nothing shared clears it. */
	public void intersect(final DirtyRegion other)
	{
		if(!hasArea() || !other.hasArea())
		{
			clear();
			return;
		}
		final int l = Math.max(this.left, other.left);
		final int t = Math.max(this.top, other.top);
		final int r = Math.min(this.right, other.right);
		final int b = Math.min(this.bottom, other.bottom);
		// Edges that meet or cross share no pixel: (0,0,10,10) and (10,0,5,5) give l 10 and r 10,
		// so the region is cleared.
		if(r <= l || b <= t)
		{
			clear();
			return;
		}
		set(l, t, r - l, b - t);
	}

	public boolean overlaps(final DirtyRegion other)
	{
		// The comparisons are strict, so rectangles that only touch along an edge do not overlap.
		return hasArea() && other.hasArea()
			&& this.left < other.right && other.left < this.right
			&& this.top < other.bottom && other.top < this.bottom;
	}

	public boolean intersects(final DirtyRegion other)
	{
		return overlaps(other);
	}

	/** Turns a negative width or height into a positive one over the same pixels. */
	public void normalize()
	{
		// With x 10 and width -4, right is 6; the region becomes x 6, width 4, covering pixels 6
		// to 9.
		if(this.set && (this.width < 0 || this.height < 0))
		{
			set(Math.min(this.left, this.right), Math.min(this.top, this.bottom), Math.abs(this.width), Math.abs(this.height));
		}
	}

	public boolean equals(final Object other)
	{
		if(!(other instanceof DirtyRegion))
		{
			return false;
		}
		final DirtyRegion region = (DirtyRegion)other;
		// Two unset regions are equal whatever their fields hold, and an unset region never equals
		// a set one.
		if(!this.set || !region.set)
		{
			return this.set == region.set;
		}
		return this.x == region.x && this.y == region.y && this.width == region.width && this.height == region.height;
	}

	public int hashCode()
	{
		// Unset regions all hash to 0, matching equals, which ignores their fields.
		return this.set ? ((this.x * 31 + this.y) * 31 + this.width) * 31 + this.height : 0;
	}
}
