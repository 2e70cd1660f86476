package neat.pool;

import neat.system.PoolableObject;

/**
 * Base of pooled cursors that may be observed by an {@link ObservableNode};
 * recycling detaches the instance from that node.
 */
public abstract class PooledResource
implements Cursor, PoolableObject {

    public abstract void flush();

    public abstract int size();

    public abstract boolean isEmpty();

    public abstract Object take();

    public abstract boolean isClosed();

    public abstract Object peek();

    public abstract void delete();

    public boolean hasNext() { return isEmpty(); }

    public Object next() { return take(); }

    public boolean isDone() { return isClosed(); }

    public Object current() { return peek(); }

    public void remove() { flush(); }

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
