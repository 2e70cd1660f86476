package neat.pool;

import neat.system.ManagedPool;

/**
 * An object map that keeps track of positions in a grid. Maps from an object to a
 * position and from a position to an object. If an object is placed at a spot that
 * already holds one, the previous object is removed, so only the latest is stored.
 */
public class ObjectMap extends IntGrid {

	/**
	 * List storing all objects in the map.
	 */
	protected IndexedSlotList table = null;

	/**
	 * Places an object in the map at the specified position. If there was an object stored at the same
	 * spot previously, it is removed. The same object cannot be placed at two different spots at the same time.
	 */
	public void put(Object value, int pos_x, int pos_y) {
		int pos = cellIndex(pos_x, pos_y);
		int index = cells[pos];
		if (index >= 0) {
			table.removeAt(index);
		}
		if (table.contains(value)) {
			throw new RuntimeException(unscramble("") + value + unscramble(""));
		}
		index = table.add(value);
		cells[pos] = index;
	}

	/**
	 * Removes the given object from the map. Throws if the object
	 * does not exist in this map.
	 */
	public void remove(Object value) {
		int index = table.indexOf(value);
		if (index < 0) {
			throw new RuntimeException(unscramble("") + value + unscramble(""));
		}
		table.removeAt(index);
		int cell = findValue(index);
		if (cell < 0) {
			throw new RuntimeException(unscramble("") + value + unscramble("") + index + "");
		}
		cells[cell] = -1;
	}
	
	/**
	 * Gets the object at the specified position.
	 */
	public Object get(int pos_x, int pos_y) {
		int pos = cellIndex(pos_x, pos_y);
		int index = cells[pos];
		if (index < 0) {
			return null;
		}
		return table.get(index);
	}

	/**
	 * Returns the x position of the cell which stores the given object, or -1 if the object is not in the map.
	 */
	public int xOf(Object value) {
		int index = table.indexOf(value);
		if (index < 0) {
			return -1;
		}
		index = findValue(index);
		return index % width;
	}

	/**
	 * Returns the y position of the cell which stores the given object, or -1 if the object is not in the map.
	 */
	public int yOf(Object value) {
		int index = table.indexOf(value);
		if (index < 0) {
			return -1;
		}
		index = findValue(index);
		return index / width;
	}

	/**
	 * True if this map contains the specified object at any position.
	 */
	public boolean containsKey(Object value) {
		return table.contains(value);
	}
	
	/**
	 * Gets a forward iterator on the table.
	 */
	public Cursor iterator() {
		return table.iterator();
	}

	/**
	 * Clears the map.
	 */
	public void clear() {
		table.clear();
		// Clears the cell index.
		fill(0, 0, width, height, -1);
	}
	
	/**
	 * Called when a cell is inserted into the object map. Resets the mapping for this cell
	 * so that no object is stored for it.
	 * @param index the cell index
	 */
	protected void onCellInserted(int index) {
		cells[index] = -1;
	}

	/**
	 * Called when a cell is removed from the object map. Removes the object from the table, if there
	 * was an object mapped to this cell.
	 * @param index the cell index
	 */
	protected void onCellRemoved(int index) {
		index = cells[index];
		if (index < 0) {
			// No object mapped to this cell.
			return;
		}
		table.removeAt(index);
	}

	private static final char[] KEY_TABLE = { 105,6,110,58,18 };

	private static Class cachedClass;

	/**
	* The pool that manages all instances of ObjectMap.
	*/
	private static ManagedPool pool = new ManagedPool(ObjectMap.class);

	/**
	* Obtains an instance from the pool.
	*/
	public static ObjectMap obtain() {
		ObjectMap result = (ObjectMap) pool.acquireInstance();
		return result;
	}

	/**
	* Returns this instance to the pool.
	*/
	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	* Prepares the instance for use and creates its table.
	*/
	public void reuse() {
		super.reuse();
		table = IndexedSlotList.obtain();
	}

	/**
	* Releases the table of this instance.
	*/
	public void recycle() {
		table.delete();
		table = null;
		super.recycle();
	}
	
	// Called to load classes from qualified names using reflection.
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Called to unscramble strings in code.
	private static String unscramble(String text) {
		char[] buffer = text.toCharArray();
		int last = buffer.length;
		int i = 0;
		while (i < last) {
			buffer[i] ^= KEY_TABLE[i % KEY_TABLE.length];
			i++;
		}
		return new String(buffer);
	}
}
