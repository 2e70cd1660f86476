package app;

import static app.blast.data.ScriptCommands.COMMAND__FADE;
import static app.blast.data.ScriptCommands.COMMAND__FADE__TIME;
import static app.blast.data.ScriptCommands.COMMAND__FADE__TYPE;
import static app.blast.data.ScriptCommands.COMMAND__FADE__TYPE__IN;
import static app.blast.data.ScriptCommands.COMMAND__FONT;
import static app.blast.data.ScriptCommands.COMMAND__FORCE_HELP;
import static app.blast.data.ScriptCommands.COMMAND__HELP;
import static app.blast.data.ScriptCommands.COMMAND__HELP__BUBBLE;
import static app.blast.data.ScriptCommands.COMMAND__HELP__BUBBLE_RESERVED;
import static app.blast.data.ScriptCommands.COMMAND__HELP__BUBBLE_SIZE;
import static app.blast.data.ScriptCommands.COMMAND__HELP__X;
import static app.blast.data.ScriptCommands.COMMAND__HELP__Y;
import static app.blast.data.ScriptCommands.COMMAND__SCROLL;
import static app.blast.data.ScriptCommands.COMMAND__SCROLL__SPEED;
import static app.blast.data.ScriptCommands.COMMAND__SCROLL__TYPE;
import static app.blast.data.ScriptCommands.COMMAND__SCROLL__TYPE__IN;
import static app.blast.data.ScriptCommands.COMMAND__SHOW;
import static app.blast.data.ScriptCommands.COMMAND__SHOW__INTERACT;
import static app.blast.data.ScriptCommands.COMMAND__SHOW__OFF;
import static app.blast.data.ScriptCommands.COMMAND__SHOW__ON;
import static app.blast.data.ScriptCommands.COMMAND__WAIT;

import app.scene.view.ScriptRunner;
import app.scene.view.script.Program;
import neat.system.ManagedPool;
import neat.pool.CharBuilder;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;

/**
 * A HelpOverlay runs the help script of a sprite: it shows bubbles, waits, fades and scrolls.
 */
public class HelpOverlay extends ScriptRunner {
    /** The pool that can be used by other objects in this class to retrieve instances. */
    private static ManagedPool pool = new ManagedPool(HelpOverlay.class);

    // Instance members.
    private AnimatedSprite owner = null;
    private CharBuilder commandList = null;
    private PooledString showCommand = null;
    private boolean enabled;
    private boolean running;
    private PooledString font = null;
    private boolean timed;
    private int timeLeft;
    private boolean fading;
    private boolean fadeIn;
    private float fadeProgress;
    private float fadeRate;
    private boolean scrolling;
    private boolean scrollIn;
    private int scrollLength;
    private int scrollPosition;
    private boolean bubbleShown;
    private PooledString bubble = null;
    private PooledString reservedArea = null;
    private int bubbleSize;
    private int bubbleX;
    private int bubbleY;
    private boolean interactive;
    private boolean interactDone;
    private boolean helpRequested;

    /** The class of the pooled instances, resolved once. */
    private static Class poolClass;


    /**
     * Connect this HelpOverlay to a sprite.
     * This method can only be used in {@link #obtain obtain}.
     *
     * @param owner The sprite that executes the HelpOverlay script.
     */
    private void setOwner(AnimatedSprite owner) {
        this.owner = owner;
    } // setOwner.


    /**
     * Reset the HelpOverlay to its idle state.
     * The timer is stopped, fading and scrolling are deactivated and the bubble disappears.
     */
    void reset() {
        // Cancel time-based actions.
        running = false;
        timed = false;
        fading = false;
        scrolling = false;
        hideBubble();

        // Update the sprite now.
        owner.updateFrame();
    } // reset.


    /**
     * Activate or deactivate the HelpOverlay.
     *
     * @param enabled True to activate the overlay, false otherwise.
     */
    void setEnabled(boolean enabled) {
        // Ignore unchanged values.
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        owner.updateFrame();
    } // setEnabled.


    /**
     * Find out whether this HelpOverlay is active.
     *
     * @return True if the overlay is active, false otherwise.
     */
    boolean isEnabled() {
        return enabled;
    } // isEnabled.


