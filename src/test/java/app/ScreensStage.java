package app;

import app.applet.SceneController;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.graphics.GraphicsRenderer2;
import neat.system.event.KeyDownEvent;

import java.awt.Component;
import java.awt.event.KeyEvent;

/// The game of GameStage (no images) with its screens, as the game's data has them: the options
/// (Toolbar: options button, options dialog, the dialog C of each level load), the series choice
/// (Panel2: series button and choice dialog, the transition to the series), the hint sequence
/// (Sound: hint button, patterns of a cube whose removal drops a third cube of a colour
/// onto two, a blinking Countdown), the help sprite
/// (Effect: one help zone at the top left corner, a bubble script), the combo hint (blue) and the
/// link button; the game-over dialog has an OK button (the dialog box's center button). Settings have every option on and the link targets. The dialogs' scripts only
/// wait: their lines are what a click sets, so the tests set those variables as a click does.
class ScreensStage {
	static final String TABLE = "[class = app.scene.view.Table]";

	static String data(String... layout) {
		String game = GameStage.data(false, layout.length == 0 ? null : layout)
				.replace(" [modeSwitch = [handle = \"options\"]]]" + GameStage.OPTIONS, "]");
		String screens = "[modeSwitch = [handle = \"options\"]] [toggleView = [handle = \"seriesChoice\"]]"
				+ " [sequence = [handle = \"hints\"]] [animation = [handle = \"help\"]] [link = [handle = \"linkButton\"]]"
				+ " [bonus = [combo = [color = \"2\"] [minSize = \"3\"] [scoreFactor = \"2\"] [meterFactor = \"1\"]"
				+ " [hintAnimation = [handle = \"bubble\"]] [hintDelay = \"200\"]] [pauseScreen = [handle = \"pause\"]]]]";
		game = game.replace("[bonus = [pauseScreen = [handle = \"pause\"]]]]", screens)
				.replace("[pause = [handle = \"paused\"]]", "[pause = [handle = \"pauseMessage\"]] [combo = [handle = \"pauseMessage\"]]");
		return game
			+ "[settings = [class = app.blast.data.Settings] [soundEnabled = \"true\"] [musicEnabled = \"true\"]"
			+ "  [vibrationEnabled = \"true\"] [animationsEnabled = \"true\"]"
			+ "  [linkTarget = \"https://cubes.example.org/\"] [linkUrl = \"https://cubes.example.org/buy\"]]"
			+ "[options = [class = app.blast.data.Toolbar] [headerA = [handle = \"optionsButton\"]]"
			+ "  [headerB = [handle = \"optionsDialog\"]] [headerC = [handle = \"nag\"]]"
			+ "  [cell01 = \"sound\"] [cell02 = \"music\"] [cell03 = \"vibration\"] [cell04 = \"hints\"]"
			+ "  [cell08 = \"action\"] [cell10 = \"buy\"] [cell20 = \"apply\"] [cell21 = \"close\"]]"
			+ "[optionsButton = [class = app.applet.data.SpriteDescriptor]]"
			+ "[optionsDialog = [class = app.scene.view.script.Program] [label = \"main\"]"
			+ "  [variables = " + TABLE + " [apply = \"false\"] [close = \"false\"] [action = \"\"]] [commands = [wait = \"-1\"]]]"
			+ "[nag = [class = app.scene.view.script.Program] [label = \"main\"]"
			+ "  [variables = " + TABLE + " [close = \"false\"]] [commands = [wait = \"-1\"]]]"
			+ "[seriesChoice = [class = app.blast.data.Panel2] [titleA = [handle = \"seriesButton\"]] [titleB = [handle = \"choice\"]]"
			+ "  [frameA = \"series\"] [frameB = \"speed\"] [frameC = \"play\"] [frameD = \"cancel\"]"
			+ "  [listener = [class = app.blast.data.PopupMenu] [first = [class = app.blast.data.Transition]"
			+ "    [fromState = \"seriesOne\"] [toState = \"normal\"] [target = [handle = \"series\"]]]]]"
			+ "[seriesButton = [class = app.applet.data.SpriteDescriptor]]"
			+ "[choice = [class = app.scene.view.script.Program] [label = \"main\"] [variables = " + TABLE
			+ "  [series = \"seriesTwo\"] [speed = \"normal\"] [play = \"false\"] [cancel = \"false\"]] [commands = [wait = \"-1\"]]]"
			+ "[hints = [class = app.blast.data.Sound] [sprite = [handle = \"hintButton\"]] [volume = \"1\"] [pitch = \"1000\"]"
			+ "  [bgm = [class = neat.pool.binding.Slot] [down = \"a00x01a02a03\"] [up = \"a00a01x02a03\"]] [ambient = [handle = \"blink\"]]]"
			+ "[hintButton = [class = app.applet.data.SpriteDescriptor]]"
			+ "[blink = [class = app.blast.data.Gauge] [level = \"100\"]]"
			+ "[help = [class = app.blast.data.Effect] [edge = [handle = \"font\"]] [strength = \"500\"]"
			+ "  [badge = [class = app.blast.data.BoxTheme] [bubble = [class = app.blast.data.LevelProgress]]]"
			+ "  [marker = [class = app.blast.data.BarTheme] [corner = [class = app.blast.data.TimerConfig]"
			+ "    [minLevel = \"0\"] [maxLevel = \"0\"] [stepCount = \"10\"] [retries = \"10\"] [locked = \"true\"] [pinSprite = [handle = \"bubble\"]]]]]"
			+ "[bubble = [class = app.scene.view.script.Program] [label = \"main\"]"
			+ "  [commands = [help = " + TABLE + " [bubble = \"bubble\"]] [fade = " + TABLE + " [type = \"in\"] [time = \"1000\"]]]]"
			+ "[linkButton = [class = app.applet.data.SpriteDescriptor]]"
			// the dialog box with its center button, and a game-over dialog that an OK button closes
			+ "[dialogs = [class = app.blast.data.Scene] [dialog = [handle = \"font\"]] [border = [handle = \"dialogButton\"]]"
			+ "  [layout = [class = neat.pool.binding.Binding]] [minSize = \"0\"] [maxSize = \"0\"] [stepSize = \"200\"] [stepCount = \"100\"]]"
			+ "[dialogButton = [class = app.applet.data.SpriteDescriptor]]"
			+ "[gameOver = [class = app.scene.view.script.Program] [label = \"main\"]"
			+ "  [commands = [button = " + TABLE + " [center = \"ok\"] [centerVariable = \"closeDefault\"]] [wait = \"-1\"]]]"
			// the pause and combo messages in play (PlayScreen, GameEffect): its own commands are hidden, so it only ends
			+ "[pauseMessage = [class = app.scene.view.script.Program] [label = \"main\"] [commands = [label = \"main\"]]]";
	}

