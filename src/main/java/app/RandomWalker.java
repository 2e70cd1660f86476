/*
 * Blast whose two mirrored hit cells follow a random walk instead of a straight line. onStart()
 * sets up the walk and takes its first move. offsetX and offsetY then call stepWalk() until the
 * move count matches the blast step, and they return the cumulative offset dx, dy. A move never
 * reverses, never turns into a cell holding a Trigger, and only considers turns inside the board
 * minus a margin. WalkerData.maxSteps caps the steps, and a negative value means no cap.
 */
package app;

import app.blast.data.WalkerData;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.node.SceneNode;
import neat.pool.Cursor;
import neat.system.ManagedPool;

public class RandomWalker extends BlastBase {

    /**
     * 0 moves -x, 1 +x, 2 -y and 3 +y; reuse() sets -1 until initWalk() picks a direction.
     */
    private int direction;
    /**
     * Count of moves taken, which is already 1 once initWalk() has run.
     */
    private int steps;

    /**
     * Cumulative offset of the walk from this tile.
     */
    private int dx, dy;

    /**
     * Bounds for turn targets: the min values are inclusive and the max values exclusive, set one
     * in from the near edges and two in from the far ones.
     */
    private int minX, minY;
    private int maxX, maxY;

    // Attach context data
    protected void attachContext(SceneNode sceneNode) {
        super.attachContext(sceneNode);

        // Scene factory must provide data instance
        if (!(sceneNode instanceof WalkerData)) {
            throw new RuntimeException(decode("") + sceneNode);
        }

        WalkerData data = (WalkerData) sceneNode;
    }

    private void initWalk() {
        direction = owner.randomInt(4);
        steps = 0;

        dx = 0;
        dy = 0;

        minX = 1;
        minY = 1;

        final ObjectGrid grid = owner.getBoard();

        // Example: with 10 columns, maxX is 8, so target columns 1 through 7 are accepted.
        maxX = grid.getCols() - 2;
        maxY = grid.getRows() - 2;

        stepWalk();
    }

    private void stepWalk() {
        // Values 4..6 keep the current direction
        int newDir = owner.randomInt(7);

        if (newDir >= 4) newDir = direction;

        final ObjectGrid grid = owner.getBoard();

        // Try directions in ascending or descending order
        final int dir = owner.randomInt(2) == 0 ? -1 : 1;

        // Check free boundaries
        for (int j = 0; j < 4; j++) {
            // Candidates wrap modulo 4 starting at newDir. For newDir 3, dir +1 tries 3, 0, 1, 2
            // and dir -1 tries 3, 2, 1, 0.
            int px = newDir + j * dir;

            if (px < 0) px += 4;
            else if (px >= 4) px -= 4;

            // XOR with 1 pairs 0 with 1 and 2 with 3, which are the opposite directions.
            if ((direction ^ px) == 1) { // never reverse
                continue;
            }

            int cx = dx;
            int cy = dy;

            switch (px) {
                case 0: {
                    cx--;
                    break;
                }
                case 1: {
                    cx++;
                    break;
                }
                case 2: {
                    cy--;
                    break;
                }
                case 3: {
                    cy++;
                    break;
                }
            }

            final int tx = getValidColumn() + cx;
            final int ty = getValidRow() + cy;

            int index = grid.indexOf(tx, ty);

            // Only the +offset cell is checked. Candidates outside the bounds or off the board
            // fall through to the next one.
            if (tx < minX || tx >= maxX || ty < minY || ty >= maxY || index < 0) {
                // Outside the walkable area
                continue;

            }

            Cursor it = grid.cellIterator(index);

            boolean blocked = false;

            while (it.hasNext()) {
                Entity e = (Entity) it.next();

                if (e instanceof Trigger) {
                    // Blocked cell: keep the current direction
                    blocked = true;
                    break;
                }
            }

            if (!blocked) {
                // Accept this change in direction
                direction = px;
            }

            it.delete();
            // The loop stops at the first in-bounds candidate whether or not it was accepted, so a
            // blocked turn is not replaced by a later one.
            break;
        }

        // The move goes in whatever direction stands, which stays the old one when no turn was
        // accepted.
        switch (direction) {
            case 0: {
                dx--;
                break;
            }
            case 1: {
                dx++;
                break;
            }
            case 2: {
                dy--;
                break;
            }
            case 3: {
                dy++;
                break;
            }
        }

        steps++;
    }

    protected void onStart() {
        initWalk();
    }

    /**
     * Example: maxSteps 5 spreads on steps 1 to 5 and returns false on step 6, which ends the
     * blast.
     */
    protected boolean shouldSpread(int step) {
        WalkerData data = (WalkerData) this.context;

        return step <= data.maxSteps || data.maxSteps < 0;
    }

    protected int offsetX(int step) {
        // Catches the walk up to the requested step. advance() asks for offsetX first, so the
        // matching loop in offsetY then has nothing left to do.
        while (steps < step) {
            stepWalk();
        }

        return dx;
    }

    protected int offsetY(int step) {
        while (steps < step) {
            stepWalk();
        }

        return dy;
    }

    // Pool

    private static ManagedPool POOL = new ManagedPool(RandomWalker.class);

    public static RandomWalker obtain() {
        return (RandomWalker) POOL.acquireInstance();
    }

    public void delete() {
        POOL.releaseInstance(this);
    }

    // Recycle and restore states
    public void reuse() {
        super.reuse();

        // Clears the walk state. The bounds are left as they are, since initWalk() sets them
        // before use.
        direction = -1;
        steps = 0;

        dx = dy = 0;
    }

    // Clear references and flush states
    public void recycle() {
        super.recycle();
    }

    static Class load(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String S) {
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
                int y = 40;
                switch (j % 5) {
                    case 0:
                        y = 80;
                        break;
                    case 1:
                        y = 117;
                        break;
                    case 2:
                        y = 49;
                        break;
                    case 3:
                        y = 16;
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
