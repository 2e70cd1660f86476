package app;

import app.applet.Sprite;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.blast.data.BoardConfig;
import app.blast.data.Menu;
import app.blast.data.ScriptCommands;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.scene.view.FontFace;
import app.scene.view.TextBlock;
import app.scene.view.script.Program;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.Cursor;
import neat.pool.FloatMath;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;

/**
 * Shows the labels of queued effects, the double score text and
 * its left and right cue sprites.
 */
public class PlayScreen extends GameEntity implements Stepped, Updatable, StateListener {

	private static ManagedPool pool =
		new ManagedPool (PlayScreen.class);

	/** Area the effect labels are laid out in */
	private Element area = null;
	/** Renderable whose index follows the active effect */
	private Renderable2 frame = null;
	/** Further renderable loaded from the context */
    private Renderable2 overlay = null;
	/** Default label font */
    private app.scene.view.Sprite font = null;
	/** Font used for effects drawn at double size */
    private app.scene.view.Sprite highlightFont = null;
	/** Queued effects waiting to become active */
    private ObjectList items = null;
	/** Currently displayed effect, or null */
    private GameEffect active = null;
	/** Text node of the active effect label */
    private TextBlock activeLabel = null;
	/** Whether the context hint animation was started */
    private boolean cueTriggered;
	/** Key of the left cue sprite */
    private PooledString leftCue = null;
    /** Key of the right cue sprite */
    private PooledString rightCue = null;
    /** Meter renderable shown beside the double score */
    private Renderable2 meter = null;
    /** Text node of the double score */
    private TextBlock meterLabel = null;
	/** Whether the shadow animation was started */
	private boolean cueDone;
    private static Class cachedClass;

    @Override
	protected void attachContext (SceneNode item) {
		super.attachContext (item);
		if (!(item instanceof Menu)) throw new RuntimeException (PlayScreen.decryptString ("") + item);
        Menu context = (Menu) item;
	}

	/**
	 * Loads the area, renderables, fonts and cue sprites of the context.
	 * 
	 */
    public void loadResources () {
		unload ();
        Menu context = (Menu) getContext ();
		if (context.top != null) {
			Animation next = context.top.nextChild ();
            if (next == null) throw new RuntimeException (PlayScreen.decryptString ("") + context.top);
			area = owner.createItemSprite (next);
		}
		if (context.bottom != null) {
            frame = owner.createLightFrom (context.bottom);
			if (frame == null) throw new RuntimeException (PlayScreen.decryptString ("") + context.bottom);
		}
		if (context.left != null) {
            overlay = owner.createLightFrom (context.left);
			if (overlay == null) throw new RuntimeException (PlayScreen.decryptString ("") + context.left);
		}
		if (context.right != null) {
            font = owner.createSprite (context.right);
			if (font == null) throw new RuntimeException (PlayScreen.decryptString ("") + context.right);
		}
		if (context.center != null) {
            highlightFont = owner.createSprite (context.center);
			if (highlightFont == null) throw new RuntimeException (PlayScreen.decryptString ("") + context.center);
		}
		loadCues ();
	}

	/**
	 * Unloads resources loaded by {@code loadResources}.
	 * 
	 */
    public void unload () {
		clearActions ();
		releaseCues ();
        if (area != null) {
            owner.releaseSprite (area);
            area = null;
        }
		resetFrame ();
        if (frame != null) {
            owner.releaseLight (frame);
            frame = null;
        }
        if (overlay != null) {
            owner.releaseLight (overlay);
            overlay = null;
        }
        if (font != null) {
            owner.releaseSprite (font);
            font = null;
        }
        if (highlightFont != null) {
            owner.releaseSprite (highlightFont);
            highlightFont = null;
        }
	}
	
	/**
	 * Resets the frame renderable to the first index.
	 * 
	 */
	void resetFrame () {
		setFrame (0);
	}
	
	/**
	 * Sets the index of the frame renderable.
	 * 
	 * @param index frame index
	 */
	void setFrame (int index) {
        if (frame != null) frame.setIndex (index);
	}

	/**
	 * Adds an effect for the program held by a command.
	 * 
	 * @param command command
	 * @return the created effect
	 */
	public GameEffect addAction (LayoutNode command) {
		Animation next = command.nextChild ();
        if (!(next instanceof Program)) throw new RuntimeException (PlayScreen.decryptString ("") + next);
		command.clearChildren ();
		return insertAction ((Program) next);
	}
	
