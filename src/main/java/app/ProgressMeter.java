/*
 * Tracks progress toward a capacity taken from a Score context and shows it as a trail of light
 * sprites that fall onto a floor line. step(ticks) moves a lagging displayed value toward the real
 * progress, spawns falling items at random intervals, and moves them down; update() then copies
 * their rounded heights into the renderers. Items flagged visible mark positions along the trail
 * and stay parked on the floor in finishedItems; the others are decoration and are released once
 * they pass the floor. Instances come from a shared pool: reuse() builds the lists, attachContext
 * needs a Score, prepare() starts the meter, and recycle() releases every sprite before the lists
 * are deleted.
 */
package app;

import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.blast.data.Score;
import neat.pool.Cursor;
import neat.pool.FloatMath;
import neat.pool.ObjectList;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Element;

public class ProgressMeter extends GameEntity implements Stepped, Updatable, Pausable
{
    /**
     * Shared pool behind obtainMeter() and delete(); reuse() and recycle() run as instances enter
     * and leave it.
     */
    private static ManagedPool pool = new ManagedPool(ProgressMeter.class);
    private int progress;
    private int capacity;
    private Element renderer = null;
    private ObjectList activeItems = null;
    private ObjectList finishedItems = null;
    /**
     * Lags behind progress and is moved toward it in update(), so the trail fills gradually rather
     * than jumping.
     */
    private int displayedValue;
    /**
     * Trail position of the most recent marker item, from 0 up to capacity; -1 means no item has
     * been spawned since the last reset.
     */
    private int lastIndex;
    /**
     * Ticks left before the next spawn may happen; zero means a spawn check runs this step.
     */
    private int delayTicks;
    /**
     * Set by reset() so that the next refresh() drops the parked markers from the previous run.
     */
    private boolean dirty;
    private boolean redraw;
    private boolean rewardShown;
    private static Class selfClass;
    
    /**
     * Calls stop() first, so sprites and items from an earlier run are released before new ones
     * are made.
     */
    public void obtain()
    {
        this.stop();
        final Score score = (Score)this.getContext();
        // stop() leaves capacity at -1, so at this point capacity is always taken from
        // score.score.
        if (this.capacity < 0)
            this.capacity = score.score;
        if (score.label != null)
        {
            // A label that names no animation is an error rather than a meter with no sprite.
            final Animation node = score.label.getAnimation();
            if (node == null)
                throw new RuntimeException(decode("") + score.label);
            this.renderer = owner.createItemSprite(node);
        }
        // The trail settings are required, because update() reads them on every step.
        if (score.trail == null)
            throw new RuntimeException(decode(""));
        this.delayTicks = 0;
        this.reset();
    }
    
    public void stop()
    {
        this.capacity = -1;
        if (this.renderer != null)
        {
            owner.releaseSprite(this.renderer);
            this.renderer = null;
        }
        // Each active item owns a light renderer, which has to go back to the owner before the
        // list is emptied; the cursor is then deleted on its own.
        final Cursor iterator = this.activeItems.iterator();
        while (iterator.hasNext())
        {
            final PooledRenderState pooledRenderState = (PooledRenderState)iterator.next();
            owner.releaseLight(pooledRenderState.renderer);
        }
        iterator.delete();
        this.activeItems.clearAndDelete();
        this.clearItems();
    }
    
    private void clearItems()
    {
        final Cursor iterator = this.finishedItems.iterator();
        while (iterator.hasNext())
        {
            final PooledRenderState pooledRenderState = (PooledRenderState)iterator.next();
            owner.releaseLight(pooledRenderState.renderer);
        }
        iterator.delete();
        this.finishedItems.clearAndDelete();
    }
    
    /**
     * Rejects negative values; zero is accepted.
     */
    public void setCapacity(final int capacity)
    {
        if (capacity < 0)
            throw new RuntimeException(decode(""));
        this.capacity = capacity;
    }
    
    public int getCapacity()
    {
        return this.capacity;
    }
    
    public void reset()
    {
        this.progress = 0;
        this.lastIndex = -1;
        this.displayedValue = 0;
        this.dirty = true;
    }
    
    /**
     * Adds to progress and clamps it at capacity; e.g. capacity 10, progress 8, adding 5 gives 10,
     * not 13. Negative amounts throw.
     */
    public void addProgress(final int amount)
    {
        if (amount < 0)
            throw new RuntimeException(decode(""));
        this.progress += amount;
        if (this.progress > this.capacity)
            this.progress = this.capacity;
        this.redraw = true;
    }
    
    /**
     * Complete once the marker index has reached capacity and no item is still falling; items
     * already parked in finishedItems do not block completion.
     */
    public boolean isComplete()
    {
        return this.lastIndex >= this.capacity && this.activeItems.isEmpty();
    }
    
    /**
     * Hides the -1 "nothing spawned yet" state by reporting 0.
     */
    public int getLastIndex()
    {
        if (this.lastIndex < 0)
            return 0;
        return this.lastIndex;
    }
    
