/*
 * Keeps one mutable float in an object that is reused through a ManagedPool. of() takes an
 * instance from the pool and sets its value; callers read and change it with getValue and
 * setValue; delete() hands it back to the pool.
 */
package neat.pool;

import neat.system.ManagedPool;
import neat.system.Releasable;

public class FloatValue implements Releasable {
    private static ManagedPool POOL = new ManagedPool(FloatValue.class);
    private float value;

    /**
     * Set a new value.
     *
     * @param value the new value
     */
    public void setValue(float value) { this.value = value; }

    /**
     * Retrieve the current value.
     *
     * @return the current value
     */
    public float getValue() { return value; }

    /**
     * Create a new instance.
     *
     * @param value starting value
     * @return a FloatValue taken from the pool
     */
    public static FloatValue of(float value) {
        FloatValue v = (FloatValue) POOL.acquireInstance();
        // The value is set on every acquire because delete() never clears the field.
        v.setValue(value);
        return v;
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static String decryptString(String e) {
        char[] c_arry = e.toCharArray();
        int len = c_arry.length;
        boolean travel = ((len == 1) ? false : true);
        for (int idx = 0; travel ? (idx < len) : (idx = 0) <= len; travel = true, ++idx) {
            char c = c_arry[idx];
            int val = 0;
            switch (idx % 5) {
            case 0:  val = 0x71; break;
            case 1:  val = 0x76; break;
            case 2:  val = 0x71; break;
            case 3:  val = 0x65; break;
            default: val = 0x77; break;
            }
            c_arry[idx] = ((char) (c ^ val));
        }
        return new String(c_arry);
    }
    private static Class cachedClass;
    /**
     * Drop all references after calling this, since a later of() can hand out this same object
     * with a new value.
     */
    public void delete() { POOL.releaseInstance(this); }
}
