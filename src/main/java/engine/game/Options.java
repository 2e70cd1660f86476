/*
 * Static switches for the game flow, copied once from SceneView's flags when this class is
 * initialised; later changes to those flags are not seen here.
 */
package engine.game;

import app.scene.view.SceneView;

/**
 * The build options of the game flow (LevelController): the timed version with its
 * dialogs, idle limit and level limits, the jukebox and the link button.
 * Their values are the build variant that SceneView's static block selects (STATE_RESERVED),
 * read from its flags of the same shapes.
 */
public class Options {

	public static boolean timedMode = SceneView.smoothing;
	public static boolean loopOnComplete = SceneView.sortByDepth;
	public static boolean debugSkip = SceneView.cacheEnabled;
	public static boolean idleLimited = SceneView.cullOffscreen;
	public static int idleLimitSeconds = SceneView.maxCount;
	public static boolean bonusAfterLevel = SceneView.fastPath;
	public static int bonusLimitA = SceneView.maxLayers;
	public static int bonusLimitB = SceneView.minLayer;
	public static int bonusLimitC = SceneView.maxLayer;
	/**
	 * Has no initializer, so it starts as false, the Java default.
	 */
	public static boolean restartOnFail;
	/**
	 * Starts true and, like restartOnFail, is not taken from SceneView.
	 */
	public static boolean jukeboxEnabled = true;
	public static boolean linkEnabled = SceneView.clipEnabled;
	public static boolean linkVisible = SceneView.clipWrap;
}
