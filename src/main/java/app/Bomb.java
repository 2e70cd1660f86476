/*
 * Pooled tile bomb whose explosion covers a 5-by-5 block of cells, minus its four corners, around
 * its own tile. It explodes at once when clicked or triggered while enabled, or after a fuse that
 * a neighbour's explosion arms. The explosion calls onTick(0) on each TickListener in range, and
 * for an enabled bomb this arms the fuse from BombData.fuseTicks; step() counts that fuse down
 * through tickFuse(). When effects are enabled and BombData configures particles, each covered
 * cell also gets drifting particles, and the bomb stays hidden until owner reports none left. An
 * optional light effect follows the view's position, frame and visibility.
 */
package app;

import app.applet.ElementListener;
import app.blast.data.BombData;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.node.SceneNode;
import neat.binding.LayoutNode;
import neat.geom.Displacement;
import neat.geom.Vector2;
import neat.pool.Cursor;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;

public class Bomb extends ReusableBody
        implements TileMap, Rect, TickListener, ElementListener {

    private boolean armed;
    private int fuseTicks;
    private boolean exploded;
    private Renderable2 effect = null;

    /** Burst of particles and chain triggers */
    private void spawnParticles() {
        // Set first so that this bomb, which sits in the centre cell, is skipped by the neighbour
        // loop below and tickFuse begins draining its particles.
        exploded = true;

        // Actual explosion radius
        final int radius = 2;

        // Access contextual factory
        final LevelController scene = getGameScene();

        // Access attached data object
        BombData data = (BombData) getContext();

        // Tile grid
        ObjectGrid grid = owner.getBoard();

        // Particles only spawn when enabled and configured
        final boolean scoring = scene.effectsEnabled() && data.particleTemplate != null && data.particleCount > 0;

        // World position of explosion source
        Vector2 origin = Vector2.obtain();
        origin.set(getViewCenterX(), getViewCenterY());

        float ww = grid.getCellWidth();
        float wh = grid.getCellHeight();

        for (int j = -radius; j <= radius; j++) {
            // The rows at ±radius span one column on each side, and the three middle rows span
            // radius columns. With radius 2, this covers 3 + 5 + 5 + 5 + 3 = 21 cells.
            int b = j == -radius || j == radius ? 1 : radius;

            for (int i = -b; i <= b; i++) {
                // Linear grid index
                int index = grid.indexOf(getValidColumn() + i, getValidRow() + j);

                if (index >= 0) {
                    // Iterate grid elements
                    Cursor it = grid.cellIterator(index);

                    while (it.hasNext()) {
                        Entity e = (Entity) it.next();

                        if (e instanceof Bomb) {
                            // Bombs that already exploded are skipped, so a chain cannot arm them
                            // again.
                            if (((Bomb) e).exploded) continue;
                        }

                        // onTick(0) only arms the target. For a Bomb, the fuse length then comes
                        // from that bomb's own BombData.
                        if (e instanceof TickListener) {
                            // Arm neighbouring fuses
                            ((TickListener) e).onTick(0);
                        }
                    }

                    // Release cursor instance
                    it.delete();
                }

                // Particles are spawned for every covered cell, on-board or not, so a full pattern
                // creates 21 × particleCount of them.
                if (scoring) {
                    // Displacement offset
                    float dx = i * ww;
                    float dy = j * wh;

                    // Add objects
                    for (int k = 0; k < data.particleCount; k++) {

                        DriftParticle particle = (DriftParticle) owner.addElement(data.particleTemplate, this);

                        // Target position inside the cell
                        Vector2 finalPosition = Vector2.obtain();
                        // The target is the cell's offset from the origin, plus a random amount
                        // scaled to the cell size and shifted back by half a cell.
                        finalPosition.x = origin.x + dx + owner.randomFloat() * ww - ww / 2;
                        finalPosition.y = origin.y + dy + owner.randomFloat() * wh - wh / 2;

                        particle.setPosition(finalPosition);

                        // Motion from origin to target
                        Displacement d = Displacement.obtain();
                        // The direction is the vector from the explosion origin to the target, so
                        // the particles fan out across the pattern.
                        d.copyFrom(finalPosition);
                        d.subtract(origin);

                        particle.setDirection(d);

                        finalPosition.delete();
                        d.delete();
                    }
                }
            }
        }

        origin.delete();

        // Show caption
        scene.showCaption();

        // Add reward units
        scene.addRewardUnits(data.rewardUnits);

        if (scoring) {
            // Hide this object; tickFuse removes it once no listeners remain
            syncView(false);
            syncView(false);
        } else {
            // Remove stray sprite object from scene
            owner.removeEntity(this);
        }
    }

    /**
     * Example: fuseTicks 30 with ticks of 16 gives 14 and then -2, so the bomb explodes on the
     * second step. spawnParticles sets exploded, so the particle block below already runs in that
     * same call.
     */
    private void tickFuse(int i) {
        if (armed) {
            fuseTicks -= i;

            if (fuseTicks <= 0) {
                armed = false;

                // Explosion burst
                spawnParticles();
            }
        }

        if (exploded) {
            owner.advanceElements(this, i);

            // When particles were spawned, removal waits until owner counts no elements left for
            // this bomb.
            if (owner.countElements(this) == 0) {
                // Remove stray sprite object from scene
                owner.removeEntity(this);
            }

        }
    }

    private void setEffect(LayoutNode node) {
        // Any previous light is released first, so a bomb holds at most one.
        releaseEffect();
        effect = owner.createLightFrom(node);
        if (effect == null) {
            throw new RuntimeException(decode("") + node);
        }
        // The light is drawn at this body's level.
        effect.setDepth(getLevel());
        markViewClean();
    }

    private void releaseEffect() {
        if (effect != null) {
            owner.releaseLight(effect);
            effect = null;
            markViewClean();
        }
    }

    // Attach context data
    protected void attachContext(SceneNode sceneNode) {
        super.attachContext(sceneNode);

        // Scene factory must provide data instance
        if (!(sceneNode instanceof BombData)) {
            throw new RuntimeException(decode("") + sceneNode);
        }

        BombData data = (BombData) sceneNode;

        // The light is optional; without effectNode, the effect hooks below do nothing.
        if (data.effectNode != null) {
            setEffect(data.effectNode);
        }
    }

    protected void syncView(boolean b) {
        super.syncView(b);
        // Mirror state on the effect renderer
        if (effect != null) {
            // Keeps the light shown or hidden together with the body's view.
            effect.setActive(b);
        }
    }

    protected void onViewRefresh() {
        super.onViewRefresh();

        if (effect != null) {
            Renderable2 r = getView();

            if (r != null) {
                BombData data = (BombData) getContext();
                // The light sits at the view position plus BombData's offsets, and it is moved
                // only when that position differs from its current one.
                int width = r.getX() + data.offsetX;
                int height = r.getY() + data.offsetY;

                if (width != effect.getX() || height != effect.getY()) {
                    effect.setPosition(width, height);
                }
            }
        }
    }

    protected void onFrameChanged() {
        super.onFrameChanged();

        if (effect != null) {
            Renderable2 r = getView();

            if (r != null) {
                // The light follows the view's current frame index.
                effect.setIndex(r.getIndex());
            }

        }
    }

    // ElementListener event handlers

    public void onTrigger(ReusableBody trigger) {
        // A disabled bomb, such as one already clicked, ignores triggers.
        if (!isEnabled()) return;

        spawnParticles();
    }

    /**
     * Stays unsettled from the explosion until reuse(), which covers the whole particle phase.
     */
    public boolean isSettled() {
        if (exploded) {
            return false;
        } else return super.isSettled();
    }

    public void onClick() {
        if (!isEnabled()) return;

        final LevelController scene = getGameScene();

        // Clicks count only in adding mode; unlike BlastBase, there is no isSettled check here.
        if (!scene.isAddingMode()) return;

        scene.skipComboHint();
        scene.resetSequence();
        scene.tickRewardMeter();
        scene.resetMatchCounters();

        // Disabling first turns later onTick and onTrigger calls from neighbouring explosions into
        // no-ops for this bomb.
        setEnabled(false);
        spawnParticles();
    }

    public void onTick(int i) {
        // Arming an already armed bomb restarts its fuse at the full length, and the view is
        // hidden while the fuse burns.
        if (!isEnabled()) return;

        armed = true;
        fuseTicks = ((BombData) getContext()).fuseTicks;

        syncView(false);
    }

    public void prepare() {
        super.prepare();

        setCollidable(false);
    }

    public void step(int i) {
        super.step(i);

        // Advance timer
        tickFuse(i);
    }

    public void update() {
        super.update();

        // Lets owner refresh the particles this bomb spawned on each update.
        owner.refreshElements(this);
    }
    // Pool

    private static ManagedPool POOL = new ManagedPool(Bomb.class);

    /**
     * Instances come from a class-wide pool and go back to it through delete().
     */
    public static Bomb obtain() {
        return (Bomb) POOL.acquireInstance();
    }

    public void delete() {
        POOL.releaseInstance(this);
    }

    // Recycle and restore states
    public void reuse() {
        super.reuse();

        // Only the flags are cleared; fuseTicks is overwritten whenever onTick arms the bomb.
        armed = false;
        exploded = false;
    }

    // Clear references and flush states
    public void recycle() {
        // Release composition object
        releaseEffect();

        // The light is released before the superclass clears the rest.
        super.recycle();
    }

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, keeping the message.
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
                int y = 126;
                switch (j % 5) {
                    case 0:
                        y = 77;
                        break;
                    case 1:
                        y = 68;
                        break;
                    case 2:
                        y = 126;
                        break;
                    case 3:
                        y = 72;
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
