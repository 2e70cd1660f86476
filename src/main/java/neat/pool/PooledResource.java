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

    protected abstract void setPool(ObservableNode a);

    protected abstract ObservableNode getPool();

    protected abstract void clearState();

    protected abstract void setSize(int a);

    protected abstract void setLimit(int a);

    protected abstract void onRelease();

    public void reuse() {
    }
    public void recycle() {
        ObservableNode pool = getPool();
        if (pool != null) {
            pool.removeObserver(this);
        }
    }
}
