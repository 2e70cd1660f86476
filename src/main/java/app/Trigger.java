/*
 * Pooled tile marker that starts enabled and requires MarkerData as its attached node. It takes no
 * action when triggered, and a click only disables it. RandomWalker refuses to turn into a cell
 * that holds one.
 */
package app;

import app.blast.data.MarkerData;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;

public class Trigger extends ReusableBody implements TileMap {

    /**
     * A protected hook fixed at true here; subclasses can override it.
     */
    protected boolean isBlocking() {
        return true;
    }

    /**
     * Any trigger is dropped without a change of state.
     */
    public void onTrigger(ReusableBody trigger) {
        // ignore
    }

    // Attach context data
    protected void attachContext(SceneNode sceneNode) {
        // The superclass attaches first; a node that is not MarkerData is then rejected with a
        // RuntimeException that includes the node.
        super.attachContext(sceneNode);

        // Scene factory must provide data instance
        if (!(sceneNode instanceof MarkerData)) {
            throw new RuntimeException(decode("") + sceneNode);
        }

        MarkerData data = (MarkerData) sceneNode;
    }

    public void prepare() {
        super.prepare();

        // Each prepared marker starts enabled, whatever state it had in the pool.
        setEnabled(true);
    }

    public void onClick() {
        // A click only disables the marker and has no other effect here.
        setEnabled(false);
    }

    // Pool

    private static ManagedPool POOL = new ManagedPool(Trigger.class);

    /**
     * Instances come from a class-wide ManagedPool and return to it through delete().
     */
    public static Trigger obtain() {
        return (Trigger) POOL.acquireInstance();
    }

    public void delete() {
        POOL.releaseInstance(this);
    }

    // Recycle and restore states
    public void reuse() {
        super.reuse();
    }

    // Clear references and flush states
    public void recycle() {
        super.recycle();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and keeps its message.
     */
    static Class load(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String S) {
        // Each character is XORed in place exactly once with a value picked by its index modulo 5.
        char[] A = S.toCharArray();
        int n = A.length;
        int j = 0;
        boolean b = n != 1;
        while (true) {
            if (b) {
                if (j >= n) {
                    return new String(A);
                }
                b = false;
                continue;
            }
            char[] c = A;
            int m = j;
            while (true) {
                char c1 = c[m];
                int y = 100;
                switch (j % 5) {
                    case 0:
                        y = 42;
                        break;
                    case 1:
                        y = 61;
                        break;
                    case 2:
                        y = 85;
                        break;
                    case 3:
                        y = 108;
                        break;
                }

                c[m] = (char)(c1 ^ y);
                j++;
                if (n != 0) {
                    b = true;
                    break;
                }
                c = A;
                m = n;
            }
        }
    }

}
