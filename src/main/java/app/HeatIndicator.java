/*
 * Tracks a heat level from 0 to 6 and shows it on up to three sprites built from the attached Anim
 * context. Amounts queued by addPending are added to heat at the end of a rising phase that
 * step(delta) times; reaching 6 holds the level full until stop() starts cooling, which removes
 * one unit per anim.repeat. step() advances the state and raises a tick flag; update() consumes
 * that flag and redraws, so visuals change only at timer boundaries. Instances come from a shared
 * pool, with reuse resetting counters and recycle releasing sprites.
 */
package app;

import app.blast.data.Anim;
import app.applet.ElementListener;
import app.applet.SceneElement;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;

public class HeatIndicator extends GameEntity implements Stepped, Updatable, Pausable, ElementListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_RISING = 1;
	private static final int STATE_FULL = 2;
	private static final int STATE_COOLING = 3;

	private Renderable2 frontSprite = null;
	private Renderable2 midSprite = null;
	private Renderable2 backSprite = null;

	/**
	 * Holds one of the four STATE constants; FULL changes only through stop().
	 */
	private int state;
	/**
	 * Committed level, clamped to 0..6 wherever it changes.
	 */
	private int heat;
	/**
	 * Queued amount not yet in heat; zeroed whenever it is added in.
	 */
	private int pending2;

	private int timer;
	private int step;

	/**
	 * Set true on entering the rising phase and toggled on each rising frame.
	 */
	private boolean flip;
	/**
	 * Raised by update at each frame or cooling unit and cleared by refreshSprites, so redraws
	 * happen once per boundary.
	 */
	private boolean tick;
	private boolean notified;

	/**
	 * Old sprites are released first so repeated loads do not hold extra lights; each part that is
	 * present must yield a light or loading throws.
	 */
	public void load() {
		releaseSprites();

		Anim anim = (Anim) getContext();

		if (anim.face != null) {
			frontSprite = owner.createLightFrom(anim.face);
			if (frontSprite == null) {
				throw new RuntimeException(decode("") + anim.face);
			}
			frontSprite.setVisible(false);
		}

		if (anim.eyes != null) {
			midSprite = owner.createLightFrom(anim.eyes);
			if (midSprite == null) {
				throw new RuntimeException(decode("") + anim.eyes);
			}
			midSprite.setVisible(false);
		}

		if (anim.mouth != null) {
			backSprite = owner.createLightFrom(anim.mouth);
			if (backSprite == null) {
				throw new RuntimeException(decode("") + anim.mouth);
			}
			backSprite.setVisible(false);
		}

		state = STATE_IDLE;
		heat = 0;
		pending2 = 0;
	}

	public void releaseSprites() {
		if (frontSprite != null) {
			owner.releaseLight(frontSprite);
			frontSprite = null;
		}
		if (midSprite != null) {
			owner.releaseLight(midSprite);
			midSprite = null;
		}
		if (backSprite != null) {
			owner.releaseLight(backSprite);
			backSprite = null;
		}
	}

	/**
	 * While rising, resetting step restarts the frame count; with speed 4 at step 3, a new amount
	 * gives four more frames.
	 */
	public void addPending() {
		if (state == STATE_FULL)
			return;

		pending2++;
		if (state == STATE_RISING) {
			step = 0;
		}

	}

	public boolean isReady2() {
		if (state == STATE_COOLING) {
			return false;
		} else if (state == STATE_FULL) {
			return true;
		} else {
			// For example, heat 4 plus 2 pending reports ready before the rising phase has added
			// them.
			return (heat + pending2) >= 6;
		}
	}

	public void stop() {
		if (state == STATE_COOLING)
			return;

		// Pending is added and clamped first so cooling starts from the full projected level.
		if (state != STATE_FULL) {
			heat += pending2;
			pending2 = 0;
			if (heat >= 6) {
				heat = 6;
			}
		}

		state = STATE_COOLING;
		timer = 0;
		step = 0;
	}

	private void update(int delta) {
		Anim anim = (Anim) getContext();
		switch (state) {
		case STATE_IDLE:
			if (pending2 > 0) {
				state = STATE_RISING;
				timer = 0;
				step = 0;
				flip = true;
				getGameScene().showFooter();
			}
			break;

		case STATE_RISING:
			// Retried on each rising step until the start succeeds or no sprite exists.
			if (!notified && anim.shadow != null) {
				AnimatedSprite s = getGameScene().getAnimatedSprite();
				if (s == null)
					notified = true;
				else if (s.startAnimation(anim.shadow, false) != null)
					notified = true;
			}

			timer += delta;
			// Overflow past the frame is dropped: frame 100 and delta 40 hit the boundary on the
			// third call, and timer restarts at 0.
			if (timer >= anim.frame) {
				timer = 0;
				tick = true;
				flip = !flip;

				// With heat 3 and 4 pending, heat becomes 7, is clamped to 6, and the state goes
				// full.
				if (++step >= anim.speed) {
					state = STATE_IDLE;
					heat += pending2;
					pending2 = 0;

					if (heat >= 6) {
						heat = 6;
						state = STATE_FULL;
						timer = 0;
						step = 0;
					}
				}
			}
			break;

		case STATE_COOLING:
			timer += delta;
			if (timer >= anim.repeat) {
				timer = 0;
				tick = true;
				// Starting at heat 0, heat drops to -1, is clamped back to 0, and the state
				// returns to idle.
				if (--heat <= 0) {
					heat = 0;
					state = STATE_IDLE;
				}
			}
			break;

		case STATE_FULL:
			break;

		default:
			break;
		}
	}

	protected void refreshSprites() {
		if (tick) {
			tick = false;
			Anim anim = (Anim) getContext();
			int h = heat;
			// While rising, blink between the current and the projected heat level
			if (state == STATE_RISING) {
				int r = heat + pending2;
				if (r > 6)
					r = 6;
				if (flip) {
					h = r;
				} else {
					// Once the projection is 6, off frames show empty, so the bar blinks between
					// full and empty.
					if (r >= 6)
						h = 0;
				}
			}
			// The sprites split the level into bands: level 5 gives front frame 1, mid frame 2 and
			// back frame 1.
			if (frontSprite != null) {
				if (h <= 0) {
					frontSprite.setVisible(false);
				} else {
					frontSprite.setVisible(true);
					if (h == 1) {
						frontSprite.setIndex(0);
					} else {
						frontSprite.setIndex(1);
					}
				}
			}
			if (midSprite != null) {
				if (h <= 1) {
					midSprite.setVisible(false);
				} else {
					midSprite.setVisible(true);
					if (h == 2) {
						midSprite.setIndex(0);
					} else if (h == 3) {
						midSprite.setIndex(1);
					} else {
						midSprite.setIndex(2);
					}
				}
			}
			if (backSprite != null) {
				if (h <= 3) {
					backSprite.setVisible(false);
				} else {
					backSprite.setVisible(true);
					if (h == 4) {
						backSprite.setIndex(0);
					} else if (h == 5) {
						backSprite.setIndex(1);
					} else {
						backSprite.setIndex(2);
					}
				}
			}
		}
	}

	public boolean isActive() {
		// Also true while idle with pending amounts that the next step will start rising.
		return state == STATE_RISING || pending2 > 0;
	}

	public boolean isFlipped() {
		return isActive() && flip;
	}

	protected void attachContext(SceneNode context) {
		super.attachContext(context);

		if (context instanceof Anim) {
			Anim anim = (Anim) context;
		} else {
			throw new RuntimeException(decode("") + context);
		}
	}

	public void prepare() {
		load();
	}

	public void step(int delta) {
		update(delta);
	}

	public void update() {
		refreshSprites();
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onElement(SceneElement element) {

	}

	private static Class classRef;

	private static ManagedPool pool = new ManagedPool(HeatIndicator.class);

	public static HeatIndicator obtain() {
		return (HeatIndicator) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Timer, step and flip are not reset here because entering rising or cooling sets them.
	 */
	public void reuse() {
		super.reuse();
		state = STATE_IDLE;
		heat = 0;
		pending2 = 0;
		tick = false;
		notified = false;
	}

	public void recycle() {
		releaseSprites();
		super.recycle();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Converts the checked exception into an unchecked error.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// Undoes the XOR scrambling of string literals
	private static String decode(String s) {
		// Each char is XORed with one key char picked by i % 5, so applying the method twice
		// restores the input.
		char[] r = s.toCharArray();
		int size = r.length;
		int i = 0;
		while (i < size) {
			r[i] = (char) (r[i] ^ (i % 5 == 0 ? '!' : i % 5 == 1 ? 'H' : i % 5 == 2 ? 'V' : i % 5 == 3 ? 'j' : '\''));
			++i;
		}
		return new String(r);
	}
}
