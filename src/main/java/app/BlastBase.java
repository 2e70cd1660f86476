/*
 * Base for pooled blasts that spread over the board in timed steps once clicked. step() hands each
 * tick to advance(), which turns elapsed time into whole steps using the interval from the
 * attached SpreadData. For each step, the subclass decides through shouldSpread, offsetX and
 * offsetY which two mirrored cells to hit, and GridEntity occupants of those cells receive
 * onTrigger(this). The active flag gates both spreading and isSettled; activate() sets it and
 * reuse() clears it. The blast removes itself from the scene on the first step that hits no
 * on-board cell.
 */
package app;

import app.blast.data.SpreadData;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.node.SceneNode;
import neat.pool.Cursor;

public abstract class BlastBase extends ReusableBody implements TileMap, Rect, TickListener {

    private boolean active; // spreading in progress
    private int step; // current iteration
    private int remaining; // ticks until next explosion

    /**
     * remaining is zeroed by activate(), so the first positive i already runs step 1. With
     * interval 5 and i = 12, the timer goes -12, -7, -2, 3, which runs three steps in one call.
     */
    private void advance(int i) {
        if (!active) return;

        // Tile grid
        ObjectGrid grid = owner.getBoard();

        // Access attached data object
        SpreadData data = (SpreadData) getContext();

        // Advance timer
        remaining -= i;

        while (remaining < 0) {
            // Next step
            step++;
            // Add interval value
            remaining += data.interval;

            // Assume nothing is hit
            boolean hit = false;

            // When the subclass declines a step, hit stays false and the blast ends below.
            if (shouldSpread(step)) {
                // Offset values
                int offsetX = offsetX(step);
                int offsetY = offsetY(step);

                // Pass 0 hits the cell at +offset from this tile and pass 1 the mirror cell at
                // -offset. With offsets (0, 3), the cells at ty + 3 and ty - 3 in the same column
                // are hit.
                for (int j = 0; j < 2; j++) {
                    // Current tile position
                    int tx = getValidColumn();
                    int ty = getValidRow();

                    // Move away
                    if (j == 0) {
                        tx += offsetX;
                        ty += offsetY;
                    } else {
                        tx -= offsetX;
                        ty -= offsetY;
                    }

                    // Linear grid index
                    int index = grid.indexOf(tx, ty);

                    // A negative index means the cell is off the board. One on-board cell of the
                    // pair is enough to keep the blast going.
                    if (index >= 0) {
                        // Something is hit
                        hit = true;

                        // Iterate grid elements
                        Cursor it = grid.cellIterator(index);

                        while (it.hasNext()) {
                            Entity e = (Entity) it.next();

                            if (e instanceof GridEntity) {
                                // Explosion has hit a grid entity
                                ((GridEntity) e).onTrigger(this);
                            }
                        }

                        // Release cursor instance
                        it.delete();
                    }
                }
            }

            // The break also drops any further catch-up steps still owed in this call.
            if (!hit) {
                // Remove stray sprite object from scene
                owner.removeEntity(this);

                // No longer advance
                break;
            }
        }
    }

    protected abstract void onStart();

    /**
     * Called once per step, numbered from 1, before the offsets are asked for. Returning false
     * ends the blast at that step.
     */
    protected abstract boolean shouldSpread(int step);

    protected abstract int offsetX(int step);

    protected abstract int offsetY(int step);

    // Attach context data
    protected void attachContext(SceneNode sceneNode) {
        super.attachContext(sceneNode);

        // Scene factory must provide data instance
        if (!(sceneNode instanceof SpreadData)) {
            throw new RuntimeException(decode("") + sceneNode);
        }

        SpreadData data = (SpreadData) sceneNode;
    }

    public void step(int i) {
        super.step(i);

        // Advance timer
        advance(i);
    }

    /**
     * Ignored unless this body is enabled, the scene is in adding mode and this body is settled.
     * Only then are the scene's hint, sequence, reward meter and match counters touched before the
     * blast starts.
     */
    public void onClick() {
        if (!isEnabled()) return;

        final LevelController scene = getGameScene();

        if (!scene.isAddingMode()) return;

        if (!isSettled()) return;

        scene.skipComboHint();
        scene.resetSequence();
        scene.tickRewardMeter();
        scene.resetMatchCounters();

        setEnabled(false);
        activate();
    }

    /**
     * Reports unsettled while the blast is active, which also makes onClick ignore a second click.
     */
    public boolean isSettled() {
        // Propagate until all explosion events are complete
        if (active) {
            return false;
        } else return super.isSettled();
    }

    // Recycle and restore states
    public void reuse() {
        super.reuse();

        active = false;
    }

    // Clear references and flush states
    public void recycle() {

        super.recycle();
    }

    public abstract void delete();

    /**
     * A call while already active does nothing. Otherwise step and remaining are zeroed before
     * onStart(), so subclass setup sees a fresh count, and the body is enabled again for the
     * spreading phase.
     */
    private void activate() {
        if (active) return;

        syncView(false);
        syncView(false);

        active = true;
        step = 0;
        remaining = 0;

        setEnabled(true);

        // Start event
        onStart();
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String S) {
        // Each character is XORed in place exactly once with a value picked by its index modulo 5;
        // the flag b alternates between the end check and handling one character.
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
                int y = 95;
                switch (j % 5) {
                    case 0:
                        y = 3;
                        break;
                    case 1:
                        y = 108;
                        break;
                    case 2:
                        y = 46;
                        break;
                    case 3:
                        y = 2;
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