    /**
     * Runs one simulation step: counts down the spawn delay, moves displayedValue toward progress
     * and spawns an item when it moves, drops the active items by fallSpeed per tick, and starts
     * the reward animation once.
     */
    private void update(final int ticks)
    {
        final Score score = (Score)this.getContext();
        if (this.delayTicks != 0)
        {
            // The countdown is clamped at zero, so a step longer than the remaining delay still
            // allows a spawn in this same call.
            this.delayTicks -= ticks;
            if (this.delayTicks < 0)
                this.delayTicks = 0;
        }
        if (this.delayTicks == 0)
        {
            boolean spawn = false;
            if (this.displayedValue > this.progress)
            {
                // When progress falls below the displayed value, the display snaps down and no
                // item is spawned.
                this.displayedValue = this.progress;
            }
            else if (this.displayedValue < this.progress)
            {
                // Moves at least one unit, then catches up by a share of the remaining gap; e.g.
                // progress 50, displayed 10, catchUpDivisor 4: 10 becomes 11, then (50-11)/4 = 9
                // more gives 20. catchUpDivisor must be nonzero.
                ++this.displayedValue;
                final int catchUp = (this.progress - this.displayedValue) / score.trail.catchUpDivisor;
                if (catchUp > 0)
                    this.displayedValue += catchUp;
                spawn = true;
            }
            // Once the display has reached capacity, spawning continues while lastIndex is short
            // of capacity, even if progress no longer changes.
            if (this.displayedValue >= this.capacity && this.lastIndex < this.capacity)
                spawn = true;
            if (spawn)
            {
                this.getGameScene();
                final PooledRenderState item = PooledRenderState.obtain();
                // Walks the trail nodes to the randomly chosen position, counting from zero; if
                // the index runs past the end, the last node is kept. An empty node list leaves
                // layoutNode null and no item is added.
                int index = owner.randomInt(score.trail.nodes.size());
                LayoutNode layoutNode = null;
                final Cursor nodes = score.trail.nodes.cursor();
                while (nodes.hasNext())
                {
                    layoutNode = (LayoutNode)nodes.next();
                    if (index-- <= 0)
                        break;
                }
                nodes.delete();
                if (layoutNode != null)
                {
                    item.renderer = owner.createLightFrom(layoutNode);
                    // The first item after a reset is always a marker, placed at index 0.
                    if (this.lastIndex == -1)
                    {
                        this.lastIndex = 0;
                        item.visible = true;
                    }
                    else
                    {
                        // A new marker is placed one step further on, only once the display has
                        // moved at least a full step past the last marker or has reached capacity;
                        // e.g. capacity 100, stepCount 8 gives step 12, so after index 24 the next
                        // marker waits for a display of 36. Other spawns stay decorative.
                        int step = this.capacity / score.trail.stepCount;
                        if (step < 1)
                            step = 1;
                        if (this.lastIndex + step <= this.displayedValue || this.displayedValue == this.capacity)
                        {
                            this.lastIndex += step;
                            if (this.lastIndex > this.capacity)
                                this.lastIndex = this.capacity;
                            item.visible = true;
                        }
                    }
                    // Horizontal room left after the sprite's own width; it is clamped to 0 when
                    // the sprite is wider than the trail.
                    int range = score.trail.width - item.renderer.getWidth();
                    if (range < 0)
                        range = 0;
                    final int originX = score.trail.originX;
                    int x;
                    // Markers sit in proportion to their index; e.g. originX 20, range 200,
                    // lastIndex 50, capacity 100 gives x = 120. Decorative items get a random x.
                    if (item.visible)
                        x = originX + this.lastIndex * range / this.capacity;
                    else
                        x = originX + owner.randomInt(range);
                    // Places the sprite so that its bottom edge sits on originY.
                    final int y = score.trail.originY - item.renderer.getHeight();
                    item.renderer.setPosition(x, y);
                    // Shifts depth by ±1 for markers and ±2 for decorative items, on a random
                    // side.
                    int depthOffset = (owner.randomFloat() < 0.5f) ? -1 : 1;
                    if (!item.visible)
                        depthOffset *= 2;
                    item.renderer.setDepth(item.renderer.getDepth() + depthOffset);
                    // alpha carries the item's fractional y coordinate; the fall loop adds to it
                    // and refresh() rounds it into the renderer.
                    item.alpha = item.renderer.getY();
                    item.renderer.setVisible(true);
                    this.activeItems.add(item);
                }
                // The next spawn waits a random number of ticks, drawn from the trail's
                // spawnDelay.
                this.delayTicks = owner.randomInt(score.trail.spawnDelay);
            }
        }
        if (this.activeItems.size() > 0)
        {
            // Fall distance for this call scales with the ticks elapsed.
            final float fall = score.trail.fallSpeed * ticks;
            final float floorY = score.trail.floorY;
            final Cursor iterator = this.activeItems.iterator();
            while (iterator.hasNext())
            {
                final PooledRenderState pooledRenderState = (PooledRenderState)iterator.next();
                pooledRenderState.alpha += fall;
                if (pooledRenderState.visible)
                {
                    // A marker stops when its bottom edge reaches floorY. It is snapped to rest
                    // exactly on the floor and moved to finishedItems, where it stays drawn.
                    if (pooledRenderState.alpha + pooledRenderState.renderer.getHeight() >= floorY)
                    {
                        iterator.remove();
                        pooledRenderState.renderer.setPosition(pooledRenderState.renderer.getX(), score.trail.floorY - pooledRenderState.renderer.getHeight());
                        this.finishedItems.add(pooledRenderState);
                    }
                }
                else if (pooledRenderState.alpha >= floorY)
                {
                    iterator.remove();
                    owner.releaseLight(pooledRenderState.renderer);
                    pooledRenderState.delete();
                }
                this.redraw = true;
            }
            iterator.delete();
        }
        // The reward plays at most once. With no animated sprite it is marked shown without
        // playing; if startAnimation returns null, it is tried again on a later step.
        if (!this.rewardShown && score.reward != null && this.progress >= score.rewardThreshold)
        {
            final AnimatedSprite animatedSprite = this.getGameScene().getAnimatedSprite();
            if (animatedSprite == null)
                this.rewardShown = true;
            else if (animatedSprite.startAnimation(score.reward, false) != null)
                this.rewardShown = true;
        }
    }
    
