package app;

import app.blast.data.Flags;
import app.blast.data.Panel3;
import app.scene.InputListener;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;

/**
 * Pauses and resumes the game and drives the widget while paused.
 */
public class PauseScreen extends GameEntity implements Stepped, Updatable, InputListener {

	private static ManagedPool pool =
		new ManagedPool (PauseScreen.class);

	/** Whether this screen reacts to pause requests */
	private boolean enabled;
	/** Whether the game is paused */
	private boolean paused;
    private static Class cachedClass;

	@Override
	protected void attachContext (SceneNode item) {
		super.attachContext (item);
		if (!(item instanceof Panel3)) throw new RuntimeException (PauseScreen.decryptString ("") + item);
        Panel3 context = (Panel3) item;
	}

	/**
	 * Enables this screen.
	 * 
	 */
	public void activate () {
        if (enabled) return;
		enabled = true;
	}

	/**
	 * Disables this screen and calls {@code resume}.
	 * 
	 */
	public void deactivate () {
		if (!enabled) return;
		resume ();
		enabled = false;
	}

	/**
	 * Pauses the game and activates the widget with the backdrop of the context.
	 * 
	 */
	public void pause () {
        if (!enabled) return;
        if (paused) return;
        paused = true;
        getGameScene ().pauseGame ();
        CommandLineWidget widget = getGameScene ().getCommandLine ();
		if (widget != null) {
            widget.open (((Panel3) getContext ()).backdrop);
            widget.activate ();
		}
	}

	/**
	 * Resumes the game and clears and deactivates the widget.
	 * 
	 */
	public void resume () {
		if (!enabled) return;
		if (!paused) return;
		paused = false;
        getGameScene ().resumeGame ();
        CommandLineWidget widget = getGameScene ().getCommandLine ();
		if (widget != null) {
            widget.clearSession ();
            widget.deactivate ();
		}
	}

	/**
	 * Checks whether the game is no longer held paused by this screen.
	 * 
	 * @return {@code true} if enabled and not paused
	 */
	public boolean isFinished () {
		return enabled && !paused;
	}

	/**
	 * Checks the button variables of the widget while paused.
	 * 
	 */
	private void applyButtonState () {
        if (!enabled) return;
        if (!paused) return;
        CommandLineWidget widget = getGameScene ().getCommandLine ();
        if (widget == null) return;
        Panel3 context = (Panel3) getContext ();
        PooledString key;
        if (context.topBar != null) {
            key = widget.getVariable (context.topBar);
            if (key != null && key.equals (context.bottomBar)) {
                PooledString filter = PooledString.of (PauseScreen.decryptString (""));
                widget.setVariable (context.topBar, filter);
                filter.delete ();
    			return;
    		}
    	}
        if (context.leftBar != null) {
            key = widget.getVariable (context.leftBar);
            if (key != null && key.equals (Flags.VARIABLE__BUTTON__TRUE)) return;
        }
        if (context.rightBar != null) {
            key = widget.getVariable (context.rightBar);
            if (key != null && key.equals (Flags.VARIABLE__BUTTON__TRUE)) return;
		}
	}
	
	/**
	 * Resumes the game if it is paused.
	 * 
	 */
	private void togglePause () {
        if (!enabled) return;
        if (paused) {
            resume ();
        }
    }

	@Override
	public void prepare () {
		// EMPTY
	}

	@Override
	public void step (int delta) {
		applyButtonState ();
	}

	@Override
	public void update () {
	}

	@Override
	public boolean handlePointerEvent (KeyDownEvent event) {
		// Escape key
		if (event.keyCode == 27) {
			togglePause ();
			return true;
		}
		return false;
	}

	@Override
	public boolean handleScrollEvent (KeyUpEvent event) {
		return true;
	}

	public static PauseScreen obtain () {
		return (PauseScreen) PauseScreen.pool.acquireInstance ();
	}

	@Override
	public void delete () {
		PauseScreen.pool.releaseInstance (this);
	}

	@Override
	public void reuse () {
		super.reuse ();
		enabled = true;
		paused = false;
	}

	@Override
	public void recycle () {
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
					mask = 34;
					break;
				}
				case 1 : {
					mask = 4;
					break;
				}
				case 2 : {
					mask = 90;
					break;
				}
				case 3 : {
					mask = 125;
					break;
				}
				default : {
					mask = 69;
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
