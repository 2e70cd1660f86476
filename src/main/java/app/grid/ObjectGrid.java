/*
 * Spatial index that stores objects in per-cell buckets laid over a BaseGrid and hands out pooled
 * cursors over them. put and remove add an object to, or take it from, every cell a GridIterator
 * yields. A bucket is created only when its cell first gets an object. Cursors are tracked in a
 * list so that clearCells, a resize or recycle detaches them before the buckets are freed, and
 * reuse must create that list before any cursor is requested.
 */
package app.grid;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.system.ManagedPool;

public class ObjectGrid extends BaseGrid
{
	private static ManagedPool pool = new ManagedPool(ObjectGrid.class);
	/**
	 * Flat row-major bucket array, null where a cell holds nothing; after the grid shrinks it can
	 * be longer than cols * rows.
	 */
	private CellBucket[] cells = new CellBucket[0];
	private ObjectList iterators = null;

	private CellBucket bucketAt(int c)
	{
		return c >= 0 && c < this.cells.length?this.cells[c]:null;
	}

	/**
	 * Returns false for an index outside the array or when the object is already in that cell, so
	 * a cell holds any object at most once.
	 */
	public boolean putAt(Object obj, int c)
	{
		if(c >= 0 && c < this.cells.length)
		{
			CellBucket cell = this.bucketAt(c);
			if(cell == null)
			{
				cell = CellBucket.obtainBucket();
				this.cells[c] = cell;
			}
			else if(cell.contains(obj))
			{
				return false;
			}
			cell.add(obj);
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean removeAt(Object obj, int c)
	{
		CellBucket cell = this.bucketAt(c);
		return cell != null && cell.remove(obj);
	}

	public void clearCells()
	{
		this.releaseAllIterators();
		for(int i = 0; i < this.cells.length; ++i)
		{
			if(this.cells[i] != null)
			{
				this.cells[i].delete();
				this.cells[i] = null;
			}
		}
	}

	/**
	 * Stops at the first cell that refuses the object, removes it from every cell the iterator
	 * yields and returns false. Otherwise it returns true once the iterator answers with a
	 * negative value.
	 */
	public boolean put(Object obj, GridIterator it)
	{
		boolean ok = true;
		int i = 0;

		while(true)
		{
			int idx = it.nextCellIndex(this, i);
			if(idx < 0)
			{
				return ok;
			}
			if(!this.putAt(obj, idx))
			{
				ok = false;
				this.remove(obj, it);
				break;
			}
			++i;
		}
		return ok;
	}

	/**
	 * Keeps going after a miss so every covered cell is tried; the result is false if any cell
	 * lacked the object.
	 */
	public boolean remove(Object obj, GridIterator it)
	{
		boolean ok = true;
		int i = 0;

		while(true)
		{
			int idx = it.nextCellIndex(this, i);
			if(idx < 0)
			{
				return ok;
			}
			if(!this.removeAt(obj, idx))
			{
				ok = false;
			}
			++i;
		}
	}

	/**
	 * Package-level access for CellIterator; gives null when the cell has no bucket.
	 */
	Cursor iterateCell(int index)
	{
		CellBucket cell = this.bucketAt(index);
		return cell == null?null:cell.iterator();
	}

	public Cursor cellIterator(int index)
	{
		// The cursor is added to the list before it is attached, so clearCells or recycle can
		// later find and detach it.
		CellIterator it = CellIterator.obtain();
		this.iterators.add(it);
		it.attach(this);
		it.add(index);
		return it;
	}

	public Cursor queryIterator(GridIterator it)
	{
		CellIterator cit = CellIterator.obtain();
		this.iterators.add(cit);
		cit.attach(this);
		cit.addFrom(it);
		return cit;
	}

	/**
	 * Throws a RuntimeException for a cursor this grid did not hand out or has already released.
	 */
	public void releaseIterator(Cursor it)
	{
		if(!this.iterators.remove(it))
		{
			throw new RuntimeException(__decryptStr("")+it);
		}
		else
		{
			if(it instanceof CellIterator)
			{
				((CellIterator)it).detach();
			}
		}
	}

	private void releaseAllIterators()
	{
		Cursor iter = this.iterators.iterator();
		while(iter.hasNext())
		{
			this.releaseIterator((Cursor)iter.next());
		}
		iter.delete();
		this.iterators.clear();
	}

	/**
	 * Resizing drops all objects and live cursors. The array is reallocated only when it must
	 * grow: for example 4 by 3 needs 12 slots, so an existing array of 20 is kept.
	 */
	protected void onSizeChanged(int x, int y)
	{
		this.clearCells();
		int n = x * y;
		if(this.cells.length < n)
		{
			this.cells = new CellBucket[n];
		}
		for(int i = 0; i < n; ++i)
		{
			this.cells[i] = null;
		}
	}

	protected void onCellSizeChanged(int x, int y)
	{
	}

	public static ObjectGrid obtain()
	{
		return (ObjectGrid)pool.acquireInstance();
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	/**
	 * Creates the cursor list that cellIterator and queryIterator add to.
	 */
	public void reuse()
	{
		this.iterators = ObjectList.obtain();
	}

	/**
	 * Buckets and cursors are released before the cursor list itself is deleted.
	 */
	public void recycle()
	{
		this.clearCells();
		this.iterators.delete();
		this.iterators = null;
	}

	static Class __classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String __decryptStr(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 31;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			++i;
		}
		return new String(chars);
	}
}