	/**
	 * Creates an effect for a program and either queues it by priority
	 * or, if it precedes the active one, makes it active.
	 * 
	 * @param program program
	 * @return the created effect
	 */
	public GameEffect insertAction (Program program) {
        GameEffect effect = GameEffect.create (this);
		effect.load (program);
		if (active == null || effect.getPriority () >= active.getPriority ()) {
            // Queue by priority
            Cursor temp = items.iterator ();
            for ( ; ; ) {
                if (!temp.hasNext ()) {
                    items.add (effect);
                    break;
                }
                GameEffect next = (GameEffect) temp.next ();
                if (effect.getPriority () < next.getPriority ()) {
                    items.insert (temp.index (), effect);
                    break;
                }
            }
            temp.delete ();
		} else {
			if (effect.isExclusive ()) {
				// Exclusive effect drops the active one
				if (isPlaying ()) active.recordDoubleScores ();
                cancelActive ();
			} else {
				// Requeue the active effect at the front
				active.setMirrored (false);
				items.insert (0, active);
				active = null;
			}
            active = effect;
            active.setMirrored (true);
		}

        return effect;
	}

    /**
     * Removes the active effect and all queued ones.
     * 
     */
    public void clearActions () {
        cancelActive ();
        items.clearAndDelete ();
	}

    /**
     * Cancels the active effect.
     * 
     */
    public void cancelActive () {
        if (active != null) {
            active.delete ();
            active = null;
        }
    }

    /**
	 * Gets the active effect.
	 *
	 * @return effect, or {@code null}
     */
    public GameEffect getActive () {
		return active;
	}

	/**
	 * Removes the effects labeled like the program held by a command.
	 * 
	 * @param command command
	 */
	public void cancel (LayoutNode command) {
		Animation next = command.nextChild ();
        if (!(next instanceof Program)) throw new RuntimeException (PlayScreen.decryptString ("") + next);
		removeAction ((Program) next);
		next.delete ();
	}
	
	/**
	 * Cancels the active effect and removes queued ones
	 * matching the label of the program.
	 * 
	 * @param program program
	 */
	public void removeAction (Program program) {
		PooledString key = program.getLabel ();
        if (active != null && key.equals (active.getEntryLabel ())) {
            cancelActive ();
		}
		// Erase matching items from list one by one
        Cursor temp = items.iterator ();
        while (temp.hasNext ()) {
            GameEffect next = (GameEffect) temp.next ();
			if (key.equals (next.getEntryLabel ())) {
				temp.remove ();
				next.delete ();
			}
		}
        temp.delete ();
	}

	/**
	 * Breaks the effects labeled like the program held by a command.
	 *
	 * @param command command
	 */
	public void hide (LayoutNode command) {
		Animation next = command.nextChild ();
        if (!(next instanceof Program)) throw new RuntimeException (PlayScreen.decryptString ("") + next);
		breakAction ((Program) next);
		next.delete ();
	}

	/**
	 * Sends the active effect to its break label if it matches the label
	 * of the program and removes matching queued effects.
	 *
	 * @param program program
	 */
	public void breakAction (Program program) {
		PooledString key = program.getLabel ();
        if (active != null && key.equals (active.getEntryLabel ())) {
			// Interrupt current sequence
            active.clearEffects ();
            active.jumpToLabel (ScriptCommands.LABEL__BREAK);
		}
		// Erase matching items from list one by one
        Cursor temp = items.iterator ();
        while (temp.hasNext ()) {
            GameEffect next = (GameEffect) temp.next ();
			if (key.equals (next.getEntryLabel ())) {
				temp.remove ();
				next.delete ();
			}
		}
        temp.delete ();
	}

	/**
	 * Sends the active effect to its break label.
	 *
	 */
	public void skip () {
        if (active != null) {
			// Interrupt current sequence
            active.clearEffects ();
            active.jumpToLabel (ScriptCommands.LABEL__BREAK);
        }
	}

