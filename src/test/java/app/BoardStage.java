/*
 * Builds a windowless board for rule tests and gives them short verbs over it. The constructor
 * hangs a renderer scene and a help screen under one host, attaches the controller, then spawns
 * the session, the level, the meter, the dialog box and the options, all parsed from the text that
 * tree() assembles. Every later load parses that same text again. The shown tests call grid first,
 * then place pieces with put or fill, and read the outcome with board.
 */
package app;

import app.applet.SceneController;
import app.grid.ObjectGrid;
import app.scene.node.SceneNode;
import neat.binding.AnimationLoader;
import neat.pool.PooledString;

/// The board as the game runs it, without a window: a scene controller under a bare host (with
/// the renderer scene on GameStage's back end, and the screen loop), and the session (its
/// settings model), the LevelController and its danger meter spawned from their descriptors, all
/// read from one text tree (through GameStage's pack). Pieces are made as the game makes them: LevelController.createBlock by the
/// name of a block type. "r" and "b" are red and blue cubes; "bomb", "row" (HorizontalBlast),
/// "column" (VerticalBlast), "walker", "tower" and "turret" are items.
class BoardStage {
	/**
	 * Assembles the data text: session, settings, the level with its block types and items, the
	 * meter, each item's data, the dialog box and its font, and GameStage.OPTIONS last.
	 * levelFields is spliced inside the level node just after its gauge field, so it must be whole
	 * [name = value] fields.
	 */
	static String tree(String levelFields) {
		// The names under blocks and extraBlocks are the type names that put passes to
		// createBlock. Each names by handle a top-level node holding the piece's data. So red gets
		// index 0 and blue index 1, which board() reads back as 'r' and 'b'.
		return "[session = [class = app.applet.data.ConfigDescriptor] [defaultModel = [handle = \"settings\"]]]\n"
			+ "[settings = [class = app.blast.data.Settings]]\n"
			+ "[level = [class = app.data.LevelControllerData] [gauge = [handle = \"meter\"]] " + levelFields + "\n"
			+ "  [modeSwitch = [handle = \"options\"]] [commandLine = [handle = \"dialogs\"]]\n"
			+ "  [blocks = [r = [class = neat.binding.LayoutNode] [handle = \"red\"]] [b = [class = neat.binding.LayoutNode] [handle = \"blue\"]]]\n"
			+ "  [extraBlocks = [bomb = [class = neat.binding.LayoutNode] [handle = \"bombItem\"]] [row = [class = neat.binding.LayoutNode] [handle = \"rowItem\"]]\n"
			+ "    [column = [class = neat.binding.LayoutNode] [handle = \"columnItem\"]] [walker = [class = neat.binding.LayoutNode] [handle = \"walkerItem\"]]\n"
			+ "    [tower = [class = neat.binding.LayoutNode] [handle = \"towerItem\"]] [turret = [class = neat.binding.LayoutNode] [handle = \"turretItem\"]]]]\n"
			+ "[meter = [class = app.config.GaugeConfig] [maxValue = 100] [unitSize = 10]]\n"
			+ "[red = [class = app.blast.data.BlastItem] [index = 0]]\n"
			+ "[blue = [class = app.blast.data.BlastItem] [index = 1]]\n"
			+ "[bombItem = [class = app.blast.data.BombData]]\n"
			+ "[rowItem = [class = app.blast.data.HorizontalData] [interval = 10]]\n"
			+ "[columnItem = [class = app.blast.data.VerticalData] [interval = 10]]\n"
			+ "[walkerItem = [class = app.blast.data.WalkerData] [interval = 10] [maxSteps = 3]]\n"
			+ "[towerItem = [class = app.data.TowerData] [itemHandle = \"bomb\"] [itemWeight = 1]]\n"
			+ "[turretItem = [class = app.data.TurretData]]\n"
			+ "[dialogs = [class = app.blast.data.Scene] [dialog = [handle = \"font\"]] [minSize = \"0\"] [maxSize = \"0\"] [stepSize = \"200\"] [stepCount = \"100\"]]\n"
			+ "[font = [class = app.scene.view.data.Script] [frameImages = " + DialogStage.TABLE + "] [regions = " + DialogStage.TABLE + "]]\n"
			+ GameStage.OPTIONS;
	}

	/**
	 * The controller that holds the board, the spawned entities and the input, taken from its
	 * pool.
	 */
	final SceneController view = SceneController.obtain();
	/**
	 * The LevelController spawned from the "level" node; put and play work through it.
	 */
	final LevelController level;
	/**
	 * The text tree(levelFields) + more, parsed on every load.
	 */
	private final String tree;

	/**
	 * No extra level fields: the level node is exactly as tree("") gives it.
	 */
	BoardStage(String more) {
		this(more, "");
	}

