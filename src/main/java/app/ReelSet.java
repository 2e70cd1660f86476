/*
 * Runs a rolling decimal counter in which each reel shows one digit of a credit total, and keeps
 * the multiplier that scales coin awards into that total. `load` sets the reel count from the
 * context's duration, binds one renderer per reel and creates the win sprite. `addCredit` and
 * `toCoins` change the credit and mark the counter dirty. Each `step` moves the reels one symbol
 * at a time toward the credit modulo duration+1, and `update` then turns each reel's stop and
 * fractional offset into a frame index. Reels that settle on `startIndex` are held and can show
 * `endIndex` while the heat indicator is active.
 */
package app;

import app.applet.ElementListener;
import app.applet.SceneElement;
import app.blast.data.Animation;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.scene.view.Sprite;
import neat.binding.LayoutNode;
import neat.pool.CharBuilder;
import neat.pool.FloatMath;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;

public class ReelSet extends GameEntity implements Stepped, Updatable, ElementListener {

	private int credit;
	private int multiplier;
	private int level2;

	private boolean dirty;

	private int[] stops = new int[0];
	private boolean[] moving = new boolean[0];
	private boolean[] settled = new boolean[0];
	private boolean[] held = new boolean[0];

	private float offset;
	private float velocity;

	private boolean needsRedraw;

	private int reelCount;
	private Renderable2[] renderers = new Renderable2[0];

	private Sprite renderable = null;

	public ReelSet() {
		super();
	}

	public void load() {
		unload();

		Animation param = (Animation) getContext();

		if (param.easing != null) {
			// Determine reel count from configured max value
			reelCount = 0;
			// Counts the decimal digits of `duration`: 999 gives 3 reels, and 0 gives none.
			for (int n = param.duration; n > 0; n /= 10) {
				reelCount++;
			}

			// Ensure arrays are big enough
			if (renderers.length < reelCount) {
				// The arrays only grow, so after a smaller reload they may be longer than
				// `reelCount`. Every loop stops at `reelCount`.
				renderers = new Renderable2[reelCount];
			}

			if (stops.length < reelCount) {
				stops = new int[reelCount];
			}

			if (moving.length < reelCount) {
				moving = new boolean[reelCount];
			}

			if (settled.length < reelCount) {
				settled = new boolean[reelCount];
			}

			if (held.length < reelCount) {
				held = new boolean[reelCount];
			}

			for (int i = 0; i < reelCount; i++) {
				PooledString key = CharBuilder.obtain().append(i).asText();
				// Reel children are keyed "0", "1", …. The first missing one cuts `reelCount`
				// short, so a gap in the keys hides every reel after it.
				LayoutNode child = (LayoutNode) param.easing.get(key);
				key.delete();

				if (child == null) {
					reelCount = i;
					break;
				}

				renderers[i] = owner.createLightFrom(child);

				if (renderers[i] == null) {
					throw new RuntimeException(ro("") + child);
				}

				stops[i] = 0;
				moving[i] = false;
				settled[i] = false;
				held[i] = false;
			}

			offset = 0;
			velocity = 0;
			needsRedraw = true;
		}

		loadRenderable();

		reset();
	}

	public void unload() {
		release();

		// Returns each bound light to the owner before the count is cleared, so none are left
		// allocated.
		for (int n = 0; n < reelCount; n++) {
			owner.releaseLight(renderers[n]);
			renderers[n] = null;
		}
		reelCount = 0;
	}

	public void reset() {
		credit = 0;
		resetLevel();

		getGameScene().statsSetMaxLength(credit);

		dirty = true;
	}

	public int toCoins(int amount) {
		if (amount < 0) {
			throw new RuntimeException(ro(""));
		}

		// Scales by the multiplier as a percentage and rounds half up. For example, 7 at
		// multiplier 150 gives (1050 + 50) / 100 = 11 credits.
		return addCredit((amount * multiplier + 50) / 100);
	}

	public int addCredit(int amount) {
		if (amount < 0) {
			throw new RuntimeException(ro(""));
		}

		// The counter shows credit modulo duration+1.
		int show = ((Animation) getContext()).duration + 1;

		int prev = credit / show;

		credit += amount;

		// The displayed counter wrapped past its maximum
		if (credit / show > prev) {
			getGameScene().showScoreOver(credit);
		}
		getGameScene().statsSetMaxLength(credit);

		dirty = true;

		return amount;
	}

