/*
 * Iteration contract of the pooled collections: next() advances, and current(), index() and
 * remove() act on the value it last gave. The defaults map a key and value style onto that
 * contract. As a result getValue() advances the cursor, so calling it twice skips a value.
 */
package neat.pool;

/**
 * A pooled cursor over values that stays valid while its source changes.
 * Delete it when done to return it to its pool.
 */
public interface ValueIterator extends neat.util.ObjectIterator {

	/** Returns true if next() has a value to give. */
	boolean hasNext();

	/** Returns the next value and steps past it. */
	Object next();

	/** Returns true if current() has a value to give. */
	boolean hasCurrent();

	/** Returns the value last given by next(). */
	Object current();

	/** Returns the index of the value last given by next(). */
	int index();

	/** Removes the value last given by next() from the source. */
	void remove();

	void delete();

	/** Returns the next value and steps past it; the key of that value is then getKey(). */
	default Object getValue() { return next(); }

	/**
	 * Returns current(), which is the value itself, so getKey() after getValue() gives back the
	 * same object.
	 */
	default Object getKey() { return current(); }

	/** Returns true if the value last given by next() has since been removed. */
	default boolean hasChanged() { return !hasCurrent(); }

	/** The pooled cursors follow the changes of their source, so there is nothing to catch up on. */
	default void resync() { }
}
