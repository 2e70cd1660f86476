/*
 * Builds the smallest stage that runs a dialog: a host with a renderer scene but no back end, a
 * controller, a LevelController whose data points its command line at the dialogs handle, and the
 * CommandLineWidget. The static helpers write dialog programs and input lines as data text for
 * AnimationLoader. press feeds keys through the controller, and variable reads the script's values
 * back from the widget.
 */
package app;

import java.awt.Component;
import java.awt.event.KeyEvent;

import app.applet.SceneController;
import app.blast.data.Scene;
import app.data.LevelControllerData;
import app.scene.view.Table;
import app.scene.view.data.Script;
import app.scene.view.script.Program;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.event.KeyDownEvent;

/// A scene controller as the game runs it, without a window: its renderer scene hangs under a
/// bare host, and a LevelController and the dialog widget (CommandLineWidget) are spawned from
/// their descriptors. Keys go in as ResourceHost hands them on: pooled KeyDownEvents given to
/// SceneController.addHandler, which the scene dispatches to its input listeners.
class DialogStage {
	/**
	 * Registers itself at construction by reuse and attach. delete is empty, so a delete call
	 * leaves the host in place.
	 */
	static class Host extends ComponentBase {
		Host() {
			reuse();
			attach(Host.class);
		}

		public void delete() {}
	}

	/**
	 * The class field of a Table node; further fields follow it, as in inputLine.
	 */
	static final String TABLE = "[class = " + Table.class.getName() + "]";

	final SceneController view = SceneController.obtain();
	/**
	 * A blank data node; only handle and commandLine are set on it.
	 */
	final LevelControllerData levelData = (LevelControllerData) LevelControllerData.newShadow();
	final LevelController level;
	final CommandLineWidget dialogs;
	/**
	 * An empty AWT component used as the source of every KeyEvent that press makes.
	 */
	private final Component source = new Component() {};

	DialogStage() {
		Host host = new Host();
		// No render back end is passed here, unlike BoardStage and GameStage.
		neat.system.graphics.renderer.Scene.obtain(host, null);
		view.attachRenderer(host);
		levelData.handle = PooledString.of("level");
		// This handle matches dialogData.handle below.
		levelData.commandLine = node("dialogs", null);
		level = (LevelController) view.spawn(levelData);
		// the dialog box: a font with no images, a 200x100 text area
		Script font = (Script) Script.newShadow();
		font.frameImages = (Table) Table.newShadow();
		font.regions = (Table) Table.newShadow();
		Scene dialogData = Scene.obtain();
		dialogData.handle = PooledString.of("dialogs");
		dialogData.dialog = node(null, font);
		dialogData.minSize = 0;
		dialogData.maxSize = 0;
		dialogData.stepSize = 200;
		dialogData.stepCount = 100;
		dialogs = (CommandLineWidget) view.spawn(dialogData);
		dialogs.prepare();
	}

	/**
	 * A null handle or child leaves that part unset, so node(x, null, null) returns x unchanged.
	 * The child goes in through onDeleted, and the caller's own node class is returned.
	 */
	static <T extends LayoutNode> T node(T node, String handle, Animation child) {
		if (handle != null) node.handle = PooledString.of(handle);
		if (child != null) node.onDeleted(child);
		return node;
	}

	/**
	 * The same on a fresh pooled LayoutNode.
	 */
	static LayoutNode node(String handle, Animation child) {
		return node(LayoutNode.obtain(), handle, child);
	}

	/// A dialog program in the data format: its commands, in the form [name = value].
	static Program program(String commands) {
		// Wraps the commands in a Program node that starts at the label start and parses it on its
		// own, with no loader owner.
		String text = "[dialog = [class = " + Program.class.getName() + "] [label = \"start\"] [commands = " + commands + "]]";
		AnimationLoader loader = AnimationLoader.obtain();
		Program program = (Program) loader.lookup(PooledString.of(text), PooledString.of("dialog"));
		loader.delete();
		return program;
	}

	/// An input line with the focus; the text area is laid out by the clip that follows it.
	static String inputLine(String variable, String enterVariable, int width, boolean small, boolean big, boolean digits, boolean space) {
		// The width and flags go in as quoted strings, e.g. width 5 becomes [width = "5"]. The
		// line's name is the variable plus Line, so "code" gives codeLine.
		return "[line = " + TABLE + " [name = \"" + variable + "Line\"] [type = \"input\"] [variable = \"" + variable + "\"]"
				+ " [enterVariable = \"" + enterVariable + "\"] [width = \"" + width + "\"] [isFocus = \"true\"]"
				+ " [areSmallLetters = \"" + small + "\"] [areBigLetters = \"" + big + "\"] [areDigits = \"" + digits + "\"]"
				+ " [isSpace = \"" + space + "\"]]"
				+ " [clip = " + TABLE + " [width = \"200\"] [height = \"100\"]]";
	}

	void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			// One key-pressed event per key, with no modifiers, time 0 and an undefined char, so
			// only the key code carries the key. The pooled event is handed to the controller and
			// deleted at once.
			KeyDownEvent event = KeyDownEvent.obtain(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
			view.addHandler(event);
			event.delete();
		}
	}

	String variable(String name) {
		PooledString value = dialogs.getVariable(PooledString.of(name));
		// A variable the script never set reads as null, not as an empty string.
		return value == null ? null : value.toString();
	}
}
