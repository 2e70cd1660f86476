/*
 * Shared pooled-string keys for the dialog scripts, built once when the class loads; names read as
 * command, then parameter, then value, split by double underscores, so
 * COMMAND__LINE__TYPE__INPUT__WIDTH is the width parameter of the input type of the line command.
 */
package app.blast.data;

import neat.pool.PooledString;

/**
 * Commands, parameters and values of the dialog scripts (CommandScene, CommandLineWidget).
 * The LOCAL parameters are kept by CommandLineWidget in each line; the cursor values are the text shown for the input cursor.
 */
public class Flags {
	/**
	 * The VARIABLE__BUTTON__ keys are values rather than commands: two boolean words and one named
	 * default.
	 */
	public static final PooledString VARIABLE__BUTTON__TRUE = PooledString.of("true");
	public static final PooledString VARIABLE__BUTTON__FALSE = PooledString.of("false");
	public static final PooledString VARIABLE__BUTTON__CLOSE_DEFAULT = PooledString.of("closeDefault");
	/**
	 * Top-level command names; the constants after each one are grouped under that command.
	 */
	public static final PooledString COMMAND__FONT = PooledString.of("font");
	public static final PooledString COMMAND__SHOW = PooledString.of("show");
	public static final PooledString COMMAND__SHOW__ON = PooledString.of("on");
	public static final PooledString COMMAND__WAIT = PooledString.of("wait");
	public static final PooledString COMMAND__SPRITE = PooledString.of("sprite");
	public static final PooledString COMMAND__CLEAR = PooledString.of("clear");
	public static final PooledString COMMAND__CLIP = PooledString.of("clip");
	/**
	 * These share the text width with COMMAND__LINE__TYPE__INPUT__WIDTH, so the two parameters
	 * differ only by the command they appear under.
	 */
	public static final PooledString COMMAND__CLIP__WIDTH = PooledString.of("width");
	public static final PooledString COMMAND__CLIP__HEIGHT = PooledString.of("height");
	public static final PooledString COMMAND__BUTTON = PooledString.of("button");
	/**
	 * Each button position has a plain key and a matching variable key.
	 */
	public static final PooledString COMMAND__BUTTON__CENTER = PooledString.of("center");
	public static final PooledString COMMAND__BUTTON__CENTER_VARIABLE = PooledString.of("centerVariable");
	public static final PooledString COMMAND__BUTTON__LEFT = PooledString.of("left");
	public static final PooledString COMMAND__BUTTON__LEFT_VARIABLE = PooledString.of("leftVariable");
	public static final PooledString COMMAND__BUTTON__RIGHT = PooledString.of("right");
	public static final PooledString COMMAND__BUTTON__RIGHT_VARIABLE = PooledString.of("rightVariable");
	public static final PooledString COMMAND__LINE = PooledString.of("line");
	public static final PooledString COMMAND__LINE__NAME = PooledString.of("name");
	public static final PooledString COMMAND__LINE__TEXT = PooledString.of("text");
	public static final PooledString COMMAND__LINE__ACTIVE_TEXT = PooledString.of("activeText");
	public static final PooledString COMMAND__LINE__NORMAL_TEXT = PooledString.of("normalText");
	/**
	 * The type parameter picks one of four kinds of line: checkbox, radio, select or input.
	 */
	public static final PooledString COMMAND__LINE__TYPE = PooledString.of("type");
	public static final PooledString COMMAND__LINE__TYPE__CHECKBOX = PooledString.of("checkbox");
	/**
	 * The checkbox, radio, select and input variable keys all hold the same text, so a lookup
	 * cannot tell them apart by value; only the line type does.
	 */
	public static final PooledString COMMAND__LINE__TYPE__CHECKBOX__VARIABLE = PooledString.of("variable");
	public static final PooledString COMMAND__LINE__TYPE__RADIO = PooledString.of("radio");
	public static final PooledString COMMAND__LINE__TYPE__RADIO__VARIABLE = PooledString.of("variable");
	public static final PooledString COMMAND__LINE__TYPE__SELECT = PooledString.of("select");
	public static final PooledString COMMAND__LINE__TYPE__SELECT__VARIABLE = PooledString.of("variable");
	public static final PooledString COMMAND__LINE__TYPE__SELECT__VALUE = PooledString.of("value");
	public static final PooledString COMMAND__LINE__TYPE__INPUT = PooledString.of("input");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__VARIABLE = PooledString.of("variable");
	/**
	 * Further input parameters: enterVariable, width, isFocus, and four flags for lower case,
	 * upper case, digits and space.
	 */
	public static final PooledString COMMAND__LINE__TYPE__INPUT__ENTER_VARIABLE = PooledString.of("enterVariable");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__WIDTH = PooledString.of("width");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__IS_FOCUS = PooledString.of("isFocus");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__ARE_SMALL_LETTERS = PooledString.of("areSmallLetters");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__ARE_BIG_LETTERS = PooledString.of("areBigLetters");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__ARE_DIGITS = PooledString.of("areDigits");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__IS_SPACE = PooledString.of("isSpace");
	/**
	 * Both values are one character long, so showing either one keeps the line text the same
	 * length.
	 */
	public static final PooledString COMMAND__LINE__TYPE__INPUT__CURSOR_ON = PooledString.of("_");
	public static final PooledString COMMAND__LINE__TYPE__INPUT__CURSOR_OFF = PooledString.of(" ");
	/**
	 * The LOCAL part of these names sets them apart from the script parameters that sit at the
	 * same depth.
	 */
	public static final PooledString COMMAND__LINE__LOCAL__IS_UPDATED = PooledString.of("isUpdated");
	public static final PooledString COMMAND__LINE__LOCAL__IS_ACTIVATED = PooledString.of("isActivated");
	public static final PooledString COMMAND__LINE__LOCAL__INPUT_TEXT = PooledString.of("inputText");
}