	/**
	 * Advances the active effect and the queued ones.
	 * 
	 * @param delta time step
	 */
	private void advance (int delta) {
        if (active == null) {
			// Activate the next queued effect
            if (items.isEmpty ()) return;
            active = (GameEffect) items.removeAt (0);
            active.setMirrored (true);
			if (!cueTriggered) {
                Menu context = (Menu) getContext ();
                if (context.hint != null) {
                    AnimatedSprite theater = getGameScene ().getAnimatedSprite ();
					if (theater == null) {
                        cueTriggered = true;
					} else {
						if (theater.startAnimation (context.hint, false) != null) {
                            cueTriggered = true;
						}
					}
				}
			}
		}
        active.update (delta);

		// Drop queued effects that no longer wait
        if (items.isEmpty ()) return;
        Cursor temp = items.iterator ();
        while (temp.hasNext ()) {
            GameEffect next = (GameEffect) temp.next ();
			if (!next.advanceDelay (delta)) {
				temp.remove ();
				next.delete ();
			}
		}
        temp.delete ();
	}
	
	/**
	 * Creates, updates or releases the label of the active effect
	 * and follows its frame index.
	 *
	 */
    void updateLabel () {
		boolean enabled = false;
        if (active != null) enabled = active.isMirrored ();
        PooledString key =
			enabled ?
				active.getPendingFrame () :
				null;
		if (key != null) {
            FontFace face = active.isFont2x () && highlightFont != null ? highlightFont : font;
			if (activeLabel == null) {
                activeLabel = face.createNode (owner);
			} else {
                activeLabel.setParent (owner, face);
			}
            activeLabel.setText (owner, key);
            Menu context = (Menu) getContext ();
			// Font row
            PooledString mask = active.getFontDef ();
			if (mask == null) {
                activeLabel.setFont (owner, context.scroll);
			} else {
                activeLabel.setFont (owner, mask);
			}
            activeLabel.show (owner);
            layoutLabel ();
		} else {
			if (activeLabel != null) {
                activeLabel.getParent ().releaseNode (owner, activeLabel);
				activeLabel = null;
			}
		}
		if (enabled) {
            setFrame (active.getGridIndex ());
		}
	}
	
	/**
	 * Checks for an active effect.
	 * 
	 * @return {@code true} if an effect is active
	 */
	public boolean isBusy () {
		return active != null;
	}
	
	/**
	 * Scales, aligns and scrolls the label of the active
	 * effect inside the area.
	 *
	 */
	void layoutLabel () {
        if (area == null || active == null || activeLabel == null) return;
		if (!active.isMirrored ()) return;
        FontFace parent = activeLabel.getParent ();
        float scale = active.getZoomScale ();
        if (parent == highlightFont) scale /= 2;
        activeLabel.setScale (owner, scale);
        int left = area.getX ();
        int top = area.getY ();
        int width = area.getWidth ();
        int height = area.getHeight ();
        int glyphWidth = activeLabel.getTextWidth ();
        int glyphHeight = activeLabel.scaleHeight (parent.getHeight ());
		int baseline = top + (height - glyphHeight) / 2;
		int xOdd = left;
        PooledString arch = active.getMakeUp ();
		if (arch != null) {
			if (arch.equals (ScriptCommands.COMMAND__MAKE_UP__CENTER)) {
				// Middle alignment
                xOdd += (width - glyphWidth) / 2;
            } else if (arch.equals (ScriptCommands.COMMAND__MAKE_UP__RIGHT)) {
				// End alignment
                xOdd += width - glyphWidth;
			}
		}
        if (active.isScrolling ()) {
            float alpha = active.getScrollProgress ();
            PooledString source = active.getScrollFrom ();
            if (source != null && source.equals (ScriptCommands.COMMAND__SCROLL__TYPE__IN)) alpha = 1f - alpha;
            if (alpha < 0) alpha = 0f;
            else if (alpha > 1f) alpha = 1f;
            PooledString edge = active.getScrollTo ();
            if (edge != null) {
                if (edge.equals (ScriptCommands.COMMAND__SCROLL__SIDE__LEFT)) xOdd -= FloatMath.round ((left + glyphWidth) * alpha);
                else if (edge.equals (ScriptCommands.COMMAND__SCROLL__SIDE__RIGHT)) xOdd += FloatMath.round ((left + width - xOdd) * alpha);
			}
		}
        activeLabel.setPosition (owner, xOdd, baseline);
	}

