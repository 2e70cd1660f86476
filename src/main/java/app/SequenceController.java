/*
 * Drives a hint system bound to a Sound context. It spawns a tracked sprite and listens to it;
 * when that sprite reports being added, advanceIfReady toggles the hint, subject to idle and
 * SceneController settings. While hinting, each step advances a phase machine: it scans the board
 * for the bgm patterns, then the voice patterns (mode one only), then picks a piece by type rank,
 * and finally shows a notice. A found target spawns an action entity that is tracked by handle and
 * told onEvent/onDone. handleFrame sets the scan orientation from the signs of the movement, and a
 * hold timer can start a hint after sound.pitch ticks.
 */
package app;

import app.applet.Sprite;
import app.applet.SceneController;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.blast.data.Sound;
import neat.geom.Coordinates;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.binding.ValueList;
import neat.system.ManagedPool;

public class SequenceController extends GameEntity implements Stepped, Updatable, StateListener, Pausable, FrameHandler
{
    /**
     * Phases normally run START, SCAN_PATTERNS, SCAN_TWO_CUBE_PATTERNS, PICK_ITEM, NO_MOVE.
     * startAction sets SHOWING, which advanceState does not handle, so the machine idles there
     * until startHint or setDirection resets it to START.
     */
    private static final int PHASE_START = 0;
    
    private static final int PHASE_SCAN_PATTERNS = 1;
    private static final int PHASE_PICK_ITEM = 2;
    private static final int PHASE_SCAN_TWO_CUBE_PATTERNS = 3;
    private static final int PHASE_SHOWING = 4;
    private static final int PHASE_NO_MOVE = 5;
    
    private static ManagedPool pool = new ManagedPool(SequenceController.class);
    /**
     * Copied name of the spawned sprite, used to look it up through owner; null while there is no
     * sprite to track.
     */
    private PooledString trackHandle = null;
    private boolean active;
    private boolean hinting;
    private boolean autoAdvance;
    /**
     * Counts advanceIfReady calls made while idle; resetIdle() clears it.
     */
    private int idleCounter;
    private boolean holding;
    /**
     * Ticks accumulated since rearm(); compared with sound.pitch.
     */
    private int holdTime;
    private int phase;
    /**
     * Linear index of the next board cell to scan. It is kept across steps so a scan can resume
     * where it stopped, and it is reset on each phase change.
     */
    private int stepIndex;
    /**
     * Movement signs from handleFrame, each -1, 0 or 1; they choose how pattern offsets map onto
     * the board.
     */
    private int dirX;
    private int dirY;
    /**
     * Copied name of the current action entity, or null when none is showing.
     */
    private PooledString actionHandle = null;
    private static Class selfClass;
    
    /**
     * Releases any earlier sprite and action, then spawns a sprite from sound.sprite. Its name is
     * copied before spawning so that later calls can find it, and it starts with the controller's
     * current enabled, hovered and animated flags.
     */
    public void obtain()
    {
        stop();
        final Sound sound = (Sound)this.getContext();
        if (sound.sprite != null)
        {
            final Animation animation = sound.sprite.getAnimation();
            if (!(animation instanceof SpriteDescriptor))
                throw new RuntimeException(decode("") + animation);
            this.trackHandle = animation.getName().copy();
            final Sprite sprite = (Sprite)owner.spawn((SpriteDescriptor)animation);
            if (sprite != null)
            {
                sprite.addListener(this);
                sprite.setEnabled(this.active);
                sprite.setHovered(this.hinting);
                sprite.setAnimated(this.autoAdvance);
            }
        }
    }
    
