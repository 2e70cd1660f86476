package neat.pool;

import neat.system.ManagedPool;

/**
 * Object retrieval list that expects unique keys in both its slots, contrary to how it
 * works in more traditional maps. It's meant as means of quick storage/retrieval of objects
 * and does not have much support for iteration.
 */

public class ObjectPairList extends ObservableNode
{
    private static ManagedPool pool = new ManagedPool(ObjectPairList.class);

    private ObjectList keys;
    private ObjectList values;

    /** Cached class used to set up the pool */
    private static Class poolClass;


    /**
     * Adds a pair of items to the list and fires a notification event.
     */
     
    public void add(Object key, Object value)
    {
        this.keys.add(key);
        this.values.add(value);
    }
    

    /**
     * Removes all items and fires a reset event.
     */
     
    public void clear()
    {
        keys.clear();
        values.clear();
    }


    /**
     * Inserts a pair of items in the specified position.
     */
     
    public void insert(int position, Object key, Object value)
    {
        keys.insert(position, key);
        values.insert(position, value);
    }
    
    
    /**
     * Checks if a key is in the list.
     */
     
    public boolean containsKey(Object key)
    {
        return this.keys.contains(key);
    }
    

    /**
     * Checks if a value is in the list.
     */
     
    public boolean containsValue(Object value)
    {
        return this.values.contains(value);
    }
    
    
	/**
	 * Checks if two object pair lists are equal.
	 */

	 public boolean equals(Object obj)
	 {
		if (!(obj instanceof ObjectPairList)) return false;
		ObjectPairList that = (ObjectPairList) obj;
		
		// check if key list is the same
		if (!this.keys.equals(that.keys)) return false;
		
		// check if value list is the same
		if (!this.values.equals(that.values)) return false;		
		
		// if both passed also true
		return true;
	}
	
	
	/**
	 * Returns the key at a specific position.
	 */
	 
	public Object getKey(int position)
	{
	    return keys.get(position);
	}
	
	
	/**
	 * Returns the value at a specific position.
	 */
	 
	public Object getValue(int position)
	{
	    return values.get(position);
	}
	
	
	/**
	 * Returns the key to a specific value. If the value wasn't found, 
	 * null is returned instead.
	 */
	 
	public Object getKeyByValue(Object value)
	{
	    int pos = values.indexOf(value);
	    if (pos < 0) return null;
	    return getKey(pos);
	}
	

	/**
	 * Returns the value to a specific key. If the key wasn't found, 
	 * null is returned instead.
	 */
	 
	public Object getValueByKey(Object key)
	{
	    int pos = this.keys.indexOf(key);
	    if (pos < 0) return null;
	    return getValue(pos);
	}
	
	
	/**
	 * Returns the index of the specified key.
	 */
	  	 
	public int indexOfKey(Object key)
	{
	    return keys.indexOf(key);
	}
	

	/**
	 * Returns the index of the specified value.
	 */
	  	 
	public int indexOfValue(Object value)
	{
	    return values.indexOf(value);
	}
	
   
    /**
     * Checks if there are no pairs in this list.
     */
    
    public boolean isEmpty()
    {
        return this.keys.isEmpty();
    }
    

    /**
     * Returns an iterator for the keys in this list.
     */
    
    public Cursor keyIterator()
    {
        ReadOnlyIterator iter = ReadOnlyIterator.obtainReadOnly(keys);
        keys.addObserver(iter);
        return iter;
    }
    

    /**
     * Returns an iterator for the values in this list.
     */
    
    public Cursor valueIterator()
    {
        ReadOnlyIterator iter = ReadOnlyIterator.obtainReadOnly(values);
        values.addObserver(iter);
        return iter;
    }
    

	/**
	 * Returns the last index of the specified key.
	 */
	 
	public int lastIndexOfKey(Object key)
	{
	    return keys.lastIndexOf(key);
	}
	

	/**
	 * Returns the last index of the specified value.
	 */
	 
	public int lastIndexOfValue(Object value)
	{
	    return values.lastIndexOf(value);
	}
	
    
    /**
     * Removes a pair of elements from the array, taking an index.
     */
     
    public void removeAt(int index)
    {
        keys.removeAt(index);
        values.removeAt(index);
    }

	 
	/**
	 * Removes a pair of elements from the array, taking the key as a reference.
	 */
	 
	public boolean removeKey(Object key)
	{
		int i = this.keys.indexOf(key);
		if (i < 0) return false;
		
		removeAt(i);
		return true;
	}  

	 
	/**
	 * Removes a pair of elements from the array, taking the value as a reference.
	 */
	 
	public boolean removeValue(Object value)
	{
		int i = this.values.indexOf(value);
		if (i < 0) return false;
		
		removeAt(i);
		return true;
	}  


	/**
	 * Sets the object stored in the specified key slot, and returns the value that was
	 * stored before. Uniqueness between both keys is not checked.
	 */

	public Object setKey(int index, Object object)
	{
	    return this.keys.set(index, object);
    }
	

	/**
	 * Sets the object stored in the specified value slot, and returns the value that was
	 * stored before. Uniqueness between both keys is not checked.
	 */

	public Object setValue(int index, Object object)
	{
	    return this.values.set(index, object);
    }


    /**
     * Returns the number of occupied slots in the array.
     */

    public int size()
    {
        return keys.size();
    }
    

    /**
     * Empties the list and calls "delete" for all releasable elements in it.
     */
    
    public void clearAndDelete()
    {
        keys.clearAndDelete();
        values.clearAndDelete();
    }
        

	public static ObjectPairList obtain()
	{
		return (ObjectPairList) pool.acquireInstance();
	}


	public void delete()
	{
		pool.releaseInstance(this);
	}

				
	public void reuse()
	{
    	this.keys   = ObjectList.obtain();
       	this.values = ObjectList.obtain();
	}
	
	public void recycle()
	{
    	this.keys.delete();
    	this.keys = null;
    	
       	this.values.delete();
    	this.values = null;
	}
	
	// OVERRIDES

	public String toString()
	{
		CharBuilder buffer = CharBuilder.obtain();
		
		buffer.append(decodeString29(""));
		
		for (int i = 0; i < size(); i++)
		{
			buffer.append(decodeString29(""));
			buffer.append(i);
			buffer.append(decodeString29(""));
			buffer.append(getKey(i));
			buffer.append(decodeString29(""));
			buffer.append(getValue(i));
			buffer.append("\n");
		}
		buffer.append("");

		return buffer.render();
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
 
 
    private static String decodeString29(String s) 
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
                case 0: key = 47; break;
                case 1: key = 61; break;
                case 2: key = 6; break;
                case 3: key = 34; break;
                default: key = 115; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
