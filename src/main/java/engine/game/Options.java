package engine.game;

/**
 * The build options of the game flow (LevelController): the timed version with its
 * dialogs, idle limit and level limits, the jukebox and the link button.
 */
public class Options {

	public static boolean timedMode;
	public static boolean loopOnComplete;
	public static boolean debugSkip;
	public static boolean idleLimited;
	public static int idleLimitSeconds;
	public static boolean bonusAfterLevel;
	public static int bonusLimitA;
	public static int bonusLimitB;
	public static int bonusLimitC;
	public static boolean restartOnFail;
	public static boolean jukeboxEnabled;
	public static boolean linkEnabled;
	public static boolean linkVisible;
}
