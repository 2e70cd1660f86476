/*
 * Defines a table of PooledString constants, each created once during class initialization. Most
 * are passed through decodeString; the help and fade group near the end is built straight from
 * literals. Among the constants sit mutable static slots, typed PooledString or Table, and nothing
 * in this class assigns any of them. The class also owns a ManagedPool: getInstance and newShadow
 * draw from it and releaseToPool refills it. It carries the same class-lookup and string-transform
 * helpers as the theme classes.
 */
package app.blast.data;

import app.scene.view.Commands;
import app.scene.view.Table;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class ScriptCommands extends Commands {
    public static transient PooledString font;
    /**
     * Static fields initialize in textual order when the class loads, so each PooledString.of here
     * runs exactly once. decodeString is a method rather than a field, so calling it before its
     * declaration further down works.
     */
    public static final PooledString COMMAND__FONT = PooledString.of(decodeString(""));
    public static transient PooledString font2x;
    public static final PooledString COMMAND__FONT_2X = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__FONT_2X__ON = PooledString.of(decodeString(""));
    public static transient PooledString show;
    public static final PooledString COMMAND__SHOW = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SHOW__ON = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SHOW__OFF = PooledString.of(decodeString(""));
    /**
     * Unlike font and show, this slot is a Table rather than a PooledString. The same holds for
     * flash, zoom, doubleGame, doubleBank, help and fade; code reading these slots must expect
     * both types.
     */
    public static transient Table scroll;
    public static final PooledString COMMAND__SCROLL = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__TYPE = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__TYPE__IN = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__TYPE__OUT = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__SIDE = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__SIDE__LEFT = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__SIDE__RIGHT = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__SCROLL__SPEED = PooledString.of(decodeString(""));
    public static transient PooledString makeUp;
    public static final PooledString COMMAND__MAKE_UP = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__MAKE_UP__LEFT = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__MAKE_UP__RIGHT = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__MAKE_UP__CENTER = PooledString.of(decodeString(""));
    /**
     * A static field named wait does not clash with the wait() methods inherited from Object. Java
     * keeps field and method names in separate namespaces, so calls to wait() still reach the
     * monitor methods.
     */
    public static transient PooledString wait;
    public static final PooledString COMMAND__WAIT = PooledString.of(decodeString(""));
    public static transient PooledString grid;
    public static final PooledString COMMAND__GRID = PooledString.of(decodeString(""));
    public static transient Table flash;
    public static final PooledString COMMAND__FLASH = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__FLASH__SPEED = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__FLASH__COUNTER = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__FLASH__GRID_PHASE1 = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__FLASH__GRID_PHASE2 = PooledString.of(decodeString(""));
    /**
     * zoomSet is a PooledString slot, while zoom, two fields below, is a Table. The two are
     * separate fields with separate constants.
     */
    public static transient PooledString zoomSet;
    public static final PooledString COMMAND__ZOOM_SET = PooledString.of(decodeString(""));
    public static transient Table zoom;
    public static final PooledString COMMAND__ZOOM = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__ZOOM__FROM = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__ZOOM__TO = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__ZOOM__TIME = PooledString.of(decodeString(""));
    public static transient PooledString addScore;
    public static final PooledString COMMAND__ADD_SCORE = PooledString.of(decodeString(""));
    public static transient PooledString getScore;
    public static final PooledString COMMAND__GET_SCORE = PooledString.of(decodeString(""));
    public static transient PooledString priority;
    public static final PooledString COMMAND__PRIORITY = PooledString.of(decodeString(""));
    /**
     * The VARIABLE__ and LABEL__ constants are built exactly like the COMMAND__ ones. Only their
     * names set them apart in this class.
     */
    public static final PooledString VARIABLE__PRIORITY = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DELAY_TIME = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__IS_EXCLUSIVE = PooledString.of(decodeString(""));
    public static final PooledString LABEL__BREAK = PooledString.of(decodeString(""));
    public static transient PooledString playSound;
    public static final PooledString COMMAND__PLAY_SOUND = PooledString.of(decodeString(""));
    public static transient PooledString stopSound;
    public static final PooledString COMMAND__STOP_SOUND = PooledString.of(decodeString(""));
    public static transient Table doubleGame;
    public static final PooledString COMMAND__DOUBLE_GAME = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__DOUBLE_GAME__SCORE = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__DOUBLE_GAME__LEVEL_METER = PooledString.of(decodeString(""));
    public static transient Table doubleBank;
    public static final PooledString COMMAND__DOUBLE_BANK = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__DOUBLE_BANK__SCORE = PooledString.of(decodeString(""));
    public static final PooledString COMMAND__DOUBLE_BANK__LEVEL_METER = PooledString.of(decodeString(""));
    /**
     * From here to the help group come seven VARIABLE__ constants with no static slot between
     * them.
     */
    public static final PooledString VARIABLE__IS_DOUBLE_MODE = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_RESULT = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_RESULT__WIN = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_RESULT__LOSE = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_RESULT__BANK = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_SCORE = PooledString.of(decodeString(""));
    public static final PooledString VARIABLE__DOUBLE_LEVEL_METER = PooledString.of(decodeString(""));
    // the commands of the help scripts (HelpOverlay)
    public static final PooledString COMMAND__SHOW__INTERACT = PooledString.of("interact");
    public static transient PooledString forceHelp;
    /**
     * From here on, constants are made directly from literals instead of going through
     * decodeString, so their text is exactly what the source shows.
     */
    public static final PooledString COMMAND__FORCE_HELP = PooledString.of("forceHelp");
    public static transient Table help;
    public static final PooledString COMMAND__HELP = PooledString.of("help");
    /**
     * Each literal in this group differs from the others, so no two of these constants share text.
     */
    public static final PooledString COMMAND__HELP__BUBBLE = PooledString.of("bubble");
    public static final PooledString COMMAND__HELP__BUBBLE_RESERVED = PooledString.of("bubbleReserved");
    public static final PooledString COMMAND__HELP__BUBBLE_SIZE = PooledString.of("bubbleSize");
    public static final PooledString COMMAND__HELP__X = PooledString.of("x");
    public static final PooledString COMMAND__HELP__Y = PooledString.of("y");
    /**
     * Like help, this slot is a Table, and the constants that follow it are also built from plain
     * literals.
     */
    public static transient Table fade;
    public static final PooledString COMMAND__FADE = PooledString.of("fade");
    public static final PooledString COMMAND__FADE__TYPE = PooledString.of("type");
    public static final PooledString COMMAND__FADE__TYPE__IN = PooledString.of("in");
    public static final PooledString COMMAND__FADE__TIME = PooledString.of("time");

    /**
     * Initialized after every constant above. None of those constants refer to the pool, so this
     * ordering does not affect them.
     */
    private static ManagedPool shadowHolder = new ManagedPool(
        ScriptCommands.class
    );

    /**
     * Returns this object to the class's pool; the caller should not keep using it afterwards.
     */
    @Override
    public void releaseToPool() {
        shadowHolder.releaseInstance(this);
    }

    /**
     * Draws from the same pool as getInstance but returns the object typed as Animation.
     */
    public static Animation newShadow() {
        return (Animation) shadowHolder.acquireInstance();
    }

    /**
     * Each call takes an object from the shared pool rather than building one directly.
     */
    public static ScriptCommands getInstance() {
        return (ScriptCommands) shadowHolder.acquireInstance();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that carries the message
     * but not the cause.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    private static Class classRef;

    // Each character is XOR-ed with a key picked by its position modulo 5.
    private static String decodeString(String string) {
        // XOR is its own inverse, so the same keys reverse the transform. Index 11 gives 11 % 5 =
        // 1 and uses 79. Every key is under 128, so each char's high bits are kept.
        char[] chars = string.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int keyDiff;
            switch (i % 5) {
                case 0: keyDiff = 31; break;
                case 1: keyDiff = 79; break;
                case 2: keyDiff = 105; break;
                case 3: keyDiff = 53; break;
                default: keyDiff = 13; break;
            }
            chars[i] = (char) (chars[i] ^ keyDiff);
            i++;
        }
        return new String(chars);
    }
}
