/*
 * Runs a script whose commands drive a command-line display and keeps the state a
 * CommandLineWidget reads back: the shown text, a label key, the clip size, the collected line
 * parameter maps and a sprite key. ScriptRunner hands each command to executeCommand or each
 * instruction to executeInstruction, and those store copies of the values and notify the
 * controller. step keeps running script steps until a command sets the waiting flag or the
 * inherited step returns false, which clears the widget's session. Several setters call the
 * controller, so obtain must set it before any command runs. Instances are pooled: reuse allocates
 * the args buffer and line list, and recycle frees them.
 */
package app;

import app.blast.data.Flags;
import app.scene.view.ScriptRunner;
import app.scene.view.script.Program;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class CommandScene extends ScriptRunner {
	/**
	 * Shared pool that obtain draws from and delete returns instances to.
	 */
	private static final ManagedPool pool = new ManagedPool(CommandScene.class);

	private CommandLineWidget controller = null;
	private CharBuilder args = null;
	private PooledString showEffect = null;
	private boolean visible;
	private boolean waiting;
	private boolean timed;
	private int waitFrames;
	private PooledString fontEffect = null;
	private int clipWidth;
	private int clipHeight;
	/**
	 * One map per line instruction; the scene owns the duplicated keys and values, and
	 * clearElements frees them.
	 */
	private ObjectList elements = null; // ObjectList<PooledHashMap>
	private PooledString spriteEffect = null;

	private void setController(final CommandLineWidget value) {
		this.controller = value;
	}

	/**
	 * Drops any pending wait so the next step call runs commands again; onStep and clear both call
	 * this.
	 */
	void reset() {
		this.waiting = false;
		this.timed = false;
		this.controller.layoutNodes();
	}

	/**
	 * Returns early when nothing changes, so layoutNodes runs only when visibility actually flips.
	 */
	void setVisible(final boolean value) {
		if (this.visible == value) return;
		this.visible = value;
		this.controller.layoutNodes();
	}

	boolean consumeUpdate() {
		return this.visible;
	}

	/**
	 * Counts a timed wait down by the elapsed frames, then runs commands while not waiting. For
	 * example, with waitFrames 10 and deltaFrames 4, the value goes to 6, then 2, then -2; that
	 * third call ends the wait and runs commands in the same call.
	 */
	void step(final int deltaFrames) {
		// A negative wait is never counted down, so startWait(-5) keeps the scene waiting until
		// reset or clear.
		if (this.timed && this.waitFrames >= 0) {
			this.waitFrames -= deltaFrames;
			if (this.waitFrames <= 0) {
				this.timed = false;
				this.waiting = false;
			}
		}
		// A false return from the inherited step clears the widget session and exits; otherwise
		// only a command that sets waiting stops the loop.
		while (!this.waiting) {
			if (!this.step(this.args)) {
				this.controller.clearSession();
				break;
			}
		}
	}

	boolean isWaiting() {
		return this.waiting;
	}

	/**
	 * Frees the previous copy before storing a duplicate, so the scene owns its copy and the
	 * caller keeps labelEffect; null just clears it. The controller receives the caller's string.
	 */
	private void setFontEffect(final PooledString labelEffect) {
		// FontEffect
		if (this.fontEffect != null) {
			this.fontEffect.delete();
			this.fontEffect = null;
		}
		if (labelEffect != null) this.fontEffect = labelEffect.duplicate();
		this.controller.clearLabel(labelEffect);
	}

	PooledString getLabelKey() {
		return this.fontEffect;
	}

	/**
	 * Throws when already waiting; executeCommand checks isWaiting first, so a wait command during
	 * a wait returns false instead.
	 */
	private void startWait(final int waitTime) {
		if (this.waiting) throw new RuntimeException(decode("")); //$NON-NLS-1$
		this.waiting = true;
		this.timed = true;
		this.waitFrames = waitTime;
	}

	/**
	 * Null text also empties the line maps and sprite through clearAll, so layoutNodes runs twice
	 * on that path. A non-null value is stored as a duplicate the scene owns.
	 */
	private void setShowEffect(final PooledString effectString) {
		if (this.waiting) throw new RuntimeException(decode("")); //$NON-NLS-1$
		if (this.showEffect != null) {
			this.showEffect.delete();
			this.showEffect = null;
		}
		if (effectString != null) this.showEffect = effectString.duplicate();
		else this.clearAll();
		this.controller.layoutNodes();
	}

	PooledString getLabel() {
		return this.showEffect;
	}

	/**
	 * Only a zero dimension throws; the -1 that executeInstruction passes for a missing parameter
	 * is accepted and matches the unset value set in reuse.
	 */
	private void setClip(final int width, final int height) {
		if (width == 0 || height == 0) throw new RuntimeException(decode("")); //$NON-NLS-1$
		this.clipWidth = width;
		this.clipHeight = height;
		this.controller.layoutNodes();
	}

	int getWidth() {
		return this.clipWidth;
	}

	int getHeight() {
		return this.clipHeight;
	}

	/**
	 * Each map's entries are deleted before the list is emptied, freeing the duplicated strings
	 * that the line instruction stored; the cursor is deleted after use.
	 */
	private void clearElements() {
		final Cursor CURSOR = this.elements.iterator();
		while (CURSOR.hasNext()) {
			((PooledHashMap)CURSOR.next()).deleteAllEntries();
		}
		CURSOR.delete();
		this.elements.clearAndDelete();
	}

	private void addElement(final PooledHashMap parameters) {
		this.elements.add(parameters);
	}

	/**
	 * Hands out a fresh cursor over the line maps; this class deletes its own cursors after
	 * iterating.
	 */
	Cursor commandLines() {
		return this.elements.iterator();
	}

	private void clearSprite() {
		if (this.spriteEffect != null) {
			this.spriteEffect.delete();
			this.spriteEffect = null;
		}
	}

	/**
	 * Frees any old key first, then keeps a duplicate so the caller's string is not retained.
	 */
	private void setSpriteEffect(final PooledString spriteName) {
		this.clearSprite();
		if (spriteName != null) this.spriteEffect = spriteName.duplicate();
	}

	PooledString getTooltipKey() {
		return this.spriteEffect;
	}

	private void clearAll() {
		this.clearElements();
		this.clearSprite();
		this.controller.layoutNodes();
	}

/* ScriptRunner implementation */

	@Override
	public void load(final Program program) {
		super.load(program);
	}

	@Override
	public void clear() {
		// Besides the base reset, this ends any wait, empties the args buffer and frees the show
		// text, font key and line maps.
		super.clear();
		this.reset();
		this.args.setLength(0);
		if (this.showEffect != null) {
			this.showEffect.delete();
			this.showEffect = null;
		}
		if (this.fontEffect != null) {
			this.fontEffect.delete();
			this.fontEffect = null;
		}
		final Cursor i = this.elements.iterator();
		while (i.hasNext()) {
			((PooledHashMap)i.next()).deleteAllEntries();
		}
		i.delete();
		this.elements.clearAndDelete();
	}

	@Override
	protected boolean executeCommand(final PooledString command, final PooledString value, final CharBuilder args) {
		// Handled commands return true; any other command name falls through to the base runner.
		if (command.equals(Flags.COMMAND__FONT)) {
			this.setFontEffect(value);
		} else if (command.equals(Flags.COMMAND__SHOW)) {
			// While waiting, a show command returns false without acting.
			if (this.isWaiting()) return false;
			if (value.equals(Flags.COMMAND__SHOW__ON)) {
				// Text
				if (args.length() == 0) this.setShowEffect(null);
				else {
					final PooledString TEXT = args.toText();
					args.setLength(0);
					this.setShowEffect(TEXT);
					TEXT.delete();
				}
			} else { // Assume 'off' or other
				this.setShowEffect(null);
			}
		} else if (command.equals(Flags.COMMAND__WAIT)) {
			if (this.isWaiting()) return false;
			// The value is parsed as the number of frames to wait.
			this.startWait(PayloadUtil.parseInt(value));
		} else if (command.equals(Flags.COMMAND__SPRITE)) {
			// An empty value removes the sprite key instead of storing an empty one.
			if (value.length() == 0) this.clearSprite();
			else this.setSpriteEffect(value);
		} else if (command.equals(Flags.COMMAND__CLEAR)) {
			this.clearAll();
		} else return super.executeCommand(command, value, args);
		return true;
	}

	@Override
	protected boolean executeInstruction(final PooledString code, final PooledHashMap parameters, final CharBuilder args) {
		// Clip
		if (code.equals(Flags.COMMAND__CLIP)) {
			// A missing width or height stays -1.
			int clipWidth = -1;
			PooledString parameter;
			if ((parameter = (PooledString)parameters.get(Flags.COMMAND__CLIP__WIDTH)) != null) {
				clipWidth = PayloadUtil.parseInt(parameter);
			}
			int clipHeight = -1;
			if ((parameter = (PooledString)parameters.get(Flags.COMMAND__CLIP__HEIGHT)) != null) {
				clipHeight = PayloadUtil.parseInt(parameter);
			}
			this.setClip(clipWidth, clipHeight);
		}
		// Button
		else if (code.equals(Flags.COMMAND__BUTTON)) {
			PooledString parameter;
			PooledString value;
			// A center parameter takes priority; otherwise the left and right pairs are passed as
			// looked up, so any of them may be null when absent.
			if ((parameter = (PooledString)parameters.get(Flags.COMMAND__BUTTON__CENTER)) != null) {
				value = (PooledString)parameters.get(Flags.COMMAND__BUTTON__CENTER_VARIABLE);
				this.controller.setButtonCenter(parameter, value);
			} else {
				final PooledString LEFT = (PooledString)parameters.get(Flags.COMMAND__BUTTON__LEFT);
				value = (PooledString)parameters.get(Flags.COMMAND__BUTTON__LEFT_VARIABLE);
				final PooledString RIGHT = (PooledString)parameters.get(Flags.COMMAND__BUTTON__RIGHT);
				final PooledString RIGHT_VALUE = (PooledString)parameters.get(Flags.COMMAND__BUTTON__RIGHT_VARIABLE);
				this.controller.bind(LEFT, value, RIGHT, RIGHT_VALUE);
			}
		}
		// Line
		else if (code.equals(Flags.COMMAND__LINE)) {
			// Copies each non-null parameter into a new map with duplicated key and value, so the
			// stored line does not depend on the caller's map; null values are skipped.
			final PooledHashMap ELEMENT = PooledHashMap.obtain();
			final Cursor i = parameters.keyIterator();
			while (i.hasNext()) {
				final PooledString PARAMETER_NAME = (PooledString)i.next();
				final PooledString PARAMETER_VALUE = (PooledString)parameters.get(PARAMETER_NAME);
				if (PARAMETER_VALUE != null) ELEMENT.put(PARAMETER_NAME.duplicate(), PARAMETER_VALUE.duplicate());
			}
			i.delete();
			this.addElement(ELEMENT);
		} else return super.executeInstruction(code, parameters, args);
		return true;
	}

	@Override
	protected void onStep() {
		this.reset();
	}

/* Pool implementation */

	public static CommandScene obtain(final CommandLineWidget controller) {
		final CommandScene SCENE = (CommandScene)pool.acquireInstance();
		SCENE.setController(controller);
		return SCENE;
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Allocates a fresh args buffer and line list; a clip of -1 marks the size as unset until a
	 * clip instruction arrives.
	 */
	public void reuse() {
		super.reuse();
		this.args = CharBuilder.obtain();
		this.visible = false;
		this.waiting = false;
		this.timed = false;
		this.clipWidth = -1;
		this.clipHeight = -1;
		this.elements = ObjectList.obtain();
	}

	/**
	 * clearElements runs first because it needs the line list, which is deleted afterwards; the
	 * controller reference is dropped last.
	 */
	public void recycle() {
		this.clearElements();
		super.recycle();
		this.clearSprite();
		this.args.delete();
		this.args = null;
		this.elements.delete();
		this.elements = null;
		this.controller = null;
	}

/* String decoding */

	// XORs each character with a key that rotates over five values
	private static String decode(final String VALUE) {
		final char[] CHARS = VALUE.toCharArray();
		final int LENGTH = CHARS.length;
		int index = 0;
		while (index < LENGTH) {
			final int KEY;
			switch (index % 5) {
				case 0: KEY = 11; break;
				case 1: KEY = 94; break;
				case 2: KEY = 6; break;
				case 3: KEY = 1; break;
				default: KEY = 114; break;
			}
			CHARS[index] = (char)(CHARS[index] ^ KEY);
			index++;
		}
		return new String(CHARS);
	}
}
