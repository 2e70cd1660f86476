/*
 * Runs one pooled script effect for a PlayScreen: the ScriptRunner base steps the script, and this
 * subclass handles the display, animation and double-gamble commands and instructions, passing any
 * others up to the base class. Each update advances the wait, grid flash, scroll, zoom and double
 * timers, then steps the script until a command marks it busy or the script ends. The busy flag is
 * the gate they all share: start methods set it and reject re-entry, and each animation clears it
 * when it finishes. Instances come from a ManagedPool through create and go back through delete,
 * with reuse and recycle allocating and freeing the owned buffers.
 */
package app;

import app.blast.data.BoardConfig;
import app.blast.data.ScriptCommands;
import app.scene.view.ScriptRunner;
import app.scene.view.script.Program;
import neat.pool.CharBuilder;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class GameEffect extends ScriptRunner {
    // Effect states
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;

    /**
     * One pool for the whole class: create draws an instance from it and delete hands the instance
     * back.
     */
    private static ManagedPool pool = new ManagedPool(GameEffect.class);
    private PlayScreen owner = null;

    private int priority;
    private int elapsed;
    private int delayTime;
    private boolean exclusive;

    /**
     * Scratch buffer passed to step on every update; reuse obtains it and recycle deletes it, so
     * it is null between recycle and the next reuse.
     */
    private CharBuilder stack = null;
    /**
     * Owned copy of the frame text to show; it is duplicated on set and deleted whenever it is
     * replaced, cleared or recycled.
     */
    private PooledString pendingFrame = null;
    private boolean mirrored;
    /**
     * True while a wait, flash, scroll, zoom or double round holds the script; update only steps
     * the script while this is false.
     */
    private boolean busy;
    /**
     * A negative index means the owner's default frame (resetFrame) rather than a numbered grid
     * frame.
     */
    private int gridIndex;
    private PooledString fontDef = null;
    private boolean font2x;
    private PooledString makeUpDef = null;

    // Wait and grid flash animation state
    private boolean waiting;
    private int waitRemaining;
    private boolean gridFlashing;
    private int gridPeriod;
    /**
     * Toggles still to do: zero ends the flash at the next timer expiry, and a negative count is
     * never decremented, so that flash runs until clearEffects stops it.
     */
    private int flashRemaining;
    private int gridPhase1;
    private int gridPhase2;
    /**
     * startGrid sets this to zero, so the first toggle happens on the very first update.
     */
    private int gridTimer;

    // Scroll animation state
    private boolean scrolling;
    private PooledString scrollFrom = null;
    private PooledString scrollTo = null;
    /**
     * Runs from 0 toward 1, and scrollStep is the gain per millisecond; the value can pass 1 on
     * the last frame.
     */
    private float scrollProgress;
    private float scrollStep;

    // Zoom animation state
    private boolean zooming;
    private float zoomFrom;
    /**
     * Square roots of the clamped start and end scales; update interpolates between these and
     * squares the result.
     */
    private float zoomFromRoot;
    private float zoomTo;
    private float zoomToRoot;
    private float zoomScale;
    private int zoomTime;
    private int zoomElapsed;

    // Double mode state
    private boolean doubleEnabled;
    private boolean doubleActive;
    private boolean doubleSpinning;
    private boolean doubleShowing;
    private int doubleX, doubleY;
    private boolean doubleFlip, doubleAlt;
    /**
     * doubleStep is the phase (0 spinning, 1 slowing, 2 showing the result), doubleDuration the
     * current flip period and doubleTimer the result-display countdown.
     */
    private int doubleTimer, doubleDuration, doubleStep;
    private int doubleCounter;
    /**
     * doubleCurrent is the face currently shown, and doubleStart is the face captured when
     * beginDoubleWin stopped the spin.
     */
    private boolean doubleCurrent, doubleStart;
    /**
     * doubleHold counts milliseconds since the stop, capped at slowDownTime; doubleWait counts
     * down to the automatic bank while spinning.
     */
    private int doubleHold, doubleWait;
    /**
     * Limits addScoreAndProgress to one send; startDouble and reuse reset it.
     */
    private boolean doubleSent;
    private static Class classCache;

    private void setOwner(PlayScreen screen)
    {
        this.owner = screen;
    }

    /**
     * Accumulates time and returns true while the total is still within delayTime. Example: with
     * delayTime 100, calls of 60 give 60 (true) and then 120 (false); a total of exactly 100 still
     * returns true.
     */
    boolean advanceDelay(int deltaTime)
    {
        this.elapsed += deltaTime;

        return (this.elapsed <= this.delayTime);
    }

    int getPriority()
    {
        return this.priority;
    }

    boolean isExclusive()
    {
        return this.exclusive;
    }

    /**
     * Empties the scratch buffer and drops the pending frame, then relabels; the owner and the
     * buffer must already be set.
     */
    void clearPending()
    {
        this.stack.setLength(0);
        if (this.pendingFrame != null)
        {
            this.pendingFrame.delete();
            this.pendingFrame = null;
        }
        this.owner.updateLabel();
    }

    /**
     * Stops every timed animation and frees the scroll views, but leaves double mode, the grid
     * index and the current zoomScale as they are.
     */
    void clearEffects()
    {
        this.busy = false;

        // Stop wait/flash/scroll/zoom animations
        this.waiting = false;
        this.gridFlashing = false;
        this.scrolling = false;
        if (scrollFrom != null) { scrollFrom.delete(); scrollFrom = null; }
        if (scrollTo != null) { scrollTo.delete(); scrollTo = null; }
        this.zooming = false;

        this.owner.updateLabel();
    }

    void setMirrored(boolean mirrored)
    {
        // Returning early on an unchanged value avoids a needless relabel and refresh.
        if (this.mirrored == mirrored) {
            return;
        }
        this.mirrored = mirrored;

        this.owner.updateLabel();
        this.owner.refresh();
    }

    boolean isMirrored()
    {
        return this.mirrored;
    }

    /**
     * Update effect animations then step script.
     */
    void update(int deltaTime)
    {
        // 1. Wait timer
        if (waiting && waitRemaining >= 0) {
            // The countdown only runs while waitRemaining is non-negative, so a wait started with
            // a negative time never ends on its own and keeps busy set until clearEffects.
            waitRemaining -= deltaTime;
            if (waitRemaining <= 0) {
                waiting = false;
                busy = false;
            }
        }

        // 2. Grid flash animation
        if (gridFlashing) {
            // Example with period 1000 and count 6: the first update toggles at once, then one
            // toggle follows every 1000 ms until six are done; the next expiry finds zero and ends
            // the flash on the last phase shown.
            gridTimer -= deltaTime;
            if (gridTimer <= 0) {
                if (flashRemaining == 0) {
                    gridFlashing = false;
                    busy = false;
                } else {
                    if (flashRemaining > 0) {
                        flashRemaining--;
                    }
                    gridTimer = gridPeriod;
                    // Alternates between the two phases: if the current index equals phase1 it
                    // moves to phase2, and from any other index it moves to phase1.
                    if (gridPhase1 == gridIndex) {
                        setGridIndex(gridPhase2);
                    } else {
                        setGridIndex(gridPhase1);
                    }
                }
            }
        }

        // 3. Scroll animation
        if (scrolling) {
            // Example: a speed of 500 gives a step of 1/500 per millisecond, so the scroll
            // finishes after about 500 ms; layoutLabel still runs on the final frame.
            scrollProgress += scrollStep * deltaTime;
            if (scrollProgress >= 1.0f) {
                scrolling = false;
                busy = false;
            }
            owner.layoutLabel();
        }

        // 4. Zoom animation
        if (zooming) {
            zoomElapsed += deltaTime;
            // A zero or negative zoomTime finishes on the first update, before the division below
            // is ever reached.
            if (zoomElapsed >= zoomTime) {
                zooming = false;
                busy = false;
                zoomScale = zoomTo;
            } else {
                // Interpolating in root space and then squaring eases the scale. Example: from 1
                // to 4 the roots are 1 and 2, so halfway gives 1.5 squared, which is 2.25, not
                // 2.5.
                zoomScale = zoomFromRoot + (zoomToRoot - zoomFromRoot) * ((float)zoomElapsed / zoomTime);
                zoomScale *= zoomScale;
            }
            owner.layoutLabel();
        }

        // 5. Double mode, then run the script until it blocks or ends
        updateDouble(deltaTime);
        // Each step runs until a command starts an animation and sets busy; when step reports the
        // end of the script, the owner cancels this effect and the loop exits.
        while (!busy) {
            if (!step(stack)) {
                owner.cancelActive();
                break;
            }
        }
    }

    boolean isBusy()
    {
        return this.busy;
    }

    private void setGridIndex(int gridIndex)
    {
        this.gridIndex = gridIndex;

        if (gridIndex < 0)
            this.owner.resetFrame();
        else
            this.owner.setFrame(gridIndex);
    }

    int getGridIndex()
    {
        return this.gridIndex;
    }

    /**
     * Stores its own duplicate, so the caller keeps ownership of the argument; null clears the
     * font. It always relabels and refreshes, even if the value is unchanged.
     */
    private void setFontDef(PooledString font)
    {
        if (this.fontDef != null)
        {
            this.fontDef.delete();
            this.fontDef = null;
        }
        if (font != null)
            this.fontDef = font.duplicate();
        this.owner.updateLabel();
        this.owner.refresh();
    }

    PooledString getFontDef()
    {
        return this.fontDef;
    }

    private void setFont2x(boolean font2x)
    {
        if (this.font2x == font2x) {
            return;
        }
        this.font2x = font2x;

        this.owner.updateLabel();
        this.owner.refresh();
    }

    boolean isFont2x()
    {
        return this.font2x;
    }

    /**
     * Same ownership rule as setFontDef, but it only re-lays out the label.
     */
    private void setMakeUp(PooledString makeUp)
    {
        if (this.makeUpDef != null)
        {
            this.makeUpDef.delete();
            this.makeUpDef = null;
        }

        if (makeUp != null)
            this.makeUpDef = makeUp.duplicate();

        this.owner.layoutLabel();
    }

    PooledString getMakeUp()
    {
        return this.makeUpDef;
    }

    /**
     * Start a wait of the given time.
     */
    private void startWait(int time)
    {
        // The callers in executeCommand and executeInstruction check isBusy first and return
        // false, so this throw is only reached from other paths.
        if (busy) throw new RuntimeException(transformText(""));

        busy = true;
        waiting = true;
        this.waitRemaining = time;
    }

    /**
     * Start grid flash animation.
     */
    private void startGrid(int period, int count, int phase1, int phase2)
    {
        if (busy) throw new RuntimeException(transformText(""));

        busy = true;
        gridFlashing = true;
        this.gridPeriod = period;
        this.flashRemaining = count;
        this.gridPhase1 = phase1;
        this.gridPhase2 = phase2;
        this.gridTimer = 0;
    }

    /**
     * Start scroll animation.
     */
    private void startScroll(PooledString initialView, PooledString finalView, int stepDenominator)
    {
        if (busy) throw new RuntimeException(transformText(""));

        busy = true;
        scrolling = true;

        // Any earlier views are deleted before duplicates of the new ones are taken; a null view
        // leaves that end unset.
        if (scrollFrom != null) { scrollFrom.delete(); scrollFrom = null; }
        if (initialView != null) scrollFrom = initialView.duplicate();
        if (scrollTo != null) { scrollTo.delete(); scrollTo = null; }
        if (finalView != null) scrollTo = finalView.duplicate();

        scrollStep = 1.0f / (float)stepDenominator;
        scrollProgress = 0.0f;
        owner.layoutLabel();
    }

    boolean isScrolling()
    {
        return this.scrolling;
    }

    PooledString getScrollFrom()
    {
        return this.scrollFrom;
    }

    PooledString getScrollTo()
    {
        return this.scrollTo;
    }

    float getScrollProgress()
    {
        return this.scrollProgress;
    }

    private void setZoomScale(float zoomScale)
    {
        this.zoomScale = zoomScale;
        this.owner.layoutLabel();
    }

    /**
     * Start zoom animation.
     */
    private void startZoom(float startScale, float endScale, int durationMs)
    {
        if (busy) throw new RuntimeException(transformText(""));

        busy = true;
        zooming = true;

        this.zoomFrom = startScale;
        // Negative scales are clamped to zero so the square roots below stay defined.
        if (this.zoomFrom < 0.0f) this.zoomFrom = 0.0f;
        this.zoomFromRoot = (float)Math.sqrt((double)this.zoomFrom);

        this.zoomTo = endScale;
        if (this.zoomTo < 0.0f) this.zoomTo = 0.0f;
        this.zoomToRoot = (float)Math.sqrt((double)this.zoomTo);

        this.zoomTime = durationMs;
        this.zoomElapsed = 0;
        // The animation starts from the clamped start scale, so the first layout shows that scale
        // before any time has passed.
        this.zoomScale = this.zoomFrom;
        owner.layoutLabel();
    }

    float getZoomScale()
    {
        return this.zoomScale;
    }

    private void setPendingFrame(PooledString frame)
    {
        // A frame cannot be changed while an animation holds the script.
        if (this.busy) {
            throw new RuntimeException(transformText(""));
        }
        if (this.pendingFrame != null)
        {
            this.pendingFrame.delete();
            this.pendingFrame = null;
        }

        if (frame != null)
            this.pendingFrame = frame.duplicate();

        this.owner.updateLabel();
        this.owner.refresh();
    }

    PooledString getPendingFrame()
    {
        return this.pendingFrame;
    }

    public void playSound(PooledString sound)
    {
        this.owner.getGameScene().playSound(sound);
    }

    public void stopSound(PooledString sound)
    {
        this.owner.getGameScene().stopSound(sound);
    }

    private void enableDouble()
    {
        this.doubleEnabled = true;
    }

    boolean isDoubleEnabled()
    {
        return this.doubleEnabled;
    }

    /**
     * Start double mode animation.
     */
    private void startDouble(int initialX, int initialY)
    {
        // Cancel any existing double mode
        stopDouble();
        // Clear effects state
        clearEffects();
        // Clear pending state
        clearPending();

        BoardConfig config = owner.getData();
        // Without a board config the method returns before setting busy, so the script keeps
        // running and no round starts.
        if (config == null) return;

        // Initialize double state
        busy = true;
        this.doubleActive = true;
        this.doubleX = initialX;
        this.doubleY = initialY;
        this.doubleStep = 0;
        this.doubleDuration = config.flipPeriod;
        // The counter starts at a full period, so the first flip comes one flipPeriod after the
        // start.
        this.doubleCounter = this.doubleDuration;
        // The round starts on the owner's current flip face, and the font is set to match.
        this.doubleFlip = owner.isFlipped();
        this.doubleCurrent = this.doubleFlip;
        this.doubleSpinning = true;
        this.doubleShowing = true;
        setFontDef(this.doubleFlip ? config.onFont : config.offFont);
        // Spinning ends by itself with a bank once this timeout runs out in step 0.
        this.doubleWait = config.bankTimeout;
        this.doubleSent = false;

        owner.refresh();
    }

    /**
     * Stop double mode.
     */
    private void stopDouble()
    {
        // Returns at once when no round is active; otherwise it releases busy so the script can go
        // on.
        if (!this.doubleActive) return;
        this.doubleActive = false;
        this.busy = false;
        this.doubleSpinning = false;
        this.doubleShowing = false;
        owner.refresh();
    }

    /**
     * Set the double mode score and level meter values.
     */
    void setDoubleSize(int x, int y)
    {
        this.doubleX = x;
        this.doubleY = y;
        owner.refresh();
    }

    boolean isDoubleActive()
    {
        return this.doubleActive;
    }

    boolean isDoubleSpinning()
    {
        return this.doubleSpinning;
    }

    boolean isDoubleShowing()
    {
        return this.doubleShowing;
    }

    int getDoubleX()
    {
        return this.doubleX;
    }

    int getDoubleY()
    {
        return this.doubleY;
    }

    /**
     * Update double mode animation per frame.
     */
    private void updateDouble(int deltaTime)
    {
        // Reads the config again on each frame; startDouble has already made sure it existed when
        // the round began.
        if (!this.doubleActive) return;

        BoardConfig config = owner.getData();

        // Timer countdown
        this.doubleCounter -= deltaTime;
        // Each time the counter runs out, the face flips and the counter reloads from
        // doubleDuration, which phase 1 lengthens as it slows.
        if (this.doubleCounter <= 0) {
            this.doubleCounter = this.doubleDuration;
            boolean playSound = false;

            if (this.doubleFlip) {
                this.doubleFlip = false;
            } else {
                this.doubleFlip = true;
            }

            // In phase 2 the face alternates between the result font and the blank font; in the
            // other phases it alternates between on and off fonts, with a flip sound.
            if (this.doubleFlip) {
                if (this.doubleStep == 2) {
                    if (this.doubleCurrent) {
                        setFontDef(config.onFont);
                    } else {
                        setFontDef(config.offFont);
                    }
                } else {
                    this.doubleShowing = false;
                    setFontDef(config.onFont);
                    playSound = true;
                }
            } else {
                if (this.doubleStep == 2) {
                    setFontDef(config.blankFont);
                } else {
                    setFontDef(config.offFont);
                    playSound = true;
                }
            }

            if (playSound && config.flipSound != null) {
                owner.getGameScene().playSound(config.flipSound);
            }

            // The visible flag changes only on flips to the on face outside phase 2, so it
            // alternates once per two flips.
            if (this.doubleStep != 2 && this.doubleFlip) {
                this.doubleAlt = !this.doubleAlt;
                this.doubleShowing = this.doubleAlt;
            }

            owner.refresh();
        }

        // Double mode state machine
        switch (this.doubleStep) {
        case 0: // Spinning — wait for doubleWait timeout to exit
            this.doubleCurrent = this.doubleFlip;
            this.doubleWait -= deltaTime;
            if (this.doubleWait <= 0) {
                endDoubleBank();
            }
            break;
        case 1: // Deceleration — slow down based on hold time
            this.doubleHold += deltaTime;
            // Linear slowdown from flipPeriod to minFlipPeriod over slowDownTime; multiplying
            // before dividing keeps integer precision. Example: flipPeriod 80, minFlipPeriod 200,
            // slowDownTime 1000, hold 500 gives 80 + 120*500/1000 = 140 ms.
            if (this.doubleHold > config.slowDownTime) {
                this.doubleHold = config.slowDownTime;
            }
            this.doubleDuration = config.flipPeriod
                - (config.flipPeriod - config.minFlipPeriod) * this.doubleHold / config.slowDownTime;
            this.doubleCurrent = this.doubleFlip;
            // The round settles only after the full slowdown and on the same face seen at the
            // stop, so the shown result matches the result variable beginDoubleWin set.
            if (this.doubleStart == this.doubleCurrent && this.doubleHold >= config.slowDownTime) {
                this.doubleStep = 2;
                this.doubleDuration = config.resultFlipPeriod;
                this.doubleCounter = this.doubleDuration;
                this.doubleTimer = config.resultTime;
            }
            break;
        case 2: // Result show — show result for doubleTimer ms, then stop
            this.doubleTimer -= deltaTime;
            if (this.doubleTimer <= 0) {
                // A win doubles both values and a loss zeroes them, then stopDouble releases the
                // script.
                if (this.doubleCurrent) {
                    this.doubleX = this.doubleX * 2;
                    this.doubleY = this.doubleY * 2;
                } else {
                    this.doubleY = 0;
                    this.doubleX = 0;
                }
                owner.refresh();
                stopDouble();
            }
            break;
        }
    }

    /**
     * Stop the double spin and record whether it was won or lost.
     */
    void beginDoubleWin()
    {
        // Only the first call in step 0 records the outcome and starts the slowdown; later calls
        // just clear the spinning flag and refresh.
        if (!this.doubleActive) {
            return;
        }

        this.doubleSpinning = false;

        if (this.doubleStep == 0) {
            this.doubleStep = 1;
            this.doubleHold = 0;
            this.doubleStart = this.doubleCurrent;

            if (this.doubleStart) {
                setVariable(ScriptCommands.VARIABLE__DOUBLE_RESULT,
                            ScriptCommands.VARIABLE__DOUBLE_RESULT__WIN);
            } else {
                setVariable(ScriptCommands.VARIABLE__DOUBLE_RESULT,
                            ScriptCommands.VARIABLE__DOUBLE_RESULT__LOSE);
            }
        }

        owner.refresh();
    }

    /**
     * Exit double gamble — bank the winnings.
     */
    void endDoubleBank()
    {
        // Records a bank result and ends the round without changing doubleX or doubleY; step 0
        // calls it when doubleWait runs out.
        if (!this.doubleActive) return;
        setVariable(ScriptCommands.VARIABLE__DOUBLE_RESULT,
                    ScriptCommands.VARIABLE__DOUBLE_RESULT__BANK);
        stopDouble();
    }

    void addScoreAndProgress(int score, int progress)
    {
        // Sends the counters to the owner only once per round and raises the priority by one when
        // it does.
        if (!this.doubleSent)
        {
            owner.setCounters(score, progress);
            this.priority += 1;
            this.doubleSent = true;
        }
    }

    /**
     * Returns quietly if double mode is off or either variable is missing; otherwise it parses
     * both and sends them through addScoreAndProgress.
     */
    void recordDoubleScores()
    {
        int i, j;
        PooledString value;

        if (!isDoubleEnabled())
        {
            return;
        }

        value = getVariable(ScriptCommands.VARIABLE__DOUBLE_SCORE);
        if (value == null)
        {
            return;
        }
        i = PayloadUtil.toInt(value);

        value = getVariable(ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER);
        if (value == null)
        {
            return;
        }
        j = PayloadUtil.toInt(value);

        addScoreAndProgress(i, j);
    }

    boolean isDoubleReady()
    {
        return (this.doubleEnabled) && (this.doubleSent);
    }

    public void load(Program program)
    {
        // Each setting falls back to its default when the loaded program does not define the
        // matching variable; the variables are read after super.load runs.
        super.load(program);

        this.font2x = false;
        this.priority = 0;
        PooledString priorityValue = getVariable(ScriptCommands.VARIABLE__PRIORITY);
        if (priorityValue != null)
        {
            this.priority = PayloadUtil.toInt(priorityValue);
        }
        this.elapsed = 0;
        this.delayTime = 0;
        PooledString delayValue = getVariable(ScriptCommands.VARIABLE__DELAY_TIME);
        if (delayValue != null)
        {
            this.delayTime = PayloadUtil.toInt(delayValue);
        }
        this.exclusive = false;
        PooledString exclusiveValue = getVariable(ScriptCommands.VARIABLE__IS_EXCLUSIVE);
        if (exclusiveValue != null)
        {
            this.exclusive = PayloadUtil.toBoolean(exclusiveValue);
        }
        this.doubleEnabled = false;
        PooledString doubleModeValue = getVariable(ScriptCommands.VARIABLE__IS_DOUBLE_MODE);
        if (doubleModeValue != null)
        {
            this.doubleEnabled = PayloadUtil.toBoolean(doubleModeValue);
        }
    }

    public void clear()
    {
        // clearPending needs the scratch buffer, so this must run between reuse and recycle; the
        // zoom goes back to a scale of 1.
        super.clear();
        clearPending();
        clearEffects();
        if (this.fontDef != null)
        {
            this.fontDef.delete();
            this.fontDef = null;
        }
        if (this.makeUpDef != null)
        {
            this.makeUpDef.delete();
            this.makeUpDef = null;
        }
        this.zoomScale = 1.0F;
    }

    /**
     * Execute a script command (noun=verb).
     */
    protected boolean executeCommand(PooledString command, PooledString value, CharBuilder text)
    {
        // Returning false from the show and wait branches, while busy, leaves the command for a
        // later try; any name not handled here goes to the base class.
        if (command.equals(ScriptCommands.COMMAND__FONT))
        {
            setFontDef(value);
        }
        else if (command.equals(ScriptCommands.COMMAND__FONT_2X))
        {
            boolean double2x = false;
            if (value.equals(ScriptCommands.COMMAND__FONT_2X__ON))
                double2x = true;
            setFont2x(double2x);
        }
        else if (command.equals(ScriptCommands.COMMAND__SHOW))
        {
            if (isBusy()) return false;
            if (value.equals(ScriptCommands.COMMAND__SHOW__ON))
            {
                // Turning show on with no collected text clears the frame; otherwise the collected
                // text becomes the frame and the buffer is emptied.
                if (text.length() == 0)
                {
                    setPendingFrame(null);
                }
                else
                {
                    PooledString frameText = text.toText();
                    text.setLength(0);
                    setPendingFrame(frameText);
                    // The temporary text is deleted because setPendingFrame keeps its own
                    // duplicate.
                    frameText.delete();
                }
            }
            else
            {
                setPendingFrame(null);
            }
        }
        else if (command.equals(ScriptCommands.COMMAND__MAKE_UP))
        {
            setMakeUp(value);
        }
        else if (command.equals(ScriptCommands.COMMAND__GRID))
        {
            int i = PayloadUtil.toInt(value);
            setGridIndex(i);
        }
        else if (command.equals(ScriptCommands.COMMAND__WAIT))
        {
            if (isBusy()) return false;
            int i = PayloadUtil.toInt(value);

            startWait(i);
        }
        else if (command.equals(ScriptCommands.COMMAND__ZOOM_SET))
        {
            float f = PayloadUtil.toFloat(value);
            setZoomScale(f);
        }
        else if (command.equals(ScriptCommands.COMMAND__PLAY_SOUND))
        {
            playSound(value);
        }
        else if (command.equals(ScriptCommands.COMMAND__STOP_SOUND))
        {
            stopSound(value);
        }
        else if (command.equals(ScriptCommands.COMMAND__ADD_SCORE))
        {
            // Here the value names a script variable; only a positive parsed amount is added as
            // credit.
            PooledString score = getVariable(value);
            if (score != null)
            {
                int j = PayloadUtil.toInt(score);
                if (j > 0)
                {
                    this.owner.getGameScene().addCreditUnits(j);
                }
            }
        }
        else if (command.equals(ScriptCommands.COMMAND__GET_SCORE))
        {
            // Appends the current credit value to the output text, not to any variable.
            text.append(this.owner.getGameScene().getCreditValue());
        }
        else if (command.equals(ScriptCommands.COMMAND__PRIORITY))
        {
            this.priority = PayloadUtil.toInt(value);
        }
        else
        {
            return super.executeCommand(command, value, text);
        }

        return true;
    }

    /**
     * Execute a script instruction with parameters.
     */
    protected boolean executeInstruction(PooledString command, PooledHashMap params, CharBuilder text)
    {
        if (command.equals(ScriptCommands.COMMAND__FLASH))
        {
            if (isBusy()) return false;
            // Defaults are a 1000 ms period, six toggles, and both phases equal to the current
            // grid index; with both phases left unset, each toggle sets the same index again.
            int i = 1000;
            PooledString localClientString1 = (PooledString)params.get(ScriptCommands.COMMAND__FLASH__SPEED);
            if (localClientString1 != null)
            {
                i = PayloadUtil.toInt(localClientString1);
            }
            int j = 6;
            PooledString localClientString2 = (PooledString)params.get(ScriptCommands.COMMAND__FLASH__COUNTER);
            if (localClientString2 != null)
            {
                j = PayloadUtil.toInt(localClientString2);
            }
            int k = getGridIndex();
            PooledString localClientString3 = (PooledString)params.get(ScriptCommands.COMMAND__FLASH__GRID_PHASE1);
            if (localClientString3 != null)
            {
                k = PayloadUtil.toInt(localClientString3);
            }
            int l = getGridIndex();
            PooledString localClientString4 = (PooledString)params.get(ScriptCommands.COMMAND__FLASH__GRID_PHASE2);
            if (localClientString4 != null)
            {
                l = PayloadUtil.toInt(localClientString4);
            }

            startGrid(i, j, k, l);
        }
        else if (command.equals(ScriptCommands.COMMAND__SCROLL))
        {
            if (isBusy()) return false;
            PooledString localClientString1 = (PooledString)params.get(ScriptCommands.COMMAND__SCROLL__TYPE);
            PooledString localClientString2 = (PooledString)params.get(ScriptCommands.COMMAND__SCROLL__SIDE);
            // The type and side parameters are passed as the scroll's from and to views; the
            // default speed of 1 gives a step of 1 per millisecond, so the scroll ends on the
            // first update of at least 1 ms.
            int i = 1;
            PooledString localClientString3 = (PooledString)params.get(ScriptCommands.COMMAND__SCROLL__SPEED);
            if (localClientString3 != null)
            {
                i = PayloadUtil.toInt(localClientString3);
            }

            startScroll(localClientString1, localClientString2, i);
        }
        else if (command.equals(ScriptCommands.COMMAND__ZOOM))
        {
            if (isBusy()) return false;
            // Defaults are a zoom from 1 to 1 over 1000 ms.
            float f1 = 1.0F;
            PooledString localClientString1 = (PooledString)params.get(ScriptCommands.COMMAND__ZOOM__FROM);
            if (localClientString1 != null)
            {
                f1 = PayloadUtil.toFloat(localClientString1);
            }
            float f2 = 1.0F;
            PooledString localClientString2 = (PooledString)params.get(ScriptCommands.COMMAND__ZOOM__TO);
            if (localClientString2 != null)
            {
                f2 = PayloadUtil.toFloat(localClientString2);
            }
            int i = 1000;
            PooledString localClientString3 = (PooledString)params.get(ScriptCommands.COMMAND__ZOOM__TIME);
            if (localClientString3 != null)
            {
                i = PayloadUtil.toInt(localClientString3);
            }

            startZoom(f1, f2, i);
        }
        else if (command.equals(ScriptCommands.COMMAND__DOUBLE_GAME))
        {
            if (isBusy()) return false;
            int i = 0;
            // Each parameter names the variable to read, defaulting to the standard double-score
            // and level-meter variables; a missing variable leaves its value at 0.
            PooledString localClientString1 = (PooledString)params.get(ScriptCommands.COMMAND__DOUBLE_BANK__SCORE);
            if (localClientString1 == null)
            {
                localClientString1 = ScriptCommands.VARIABLE__DOUBLE_SCORE;
            }
            PooledString localClientString2 = getVariable(localClientString1);
            if (localClientString2 != null)
            {
                i = PayloadUtil.toInt(localClientString2);
            }
            int j = 0;
            PooledString localClientString3 = (PooledString)params.get(ScriptCommands.COMMAND__DOUBLE_BANK__LEVEL_METER);
            if (localClientString3 == null)
            {
                localClientString3 = ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER;
            }
            PooledString localClientString4 = getVariable(localClientString3);
            if (localClientString4 != null)
            {
                j = PayloadUtil.toInt(localClientString4);
            }

            startDouble(i, j);
        }
        else if (command.equals(ScriptCommands.COMMAND__DOUBLE_BANK))
        {
            // Reads the same values as the double game but sends them straight to the owner
            // without starting a round.
            if (isBusy()) return false;
            int i = 0;
            PooledString localClientString1 = (PooledString)params.get(ScriptCommands.COMMAND__DOUBLE_BANK__SCORE);
            if (localClientString1 == null)
            {
                localClientString1 = ScriptCommands.VARIABLE__DOUBLE_SCORE;
            }
            PooledString localClientString2 = getVariable(localClientString1);
            if (localClientString2 != null)
            {
                i = PayloadUtil.toInt(localClientString2);
            }
            int j = 0;
            PooledString localClientString3 = (PooledString)params.get(ScriptCommands.COMMAND__DOUBLE_BANK__LEVEL_METER);
            if (localClientString3 == null)
            {
                localClientString3 = ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER;
            }
            PooledString localClientString4 = getVariable(localClientString3);
            if (localClientString4 != null)
            {
                j = PayloadUtil.toInt(localClientString4);
            }

            addScoreAndProgress(i, j);
        }
        else
        {
            return super.executeInstruction(command, params, text);
        }

        return true;
    }

    protected void onStep()
    {
        // Each script step drops whatever animations are still running.
        clearEffects();
    }

    public static GameEffect create(PlayScreen screen)
    {
        // The owner is set on every acquire, because recycle clears it.
        GameEffect effect = (GameEffect)pool.acquireInstance();
        effect.setOwner(screen);
        return effect;
    }

    public void delete()
    {
        pool.releaseInstance(this);
    }

    public void reuse()
    {
        super.reuse();

        this.priority = 0;
        this.delayTime = 0;
        this.exclusive = false;
        this.stack = CharBuilder.obtain();
        this.mirrored = false;
        this.busy = false;
        this.font2x = false;

        // Reset animation state
        this.waiting = false;
        this.gridFlashing = false;
        this.scrolling = false;
        this.doubleEnabled = false;
        this.doubleSent = false;
        this.doubleActive = false;
        this.zooming = false;
        this.zoomScale = 1.0f;
    }

    public void recycle()
    {
        // Owned strings are freed before super.recycle, and the buffer and owner are released
        // after it; the instance must go through reuse before it is used again.
        if (this.pendingFrame != null)
        {
            this.pendingFrame.delete();
            this.pendingFrame = null;
        }
        if (this.scrollFrom != null)
        {
            this.scrollFrom.delete();
            this.scrollFrom = null;
        }
        if (this.scrollTo != null)
        {
            this.scrollTo.delete();
            this.scrollTo = null;
        }

        super.recycle();

        this.stack.delete();
        this.stack = null;

        this.owner = null;
    }

/**
 * Wraps a missing class as a NoClassDefFoundError so callers need not catch a checked exception.
 */
static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * XORs each character with a key that repeats every five positions and returns a string of the
     * same length.
     */
    private static String transformText(String value) {
        char[] chars = value.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'j' : (i % 5 == 1 ? 'u' : (i % 5 == 2 ? 's' : (i % 5 == 3 ? 't' : '\u0017')))));
            i++;
        }
        return new String(chars);
    }
}
