/*
 * Pooled holder of a script program's command list, variable table and label, all owned by the
 * program and deleted in recycle(). There is no reuse() override, so an instance from newShadow()
 * relies on recycle() having set all three fields back to null.
 */
package app.scene.view.script;

import app.scene.view.Commands;
import app.scene.view.Table;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * A script program that a ScriptRunner loads: its commands in order, the
 * initial values of its variables, and the label by which it is known.
 */
public class Program extends Animation {

    /**
     * This object is handled by a pool.
     */
    private static ManagedPool pool = new ManagedPool(Program.class);

    public Commands commands = null;
    public Table variables = null;
    public PooledString label = null;

    /**
     * Returns the same label object as getLabel(), not a copy; the program still owns it, so
     * callers must not delete it.
     */
    public PooledString getEntryLabel() {
        return label;
    }

    public PooledString getLabel() {
        return label;
    }

    /**
     * Returns this object to the pool.
     */
    public void release() {
        pool.releaseInstance(this);
    }

    /**
     * Gets the next available instance of this object.
     */
    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }

    /**
     * Deletes supporting objects before recycling this object.
     */
    public void recycle() {
        if (commands != null) {
            commands.delete();
            commands = null;
        }
        if (variables != null) {
            variables.delete();
            variables = null;
        }
        if (label != null) {
            label.delete();
            label = null;
        }
        super.recycle();
    }
}