	/**
	 * Loads the cue sprites and the meter of the board configuration.
	 *
	 */
	private void loadCues () {
		BoardConfig data = getData ();
        if (data == null) return;
		if (data.glow != null) {
			Animation leaf = data.glow.nextChild ();
            if (!(leaf instanceof SpriteDescriptor)) throw new RuntimeException (PlayScreen.decryptString ("") + leaf);
            leftCue = leaf.getName ().copy ();
            Sprite sprite = (Sprite) owner.spawn ((SpriteDescriptor) leaf);
			if (sprite != null) {
				sprite.addListener (this);
				sprite.setEnabled (false);
			}
		}
		if (data.flash != null) {
			Animation leaf = data.flash.nextChild ();
            if (!(leaf instanceof SpriteDescriptor)) throw new RuntimeException (PlayScreen.decryptString ("") + leaf);
            rightCue = leaf.getName ().copy ();
            Sprite sprite = (Sprite) owner.spawn ((SpriteDescriptor) leaf);
			if (sprite != null) {
				sprite.addListener (this);
				sprite.setEnabled (false);
			}
		}
		if (data.trail != null) {
            meter = owner.createLightFrom (data.trail);
            if (meter == null) throw new RuntimeException (PlayScreen.decryptString ("") + data.trail);
            meter.setActive (false);
		}
	}

	/**
	 * Releases the cue sprites and the meter loaded by {@code loadCues}.
	 *
	 */
	private void releaseCues () {
        if (leftCue != null) {
			// Sprite retrieval
            Sprite sprite = (Sprite) owner.getEntity (leftCue);
			if (sprite != null) {
				sprite.removeListener (this);
                owner.removeEntity (sprite);
			}
            leftCue.delete ();
            leftCue = null;
		}
        if (rightCue != null) {
			// Sprite retrieval
            Sprite sprite = (Sprite) owner.getEntity (rightCue);
			if (sprite != null) {
				sprite.removeListener (this);
                owner.removeEntity (sprite);
			}
            rightCue.delete ();
            rightCue = null;
		}
        if (meter != null) {
            owner.releaseLight (meter);
            meter = null;
        }
	}
	
	/**
	 * Adds to the double score and level meter variables of the active
	 * effect or, if none plays, of the first queued effect that can take them.
	 * 
	 * @param score score to add
	 * @param stock level meter value to add
	 * @return {@code true} if an effect took the values
	 */
	boolean updateCombo (int score, int stock) {
		GameEffect target = null;
		if (!isPlaying ()) {
			// Find a queued effect that takes the score
            Cursor temp = items.iterator ();
            while (temp.hasNext ()) {
                GameEffect next = (GameEffect) temp.next ();
				if (next.isDoubleEnabled () && !next.isDoubleReady ()) {
					target = next;
					break;
				}
			}
            temp.delete ();
		} else if (!isDoubleActive ()) {
            target = active;
		}
		if (target == null) return false;

		PooledString mask = target.getVariable (ScriptCommands.VARIABLE__DOUBLE_SCORE);
        if (mask != null) score += PayloadUtil.decodeInt (mask);
		mask = PayloadUtil.encodeInt (score);
		target.setVariable (ScriptCommands.VARIABLE__DOUBLE_SCORE, mask);
		mask.delete ();
		mask = target.getVariable (ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER);
        if (mask != null) stock += PayloadUtil.decodeInt (mask);
		mask = PayloadUtil.encodeInt (stock);
		target.setVariable (ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER, mask);
		mask.delete ();
        target.setDoubleSize (score, stock);
		return true;
	}

	/**
	 * Succeeds with a probability of one half.
	 * 
	 * @return {@code true} if the roll succeeds
	 */
	boolean isFlipped () {
		return owner.randomInt (2) == 0;
	}

	/**
	 * Gets the board configuration of the context.
	 * 
	 * @return configuration object, or {@code null}
	 */
	BoardConfig getData () {
        return ((Menu) getContext ()).tip;
	}

	/**
	 * Checks whether the active effect takes double scores.
	 * 
	 * @return {@code true} if it does
	 */
	public boolean isPlaying () {
		if (active == null) return false;
		if (active.isDoubleEnabled ()) return true;
		return false;
	}
	
