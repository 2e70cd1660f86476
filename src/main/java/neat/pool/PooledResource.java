package neat.pool;

import neat.system.PoolableObject;

/**
 * Base of pooled cursors that may be observed by an {@link ObservableNode};
 * recycling detaches the instance from that node.
 */
public abstract class PooledResource
implements Cursor, PoolableObject {

    public abstract void remove();

    public abstract int index();

    public abstract boolean hasNext();

    public abstract Object next();

    public abstract boolean hasCurrent();

    public abstract Object current();

    public abstract void delete();

    protected abstract void setSource(ObservableNode source);

    protected abstract ObservableNode getSource();

    protected abstract void detach();

    protected abstract void onInserted(int index);

    protected abstract void onRemoved(int index);

    protected abstract void onCleared();

    public void reuse() {
    }
    public void recycle() {
        ObservableNode pool = getSource();
        if (pool != null) {
            pool.removeObserver(this);
        }
    }
}