	public int awardCoins(int qty, int x, int y) {
		// Coins are added to the credit even when no win effect can be shown.
		int amount = toCoins(qty);

		if (amount > 0) {
			pushWin(amount, x, y);
		}

		return amount;
	}

	public int getCredit() {
		return credit;
	}

	public void resetLevel() {
		multiplier = 100;
		level2 = 0;
	}

	public void advanceLevel() {
		Animation param = (Animation) getContext();

		if (level2 >= param.delay) {
			return;
		}

		level2++;
		// Compounds the multiplier by `maxDuration` percent, rounded half up, for at most `delay`
		// levels. For example, 100 becomes 125 and then 156 at `maxDuration` 125.
		multiplier = (multiplier * param.maxDuration + 50) / 100;
	}

	public int getMultiplier() {
		return multiplier;
	}

	public int getLevel2() {
		return level2;
	}

	public void prepare() {
		load();
	}

	public void step(int dt) {
		step2(dt);
		owner.advanceElements(this, dt);
	}

	private void step2(int dt) {
		if (dirty) {
			dirty = false;
			needsRedraw = true;

			Animation param = (Animation) getContext();

			// The target reading is the credit wrapped to the counter's range.
			int show = credit % (param.duration + 1);
			int skip = 0;
			// The offset moves by speed*dt toward the current velocity. Once it reaches a whole
			// symbol, `skip` becomes ±1.
			float step = param.speed * dt;

			if (velocity > 0) {
				offset += step;
				if (offset >= 1) {
					skip = 1;
					offset %= 1;
				}
			} else if (velocity < 0) {
				offset -= step;
				if (offset <= -1) {
					skip = -1;
					offset %= 1;
				}
			}

			// Still between symbols, so the next step must keep animating.
			if (skip == 0 && velocity != 0) {
				dirty = true;
			}

			// A full symbol step was reached
			if (skip != 0) {
				for (int i = 0; i < reelCount; i++) {
					if (moving[i]) {
						moving[i] = false;
						settled[i] = true;

						// Only the reels that were moving shift by one stop, wrapping between 9
						// and 0, and they are marked settled for the check below.
						int value = stops[i] + skip;

						if (value < 0) {
							value += 10;
						} else if (value >= 10) {
							value -= 10;
						}

						stops[i] = value;
					}
				}

				offset = 0;
				velocity = 0;
			}

			// Stable
			if (velocity == 0) {
				int check = 0;
				int n = 1;

				// Builds the shown number from the stops, with `stops[0]` as the units digit.
				// Stops 3, 2, 1 read 123.
				for (int i = 0; i < reelCount; i++, n *= 10) {
					check += n * stops[i];
				}

				if (check != show) {
					dirty = true;

					int dir;
					boolean lag = false;

					if (check < show) {
						velocity = 1;
						dir = 1;
					} else {
						velocity = -1;
						dir = -1;
					}

					// Going from the lowest digit up, a differing reel starts unless the reel
					// below it has to pass through a wrap first. From 8 to 10, the units start
					// (8→9) and set `lag` because 9 is past 0. The tens, only 1 away, wait. On the
					// next round the reading is 9, so both reels move together.
					for (int i = 0, tmp = show; i < reelCount; i++, tmp /= 10) {
						int v = stops[i];
						int next = tmp % 10;

						if (v != next) {
							boolean start = false;

							if (!lag) {
								start = true;
							} else {
								int diff = dir * (next - v);

								if (diff < 0) {
									diff = 10 - diff;
								}

								if (diff > 1) {
									start = true;
								}
							}

							moving[i] = start;
							lag = false;

							if (start) {
								v += dir;
							}

							if (v >= 0 && v < 10) {
								if (dir * (next - v) < 0) {
									lag = true;
								}
							}
						} else {
							moving[i] = false;
						}
					}
				} else {
					for (int i = 0; i < reelCount; i++) {
						if (settled[i]) {
							settled[i] = false;

							// A reel that just settled on `startIndex` is held, and it queues
							// pending heat only while the owner's scene is not dirty.
							if (stops[i] == param.startIndex) {
								if (!owner.isSceneDirty()) {
									HeatIndicator heat = getGameScene().getHeatIndicator();
									if (heat != null) {
										heat.addPending();
									}
								}

								held[i] = true;
							}
						}
					}
				}
			}
		}

		// Held reels keep redrawing while the heat indicator is active. Otherwise they are
		// released, and a reel that starts moving always drops its hold.
		boolean animate = false;

		HeatIndicator heat = getGameScene().getHeatIndicator();
		if (heat != null) {
			if (heat.isActive()) {
				animate = true;
			}
		}

		for (int i = 0; i < reelCount; i++) {
			if (moving[i]) {
				held[i] = false;
			} else if (held[i]) {
				if (animate) {
					needsRedraw = true;
				} else {
					held[i] = false;
				}
			}
		}
	}