	/**
	 * Checks whether the active or any queued effect takes double scores.
	 * 
	 * @return {@code true} if one does
	 */
	public boolean hasQueued () {
        if (isPlaying ()) return true;
		// Check the queued effects
        Cursor temp = items.iterator ();
        while (temp.hasNext ()) {
            if (((GameEffect) temp.next ()).isDoubleEnabled ()) {
                temp.delete ();
				return true;
			}
		}
        temp.delete ();
		return false;
	}
	
	/**
	 * Records the double scores of the active effect and cancels it,
	 * if it takes double scores.
	 * 
	 */
	public void finishActive () {
        if (isPlaying ()) {
			active.recordDoubleScores ();
            cancelActive ();
		}
	}

	/**
	 * Checks whether the double display of the active effect is on.
	 * 
	 * @return {@code true} if it is
	 */
	boolean isMeterActive () {
		if (active != null && active.isDoubleActive ()) return true;
		return false;
	}

	/**
	 * Checks whether the active effect has its double score ready.
	 * 
	 * @return {@code true} if it has
	 */
	boolean isDoubleActive () {
		if (active != null && active.isDoubleReady ()) return true;
		return false;
	}

	/**
	 * Updates the meter and cue sprites and starts the
	 * shadow animation once while playing.
	 * 
	 */
	void updateCues () {
		boolean enabled = false;
        if (active != null) enabled = active.isMirrored ();

        boolean valid = isMeterActive () && enabled;
        if (meter != null) {
            meter.setActive (valid);
        }

        // Disable sprites when not visible
        if (!valid) {
			setCuesEnabled (false);
		} else {
            setCuesEnabled (active.isDoubleSpinning ());
            setCueSide (active.isDoubleShowing ());
		}

        if (!isPlaying () || cueDone) return;
        BoardConfig data = getData ();
        if (data == null || data.shadow == null) return;
        AnimatedSprite theater = getGameScene ().getAnimatedSprite ();
        if (theater == null) {
            cueDone = true;
        } else {
            getGameScene ().skipComboHint ();
			if (theater.startAnimation (data.shadow, false) != null) {
                cueDone = true;
			}
		}
	}

	/**
	 * Creates, updates or releases the double score label,
	 * centers it beside the meter and updates the cues.
	 * 
	 */
	void refresh () {
        boolean enabled = false;
        if (active != null) enabled = active.isMirrored ();
        boolean valid = isMeterActive () && enabled;
		if (valid) {
            float scale = active.getZoomScale ();
            FontFace face;
            if (active.isFont2x () && highlightFont != null) {
                face = highlightFont;
                scale /= 2;
            } else {
                face = font;
            }
			if (meterLabel == null) {
                meterLabel = face.createNode (owner);
			} else {
                meterLabel.setParent (owner, face);
			}
            meterLabel.setScale (owner, scale);
			PooledString mask = PayloadUtil.encodeInt (active.getDoubleX ());
            meterLabel.setText (owner, mask);
			active.setVariable (ScriptCommands.VARIABLE__DOUBLE_SCORE, mask);
			mask.delete ();
			mask = PayloadUtil.encodeInt (active.getDoubleY ());
			active.setVariable (ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER, mask);
			mask.delete ();
            Menu context = (Menu) getContext ();
			// Font row
            PooledString def = active.getFontDef ();
			if (def == null) {
                meterLabel.setFont (owner, context.scroll);
			} else {
                meterLabel.setFont (owner, def);
			}
            if (area != null) {
                int left = area.getX ();
                int top = area.getY ();
                int width = area.getWidth ();
                int height = area.getHeight ();
                int glyphWidth = meterLabel.getTextWidth ();
                int glyphHeight = meterLabel.scaleHeight (face.getHeight ());
                int indent = 0;
                if (meter != null) indent = meter.getWidth ();
				// Centered, when possible
				int xOdd = left + indent + (width - glyphWidth - indent) / 2;
				// No centering, when impossible
				if (xOdd <= left + indent) xOdd = left + indent + 1;
                int yOrd = top + (height - glyphHeight) / 2;
                meterLabel.setPosition (owner, xOdd, yOrd);
                meterLabel.show (owner);
            }
		}
        else if (meterLabel != null) {
            meterLabel.getParent ().releaseNode (owner, meterLabel);
            meterLabel = null;
		}
        updateCues ();
	}