	/// With more nodes in the tree, and more fields of the LevelController's data.
	BoardStage(String more, String levelFields) {
		// Must be set before the first load below, since load parses this text on each call; more
		// is appended after OPTIONS, so it adds top-level nodes.
		tree = tree(levelFields) + more;
		DialogStage.Host host = new DialogStage.Host();
		// The renderer scene, with GameStage's windowless back end, and the help screen hang under
		// the host before the controller attaches to it.
		neat.system.graphics.renderer.Scene.obtain(host, new GameStage.Backend());
		HelpScene.obtain(host);
		view.attachRenderer(host);
		// The session is spawned ahead of the level; only the level is kept, the other entities
		// are reached through the controller.
		view.spawn(load("session"));
		level = (LevelController) view.spawn(load("level"));
		view.spawn(load("meter"));
		((CommandLineWidget) view.spawn(load("dialogs"))).prepare();
		view.spawn(load("options"));
	}

	/// Loads the node "series" and steps until play has begun, dismissing the code-entry dialog
	/// that opens as the round loads.
	void play() {
		// The base tree has no "series" node, so a test that calls play must supply one through
		// more.
		level.loadLevel((app.blast.data.Tooltip) load("series"));
		// At most five tries. Each zero-time step is followed by dismiss, which presses Enter only
		// if the dialog box is open. A round that never reaches adding mode therefore leaves the
		// loop after five tries without failing here.
		for (int i = 0; i < 5 && !level.isAddingMode(); i++) {
			level.step(0);
			GameStage.dismiss(view);
		}
	}

	/**
	 * Parses the whole text with a pooled loader, takes the named top-level node, and hands the
	 * loader back before returning the node to the caller.
	 */
	SceneNode load(String name) {
		AnimationLoader loader = AnimationLoader.obtain();
		// The owner is the sink that layout nodes load through; every file read it offers returns
		// null.
		loader.setOwner(GameStage.PACK);
		SceneNode node = (SceneNode) loader.lookup(PooledString.of(tree), PooledString.of(name));
		loader.delete();
		return node;
	}

	/// Sets the board to columns x rows cells of 10x10 pixels.
	void grid(int columns, int rows) {
		ObjectGrid grid = view.getBoard();
		grid.setGridSize(columns, rows);
		grid.setCellSize(10, 10);
	}

	/// Puts a piece of the named block type on a cell.
	GridEntity put(String type, int column, int row) {
		// The type name must be one of the block or extraBlocks names in tree(), such as "r" or
		// "bomb".
		GridEntity piece = level.createBlock(PooledString.of(type));
		// Column first, then row: fill passes x, then y.
		piece.setPositionClamped(column, row);
		return piece;
	}

	/// Takes the pieces off a cell.
	void clear(int column, int row) {
		ObjectGrid grid = view.getBoard();
		// The cell's contents are copied out first and removed afterwards, so the cursor is never
		// walked while removeEntity changes the cell.
		java.util.List<Object> found = new java.util.ArrayList<Object>();
		neat.pool.Cursor cursor = grid.cellIterator(grid.indexOf(column, row));
		while (cursor.hasNext())
			found.add(cursor.next());
		// The pooled cursor is released before any removal. An empty cell removes nothing, and
		// markers always stay.
		cursor.delete();
		for (Object entity : found)
			if (entity instanceof GridEntity && !(entity instanceof Marker))
				view.removeEntity((app.scene.Entity) entity);
	}

	/// Fills the board from rows of block type letters, "." for an empty cell.
	GridEntity[][] fill(String... rows) {
		// Rows may differ in length: each row gets an array as long as its text, and '.' leaves
		// null in it. Every other character becomes a one-letter type name, so only r and b fit
		// here; items need put. For example, "rrbr" as row 0 fills pieces[0][0..3] at x 0 to 3, y
		// 0.
		GridEntity[][] pieces = new GridEntity[rows.length][];
		for (int y = 0; y < rows.length; y++) {
			pieces[y] = new GridEntity[rows[y].length()];
			for (int x = 0; x < rows[y].length(); x++)
				if (rows[y].charAt(x) != '.')
					pieces[y][x] = put(rows[y].substring(x, x + 1), x, y);
		}
		return pieces;
	}

	/// The board as rows of letters: the block type on each cell, "." where it is empty.
	String board() {
		ObjectGrid grid = view.getBoard();
		StringBuilder text = new StringBuilder();
		// Rows are joined with '/' in the order y = 0 upward; a 4x3 grid gives three groups of
		// four letters.
		for (int y = 0; y < grid.getRows(); y++) {
			if (y > 0)
				text.append('/');
			for (int x = 0; x < grid.getCols(); x++) {
				// '.' remains for an empty cell and for a cell that holds only markers.
				char cell = '.';
				neat.pool.Cursor cursor = grid.cellIterator(grid.indexOf(x, y));
				while (cursor.hasNext()) {
					Object entity = cursor.next();
					// The last matching entity in the cell wins. A cube gives 'r' for index 0 and
					// 'b' for any other index; any other non-marker piece gives '*', as the bomb
					// at 3,3 shows in "brb*brb".
					if (entity instanceof PooledBody)
						cell = ((PooledBody) entity).getIndex() == 0 ? 'r' : 'b';
					else if (entity instanceof GridEntity && !(entity instanceof Marker))
						cell = '*';
				}
				cursor.delete();
				text.append(cell);
			}
		}
		return text.toString();
	}
}