    /**
     * Update the HelpOverlay.
     * This method updates timers, fading etc. and continues script execution if a delay just
     * finished.
     *
     * @param delta The time that passed since the last update.
     */
    void update(int delta) {
        // Handle interactive mode.
        if (running && interactive && interactDone) {
            // An interaction arrived, continue the script.
            tickInteract();
        }

        // Update time-based actions.
        if (timed && timeLeft >= 0) {
            timeLeft -= delta;
            if (timeLeft <= 0) {
                timed = false;
                running = false;
            }
        }
        if (fading) {
            fadeProgress += fadeRate * delta;
            if (fadeProgress >= 1) {
                fading = false;
                running = false;
            }

            // Apply the current level now.
            owner.applyProgress();
        }
        if (scrolling) {
            scrollPosition += delta;
            if (scrollPosition >= scrollLength) {
                scrolling = false;
                running = false;
            }

            // Apply the current position now.
            owner.applyProgress();
        }

        // Run script steps until one makes the overlay wait.
        while (!running) {
            if (!step(commandList)) {
                owner.stop();
                break;
            }
        }
    } // update.


    /**
     * Find out if the overlay is currently waiting for a delay etc to finish.
     *
     * @return True if a waiting action is running, false otherwise.
     */
    boolean isRunning() {
        return running;
    } // isRunning.


    /**
     * Choose a new font for rendering texts.
     * All previous resources associated with the current font are released.
     *
     * @param newFont The key of the new font to use.
     * It can be null.
     */
    @SuppressWarnings("all")
    private void setFont(PooledString newFont) {
        // Remove any existing font that we're still using.
        if (font != null) {
            font.delete();
            font = null;
        }

        // If a new font is provided, copy it.
        if (newFont != null) {
            font = newFont.duplicate();
        }

        // Pass the font on to the sprite.
        owner.applyKey(newFont);
    } // setFont.


    /**
     * Retrieve the key of the currently selected font.
     *
     * @return The font key, or {@code null} if none is set.
     */
    PooledString getFont() {
        return font;
    } // getFont.


    /**
     * Start a timer, so the HelpOverlay stalls for a certain time.
     * The next lines will be processed when the timer runs out or an interaction ends the wait.
     *
     * @param time The time until the next lines are to be executed.
     */
    private void startTimer(final int time) {
        // If the overlay is currently waiting, we cannot wait twice.
        if (running) {
            throw new RuntimeException(decodeString(""));
        }

        running = true;
        timed = true;
        this.timeLeft = time;
    } // startTimer.


    /**
     * Start a fading transition.
     * Nested transitions are not supported.
     *
     * @param in {@code True} to fade in, {@code false} to fade out.
     *
     * @param duration The time the transition needs.
     */
    private void startFade(boolean in, final float duration) {
        // If the overlay is currently waiting, we cannot wait/fade twice.
        if (running) {
            throw new RuntimeException(decodeString(""));
        }

        // The next step is called when the fading finishes.
        running = true;
        fading = true;
        this.fadeIn = in;
        fadeRate = 1 / duration;
        fadeProgress = 0;

        // Apply the current level now.
        owner.applyProgress();
    } // startFade.


    /**
     * Find out whether a fading transition is running.
     *
     * @return {@code True} if the overlay is fading in or out, {@code false} otherwise.
     */
    boolean isFading() {
        return fading;
    } // isFading.


    /**
     * Find out whether the current fading is a fade in.
     * The result may not be accurate if {@link #isFading isFading()} returns {@code false}.
     *
     * @return {@code True} for a fade in, {@code false} for a fade out.
     */
    boolean isFadeIn() {
        return fadeIn;
    } // isFadeIn.


    /**
     * Find out how far the current fading action is processed.
     * The result only makes sense if {@link #isFading isFading()} returns {@code true}.
     *
     * @return The progress of the fading, from {@code 0} to {@code 1}.
     */
    float getFadeProgress() {
        return fadeProgress;
    } // getFadeProgress.


    /**
     * Start a scrolling transition, if scrolling is enabled.
     * Nested transitions are not supported.
     *
     * @param in {@code True} to scroll in, {@code false} to scroll out.
     *
     * @param duration The time the transition needs.
     */
    private void startScroll(boolean in, final int duration) {
        // If the overlay is currently waiting, we cannot wait/scroll twice.
        if (running) {
            throw new RuntimeException(decodeString(""));
        }

        if (!owner.getGameScene().effectsEnabled()) {
            // Scrolling is disabled.
            return;
        }

        // The next step is called when the scrolling finishes.
        running = true;
        scrolling = true;
        this.scrollIn = in;
        this.scrollLength = duration;
        scrollPosition = 0;

        // Apply the current position now.
        owner.applyProgress();
    } // startScroll.


