package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * Integer only grid, with all the functionality as if it were a two dimensional array
 * of integer numbers. 
 */

public class IntGrid implements PoolableObject
{
	private static ManagedPool pool = new ManagedPool(IntGrid.class);
	
	/** Grid cells */
	protected int[] cells = null;
	/** Grid width in cells */
	protected int width;
	/** Grid height in cells */
	protected int height;

	/** Cached class used to set up the pool */
	private static Class poolClass;
	

    /**
     * Sets the size of the grid, growing or shrinking it without destroying
     * current contents whenever possible.
     */
    
	public void setSize(int w, int h)
	{
		setWidth(w);
		setHeight(h);
	}
	
	
    /**
     * Sets the width of the grid, growing or shrinking it without destroying
     * current contents whenever possible.
     */
    
	public void setWidth(int w)
	{
		if (w < width) removeColumns(w, this.width - w);
		else if (w > width)	insertColumns(width, w - width);
	}


    /**
     * Sets the height of the grid, growing or shrinking it without destroying
     * current contents whenever possible.
     */
    
	public void setHeight(int h)
	{
		if (h < height) removeRows(h, this.height - h);
		else if (h > height) insertRows(height, h - height);
	}
	

    /**
     * Inserts the specified amount of columns and fires the corresponding events.
     */
    
	public void insertColumns(int offset, int amount)
	{
		int nwidth = this.width + amount, size = nwidth * height;
		int[] target = size > cells.length? pool.newIntArray(size): cells;
		int right = offset + amount, left = offset, rwidth = this.width - offset;
		for (int y = height - 1; y >= 0; y--)
		{
			int cur = y * this.width, dest = y * nwidth;
			if (rwidth != 0) copyInts(cells, cur + offset, target, dest + right, rwidth);
			if (left != 0) copyInts(cells, cur, target, dest, left);
		}
		if (cells != target)
		{
			pool.recycleIntArray(cells);
			cells = target;
		}
		this.width = nwidth;
		notifyInserted(offset, 0, amount, height);
	}


    /**
     * Removes the specified amount of columns and fires the corresponding events.
     */
    
	public void removeColumns(int offset, int amount)
	{
		if (offset + amount > width || amount < 0) amount = width - offset;
		int nwidth = width - amount;
		int[] target = cells;
		notifyRemoved(offset, 0, amount, height);
		int left = offset + amount, right = offset, rwidth = width - left;
		for (int y = 0; y < height; y++)
		{
			int cur = y * width, dest = y * nwidth;
			if (right != 0) copyInts(cells, cur, target, dest, right);
			if (rwidth != 0) copyInts(cells, cur + left, target, dest + offset, rwidth);
		}
		cells  = target;
		width = nwidth;
	}
	

    /**
     * Inserts the specified amount of rows and fires the corresponding events.
     */
    
	public void insertRows(int offset, int amount)
	{
		int nheight = this.height + amount, size = width * nheight;
		int[] target = size > cells.length? pool.newIntArray(size): cells;
		int dest = offset * width, after = (offset + amount) * width, buflen = offset * width,
			rectlen = (height - offset) * width;
		if (buflen != 0)
		{
			if (target != cells) copyInts(cells, 0, target, 0, buflen);
		}
		if (rectlen != 0) copyInts(cells, dest, target, after, rectlen);		
		if (cells != target)
		{
			pool.recycleIntArray(cells);
			cells = target;
		}
		height = nheight;
		notifyInserted(0, offset, width, amount);		
	}


    /**
     * Removes the specified amount of rows and fires the corresponding events.
     */
    
	public void removeRows(int offset, int amount)
	{
		if (offset + amount > height || amount < 0) amount = height - offset;
		int nheight = height - amount;
		int[] target = cells;
		notifyRemoved(0, offset, width, amount);
		int dest = offset * width, from = (offset + amount) * width, buflen = offset * width,
			rectlen = (height - (offset + amount)) * width;
		if (buflen != 0)
		{
			if (target != cells)	copyInts(cells, 0, target, 0, buflen);
		}
		if (rectlen != 0) copyInts(cells, from, target, dest, rectlen);
		cells  = target;
		height = nheight;
	}
	
	
	// EVENT GENERATION METHODS
	
