/*
 * A cursor steps with hasNext, next and current, and is handed back through delete.
 */
package neat.util;

/** What the pooled cursors give: see {@link neat.pool.ValueIterator}. */
public interface ObjectIterator {

	boolean hasNext();

	Object next();

	Object current();

	void delete();
}
