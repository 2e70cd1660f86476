/*
 * Pooled Container holding a static default Transition; releaseToPool and newShadow move instances
 * through its own ManagedPool.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

/**
 * The transitions of a two-value choice (Panel2.listener).
 */
public class PopupMenu extends Container {
    /**
     * Static, so every PopupMenu sees the same default Transition.
     */
    public static transient Transition _default;

    private static ManagedPool shadowHolder = new ManagedPool(
        PopupMenu.class
    );

    @Override
    public void releaseToPool() {
        shadowHolder.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) shadowHolder.acquireInstance();
    }
}