    /**
     * Find out whether a scrolling transition is running.
     *
     * @return {@code True} if the overlay is scrolling in or out, {@code false} otherwise.
     */
    boolean isScrolling() {
        return scrolling;
    } // isScrolling.


    /**
     * Find out whether the current scroll is a scroll in.
     * The result may not be accurate if {@link #isScrolling isScrolling()} returns {@code false}.
     *
     * @return {@code True} for a scroll in, {@code false} for a scroll out.
     */
    boolean isScrollIn() {
        return scrollIn;
    } // isScrollIn.


    /**
     * Find out how far the current scroll effect is processed.
     *
     * @return The elapsed part of the scrolling time, as a fraction.
     */
    float getScrollProgress() {
        return (float) scrollPosition / scrollLength;
    } // getScrollProgress.


    /**
     * Set the command to execute when the overlay is shown.
     *
     * @param command The text to use as show command.
     * {@code Null} removes a previous command and hides the bubble.
     */
    private void setShowCommand(PooledString command) {
        // The show command cannot be changed while running.
        if (running) {
            throw new RuntimeException(decodeString(""));
        }

        // Remove the existing command if required.
        if (showCommand != null) {
            showCommand.delete();
            showCommand = null;
        }

        if (command != null) {
            showCommand = command.duplicate();
        } else {
            hideBubble();
        }

        // Update the sprite accordingly.
        owner.updateFrame();
    } // setShowCommand.


    /**
     * Get the command to execute when the overlay is shown.
     *
     * @return The current show command, or {@code null} if none is set.
     */
    PooledString getShowCommand() {
        return showCommand;
    } // getShowCommand.


    /**
     * Enable and show a bubble.
     *
     * @param image The name of the image to show on the bubble.
     *
     * @param reserved The name of the reserved area of the bubble, or {@code null}.
     *
     * @param size The size of the bubble.
     *
     * @param x The x position of the bubble.
     *
     * @param y The y position of the bubble.
     */
    @SuppressWarnings("all")
    private void showBubble(PooledString image, PooledString reserved,
            final int size, final int x, final int y) {
        bubbleShown = true;

        if (bubble != null) {
            bubble.delete();
            bubble = null;
        }
        if (image != null) {
            bubble = image.duplicate();
        }

        if (reservedArea != null) {
            reservedArea.delete();
            reservedArea = null;
        }
        if (reserved != null) {
            reservedArea = reserved.duplicate();
        }

        this.bubbleSize = size;
        bubbleX = x;
        bubbleY = y;
    } // showBubble.


    /**
     * Set the position of the bubble.
     *
     * @param x The x position of the bubble.
     *
     * @param y The y position of the bubble.
     */
    public void setBubblePosition(final int x, final int y) {
        bubbleX = x;
        bubbleY = y;
    } // setBubblePosition.


    /**
     * Disable the bubble again.
     */
    private void hideBubble() {
        bubbleShown = false;
        if (bubble != null) {
            bubble.delete();
            bubble = null;
        }
        if (reservedArea != null) {
            reservedArea.delete();
            reservedArea = null;
        }
    } // hideBubble.


    /**
     * Find out whether a bubble is enabled.
     *
     * @return {@code True} if a bubble has been set using
     * {@link #showBubble(PooledString, PooledString, int, int, int) showBubble()},
     * {@code false} otherwise.
     */
    boolean isBubbleShown() {
        return bubbleShown;
    } // isBubbleShown.


    /**
     * Retrieve the image key of the current bubble.
     *
     * @return The key of the image to be drawn on the bubble.
     */
    PooledString getBubbleImage() {
        return bubble;
    } // getBubbleImage.


    /**
     * Retrieve the reserved area key of the current bubble.
     *
     * @return The reserved area key, or {@code null} if none is set.
     */
    PooledString getReservedArea() {
        return reservedArea;
    } // getReservedArea.


    /**
     * Find out the size of the bubble.
     *
     * @return The size of the bubble.
     */
    int getBubbleSize() {
        return bubbleSize;
    } // getBubbleSize.


    /**
     * Find out at which x position the bubble should be drawn.
     *
     * @return The x position of the bubble.
     */
    int getBubbleX() {
        return bubbleX;
    } // getBubbleX.


    /**
     * Find out at which y position the bubble should be drawn.
     *
     * @return The y position of the bubble.
     */
    int getBubbleY() {
        return bubbleY;
    } // getBubbleY.


    /**
     * Turn the interactive mode on or off.
     *
     * @param interactive True to switch to interactive mode, false otherwise.
     */
    private void setInteractive(boolean interactive) {
        this.interactive = interactive;
    } // setInteractive.