    /**
     * Clears parked markers after a reset, then copies each active item's rounded y into its
     * renderer whenever something moved.
     */
    protected void refresh()
    {
        if (this.dirty)
        {
            this.dirty = false;
            this.clearItems();
            this.redraw = true;
        }
        if (this.redraw)
        {
            this.redraw = false;
            // redraw has already been cleared, so with nothing active the frame ends here.
            if (this.activeItems.size() <= 0)
                return;
            final Cursor iterator = this.activeItems.iterator();
            while (iterator.hasNext())
            {
                final PooledRenderState pooledRenderState = (PooledRenderState)iterator.next();
                pooledRenderState.renderer.setPosition(pooledRenderState.renderer.getX(), FloatMath.round(pooledRenderState.alpha));
            }
            iterator.delete();
        }
    }
    
    /**
     * Binds the meter to its scene node, which must be a Score; any other node throws.
     */
    protected void attachContext(final SceneNode sceneNode)
    {
        super.attachContext(sceneNode);
        if (!(sceneNode instanceof Score))
            throw new RuntimeException(decode("") + sceneNode);
        final Score score = (Score)sceneNode;
    }
    
    @Override
	public void prepare()
    {
        this.obtain();
    }
    
    @Override
	public void step(final int ticks)
    {
        this.update(ticks);
    }
    
    @Override
	public void update()
    {
        this.refresh();
    }
    
    @Override
	public void onPause()
    {
    }
    
    @Override
	public void onResume()
    {
    }
    
    public static ProgressMeter obtainMeter()
    {
        return (ProgressMeter)ProgressMeter.pool.acquireInstance();
    }
    
    @Override
	public void delete()
    {
        ProgressMeter.pool.releaseInstance(this);
    }
    
    /**
     * Each reuse obtains fresh item lists and a -1 capacity, so obtain() must run before the meter
     * is stepped.
     */
    @Override
	public void reuse()
    {
        super.reuse();
        this.progress = 0;
        this.capacity = -1;
        this.displayedValue = 0;
        this.lastIndex = -1;
        this.activeItems = ObjectList.obtain();
        this.finishedItems = ObjectList.obtain();
        this.delayTicks = 0;
        this.dirty = false;
        this.redraw = true;
        this.rewardShown = false;
    }
    
    /**
     * stop() releases every renderer first, and only then are both lists deleted and set to null.
     */
    @Override
	public void recycle()
    {
        this.stop();
        this.activeItems.delete();
        this.activeItems = null;
        this.finishedItems.delete();
        this.finishedItems = null;
        super.recycle();
    }
    
    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError.
     */
    static Class classForName(final String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (final ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // XOR-decodes an encoded string with a five-character key.
    private static String decode(final String s)
    {
        final char[] array = s.toCharArray();
        final int length = array.length;
        int i = 0;
        // The flag makes the loop check for the end before each character, except that a
        // one-character input goes straight to its only character; each character is XORed once,
        // and the array is returned when i reaches length.
        boolean b = length != 1;
        while (true)
        {
            if (b)
            {
                if (i >= length)
                    return new String(array);
                b = false;
                continue;
            }
            final char c = array[i];
            char c2;
            // The key character depends on the position mod 5, so the key repeats every five
            // characters.
            switch (i % 5)
            {
                case 0:
                {
                    c2 = 'J';
                    break;
                }
                case 1:
                {
                    c2 = 'Z';
                    break;
                }
                case 2:
                {
                    c2 = '\u001e';
                    break;
                }
                case 3:
                {
                    c2 = ':';
                    break;
                }
                default: {
                    c2 = ',';
                    break;
                }
            }
            array[i] = (char)(c ^ c2);
            ++i;
            b = (length != 0);
        }
    }
}
