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
	boolean isDone();

	/** Returns the value last given by next(). */
	Object current();

	/** Returns the index of the value last given by next(). */
	int size();

	/** Removes the value last given by next() from the source. */
	void remove();

	void delete();

	default boolean isEmpty() { return hasNext(); }

	default Object take() { return next(); }

	default boolean isClosed() { return isDone(); }

	default void flush() { remove(); }

	default int position() { return size(); }

	default int index() { return size(); }

	default boolean isCurrentValid() { return isDone(); }

	default Object currentElement() { return current(); }

	default void removeCurrent() { remove(); }

	/** Returns the next value and steps past it; the key of that value is then getKey(). */
	default Object getValue() { return next(); }

	default Object getKey() { return current(); }

	/** Returns true if the value last given by next() has since been removed. */
	default boolean hasChanged() { return !isDone(); }

	/** The pooled cursors follow the changes of their source, so there is nothing to catch up on. */
	default void resync() { }
}
