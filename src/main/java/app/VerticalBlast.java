/*
 * Straight-line blast that hits the cells step places before and after its own tile in tx, keeping
 * ty, so its reach grows by one tile each step. BlastBase's mirrored pair handles both directions.
 * Spreading has no step limit and ends only on the first step where both cells are off the board.
 * VerticalData must be attached on top of BlastBase's SpreadData check, and the class draws its
 * instances from its own pool.
 */
package app;

import app.blast.data.VerticalData;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;

/**
 * Spreads from its tile in both directions along the x axis, one tile per step
 */
public class VerticalBlast extends BlastBase {

    protected void attachContext(SceneNode sceneNode) {
        // BlastBase checks for SpreadData first, so the node has to pass both checks.
        super.attachContext(sceneNode);

        // Scene factory must provide data instance
        if (!(sceneNode instanceof VerticalData)) {
            throw new RuntimeException(decode("") + sceneNode);
        }

        VerticalData data = (VerticalData) sceneNode;
    }

    /**
     * No setup is needed, because the offsets depend only on the step.
     */
    protected void onStart() {
    }

    /**
     * Every step spreads, so the blast ends only when it leaves the board.
     */
    protected boolean shouldSpread(int step) {
        return true;
    }

    protected int offsetX(int step) {
        // Example: step 3 gives (3, 0), which hits tx + 3 and tx - 3 in this row.
        return step;
    }

    protected int offsetY(int step) {
        return 0;
    }

    // Pool

    private static ManagedPool POOL = new ManagedPool(VerticalBlast.class);

    /**
     * Instances are shared through this class's own pool, and delete() returns them to it.
     */
    public static VerticalBlast obtain() {
        return (VerticalBlast) POOL.acquireInstance();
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
     * Rethrows a missing class as NoClassDefFoundError with the same message.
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
                int y = 36;
                switch (j % 5) {
                    case 0:
                        y = 59;
                        break;
                    case 1:
                        y = 80;
                        break;
                    case 2:
                        y = 9;
                        break;
                    case 3:
                        y = 121;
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
