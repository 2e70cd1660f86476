package neat.pool;

import neat.system.ManagedPool;
import neat.system.Releasable;

/**
 * An ordered list of values, represented by a dynamic array of objects. This is an
 * optimized list designed to work in a fast, non-concurrent environment, and it thus 
 * does not provide thread safety nor automatic item cleanup.
 */
 
public class ObjectList extends ObservableNode 
{
	private static ManagedPool pool = new ManagedPool(ObjectList.class);
    
    /** Default initial array size */
    public final static int INITIAL_ARRAY_SIZE = 5;
    /** Default size used for array growth */
    public final static int INITIAL_GROW_SIZE  = 5;
    
    /** The stored items */
    protected Object[] elements;
    /** Number of stored items */
    protected int size;

    /** Cached class used to set up the pool */
    private static Class poolClass;
    
    
    /**
     * Creates a new, empty list.
     */
     
    public ObjectList()
    {
        elements  = pool.newObjectArray(INITIAL_ARRAY_SIZE);
        size      = 0;
    }


    /**
     * Adds an item to the end of the list and fires a notification event.
     */
     
    public void add(Object item)
    {
        if (item == null) throw new NullPointerException(decodeString22(""));
        ensureCapacity(1); 
        elements[size++] = item;
        notifyInsert(size - 1);
    }
    

    /**
     * Inserts an item at a the specified index.
     */
     
    public void insert(int index, Object item)
    {
        if (item == null) throw new NullPointerException(decodeString22(""));
        ensureCapacity(1);        
        for (int i = size - 1; i >= index; i--) elements[i + 1] = elements[i];
        elements[index] = item;
        this.size++;
        notifyInsert(index);
    }


    /**
     * Removes all items and fires a reset event.
     */
     
    public void clear()
    {
        for (int i = 0; i < size; i++) elements[i] = null;
        size = 0;
                        
        resetObservers();
    }

    public void removeAll() { clear(); }
    
    
    /**
     * Checks if the list contains the specified item.
     */         
                        
    public boolean contains(Object elem)
    {
        for (int i = 0; i < size; i++)
        {
            if (elements[i].equals(elem)) return true;
        }
        return false;
    }


    /**
     * Checks if this list equals another list. 
     */
     
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ObjectList)) return false;
        ObjectList ls = (ObjectList) obj;
        if (ls.size != size) return false;
        for (int i = 0; i < size; i++)
        {
            Object o1 = elements[i], o2 = ls.elements[i];
            if (!o1.equals(o2)) return false;
        }
        return true;
    }


	/**
	 * Returns the item stored at the specified index.
	 */
	 
	public Object get(int index)
	{
		return elements[index];		
	}   


    /**
     * Returns the item from the last slot of this list or null if
     * it is empty. Does not modify the array.
     */
     
    public Object peekLast()
    {
        if (size == 0) return null;
        return elements[size - 1];
    }


	/**
	 * Returns the index of the specified item.
	 */
	  	 
	public int indexOf(Object elem)
	{
		for (int i = 0; i < size; i++)
		{
			if (elements[i].equals(elem)) return i;
		}
		return -1;
	}  

	   
    /**
     * Checks if there's any element.
     */
    
    public boolean isEmpty()
    {
        return this.size == 0;
    }


    /**
     * Returns an iterator instance for this list.
     */
    
    public Cursor iterator()
    {
        PooledObserverIterator iter = PooledObserverIterator.obtain(this);
        addObserver(iter);
        return iter;
    }

    public Cursor cursor() { return iterator(); }


	/**
	 * Returns the last index of the specified item.
	 */
	 
	public int lastIndexOf(Object elem)
	{
		for (int i = size - 1; i >= 0; i--)
		{
			if (elements[i].equals(elem)) return i;
		}
		return -1;		
	}  
    
    
    /**
     * Removes an element from the array and fires a notification.
     */
     
    public Object removeAt(int index)
    {
        if (index < 0 || index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(decodeString22("") + index + decodeString22(""));
        }
        size--;
        Object elem = elements[index];
        for (int i = index; i < size; i++) elements[i] = elements[i + 1];
        elements[size] = null;
        notifyRemove(index);
        return elem;        
    }
    

    /**
     * Removes the item from the last slot of this list or null if
     * it is empty.
     */
     
    public Object popLast()
    {
        if (size == 0) return null;
        return removeAt(size - 1);
    }


    /**
     * Removes the item from the last slot of this list or null if
     * it is empty.
     */
     
    public Object pollLast()
    {
        if (size == 0) return null;
        return removeAt(size - 1);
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
		if (element == null) throw new NullPointerException(decodeString22(""));
		Object old = get(index);
		elements[index] = element;
		return old;
	}


    /**
     * Returns the number of occupied slots in the array.
     */

    public int size()
    {
        return size;
    }


    /**
     * Empties the list and calls "delete" for all releasable elements in it.
     */
    
    public void clearAndDelete()
    {
        Cursor it = iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            if (obj instanceof Releasable)
            {
                it.remove();
                ((Releasable) obj).delete();
            }
        }
        it.delete();
        clear();
    }
        
    
    /**
     * Ensures there's enough capacity in the list to hold a certain amount of elements.
     */
     
    private void ensureCapacity(int size)
    {
        if (this.size + size <= elements.length) return;
        
        Object[] array = pool.newObjectArray(this.size + size + INITIAL_GROW_SIZE);
        System.arraycopy(elements, 0, array, 0, this.size);
        pool.recycleObjectArray(elements);
        elements = array;
    }
    
   
	
	public static ObjectList obtain()
	{
		return (ObjectList) pool.acquireInstance();
	}

	public static ObjectList create() { return obtain(); }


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
 
 
    private static String decodeString22(String s) 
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
                case 0: key = 58; break;
                case 1: key = 103; break;
                case 2: key = 37; break;
                case 3: key = 36; break;
                default: key = 51; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