    /**
     * Handle an interaction.
     * A running timer is stopped; otherwise the interaction is remembered.
     *
     * @return {@code True} if the interaction was handled, {@code false} if interactive mode is
     * not enabled.
     */
    boolean tickInteract() {
        if (!interactive) {
            // Reset the flag and return false in any case.
            interactDone = false;
            return false;
        }

        if (timed) {
            // A timer is running, stop it.
            timed = false;
            running = false;
            interactDone = false;
        } else {
            // Remember the interaction for later.
            interactDone = true;
        }

        return true;
    } // tickInteract.


    /**
     * Mark that help was requested.
     */
    private void requestHelp() {
        helpRequested = true;

        owner.updateFrame();
    } // requestHelp.


    /**
     * Find out whether help was requested.
     *
     * @return True if help has been requested, false otherwise.
     */
    boolean isHelpRequested() {
        return helpRequested;
    } // isHelpRequested.


    /**
     * Load a program.
     *
     * @param program The program to load.
     */
    public void load(Program program) {
        super.load(program);
    } // load.


    /**
     * Clear the script state, all current texts, and resources.
     */
    public void clear() {
        super.clear();
        reset();

        // Forget any programs and pending command effects.
        commandList.setLength(0);
        if (showCommand != null) {
            showCommand.delete();
            showCommand = null;
        }
        if (font != null) {
            font.delete();
            font = null;
        }
    } // clear.


    /**
     * Process a command.
     *
     * @param command The command to be executed.
     *
     * @param value The command payload.
     *
     * @param buffer The buffer that stores the current text.
     * This may be modified by the command.
     *
     * @return False if the command has to wait because the overlay is running, true if it was
     * executed here, otherwise the result of the base class.
     */
    @Override
    protected boolean executeCommand(PooledString command, PooledString value, CharBuilder buffer) {
        // Execute the command based on its name.
        if (command.equals(COMMAND__FONT)) {
            // Change the font.
            setFont(value);
        } else if (command.equals(COMMAND__SHOW)) {
            // Change the way the overlay shows.
            if (isRunning()) {
                // The program can't run this line now.
                return false;
            }

            if (value.equals(COMMAND__SHOW__ON)) {
                if (buffer.length() == 0) {
                    // Do not show any text when the overlay is shown.
                    setShowCommand(null);
                } else {
                    // Set the buffer as the command to run when the overlay is to be displayed.
                    PooledString showCommand = buffer.toText();
                    buffer.setLength(0);
                    setShowCommand(showCommand);
                    showCommand.delete();
                }
                setInteractive(false);
            } else if (value.equals(COMMAND__SHOW__INTERACT)) {
                // Activate the interactive mode.
                setInteractive(true);
            } else if (value.equals(COMMAND__SHOW__OFF)) {
                // Remove the existing command if any.
                setShowCommand(null);
            }     // Unknown values are simply ignored.
        } else if (command.equals(COMMAND__WAIT)) {
            // Wait for some time, then process the next line.
            if (isRunning()) {
                // The program can't run this instruction now.
                return false;
            }

            startTimer(PayloadUtil.toInt(value));
        } else if (command.equals(COMMAND__FORCE_HELP)) {
            // Request the help immediately.
            requestHelp();
        } else {
            // We do not have any other commands, so send it to the base class.
            return super.executeCommand(command, value, buffer);
        }

        return true;
    } // executeCommand.


