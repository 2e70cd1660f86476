package neat.pool;

/**
 * An object map in which the positions (x, y) and (y, x) refer to the same cell.
 * The smaller coordinate is always passed first to the underlying map.
 */
public class SortedObjectMap extends ObjectMap {

	/**
	 * Places an object in the map at the specified position. If there was an object stored at the same
	 * spot previously, it is removed. The same object cannot be placed at two different spots at the same time.
	 */
	public void put(Object value, int pos_x, int pos_y) {
		if (pos_x <= pos_y) {
			super.put(value, pos_x, pos_y);
		} else {
			super.put(value, pos_y, pos_x);
		}
	}

	/**
	 * Gets the object at the specified position.
	 */
	public Object get(int pos_x, int pos_y) {
		if (pos_x <= pos_y) {
			return super.get(pos_x, pos_y);
		} else {
			return super.get(pos_y, pos_x);
		}
	}
}
