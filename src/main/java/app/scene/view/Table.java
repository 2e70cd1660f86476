/*
 * Pooled Container of named strings with a typed getter, moved to and from its class pool by
 * releaseToPool and newShadow.
 */
package app.scene.view;

import neat.binding.Animation;
import neat.binding.Container;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * Named strings of a data tree, such as the variables of a script program.
 */
public class Table extends Container {

    private static ManagedPool pool = new ManagedPool(Table.class);

    /**
     * Returns the string put under the key, or null.
     */
    public PooledString getString(PooledString key) {
        // Casts whatever the container holds. A value of another type under the key throws
        // ClassCastException, while a missing key gives null.
        return (PooledString) get(key);
    }

    public void releaseToPool() {
        pool.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }
}
