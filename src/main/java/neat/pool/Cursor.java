package neat.pool;

/**
 * The cursor handed out by the pooled collections; the same iterator as {@link ValueIterator}.
 */
public interface Cursor extends ValueIterator {
}
