package app;

import app.blast.data.Settings;
import app.applet.FrameStats;
import neat.system.ManagedPool;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.MemberRef;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;

/**
 * The frame statistics extended with counters and timings of script actions.
 */
public class ActionStats extends FrameStats {
    /** The pool that can be used by other objects in this class to retrieve instances. */
    private static ManagedPool pool = new ManagedPool(ActionStats.class);

    // Instance members.
    private int startCount;
    private int finishCount;
    private int completeCount;
    private int cancelCount;
    private int averageTime;
    private int totalTime;
    private int maxTime;

    private PooledString currentKey = null;
    private boolean keyInteractive;
    private int keyTime;
    private int keyTicks;
    private int elapsed;
    private int keyCount;
    private int keyLimit;
    private PooledHashMap countMap = null;
    private PooledHashMap timeMap = null;
    private boolean hasSettings;
    private boolean hintEnabled;
    private boolean overlayEnabled;
    private boolean arrowEnabled;
    private boolean fadeEnabled;

    /** The class of the pooled instances, resolved once. */
    private static Class actionStatsClass;


    /**
     * Record the start of an action.
     * A previous interactive action is recorded as finished first.
     *
     * @param key The key that describes the action.
     *
     * @param interactive True if the action is interactive, false otherwise.
     */
    public void beginAction(PooledString key, final boolean interactive) {
        // Skip invalid keys.
        if (key == null) {
            return;
        }

        if (currentKey != null) {
            if (keyInteractive) {
                endAction();
            }

            currentKey.delete();
            currentKey = null;
        }

        // Reset the counters of the current action.
        keyTime = 0;
        keyTicks = 0;
        elapsed = 0;
        keyCount = 0;
        keyLimit = 0;

        // Record the new round.
        ++startCount;
        currentKey = key.duplicate();
        keyInteractive = interactive;

        // Signal the kind of change to the base statistics.
        step(3);
    } // beginAction.


    /**
     * Reset the elapsed time of the current action.
     */
    public void resetElapsed() {
        elapsed = 0;
    } // resetElapsed.


    /**
     * Record the end of an action step and add its elapsed time to the statistics.
     */
    public void endAction() {
        ++finishCount;
        totalTime += elapsed;
        averageTime = totalTime / finishCount;

        if (currentKey != null) {
            if (!countMap.containsKey(currentKey)) {
                countMap.put(currentKey.duplicate(), MemberRef.obtain(0));
                timeMap.put(currentKey.duplicate(), MemberRef.obtain(0));
            }

            // Add to the counters of this key.
            MemberRef count = (MemberRef) countMap.get(currentKey);
            count.setValue(count.getValue() + 1);
            MemberRef totalTime = (MemberRef) timeMap.get(currentKey);
            totalTime.setValue(totalTime.getValue() + elapsed);
        }

        keyTicks = 0;
        elapsed = 0;

        ++keyCount;

        step(1);
    } // endAction.


    /**
     * Record that the current action was canceled.
     */
    public void onCancel() {
        ++cancelCount;
        if (currentKey != null) {
            currentKey.delete();
            currentKey = null;
        }

        // Reset the counters of the current action.
        keyTime = 0;
        keyTicks = 0;
        elapsed = 0;
        keyCount = 0;
        keyLimit = 0;
    } // onCancel.


    /**
     * Record that the current action was completed.
     */
    public void onComplete() {
        ++completeCount;
        if (currentKey != null) {
            currentKey.delete();
            currentKey = null;
        }

        // Reset the counters of the current action.
        keyTime = 0;
        keyTicks = 0;
        elapsed = 0;
        keyCount = 0;
        keyLimit = 0;
    } // onComplete.


    /**
     * Record a length limit and keep the largest one seen.
     *
     * @param length The current length.
     */
    public void setMaxLength(final int length) {
        if (maxTime < length) {
            maxTime = length;
        }

        keyLimit = length;
        step(2);
    } // setMaxLength.


    /**
     * Record the current settings.
     *
     * @param settings The current Settings object of the game.
     */
    @SuppressWarnings("all")
    public void applySettings(final Settings settings) {
        hasSettings = true;
        hintEnabled = settings.hintEnabled;
        overlayEnabled = settings.overlayEnabled;
        arrowEnabled = settings.arrowEnabled;
        fadeEnabled = settings.fadeEnabled;
    } // applySettings.


