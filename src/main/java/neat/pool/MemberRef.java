/*
 * Pooled int box: valueOf() and its aliases take an instance from the pool and set its value. All
 * the getter and setter aliases read or write that one int, and delete() returns the box to the
 * pool.
 */
package neat.pool;

import neat.system.ManagedPool;
import neat.system.Releasable;

/**
 * A pooled mutable int, stored in the pooled collections.
 */
public class MemberRef implements Releasable {
    private static ManagedPool POOL = new ManagedPool(MemberRef.class);
    private int value;

    /**
     * Set a new value.
     *
     * @param value the new value
     */
    public void setValue(int value) { this.value = value; }

    public void set(int value) { setValue(value); }

    public void setWeight(int value) { setValue(value); }

    /**
     * Retrieve the current value.
     *
     * @return the current value
     */
    public int getValue() { return value; }

    public int intValue() { return value; }

    public int get() { return value; }

    public int weight() { return value; }

    /**
     * Create a new instance.
     *
     * @param value starting value
     * @return a MemberRef taken from the pool
     */
    public static MemberRef valueOf(int value) {
        MemberRef v = (MemberRef) POOL.acquireInstance();
        // delete() does not clear the value, so it is always set here before the instance is
        // handed out.
        v.setValue(value);
        return v;
    }

    public static MemberRef obtain(int value) { return valueOf(value); }

    public static MemberRef create(int value) { return valueOf(value); }

    public void delete() { POOL.releaseInstance(this); }
}