	/**
	 * Enables or disables both cue sprites.
	 * 
	 * @param enabled {@code true} to enable
	 */
    private void setCuesEnabled (boolean enabled) {
		if (leftCue != null) {
            Sprite item = (Sprite) owner.getEntity (leftCue);
			if (item != null) {
				item.setEnabled (enabled);
			}
		}
		if (rightCue != null) {
            Sprite item = (Sprite) owner.getEntity (rightCue);
			if (item != null) {
				item.setEnabled (enabled);
			}
		}
	}

	/**
	 * Sets the hover state of the left cue and the opposite one of the right cue.
	 * 
	 * @param state hover state of the left cue
	 */
	private void setCueSide (boolean state) {
		if (leftCue != null) {
			// Sprite retrieval
            Sprite item = (Sprite) owner.getEntity (leftCue);
			if (item != null) {
				item.setHovered (state);
			}
		}
		if (rightCue != null) {
			// Sprite retrieval
            Sprite item = (Sprite) owner.getEntity (rightCue);
			if (item != null) {
				item.setHovered (!state);
			}
		}
	}
	
	/**
	 * Handles the left cue sprite.
	 * 
	 */
	private void fireLeftCue () {
		if (active != null) {
            active.beginDoubleWin ();
        }
	}
	
	/**
	 * Handles the right cue sprite.
	 * 
	 */
	private void fireRightCue () {
        if (active != null) {
            active.endDoubleBank ();
        }
	}

	/**
	 * Passes two values to the game scene.
	 * 
	 * @param puzzleModifier first value
	 * @param spriteModifier second value
	 */
    void setCounters (int puzzleModifier, int spriteModifier) {
        getGameScene ().addCreditUnits (puzzleModifier);
        getGameScene ().addProgressUnits (spriteModifier);
	}

	@Override
	public void prepare () {
		loadResources ();
	}

	@Override
	public void step (int delta) {
		advance (delta);
	}

	@Override
	public void update () {
		// EMPTY
	}

	@Override
	public void onAdded (Sprite record) {
        PooledString key = record.getNode ();
        if (key.equals (leftCue)) {
            fireLeftCue ();
        }
        if (key.equals (rightCue)) {
            fireRightCue ();
        }
	}

	@Override
	public void onRemoved (Sprite record) {
		// no-op event
	}

	@Override
	public void onChanged (Sprite record) {
        PooledString key = record.getNode ();
        if (key.equals (leftCue)) {
            leftCue.delete ();
            leftCue = null;
        }
        if (key.equals (rightCue)) {
            rightCue.delete ();
            rightCue = null;
        }
	}

	public static PlayScreen obtain () {
		return (PlayScreen) PlayScreen.pool.acquireInstance ();
	}

	@Override
	public void delete () {
		PlayScreen.pool.releaseInstance (this);
	}

	@Override
	public void reuse () {
		super.reuse ();
		resetFrame ();
        items = ObjectList.obtain ();
        cueDone = false;
	}

	@Override
	public void recycle () {
		unload ();
        items.delete ();
        items = null;
		super.recycle ();
	}

	/**
	 * Look up a class by name.
	 * 
	 * @param name class name
	 * @return class object
	 */
	static Class loadClass (String name) {
		try {
			return Class.forName (name);
		} catch (ClassNotFoundException error) {
			throw new NoClassDefFoundError (error.getMessage ());
		}
	}

	/**
	 * Decodes a string by XOR with a repeating five-value key.
	 * 
	 * @param value encoded string
	 * @return string contents
	 */
	private static String decryptString (String value) {
		char[] chars = value.toCharArray ();
		int limit = chars.length;
		int i = 0;
		while (i < limit) {
            int mask;
			switch (i % 5) {
				case 0 : {
					mask = 48;
					break;
				}
				case 1 : {
					mask = 101;
					break;
				}
				case 2 : {
					mask = 23;
					break;
				}
				case 3 : {
					mask = 75;
					break;
				}
				default : {
					mask = 81;
				}
			}
            int number = chars [i];
			number ^= mask;
			chars [i] = (char) number;
			i++;
		}
		return new String (chars);
	}

}