    /**
     * Record a duration.
     *
     * @param duration The duration to add.
     */
    @Override
    public void recordLoad(final int duration) {
        super.recordLoad(duration);

        step(0);

        if (currentKey != null) {
            // Add the time to the current action.
            elapsed += duration;
            keyTime += duration;
        }
    } // recordLoad.


    /**
     * Record that a frame was rendered.
     */
    @Override
    public void recordFrame() {
        super.recordFrame();
    } // recordFrame.


    /**
     * Append the action statistics to a text.
     *
     * @param buffer The buffer to append to.
     */
    @Override
    protected void appendExtra(final CharBuilder buffer) {
        super.appendExtra(buffer);

        buffer.append(decodeString(""));
        buffer.append(startCount);
        buffer.append(decodeString(""));
        buffer.append(finishCount);
        buffer.append(decodeString(""));
        PooledString avgText = PayloadUtil.fromInt(averageTime, true);
        buffer.append(avgText);
        avgText.delete();
        buffer.append(decodeString(""));
        buffer.append(completeCount);
        buffer.append(decodeString(""));
        buffer.append(cancelCount);
        buffer.append(decodeString(""));
        buffer.append(maxTime);
        buffer.append(decodeString(""));

        if (currentKey != null) {
            buffer.append(decodeString(""));
            buffer.append(currentKey);
            buffer.append(decodeString(""));
            PooledString timeText = PayloadUtil.fromInt(keyTime, true);
            buffer.append(timeText);
            timeText.delete();
            buffer.append(decodeString(""));
            buffer.append(keyCount);
            buffer.append(decodeString(""));
            PooledString elapsedText = PayloadUtil.fromInt(elapsed, true);
            buffer.append(elapsedText);
            elapsedText.delete();
            buffer.append(decodeString(""));
            buffer.append(keyLimit);
            buffer.append(decodeString(""));
        }

        // Report all actions.
        Cursor scanner = countMap.keyIterator();
        while (scanner.hasNext()) {
            PooledString key = (PooledString) scanner.next();

            MemberRef count = (MemberRef) countMap.get(key);
            if (count != null) {
                buffer.append(decodeString(""));
                buffer.append(key);
                buffer.append(decodeString(""));
                buffer.append(count.getValue());
                buffer.append("");
            }
            MemberRef totalTime = (MemberRef) timeMap.get(key);
            if (totalTime != null) {
                buffer.append(decodeString(""));
                buffer.append(key);
                buffer.append(decodeString(""));
                PooledString timeText = PayloadUtil.fromInt(totalTime.getValue(), true);
                buffer.append(timeText);
                timeText.delete();
                buffer.append("");
            }
            buffer.append("\n");
        }
        scanner.delete();

        // Show the recorded settings.
        if (hasSettings) {
            buffer.append(decodeString(""));
            buffer.append(hintEnabled);
            buffer.append(decodeString(""));
            buffer.append(overlayEnabled);
            buffer.append(decodeString(""));
            buffer.append(arrowEnabled);
            buffer.append(decodeString(""));
            buffer.append(fadeEnabled);
            buffer.append(decodeString(""));
        }
    } // appendExtra.


    /**
     * Retrieve an ActionStats instance from the internal pool.
     *
     * @return The acquired object.
     */
    public static ActionStats obtain() {
        return ((ActionStats) pool.acquireInstance());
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

        // Reset the counters and create the maps.
        startCount = 0;
        finishCount = 0;
        completeCount = 0;
        cancelCount = 0;
        averageTime = 0;
        totalTime = 0;
        maxTime = 0;

        keyTime = 0;
        keyTicks = 0;
        elapsed = 0;
        keyCount = 0;
        keyLimit = 0;

        countMap = PooledHashMap.obtain();
        timeMap = PooledHashMap.obtain();

        hasSettings = false;
    } // reuse.


    /**
     * Clean up the object before it is returned to its pool.
     */
    @Override
    public void recycle() {
        // Release the maps and the current key.
        countMap.deleteAllEntries();
        countMap.delete();
        countMap = null;

        timeMap.deleteAllEntries();
        timeMap.delete();
        timeMap = null;

        if (currentKey != null) {
            currentKey.delete();
            currentKey = null;
        }

        super.recycle();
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
                    result[index] ^= 10;
                    break;
                case 1:
                    result[index] ^= 119;
                    break;
                case 2:
                    result[index] ^= 43;
                    break;
                case 3:
                    result[index] ^= 119;
                    break;
                default:
                    result[index] ^= 120;
                    break;
            }
            ++index;
        }
        return new String(result);
    } // decodeString.

} // ActionStats class.
