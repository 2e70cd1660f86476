package app;

import app.applet.ProfiledScreen;
import app.applet.SceneController;
import app.blast.data.BonusPiece;
import app.blast.data.Tooltip;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.event.AppletHost;
import neat.system.event.ByteBlock;
import neat.system.event.EventSource;
import neat.system.event.KeyDownEvent;
import neat.system.event.PageHost;
import neat.system.event.ResourceHost;
import neat.system.event.ResourceProvider;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.EventListener;
import java.util.function.UnaryOperator;

import neat.system.graphics.AwtImageSurface;
import neat.system.graphics.GraphicsRenderer2;
import neat.system.graphics.HookRenderer;
import neat.system.graphics.SimpleRenderer;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.RenderController;
import neat.system.graphics.renderer.Renderable;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.SpriteNode;

/// The game as it runs, without a window: a scene controller whose renderer scene hangs under a
/// bare host; a GameSession (with default Settings), the LevelController and a level series are
/// made from one data text through AnimationLoader, as the game's data pack makes them. The
/// controller spawns its danger meter (Gauge), its score reels (ReelSet) and, from the series,
/// the round (TileLayer), whose ComboMeter gives a 6x6 grid of 10x10 pixel cells with a 4x4
/// board inside it (the ring around the board is walled off by the round's blockers).
/// Blocks are the three coloured cubes red, green and blue (BlastItem -> PooledBody); the round
/// refills with red and green only. The controller also spawns the message screen (PlayScreen,
/// no images), the dialog box (CommandLineWidget) and the bonus pause screen (PauseScreen).
/// One item, the seeker (Ticker -> Seeker), is an extra block; its view's image is read from the
/// game's pack once images() is called.
/// Left out: the cubes' images (cubes have no views, so clicks go to the cube as
/// TileLayer.pressAt hands them on), the progress meter, sounds, music, the jukebox statistics, the link button, the
/// option and choice views, the hint sequence and the help sprite.
class GameStage {
	static class Host extends ComponentBase {
		Host() {
			reuse();
			attach(Host.class);
		}

		public void delete() {}
	}

	/// The root screen that owns the scene controller in the game (HelpScene); the controller
	/// asks it for the profiler (the jukebox statistics), which is not set here.
	static class Screen extends ProfiledScreen {
		Screen(Host host) {
			reuse();
			attachTo(host, ProfiledScreen.lock);
		}

		protected SceneController createWorker() {
			return null;
		}

		public void delete() {}
	}

	static final int CELL = 10;
	static final int STEP = 20;

	static final String[] COLOURS = { "red", "green", "blue" };