    /**
     * Detaches from and removes the tracked sprite if it still exists, frees the handle, and ends
     * any action.
     */
    public void stop()
    {
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
            {
                sprite.removeListener(this);
                owner.removeEntity(sprite);
            }
            this.trackHandle.delete();
            this.trackHandle = null;
        }
        this.clearAction();
    }
    
    /**
     * Has no effect when already active; otherwise re-enables the tracked sprite.
     */
    public void activate()
    {
        if (this.active)
            return;
        this.active = true;
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
                sprite.setEnabled(true);
        }
    }
    
    /**
     * stopHint() runs while the controller is still active, because it returns early once active
     * is false; flipping the order would leave the hint and its action running.
     */
    public void deactivate()
    {
        if (!this.active)
            return;
        this.stopHint();
        this.active = false;
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
                sprite.setEnabled(false);
        }
    }
    
    /**
     * Needs an active controller that is not already hinting. Setting phase to START makes the
     * next step restart the scan from the first cell.
     */
    public void startHint()
    {
        if (!this.active)
            return;
        if (this.hinting)
            return;
        this.hinting = true;
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
                sprite.setHovered(true);
        }
        this.phase = PHASE_START;
    }
    
    /**
     * Clears the action entity and the sprite's hover state; it does nothing while inactive.
     */
    public void stopHint()
    {
        if (!this.active)
            return;
        if (!this.hinting)
            return;
        this.hinting = false;
        this.clearAction();
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
                sprite.setHovered(false);
        }
    }
    
    public void resetIdle()
    {
        if (SceneController.smoothing)
            this.idleCounter = 0;
    }
    
    public void setAutoAdvance(final boolean autoAdvance)
    {
        this.autoAdvance = autoAdvance;
        if (this.trackHandle != null)
        {
            final Sprite sprite = (Sprite)owner.getEntity(this.trackHandle);
            if (sprite != null)
                sprite.setAnimated(autoAdvance);
        }
    }
    
    /**
     * A second notification while hinting ends the hint. Otherwise, with smoothing on, each call
     * made while the command line is not blocking and the scene is not interacting counts as idle;
     * with maxCount 3 the fourth such call triggers, because the counter is compared before it is
     * incremented. Then cullOffscreen exits the app, and a disabled cache suppresses the hint.
     */
    private void advanceIfReady()
    {
        if (!this.active)
            return;
        if (this.hinting)
        {
            this.stopHint();
        }
        else
        {
            if (SceneController.smoothing)
            {
                boolean close = true;
                if (SceneController.sortByDepth && this.getGameScene().getCommandLine().isActive())
                    close = false;
                if (close && !this.getGameScene().isInteracting() && this.idleCounter++ >= SceneController.maxCount)
                {
                    if (SceneController.cullOffscreen)
                    {
                        owner.exitApp();
                        return;
                    }
                    if (!SceneController.cacheEnabled)
                        return;
                }
            }
            this.startHint();
        }
    }
    
    /**
     * Starts the hold timer only when it is not already running, so repeated calls do not reset
     * holdTime.
     */
    public void rearm()
    {
        if (this.holding)
            return;
        this.holding = true;
        this.holdTime = 0;
    }
    
    public void endHold()
    {
        if (!this.holding)
            return;
        this.holding = false;
    }
    
    /**
     * Once held time reaches sound.pitch, it plays the mute animation if one is set. If the
     * animated sprite refuses (returns null), holding stays on and the check repeats next step
     * with an ever-larger holdTime; otherwise the hold ends and a hint starts.
     */
    private void accumulateHold(final int ticks)
    {
        if (!this.holding || !this.active)
            return;
        this.holdTime += ticks;
        final Sound sound = (Sound)this.getContext();
        if (this.holdTime >= sound.pitch)
        {
            if (sound.mute != null)
            {
                final AnimatedSprite animatedSprite = this.getGameScene().getAnimatedSprite();
                if (animatedSprite != null && animatedSprite.startAnimation(sound.mute, false) == null)
                    return;
            }
            this.holding = false;
            this.startHint();
        }
    }
    
    /**
     * Restarts the scan only when the direction really changes and a hint is running, so repeated
     * identical frames do not reset progress.
     */
    private void setDirection(final int dirX, final int dirY)
    {
        if (this.dirX == dirX && this.dirY == dirY)
            return;
        this.dirX = dirX;
        this.dirY = dirY;
        if (!this.hinting)
            return;
        this.phase = PHASE_START;
    }
    
    /**
     * Ends any previous action so that only one is shown, and enters SHOWING even if spawning
     * fails. The loop layout is used in mode one when present, and ambient otherwise. The event
     * source is null when the matched pattern had no 'x' cell.
     */
    private void startAction(final GridEntity eventSource)
    {
        this.clearAction();
        this.phase = PHASE_SHOWING;
        final Sound sound = (Sound)this.getContext();
        LayoutNode layoutNode;
        if (this.getGameScene().isModeOne() && sound.loop != null)
            layoutNode = sound.loop;
        else
            layoutNode = sound.ambient;
        // A layout whose animation is not a SceneNode produces no action entity, and the phase
        // stays SHOWING.
        final Animation animation = layoutNode.getAnimation();
        if (!(animation instanceof SceneNode))
            return;
        final Entity entity = owner.spawn((SceneNode)animation);
        if (entity == null)
            return;
        this.actionHandle = entity.getNode().copy();
        if (entity instanceof HelpListener)
            ((HelpListener)entity).onEvent(eventSource);
    }
    
    /**
     * The action entity gets onDone before its handle is freed; if the entity is already gone,
     * only the handle is released.
     */
    private void clearAction()
    {
        if (this.actionHandle == null)
            return;
        final Entity entity = owner.getEntity(this.actionHandle);
        if (entity != null && entity instanceof HelpListener)
            ((HelpListener)entity).onDone();
        this.actionHandle.delete();
        this.actionHandle = null;
    }
    
    // Scans the grid cell by cell for a pattern match; if none is found, picks a target by type.
    private void advanceState(int ticks)
    {
        // Only runs while a hint is active; each call does at most one phase's work.
        if (!this.hinting)
            return;
        final Sound sound = (Sound)this.getContext();
        final ObjectGrid grid = owner.getBoard();
        switch (this.phase)
        {
            case PHASE_START:
            {
                // The first step only primes the scan; matching begins on the following step.
                this.phase = PHASE_SCAN_PATTERNS;
                this.stepIndex = 0;
                break;
            }
            case PHASE_SCAN_PATTERNS:
            case PHASE_SCAN_TWO_CUBE_PATTERNS:
            {
                boolean found = false;
                TileMap tileMap = null;
                boolean done = false;
                scan: {
                    // The voice pattern pass only applies in mode one; otherwise it is marked done
                    // straight away.
                    if (this.phase == PHASE_SCAN_TWO_CUBE_PATTERNS && !this.getGameScene().isModeOne())
                    {
                        done = true;
                    }
                    else
                    {
                        ValueList patterns;
                        if (this.phase == PHASE_SCAN_PATTERNS)
                            patterns = sound.bgm;
                        else
                            patterns = sound.voice;
                        if (patterns != null)
                        {
                            final int width = grid.getCols();
                            final int height = grid.getRows();
                            int rows;
                            int cols;
                            // Vertical movement swaps the scan dimensions. Cells run along cols,
                            // with rows counted down from the last; e.g. rows 10, cols 8,
                            // stepIndex 9 gives col 1, row 8.
                            if (this.dirY != 0)
                            {
                                rows = width;
                                cols = height;
                            }
                            else
                            {
                                rows = height;
                                cols = width;
                            }
                            while (true)
                            {
                                // Every cell has been tried, so this pattern set is done.
                                if (this.stepIndex >= rows * cols)
                                {
                                    done = true;
                                    break scan;
                                }
                                final int col = this.stepIndex % cols;
                                final int row = rows - 1 - this.stepIndex / cols;
                                // Incremented before matching, so a scan interrupted by the tick
                                // budget resumes at the next cell.
                                ++this.stepIndex;
                                boolean mirrored = false;
                                // Each cell is tried twice over the whole pattern list: first as
                                // written, then mirrored with dx negated.
                                while (true)
                                {
                                    final Cursor patternCursor = patterns.cursor();
                                    nextPattern: while (patternCursor.hasNext())
                                    {
                                        final PooledString pattern = (PooledString)patternCursor.next();
                                        // A pattern is a sequence of three-character groups: a
                                        // kind, then dx and dy digits read as their value minus
                                        // '0'; e.g. a group "x10" asks for kind x one cell along
                                        // dx. Patterns shorter than one group are skipped.
                                        if (pattern.length() < 3)
                                            continue;
                                        // The first nonzero piece state met in this pattern fixes
                                        // the level; later nonzero cells must share it.
                                        int playableLevel = -1;
                                        int offset = 0;
                                        while (true)
                                        {
                                            final char kind = pattern.charAt(offset);
                                            cell: {
                                                // In the mirrored pass a 'c' group fails the whole
                                                // pattern, since control falls past the cell block
                                                // and on to the next pattern.
                                                if (kind != 'c' || !mirrored)
                                                {
                                                    int dx = pattern.charAt(offset + 1) - 48;
                                                    if (mirrored)
                                                        dx = -dx;
                                                    final int dy = pattern.charAt(offset + 2) - 48;
                                                    final int px = col + dx;
                                                    final int py = row + dy;
                                                    int cellX;
                                                    int cellY;
                                                    // Maps pattern space onto the board: downward is
                                                    // direct, upward flips rows, rightward swaps axes,
                                                    // and leftward swaps axes and flips columns. With no
                                                    // direction at all, every pattern fails.
                                                    if (this.dirY > 0)
                                                    {
                                                        cellX = px;
                                                        cellY = py;
                                                    }
                                                    else if (this.dirY < 0)
                                                    {
                                                        cellX = px;
                                                        cellY = height - 1 - py;
                                                    }
                                                    else if (this.dirX > 0)
                                                    {
                                                        cellX = py;
                                                        cellY = px;
                                                    }
                                                    else
                                                    {
                                                        if (this.dirX >= 0)
                                                            break cell;
                                                        cellX = width - 1 - py;
                                                        cellY = px;
                                                    }
                                                    // Any group that lands off the board fails the
                                                    // pattern.
                                                    if (cellX >= 0 && cellY >= 0 && cellX < width && cellY < height)
                                                    {
                                                        boolean matched = false;
                                                        final int cellIndex = grid.indexOf(cellX, cellY);
                                                        if (cellIndex >= 0)
                                                        {
                                                            final Cursor cellCursor = grid.cellIterator(cellIndex);
                                                            while (cellCursor.hasNext())
                                                            {
                                                                // A cell matches only when the qualifying entity is
                                                                // the last one its cursor yields; any further entry
                                                                // resets the match and stops the walk.
                                                                if (matched)
                                                                {
                                                                    matched = false;
                                                                    break;
                                                                }
                                                                final Entity entity = (Entity)cellCursor.next();
                                                                if (!(entity instanceof Playable))
                                                                    continue;
                                                                // An 'x' group needs a TileMap, which becomes the
                                                                // hint target. For other kinds, a state of 0 matches
                                                                // any level, and nonzero states must equal
                                                                // playableLevel.
                                                                if (kind == 'x')
                                                                {
                                                                    if (!(entity instanceof TileMap))
                                                                        continue;
                                                                    matched = true;
                                                                    tileMap = (TileMap)entity;
                                                                    continue;
                                                                }
                                                                final int level = ((Playable)entity).getState();
                                                                if (level == 0)
                                                                {
                                                                    matched = true;
                                                                    continue;
                                                                }
                                                                if (playableLevel == -1)
                                                                    playableLevel = level;
                                                                if (playableLevel == level)
                                                                    matched = true;
                                                            }
                                                            cellCursor.delete();
                                                            if (matched)
                                                            {
                                                                // Moves to the next group; when no full group
                                                                // remains, the whole pattern has matched.
                                                                offset += 3;
                                                                if (offset + 3 <= pattern.length())
                                                                    continue;
                                                                found = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (found)
                                                break;
                                            continue nextPattern;
                                        }
                                        break;
                                    }
                                    patternCursor.delete();
                                    // After the mirrored pass fails, the cell costs sound.volume
                                    // from the tick budget; e.g. ticks 3 and volume 1 let three
                                    // cells be tried this step before scanning pauses. A volume of
                                    // 0 never pauses the scan.
                                    if (found || mirrored)
                                    {
                                        if (found)
                                            break scan;
                                        ticks -= sound.volume;
                                        if (ticks <= 0)
                                            break scan;
                                        break;
                                    }
                                    mirrored = true;
                                }
                            }
                        }
                        // Reached when the pattern list is null, which ends this pass at once.
                        done = true;
                    }
                }
                if (found)
                {
                    this.startAction((GridEntity)tileMap);
                    break;
                }
                if (done)
                {
                    // A finished bgm pass leads to the voice pass, and a finished voice pass leads
                    // to picking an item; the scan index restarts from zero.
                    if (this.phase == PHASE_SCAN_PATTERNS)
                        this.phase = PHASE_SCAN_TWO_CUBE_PATTERNS;
                    else
                        this.phase = PHASE_PICK_ITEM;
                    this.stepIndex = 0;
                    break;
                }
                break;
            }
            case PHASE_PICK_ITEM:
            {
                // Among sprites that are both ReusableBody and TileMap, picks the lowest rank:
                // Bomb 0, BlastBase 1, Seeker 2, Tower 3, Turret 4. Other types are ignored, and
                // ties keep the first one found.
                TileMap best = null;
                int bestRank = 0;
                final Cursor cursor = owner.getChildSprites();
                while (cursor.hasNext())
                {
                    final Entity entity = (Entity)cursor.next();
                    if (!(entity instanceof ReusableBody) || !(entity instanceof TileMap))
                        continue;
                    int rank;
                    if (entity instanceof Bomb)
                        rank = 0;
                    else if (entity instanceof BlastBase)
                        rank = 1;
                    else if (entity instanceof Seeker)
                        rank = 2;
                    else if (entity instanceof Tower)
                        rank = 3;
                    else
                    {
                        if (!(entity instanceof Turret))
                            continue;
                        rank = 4;
                    }
                    if (best != null && bestRank <= rank)
                        continue;
                    bestRank = rank;
                    best = (TileMap)entity;
                }
                cursor.delete();
                if (best != null)
                {
                    this.startAction((GridEntity)best);
                    break;
                }
                // With no candidate, the next step shows the no-move notice.
                this.phase = PHASE_NO_MOVE;
                this.stepIndex = 0;
                break;
            }
            case PHASE_NO_MOVE:
            {
                // After the notice the hint stops; the phase stays NO_MOVE until startHint resets
                // it.
                this.getGameScene().showNotice();
                this.stopHint();
                break;
            }
        }
    }
    
    /**
     * Binds the controller to its scene node, which must be a Sound; any other node throws.
     */
    protected void attachContext(final SceneNode sceneNode)
    {
        super.attachContext(sceneNode);
        if (!(sceneNode instanceof Sound))
            throw new RuntimeException(decode("") + sceneNode);
    }
    
    @Override
	public void prepare()
    {
        this.obtain();
    }
    
    /**
     * The hold runs first, so a hint it starts sets phase START and is primed by advanceState in
     * this same step.
     */
    @Override
	public void step(final int ticks)
    {
        this.accumulateHold(ticks);
        this.advanceState(ticks);
    }
    
    @Override
	public void update()
    {
    }
    
    /**
     * Only notifications for the tracked sprite toggle the hint.
     */
    @Override
	public void onAdded(final Sprite sprite)
    {
        if (sprite.getNode().equals(this.trackHandle))
            this.advanceIfReady();
    }
    
    @Override
	public void onRemoved(final Sprite sprite)
    {
    }
    
    /**
     * The controller drops its handle, so stop() will no longer look up or remove that sprite.
     */
    @Override
	public void onChanged(final Sprite sprite)
    {
        if (sprite.getNode().equals(this.trackHandle))
        {
            this.trackHandle.delete();
            this.trackHandle = null;
        }
    }
    
    @Override
	public void onPause()
    {
    }
    
    @Override
	public void onResume()
    {
    }
    
    /**
     * Reduces the movement to signs; e.g. (-0.3, 2.5) becomes (-1, 1). When dirY is nonzero, it
     * decides the mapping in advanceState.
     */
    @Override
	public void handleFrame(final int frame, final Coordinates coordinates, final float elapsed)
    {
        int stepX;
        if (coordinates.getX() == 0.0f)
            stepX = 0;
        else if (coordinates.getX() < 0.0f)
            stepX = -1;
        else
            stepX = 1;
        int stepY;
        if (coordinates.getY() == 0.0f)
            stepY = 0;
        else if (coordinates.getY() < 0.0f)
            stepY = -1;
        else
            stepY = 1;
        this.setDirection(stepX, stepY);
    }
    
    public static SequenceController acquire()
    {
        return (SequenceController)SequenceController.pool.acquireInstance();
    }
    
    @Override
	public void delete()
    {
        SequenceController.pool.releaseInstance(this);
    }
    
    /**
     * Pooled instances start active, not hinting, with no hold and no direction.
     */
    @Override
	public void reuse()
    {
        super.reuse();
        this.active = true;
        this.hinting = false;
        this.idleCounter = 0;
        this.autoAdvance = false;
        this.holding = false;
        this.phase = PHASE_START;
        this.dirX = 0;
        this.dirY = 0;
    }
    
    /**
     * stop() removes the sprite and ends any action before the base class recycles the entity.
     */
    @Override
	public void recycle()
    {
        this.stop();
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
        // The end check is skipped only before the first character of a one-character input; each
        // character is XORed once, and the array is returned when i reaches length.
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
                    c2 = 'O';
                    break;
                }
                case 1:
                {
                    c2 = 'n';
                    break;
                }
                case 2:
                {
                    c2 = '\r';
                    break;
                }
                case 3:
                {
                    c2 = 's';
                    break;
                }
                default: {
                    c2 = '{';
                    break;
                }
            }
            array[i] = (char)(c ^ c2);
            ++i;
            b = (length != 0);
        }
    }
}
