/*
 * Walks every object stored in a chosen set of grid cells, one cell after another. A grid attaches
 * the iterator and fills its list of cell indices from a single index or a GridIterator. hasNext
 * then opens a cursor on each cell bucket in turn and deletes each spent cursor before it moves
 * on. current, index and remove act on the object last returned, and recycle detaches the iterator
 * from its grid.
 */
package app.grid;

import java.util.NoSuchElementException;

import neat.pool.Cursor;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class CellIterator implements Cursor, PoolableObject
{
	private static ManagedPool pool = new ManagedPool(CellIterator.class);
	/**
	 * Grid whose buckets are walked; while it is null every query reports nothing.
	 */
	private ObjectGrid grid = null;
	/**
	 * Only the first count entries are in use; position is the entry being walked, and clearState
	 * sets it to -1.
	 */
	private int[] indices = new int[1];
	private int count, position;
	private Cursor current = null;

	void attach(ObjectGrid grid)
	{
		this.detach();
		this.grid = grid;
	}

	void detach()
	{
		if(this.grid != null)
		{
			this.clearState();
			this.grid = null;
		}
	}

	/**
	 * Grows the array once count reaches its length, which keeps one spare slot. From length 1,
	 * the first call returns slot 0 and grows the array to (1 + 1) * 2 = 4.
	 */
	private int nextSlot()
	{
		int slot = this.count++;
		if(this.count >= this.indices.length)
		{
			int[] newIndices = new int[(this.count + 1) * 2];
			System.arraycopy(this.indices, 0, newIndices, 0, this.indices.length);
			this.indices = newIndices;
		}
		return slot;
	}

	/**
	 * Negative indices, which the grid lookups return for outside positions, are skipped.
	 */
	public void add(int index)
	{
		if(index >= 0)
		{
			int n = this.nextSlot();
			this.indices[n] = index;
		}
	}

	/**
	 * Asks the region for cells 0, 1, 2 and so on until it answers with a negative value. The grid
	 * must be attached first, because it is passed to the region.
	 */
	public void addFrom(GridIterator gridIterator)
	{
		int i = 0;

		int idx;
		while((idx = gridIterator.nextCellIndex(this.grid, i)) >= 0)
		{
			int slot = this.nextSlot();
			this.indices[slot] = idx;
			++i;
		}
	}

	private void clearState()
	{
		this.count = 0;
		this.position = -1;
		if(this.current != null)
		{
			this.current.delete();
			this.current = null;
		}
	}

	/**
	 * A cell whose bucket is empty or was never made gives a null cursor. The loop then moves on
	 * to the next index until a cell yields an object or the list runs out.
	 */
	public boolean hasNext()
	{
		if(this.grid != null && this.position < this.count)
		{
			while(true)
			{
				if(this.current != null)
				{
					if(this.current.hasNext())
					{
						return true;
					}
					this.current.delete();
					this.current = null;
				}

				++this.position;
				if(this.position >= this.count)
				{
					break;
				}
				this.current = this.grid.iterateCell(this.indices[this.position]);

			}
		}
		return false;
	}

	public Object next()
	{
		if(this.hasNext())
		{
			return this.current.next();
		}
		else
		{
			throw new NoSuchElementException(__decryptStr(""));
		}
	}

	public boolean hasCurrent()
	{
		return this.grid == null?false:this.current != null && this.current.hasCurrent();
	}

	public Object current()
	{
		if(this.hasCurrent())
		{
			return this.current.current();
		}
		else
		{
			throw new NoSuchElementException(__decryptStr(""));
		}
	}

	/**
	 * Reads the cell index of the object last returned from the slot that position points at.
	 */
	public int index()
	{
		if(this.hasCurrent())
		{
			return this.indices[this.position];
		}
		else
		{
			throw new NoSuchElementException(__decryptStr(""));
		}
	}

	public void remove()
	{
		if(this.hasCurrent())
		{
			this.current.remove();
		}
		else
		{
			throw new NoSuchElementException(__decryptStr(""));
		}
	}

	static CellIterator obtain()
	{
		return (CellIterator)pool.acquireInstance();
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	public void reuse()
	{
		this.clearState();
	}

	/**
	 * If the iterator is still attached, asks the grid to drop it from its list, which also
	 * detaches it.
	 */
	public void recycle()
	{
		this.clearState();
		if(this.grid != null)
		{
			this.grid.releaseIterator(this);
			this.grid = null;
		}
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
					key = 36;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 88;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			++i;
		}
		return new String(chars);
	}
}