	/**
	 * Calls the insert handler for every cell in a rectangle.
	 */
	 	 	
	private void notifyInserted(int x, int y, int w, int h)
	{
		int right = x + w, bottom = y + h;
		for (int cy = y; cy < bottom; cy++)
		{
			int row = cy * width;
			for (int cx = x; cx < right; cx++)
			{
				int cell = row + cx;
				onCellInserted(cell);
			}
		}
	}


	/**
	 * Calls the remove handler for every cell in a rectangle.
	 */
	 	 	
	private void notifyRemoved(int x, int y, int w, int h)
	{
		int right = x + w, bottom = y + h;
		for (int cy = y; cy < bottom; cy++)
		{
			int row = cy * width;
			for (int cx = x; cx < right; cx++)
			{
				int cell = row + cx;
				onCellRemoved(cell);
			}
		}
	}
	
	

	// PROTECTED METHODS

	/**
	 * Fills a rectangular area with the specified value. Can be used to reset the grid
	 */
	 	 		
	protected void fill(int x, int y, int w, int h, int elem)
	{
		int right = x + w, bottom = y + h;
		for (int cy = y; cy < bottom; cy++)
		{
			int row = cy * width;
			for (int cx = x; cx < right; cx++)
			{
				cells[row + cx] = elem;
			}
		}
	}

	
	/**
	 * Given two coordinates returns the index in the array.
	 */
	 	
	protected int cellIndex(int x, int y)
	{
		if (x < 0 || x >= width)
		{
			throw new ArrayIndexOutOfBoundsException(decodeString("") + x + decodeString("") + width + "");	
		}
		if (y < 0 || y >= height)
		{
			throw new ArrayIndexOutOfBoundsException(decodeString("") + y + decodeString("") + height + "");	
		}

		return x + y * width;
	}
	
	
	/**
	 * Finds the first occurrence of the specified value.
	 */
	 	
	protected int findValue(int v)
	{
		int area = width * height;
		for (int a = 0; a < area; a++)
	    {
			if (cells[a] == v) return a;
		}
		return -1;
	}
	
	
	/**
	 * Finds the first occurrence of the specified value starting from the i position.
	 */
	 	
	protected int findValueFrom(int i, int v)
	{
		int area = width * height;
		for (int a = i; a < area; a++)
	    {
			if (cells[a] == v) return a;
		}
		return -1;
	}
	
	
	// EVENT HANDLERS
	
	protected void onCellInserted(int cell) {}
	
	protected void onCellRemoved(int cell) {}

	
	// POOLABLE
	
	public static IntGrid obtain()
	{
	    return (IntGrid) pool.acquireInstance();
	}
    
    
	public void delete()
	{
	    this.pool.releaseInstance(this);
	}
    
    
	public void reuse() 
	{
	    this.cells = pool.newIntArray(0);
	}
    
    
	public void recycle() 
	{
		width = height = 0;
		cells  = null;
	}
	
	
	// UTILITY METHODS

	/**
	 * Copies values between integer arrays.
	 */

	public final static void copyInts(int[] source, int spos, int[] dest, int dpos, int len)
	{
		if (source == dest && spos < dpos)
		{
			for (int i = len - 1; i >= 0; i--)
			{
				dest[dpos + i] = source[spos + i];
			}
		}
		else
		{ 
			for (int i = 0; i < len; i++)
			{
				dest[dpos + i] = source[spos + i];
			}
		}
	}

    
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
 
    
    private static String decodeString(String s) 
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // every character is XORed with a rolling five value key
        while (i < length)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 16; break;
                case 1: key = 13; break;
                case 2: key = 123; break;
                case 3: key = 64; break;
                default: key = 102; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