	/// The game's data; a round whose overlay is a fixed fill (BlockState) placing the given
	/// rows of cubes ('r', 'g', 'b'; '.' for none) on the 4x4 board when the round starts.
	static String data(boolean noDrops, String[] layout) {
		StringBuilder items = new StringBuilder();
		for (int row = 0; layout != null && row < layout.length; row++)
			for (int col = 0; col < layout[row].length(); col++) {
				int colour = "rgb".indexOf(layout[row].charAt(col));
				if (colour < 0) continue;
				items.append("[c" + col + row + " = [class = app.data.PlacementData] [handle = \"" + COLOURS[colour]
						+ "\"] [column = \"" + (col + 1) + "\"] [row = \"" + (row + 1) + "\"]]");
			}
		return ""
			+ "[session = [class = app.applet.data.ConfigDescriptor] [defaultModel = [handle = \"settings\"]]]"
			+ "[settings = [class = app.blast.data.Settings]]"
			+ "[game = [class = app.data.LevelControllerData]"
			+ "  [gauge = [handle = \"danger\"]] [reelSet = [handle = \"score\"]]"
			+ "  [blocks = [red = [class = neat.binding.LayoutNode] [handle = \"red\"]]"
			+ "    [green = [class = neat.binding.LayoutNode] [handle = \"green\"]]"
			+ "    [blue = [class = neat.binding.LayoutNode] [handle = \"blue\"]]]"
			+ "  [extraBlocks = [seeker = [class = neat.binding.LayoutNode] [handle = \"seeker\"]]]"
			+ "  [gravity = \"1\"] [speed = \"0.2\"]"
			+ "  [playScreen = [handle = \"messages\"]] [commandLine = [handle = \"dialogs\"]] [messages = [gameOverDialog = [handle = \"gameOver\"]] [pause = [handle = \"paused\"]]]"
			+ "  [bonus = [pauseScreen = [handle = \"pause\"]]] [modeSwitch = [handle = \"options\"]]]" + OPTIONS
			+ "[danger = [class = app.config.GaugeConfig] [maxValue = \"100\"] [unitSize = \"10\"] [fillAmount = \"50\"]]"
			+ "[score = [class = app.blast.data.Animation] [duration = \"99999\"]]"
			+ "[red = [class = app.blast.data.BlastItem] [index = \"0\"]]"
			+ "[green = [class = app.blast.data.BlastItem] [index = \"1\"]]"
			+ "[blue = [class = app.blast.data.BlastItem] [index = \"2\"]]"
			+ "[seeker = [class = app.blast.data.Ticker] [body = [handle = \"seekerView\"]]]"
			+ "[seekerView = [class = app.scene.view.items.ItemTextNode] [frameName = \"itemseeker.png\"]]"
			+ "[series = [class = app.blast.data.Tooltip] [icon = \"round\"]"
			+ "  [tip = [round = [class = neat.binding.LayoutNode] [handle = \"round\"]]]]"
			+ "[round = [class = app.blast.data.BonusPiece] [sprite = [handle = \"board\"]] [elapsed = \"2\"]"
			+ (noDrops ? " [done = \"true\"] [tag = \"" + BonusPiece.BONUS__NO_MORE_DROPS + "\"]" : "")
			+ (layout == null ? "" : " [overlay = [handle = \"layout\"]]") + "]"
			+ "[layout = [class = app.data.BlockState] [items = [class = neat.pool.binding.Body] " + items + "]]"
			+ "[board = [class = app.blast.data.ComboMeter] [overlaySprite = [handle = \"canvas\"]]"
			+ "  [textureRef = [state = \"6\"] [flags = \"6\"] [scale = \"" + CELL + "\"] [alpha = \"" + CELL + "\"]]"
			+ "  [meter = [left = \"1\"] [top = \"1\"] [width = \"4\"] [height = \"4\"]]]"
			+ "[canvas = [class = app.scene.view.items.ItemSpriteNodeB]]"
			+ "[messages = [class = app.blast.data.Menu]]"
			// the dialog box (CommandLineWidget): a font with no images, a 200x100 text area
			+ "[dialogs = [class = app.blast.data.Scene] [dialog = [handle = \"font\"]]"
			+ "  [minSize = \"0\"] [maxSize = \"0\"] [stepSize = \"200\"] [stepCount = \"100\"]]"
			+ "[font = [class = app.scene.view.data.Script] [frameImages = [class = app.scene.view.Table]]"
			+ "  [regions = [class = app.scene.view.Table]]]"
			+ "[paused = [class = app.scene.view.script.Program] [label = \"start\"] [commands = [wait = \"-1\"]]]"
			+ "[pause = [class = app.blast.data.Panel3] [backdrop = [handle = \"paused\"]]]"
			+ "[gameOver = [class = app.scene.view.script.Program] [label = \"start\"] [commands = [wait = \"-1\"]]]";
	}

	/// The options (ModeSwitchView): in the timed build its code-entry dialog (dialog C) opens each
	/// time a round loads. The code typed there goes to the licence check when Enter is pressed; a
	/// refused code closes the dialog (there is no refusal label) and the game goes on.
	static final String OPTIONS = "[options = [class = app.blast.data.Toolbar] [headerC = [handle = \"codeEntry\"]]"
			+ " [cell06 = \"name\"] [cell07 = \"code\"] [cell24 = \"check\"]]"
			+ "[codeEntry = [class = app.scene.view.script.Program] [label = \"start\"] [commands = "
			+ DialogStage.inputLine("code", "check", 12, false, true, true, false) + " [wait = \"-1\"]]]";