	final SceneController view = SceneController.obtain();
	final GameStage.Host host = new GameStage.Host();
	final LevelController level;
	final CommandLineWidget dialogs;
	private final String data;
	private final Component source = new Component() {};

	ScreensStage(String... layout) {
		data = data(layout);
		neat.system.graphics.renderer.Scene.obtain(host, new GameStage.Backend()).setViewport(GraphicsRenderer2.create(GameStage.PACK, 100, 100));
		new GameStage.Screen(host);
		view.attachRenderer(host);
		view.spawn((app.scene.node.SceneNode) load("session"));
		level = (LevelController) view.spawn((app.scene.node.SceneNode) load("game"));
		step();
		dialogs = (CommandLineWidget) entity("dialogs");
	}

	Animation load(String name) {
		AnimationLoader loader = AnimationLoader.obtain();
		loader.setOwner(GameStage.PACK);
		Animation animation = loader.lookup(PooledString.of(data), PooledString.of(name));
		loader.delete();
		return animation;
	}

	Object entity(String name) {
		return view.getEntity(PooledString.of(name));
	}

	/// Presses and releases a sprite button, as a click on it does.
	void click(String button) {
		app.applet.Sprite sprite = (app.applet.Sprite) entity(button);
		sprite.play();
		sprite.stop();
	}

	/// Sets a variable of the open dialog, as a click on one of its lines does.
	void choose(String variable, String value) {
		dialogs.setVariable(PooledString.of(variable), PooledString.of(value));
	}

	String variable(String name) {
		PooledString value = dialogs.getVariable(PooledString.of(name));
		return value == null ? null : value.toString();
	}

	void press(int keyCode) {
		KeyDownEvent event = KeyDownEvent.obtain(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		view.addHandler(event);
		event.delete();
	}

	void step() {
		view.applyLayer(GameStage.STEP);
		view.finish();
	}

	void step(int count) {
		for (int i = 0; i < count; i++)
			step();
	}

	/// From the start: the series button, the first series chosen and played, then dialog C of
	/// the level load closed; steps until the cubes are in play.
	void play() {
		step(3);
		click("seriesButton");
		choose("series", "seriesOne");
		choose("play", "true");
		step(3);
		choose("close", "true");
		for (int i = 0; i < 10 && !level.isAddingMode(); i++)
			step();
	}

	/// A left button press on the cube whose cell (on GameStage's 6x6 grid) is col, row.
	void click(int col, int row) {
		Cursor cursor = view.getChildSprites();
		PooledBody found = null;
		while (cursor.hasNext()) {
			Object entity = cursor.next();
			if (entity instanceof PooledBody && ((PooledBody) entity).getColumn() == col * GameStage.CELL
					&& ((PooledBody) entity).getRow() == row * GameStage.CELL)
				found = (PooledBody) entity;
		}
		cursor.delete();
		found.onUnload();
	}

	/// The entities of a class in the scene.
	int count(Class<?> type) {
		Cursor cursor = view.getChildSprites();
		int n = 0;
		while (cursor.hasNext())
			if (type.isInstance(cursor.next())) n++;
		cursor.delete();
		return n;
	}
}
