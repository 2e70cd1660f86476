package app;

import java.util.function.UnaryOperator;

import app.applet.SceneController;
import app.applet.model.RenderRecord;
import app.applet.scene.SceneAnimation;
import neat.binding.AnimationLoader;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.event.AppletHost;
import neat.system.event.ResourceHost;
import neat.system.event2.FrameScheduler;
import neat.system.graphics.GraphicsRenderer2;

/// The game from the shipped pack (target/classes/cubes), without a window: a ResourceHost reads
/// the pack through a page, and the scene controller starts its first scene as the program does
/// (ProfiledScreen.initScene), which spawns the session, the loading screen and the game with its
/// screens. It steps at the pack's clock step. The dialogs' scripts wait: their lines are what a
/// click sets, so the tests set those variables as a click does.
/// The pack's board is filled at random (its seed is Math.random's) and goes on matching for
/// seconds; the cases that need a fixed board run on GameStage's data with a layout instead.
class ScreensStage {
	final SceneController view = SceneController.obtain();
	final GameStage.Host host = new GameStage.Host();
	final LevelController level;
	final CommandLineWidget dialogs;
	private final int step;

	ScreensStage() {
		this(new GameStage.PackHost());
	}

	/// GameStage's game (no images, 20 ms steps) on a board of the given rows, with the pack's
	/// names for the screens that the hints and the game-over dialog need: the series choice, a
	/// dialog C that a close line ends, the hint sequence (patterns of a cube whose removal drops
	/// a third cube of a colour onto two, a blinking Countdown), the help sprite, the combo hint
	/// (blue) and the dialog box's center button.
	ScreensStage(String... layout) {
		this(UnaryOperator.identity(), layout);
	}

	/// As above, with the data changed as a case needs it.
	ScreensStage(UnaryOperator<String> change, String... layout) {
		String table = "[class = app.scene.view.Table]";
		String data = GameStage.data(false, layout).replace(" [modeSwitch = [handle = \"options\"]]]" + GameStage.OPTIONS, "]")
			.replace("[bonus = [pauseScreen = [handle = \"pause\"]]]]", "[modeSwitch = [handle = \"options\"]] [toggleView = [handle = \"seriesChoice\"]]"
				+ " [sequence = [handle = \"hints\"]] [animation = [handle = \"uiHelp\"]] [bonus = [combo = [color = \"2\"] [minSize = \"3\"]"
				+ " [hintAnimation = [handle = \"bubble\"]] [hintDelay = \"200\"]] [pauseScreen = [handle = \"pause\"]]]]")
			.replace("[dialog = [handle = \"font\"]]", "[dialog = [handle = \"font\"]] [border = [handle = \"uiDialogButton\"]] [layout = [class = neat.pool.binding.Binding]]")
			.replace("[settings = [class = app.blast.data.Settings]]", "[settings = [class = app.blast.data.Settings] [animationsEnabled = \"true\"]]")
			.replace("[gameOver = [class = app.scene.view.script.Program] [label = \"start\"] [commands = ",
				"[gameOver = [class = app.scene.view.script.Program] [label = \"start\"] [commands = [button = " + table + " [center = \"ok\"] [centerVariable = \"closeDefault\"]]")
			+ "[options = [class = app.blast.data.Toolbar] [headerC = [handle = \"nag\"]] [cell21 = \"close\"]]"
			+ "[nag = [class = app.scene.view.script.Program] [label = \"main\"] [variables = " + table + " [close = \"false\"]] [commands = [wait = \"-1\"]]]"
			+ "[seriesChoice = [class = app.blast.data.Panel2] [titleA = [handle = \"uiSeriesButton\"]] [titleB = [handle = \"choice\"]]"
			+ "  [frameA = \"series\"] [frameB = \"speed\"] [frameC = \"play\"] [listener = [class = app.blast.data.PopupMenu] [first = [class = app.blast.data.Transition]"
			+ "    [fromState = \"seriesOne\"] [toState = \"normal\"] [target = [handle = \"series\"]]]]]"
			+ "[uiSeriesButton = [class = app.applet.data.SpriteDescriptor]] [uiDialogButton = [class = app.applet.data.SpriteDescriptor]]"
			+ "[choice = [class = app.scene.view.script.Program] [label = \"main\"] [variables = " + table
			+ "  [series = \"seriesOne\"] [speed = \"normal\"] [play = \"false\"]] [commands = [wait = \"-1\"]]]"
			+ "[hints = [class = app.blast.data.Sound] [volume = \"1\"] [pitch = \"1000\"]"
			+ "  [bgm = [class = neat.pool.binding.Slot] [down = \"a00x01a02a03\"] [up = \"a00a01x02a03\"]] [ambient = [handle = \"blink\"]]]"
			+ "[blink = [class = app.blast.data.Gauge] [level = \"100\"]]"
			+ "[uiHelp = [class = app.blast.data.Effect] [edge = [handle = \"font\"]] [badge = [class = app.blast.data.BoxTheme] [bubble = [class = app.blast.data.LevelProgress]]]]"
			+ "[bubble = [class = app.scene.view.script.Program] [label = \"main\"] [commands = [help = " + table + " [bubble = \"bubble\"]] [fade = " + table + " [type = \"in\"] [time = \"1000\"]]]]";
		data = change.apply(data);
		step = GameStage.STEP;
		neat.system.graphics.renderer.Scene.obtain(host, new GameStage.Backend()).setViewport(GraphicsRenderer2.create(GameStage.PACK, 100, 100));
		new GameStage.Screen(host);
		view.attachRenderer(host);
		AnimationLoader loader = AnimationLoader.obtain();
		loader.setOwner(GameStage.PACK);
		view.spawn((app.scene.node.SceneNode) loader.lookup(PooledString.of(data), PooledString.of("session")));
		level = (LevelController) view.spawn((app.scene.node.SceneNode) loader.lookup(PooledString.of(data), PooledString.of("game")));
		loader.delete();
		step();
		dialogs = (CommandLineWidget) entity("dialogs");
	}