	/// Types the keys into the open dialog, as ResourceHost hands them on.
	static void type(SceneController view, int... keyCodes) {
		for (int keyCode : keyCodes) {
			KeyDownEvent event = KeyDownEvent.obtain(new KeyEvent(new java.awt.Label(), KeyEvent.KEY_PRESSED, 0L, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
			view.addHandler(event);
			event.delete();
		}
	}

	/// Enter on an empty code, as the player dismisses the code-entry dialog that opens when a
	/// round loads (the check refuses it and closes the dialog).
	static void dismiss(SceneController view) {
		CommandLineWidget dialogs = (CommandLineWidget) view.getEntity(PooledString.of("dialogs"));
		if (dialogs != null && dialogs.isActive()) {
			dialogs.step(1);
			type(view, KeyEvent.VK_ENTER);
			((ModeSwitchView) view.getEntity(PooledString.of("options"))).step(0);
		}
	}

	final String data;
	final SceneController view = SceneController.obtain();
	final LevelController level;
	private final Host host = new Host();

	GameStage(String... layout) {
		this(false, layout);
	}

	/// With noDrops, the round is the special round "no more drops": the board is not refilled.
	GameStage(boolean noDrops, String... layout) {
		this(UnaryOperator.identity(), noDrops, layout);
	}

	/// With the data changed as a case needs it.
	GameStage(UnaryOperator<String> change, boolean noDrops, String... layout) {
		data = change.apply(data(noDrops, layout.length == 0 ? null : layout));
		neat.system.graphics.renderer.Scene.obtain(host, new Backend()).setViewport(GraphicsRenderer2.create(PACK, 100, 100));
		new Screen(host);
		view.attachRenderer(host);
		view.spawn((app.scene.node.SceneNode) load("session"));
		level = (LevelController) view.spawn((app.scene.node.SceneNode) load("game"));
		step();
	}

	/// The sink that the data's layout nodes load through (ResourceHost in the game); every node
	/// here names a member of DATA, so no path is resolved.
	static class Pack implements ResourceProvider {
		public void addListener(EventSource listener) {}
		public void removeListener(EventSource listener) {}
		public boolean hasListener(EventSource listener) { return false; }
		public Object loadResource(PooledString path) { return null; }
		public ByteBlock readData(PooledString path) { return null; }
		public PooledString getText(PooledString path) { return null; }
		public Image loadImage(PooledString path, int transparencyColor) { return null; }
		public Image createImage2(int width, int height) { return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }
		public AudioClip loadAudio(PooledString path) { return null; }
	}

	static final Pack PACK = new Pack();

	/// Reads images from the game's pack as the game does: a ResourceHost under the scene's host
	/// loads the built pack (target/classes/cubes), and the scene looks them up under its name.
	void images() {
		ResourceHost.create(host, new PackHost()).loadResource(PooledString.of("cubes"), true);
		view.setBackground(PooledString.of("cubes"));
	}

	/// A page with no applet: packs are files in the build's class folder.
	static class PackHost implements AppletHost {
		public void addListener(EventListener listener) {}
		public void removeListener(EventListener listener) {}
		public Component getComponent() { return null; }
		public PageHost getAppletService() { return null; }
		public URL getRootURL() { return null; }
		public PooledString getRootPath() { return PooledString.of("target" + File.separator + "classes" + File.separator); }
	}

	/// What GraphicsRenderer hands the renderer scene, without a window (as in SceneDirtyRegionTest).
	static class Backend implements RenderController {
		public Element obtainElement() { return SimpleRenderer.obtain(); }
		public void releaseElement(Element renderer) { renderer.delete(); }
		public Renderable2 obtainNode() { return HookRenderer.obtain(); }
		public void releaseNode(Renderable2 canvas) { canvas.delete(); }
		public int getWidth() { return 100; }
		public int getHeight() { return 100; }
		public boolean isReady() { return false; }
		public void begin() {}
		public void end() {}
		public SpriteNode createScreenFrame() { return AwtImageSurface.obtainSized(PACK, 100, 100); }
		public SpriteNode createNode(RenderBuffer buffer) { return AwtImageSurface.obtainFrom(null, buffer); }
		public void releaseFrame(SpriteNode node) { node.delete(); }
		public SpriteNode createNodeAt(int width, int height) { throw new UnsupportedOperationException(); }
		public SpriteNode acquireNode(RenderBuffer buffer) { return AwtImageSurface.obtainFrom(null, buffer); }
		public void removeNode(SpriteNode node) { node.delete(); }
		public void setFullScreen(boolean fullScreen) {}
		public boolean isFullScreen() { return false; }
		public LayeredRenderable obtainSound() { return neat.system.graphics.RenderRequest.obtain(); }
		public void releaseSound(LayeredRenderable layer) { layer.delete(); }
		public Renderable obtainMusic() { return null; }
		public void releaseMusic(Renderable callback) {}
		public void exit(PooledString message) {}
		public void openDocument(PooledString document) {}
	}

	Animation load(String name) {
		AnimationLoader loader = AnimationLoader.obtain();
		loader.setOwner(PACK);
		Animation animation = loader.lookup(PooledString.of(data), PooledString.of(name));
		loader.delete();
		return animation;
	}

	/// Loads the series' first round: the level and its round are made (LEVEL_READY), play
	/// starts on the following steps.
	void load() {
		level.loadLevel((Tooltip) load("series"));
		step();
	}

	/// Steps until the cubes are in play (PLAY_END, where LevelController.isAddingMode holds).
	void play() {
		for (int i = 0; i < 10 && !level.isAddingMode(); i++) {
			step();
			dismiss(view);
		}
	}

	void step() {
		view.applyLayer(STEP);
		view.finish();
	}

	void step(int count) {
		for (int i = 0; i < count; i++)
			step();
	}

	/// The cube whose cell (on the 6x6 grid) is col, row; null if none.
	PooledBody cubeAt(int col, int row) {
		return cubeAt(view, col, row);
	}

	static PooledBody cubeAt(SceneController view, int col, int row) {
		Cursor cursor = view.getChildSprites();
		PooledBody found = null;
		while (cursor.hasNext()) {
			Object entity = cursor.next();
			if (entity instanceof PooledBody && ((PooledBody) entity).getBoardX() == col * CELL
					&& ((PooledBody) entity).getBoardY() == row * CELL)
				found = (PooledBody) entity;
		}
		cursor.delete();
		return found;
	}

	/// The colours of the cubes on the board, row by row ('.' for an empty cell).
	String board() {
		StringBuilder b = new StringBuilder();
		for (int row = 1; row <= 4; row++) {
			if (row > 1) b.append('/');
			for (int col = 1; col <= 4; col++) {
				PooledBody cube = cubeAt(col, row);
				b.append(cube == null ? '.' : "rgb".charAt(cube.getIndex()));
			}
		}
		return b.toString();
	}

	/// The one cube of the given colour (0 red, 1 green, 2 blue); null if none or several.
	PooledBody only(int colour) {
		Cursor cursor = view.getChildSprites();
		PooledBody found = null;
		int count = 0;
		while (cursor.hasNext()) {
			Object entity = cursor.next();
			if (entity instanceof PooledBody && ((PooledBody) entity).getIndex() == colour) {
				found = (PooledBody) entity;
				count++;
			}
		}
		cursor.delete();
		return count == 1 ? found : null;
	}

	/// A left button press on a cube: TileLayer.pressAt hands it to the cube under the pointer
	/// as onClick(). (Through the mouse it needs the cubes' views, which need images.)
	void click(int col, int row) {
		cubeAt(col, row).onClick();
	}

	boolean alive(Object entity) {
		Cursor cursor = view.getChildSprites();
		boolean found = false;
		while (cursor.hasNext())
			if (cursor.next() == entity) found = true;
		cursor.delete();
		return found;
	}
}