    /**
     * Process an instruction with arguments.
     *
     * @param instruction The name of the instruction.
     *
     * @param args The arguments of the instruction.
     *
     * @param buffer The buffer that stores the current text.
     *
     * @return False if the instruction has to wait because the overlay is running, true if it was
     * executed here, otherwise the result of the base class.
     */
    @Override
    protected boolean executeInstruction(final PooledString instruction,
            final PooledHashMap args, CharBuilder buffer) {
        if (instruction.equals(COMMAND__HELP)) {
            // Enable or disable the current bubble.
            PooledString imageName = (PooledString) args.get(COMMAND__HELP__BUBBLE);

            if (imageName == null) {
                // Remove the existing bubble.
                hideBubble();
            } else {
                PooledString reserveName = (PooledString) args.get(COMMAND__HELP__BUBBLE_RESERVED);

                int width = 0;
                PooledString widthText = (PooledString) args.get(COMMAND__HELP__BUBBLE_SIZE);
                if (widthText != null) {
                    width = PayloadUtil.toInt(widthText);
                }

                int x;
                PooledString xText = (PooledString) args.get(COMMAND__HELP__X);
                if (xText != null) {
                    x = PayloadUtil.toInt(xText);
                } else {
                    // Keep the current position.
                    x = bubbleX;
                }
                int y;
                PooledString yText = (PooledString) args.get(COMMAND__HELP__Y);
                if (yText != null) {
                    y = PayloadUtil.toInt(yText);
                } else {
                    // Keep the current position.
                    y = bubbleY;
                }

                // Activate the bubble.
                showBubble(imageName, reserveName, width, x, y);
            }
        } else if (instruction.equals(COMMAND__SCROLL)) {
            // Handle the scroll instruction.
            if (isRunning()) {
                // The program can't run this line now.
                return false;
            }

            PooledString fadeText = (PooledString) args.get(COMMAND__SCROLL__TYPE);
            boolean fadeType;
            if (fadeText != null) {
                fadeType = fadeText.equals(COMMAND__SCROLL__TYPE__IN);
            } else {
                // The default direction is out.
                fadeType = false;
            }
            int duration = 1;
            PooledString durationText = (PooledString) args.get(COMMAND__SCROLL__SPEED);
            if (durationText != null) {
                duration = PayloadUtil.toInt(durationText);
            }

            // Start fading.
            startFade(fadeType, duration);
        } else if (instruction.equals(COMMAND__FADE)) {
            // Handle the fade instruction.
            if (isRunning()) {
                // The program can't run this line now.
                return false;
            }

            PooledString fadeText = (PooledString) args.get(COMMAND__FADE__TYPE);
            boolean scrollType;
            if (fadeText != null) {
                scrollType = fadeText.equals(COMMAND__FADE__TYPE__IN);
            } else {
                // The default direction is out.
                scrollType = false;
            }
            int duration = 1;
            PooledString durationText = (PooledString) args.get(COMMAND__FADE__TIME);
            if (durationText != null) {
                duration = PayloadUtil.toInt(durationText);
            }

            // Start scrolling.
            startScroll(scrollType, duration);
        } else {
            // We do not have any other instructions, so send it to the base class.
            return super.executeInstruction(instruction, args, buffer);
        }

        return true;
    } // executeInstruction.


    /**
     * Reset the overlay when a step was finished.
     */
    @Override
    protected void onStep() {
        reset();
    } // onStep.


    /**
     * Retrieve a HelpOverlay instance from the internal pool.
     *
     * @param owner The sprite that runs the HelpOverlay's script.
     *
     * @return The acquired object.
     */
    public static HelpOverlay obtain(final AnimatedSprite owner) {
        HelpOverlay overlay = (HelpOverlay) pool.acquireInstance();

        // Assign the sprite.
        overlay.setOwner(owner);

        return overlay;
    } // obtain.


    /**
     * Return this item back to its pool.
     */
    @Override
    public void delete() {
        pool.releaseInstance(this);
    } // delete.


    /**
     * Initialize the object when it is obtained from its pool.
     */
    @Override
    public void reuse() {
        super.reuse();

        // Create the line list.
        commandList = CharBuilder.obtain();

        // Reset variables to their defaults/blank state.
        enabled = false;
        running = false;
        timed = false;
        scrolling = false;
        bubbleShown = false;
        bubbleX = 0;
        bubbleY = 0;
        interactive = false;
        interactDone = false;
        helpRequested = false;
    } // reuse.


    /**
     * Clean up the object before it is returned to its pool.
     */
    @Override
    public void recycle() {
        super.recycle();

        // Delete object references to avoid memory leaks.
        commandList.delete();
        commandList = null;

        owner = null;
    } // recycle.


    /**
     * Retrieve a Class object by name.
     *
     * @param name The class to find.
     *
     * @return The requested class object.
     *
     * @throws NoClassDefFoundError If the class could not be found.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } // classForName.


    /**
     * Decode an obfuscated string.
     *
     * @param encoded The obfuscated string.
     *
     * @return The decoded string.
     */
    private static String decodeString(String encoded) {
        char[] result = encoded.toCharArray();
        int length = result.length;
        int index = 0;

        // Each character is XORed with a key that repeats every five characters.
        while (index < length) {
            switch (index % 5) {
                case 0:
                    result[index] ^= 115;
                    break;
                case 1:
                    result[index] ^= 127;
                    break;
                case 2:
                    result[index] ^= 11;
                    break;
                case 3:
                    result[index] ^= 28;
                    break;
                default:
                    result[index] ^= 41;
                    break;
            }
            ++index;
        }
        return new String(result);
    } // decodeString.

} // HelpOverlay class.