	//
	// ===== Renderer =====
	//

	protected void redraw() {
		if (needsRedraw) {
			needsRedraw = false;

			Animation param = (Animation) getContext();

			for (int i = 0; i < reelCount; i++) {
				Renderable2 target = renderers[i];
				int stop = stops[i];
				int index;

				if (moving[i]) {
					// A moving reel's frame lies between stops. With `repeatCount` 4, stop 9 and
					// offset 0.5, the frame is 38. Stop 0 with offset -0.5 gives -2, which wraps
					// to 38 when there are 40 frames.
					index = FloatMath.round((stop + offset) * param.repeatCount);
					int max = target.getFrameCount();

					// Repeat
					if (index < 0) {
						index += max;
					} else if (index >= max) {
						index -= max;
					}
				} else {
					// A still reel shows its stop's base frame, or `endIndex` while held and the
					// heat indicator is flipped.
					index = stop * param.repeatCount;

					if (held[i] && param.endIndex >= 0) {
						HeatIndicator heat = getGameScene().getHeatIndicator();
						if (heat != null) {
							if (heat.isFlipped()) {
								index = param.endIndex;
							}
						}
					}
				}

				target.setIndex(index);
			}
		}
	}

	public void update() {
		// Frames are set first, then the owner refreshes this entity's elements.
		redraw();
		owner.refreshElements(this);
	}

	public void onElement(SceneElement element) {}

	private void loadRenderable() {
		Animation param = (Animation) getContext();

		// The sprite is optional, but once a target is configured it must load, or the call
		// throws.
		if (param.target != null) {
			renderable = owner.createSprite(param.target);
			if (renderable == null) {
				throw new RuntimeException(ro("") + param.target);
			}
		}
	}

	private void release() {
		owner.releaseElements(this);
		if (renderable != null) {
			renderable.unload(owner);
			renderable.delete();
			renderable = null;
		}
	}

	public void pushWin(int amount, int x, int y) {
		// A win effect needs both the sprite and an effect `path`; without either, nothing is
		// shown.
		if (renderable == null) {
			return;
		}

		Animation param = (Animation) getContext();

		if (param.path == null) {
			return;
		}

		Particle particle = (Particle) getGameScene().spawnEffect(param.path, this);
		if (particle == null) {
			return;
		}

		// The formatted amount is deleted once the particle has been attached.
		PooledString arg1 = PayloadUtil.format(amount);
		particle.attach(renderable, arg1);
		arg1.delete();

		particle.setPosition(x, y);
	}

	protected void attachContext(SceneNode context) {
		super.attachContext(context);

		if (!(context instanceof Animation)) {
			throw new RuntimeException(ro("") + context);
		}
	}

	public void onShow() {}

	public void onHide() {}

	//
	// ===== Scene Graph =====
	//

	private static ManagedPool pool = new ManagedPool(ReelSet.class);

	public static ReelSet obtain() {
		return (ReelSet)pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Only counters and flags are reset here. The arrays keep their size, and renderers were
	 * already released by `unload()` in `recycle`.
	 */
	public void reuse() {
		super.reuse();

		credit = 0;
		multiplier = 100;
		level2 = 0;

		dirty = true;

		offset = 0;
		velocity = 0;

		needsRedraw = true;

		reelCount = 0;
	}

	public void recycle() {
		unload();

		super.recycle();
	}

	/**
	 * Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
	 * carries the same message.
	 */
	static Class cls(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class cachedClass;

	private static String ro(String s) {
		char[] c = s.toCharArray();
		int n = c.length;

		for (int i = 0; i < n; i++) {
			int k1;

			switch (i % 5) {
				case 0: k1 = 14; break;
				case 1: k1 = 53; break;
				case 2: k1 = 87; break;
				case 3: k1 = 50; break;
				default: k1 = 39; break;
			}

			c[i] = (char)(c[i]^k1);
		}

		return new String(c);
	}

}
