package neat.pool;

import neat.system.ManagedPool;

/**
 * "Sparse" list with a set of free elements in it, which get automatically reused
 * whenever a new item arrives.
 * 
 * Elements are tracked by their relative position in the element array. When elements 
 * are removed they are added to a free slot list, so that when we add elements we 
 * know which slot to reuse.
 */

public class IndexedSlotList extends ObservableNode 
{
	private static ManagedPool pool = new ManagedPool(IndexedSlotList.class);
    
    /** Default initial array size */
    public final static int INITIAL_ARRAY_SIZE = 5;
    /** Default index array size */
    public final static int INITIAL_INDEX_SIZE = 5;
    /** Default free slot array size */
    public final static int INITIAL_FREE_SLOTS = 5;
    /** Default size used for array growth */
    public final static int INITIAL_GROW_SIZE  = 5;
    
    /** The stored items */
    protected Object[] elements;
    /** Number of stored items */
    protected int count;
    
    /** Slots that are free and can be used */
    protected int[] freeSlots;
    /** Number of free slots */
    protected int freeCount;

    /** Cached class used to set up the pool */
    private static Class poolClass;
    
    
    /**
     * Creates a new, empty list.
     */
     
    public IndexedSlotList()
    {
        elements  = pool.newObjectArray(INITIAL_ARRAY_SIZE);
        count     = 0;
        
        freeSlots = pool.newIntArray(INITIAL_FREE_SLOTS);
        freeCount = 0;
    }


    /**
     * Adds an item to the list and fires a notification event.
     */
     
    public int add(Object item)
    {
        if (item == null) throw new NullPointerException(decodeString28(""));
        if (freeCount == 0)
        {
            ensureCapacity(1); 
            elements[count] = item;
            notifyInsert(count);
            return count++;
        }
        else
        {
            int index = freeSlots[--freeCount];
            elements[index] = item;            
            notifyInsert(index);
            return index;
        }
    }
    

    /**
     * Removes all items and fires a reset event.
     */
     
    public void clear()
    {
        for (int i = 0; i < count; i++) elements[i] = null;
        count = 0;
        freeCount = 0;
                        
        resetObservers();
    }
    
    
    /**
     * Checks if the list contains the specified item.
     */         
                        
    public boolean contains(Object elem)
    {
        if (elem == null) return false;
        for (int i = 0; i < count; i++)
        {
            if (elements[i] != null && elements[i].equals(elem)) return true;
        }
        return false;
    }


    /**
     * Checks if this list equals another list. 
     */
     
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IndexedSlotList)) return false;
        IndexedSlotList ls = (IndexedSlotList) obj;
        if (ls.count != count) return false;
        for (int i = 0; i < count; i++)
        {
            Object o1 = elements[i], o2 = ls.elements[i];
            if (o1 == null)
            {
                if (o2 != null) return false;
            }
            else
            {
                if (!o1.equals(o2)) return false;
            }
        }
        return true;
    }


	/**
	 * Returns the item stored in the specified slot.
	 */
	 
	public Object get(int index)
	{
		if (index < 0 || index >= count) 
		{
			throw new ArrayIndexOutOfBoundsException(decodeString28("") + index + decodeString28(""));			
		}
		return elements[index];		
	}   


	/**
	 * Returns the index of the specified item.
	 */
	  	 
	public int indexOf(Object elem)
	{
		for (int i = 0; i < count; i++)
		{
			if (elements[i] != null && elements[i].equals(elem)) return i;
		}
		return -1;
	}  

	   
    /**
     * Checks if there's any element.
     */
    
    public boolean isEmpty()
    {
        return this.count == freeCount;
    }


    /**
     * Returns an iterator instance for this list.
     */
    
    public Cursor iterator()
    {
        PooledListIterator iter = PooledListIterator.obtain(this);
        addObserver(iter);
        return iter;
    }


	/**
	 * Returns the last index of the specified item.
	 */
	 
	public int lastIndexOf(Object elem)
	{
		for (int i = count - 1; i >= 0; i--)
		{
			if (elements[i] != null && elements[i].equals(elem)) return i;
		}
		return -1;		
	}  
    
    
    /**
     * Removes an element from the array, marks its slot as free and fires a
     * notification. An incorrect index throws an exception.
     */
     
    public Object removeAt(int index)
    {
        Object old = get(index);
        if (freeCount >= freeSlots.length)
        {
            int[] array = pool.newIntArray(freeCount + INITIAL_GROW_SIZE);
            System.arraycopy(freeSlots, 0, array, 0, freeCount);
            pool.recycleIntArray(freeSlots);
            freeSlots = array;            
        }
        freeSlots[freeCount++] = index;
        elements[index] = null;
        
        notifyRemove(index);
        return old;        
    }

	 
	 
	/**
	 * Removes specified item from the list.
	 */
	 
	public boolean remove(Object obj)
	{
		int i = indexOf(obj);
		if (i == -1) return false;
		
		removeAt(i);
		return true;
	}
    	

	/**
	 * Sets the object stored in the specified slot, and returns whatever was in
	 * that slot.
	 */

	public Object set(int index, Object element)
	{
		if (element == null) throw new NullPointerException(decodeString28(""));
		Object old = get(index);
		elements[index] = element;
		return old;
	}


    /**
     * Returns the number of occupied slots in the array.
     */

    public int size()
    {
        return count - freeCount;
    }


    /**
     * Returns the number of internal slots in the array.
     */

    public int slotCount()
    {
        return count;
    }
        

    /**
     * Ensures there's enough capacity in the list to hold a certain amount of elements.
     */
     
    private void ensureCapacity(int count)
    {
        if (this.count + count <= elements.length) return;
        
        Object[] array = pool.newObjectArray(this.count + count + INITIAL_GROW_SIZE);
        System.arraycopy(elements, 0, array, 0, this.count);
        pool.recycleObjectArray(elements);
        elements = array;
    }
    


	
	public static IndexedSlotList obtain()
	{
		return (IndexedSlotList) pool.acquireInstance();
	}


	public void delete()
	{
		pool.releaseInstance(this);
	}

				
	public void reuse()
	{
		super.reuse();
	}
	
	public void recycle()
	{
		super.recycle();
		
		clear();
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
 
 
    private static String decodeString28(String s) 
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
                case 0: key = 73; break;
                case 1: key = 2; break;
                case 2: key = 122; break;
                case 3: key = 51; break;
                default: key = 46; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