	/// With the page that the pack is read from (and that links are shown on).
	ScreensStage(AppletHost page) {
		step = 10;
		neat.system.graphics.renderer.Scene.obtain(host, new GameStage.Backend()).setViewport(GraphicsRenderer2.create(GameStage.PACK, 100, 100));
		FrameScheduler.obtain(host);
		new GameStage.Screen(host);
		ResourceHost pack = ResourceHost.create(host, page);
		PooledString cubes = PooledString.of("cubes");
		pack.loadResource(cubes, true);
		view.setBackground(cubes);
		AnimationLoader loader = AnimationLoader.obtain();
		loader.setOwner(pack);
		RenderRecord record = (RenderRecord) loader.lookup(pack.getText(cubes), cubes);
		loader.delete();
		view.attachRenderer(host);
		view.setAnimation((SceneAnimation) record.root.nextChild());
		view.restart();
		level = (LevelController) entity("game");
		step();
		dialogs = (CommandLineWidget) entity("dialogs");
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

	void step() {
		view.applyLayer(step);
		view.finish();
	}

	void step(int count) {
		for (int i = 0; i < count; i++)
			step();
	}

	/// From the start: the series button, the first series played, then dialog C of the round
	/// load closed; steps until the cubes are in play.
	void play() {
		step(3);
		click("uiSeriesButton");
		choose("play", "true");
		step(3);
		choose("close", "true");
		for (int i = 0; i < 100 && !level.isAddingMode(); i++)
			step();
	}

	/// A left button press on the cube whose cell (on GameStage's 6x6 grid) is col, row, as
	/// TileLayer.pressAt hands it to the cube.
	void click(int col, int row) {
		GameStage.cubeAt(view, col, row).onClick();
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
