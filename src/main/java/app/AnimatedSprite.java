/*
 * Runs one pooled HelpOverlay playback at a time and draws its bubble from the LevelProgress entry
 * that the playback names in the Effect context's badge table. The bubble is made of light
 * renderables, an optional spawned Sprite and a text node from a template sprite. updateFrame
 * rebuilds these from scratch, and applyProgress then slides and blends them as fade and scroll
 * progress change. step advances playback and runs a hover-hold timer that starts an animation
 * once the pointer rests on a TimerConfig zone long enough. Mouse handlers update the tracked
 * pointer and forward events that land inside the bubble bounds to the spawned sprite.
 */
package app;

import app.blast.data.Effect;
import app.blast.data.LevelProgress;
import app.blast.data.TimerConfig;
import app.applet.Sprite;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.scene.InputTarget;
import app.scene.Entity;
import app.scene.GestureListener;
import app.scene.KeyListener2;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.scene.view.TextBlock;
import app.scene.view.script.Program;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;

public class AnimatedSprite extends GameEntity
	implements Stepped, Updatable, InputTarget, KeyListener2, GestureListener, StateListener
{
	/**
	 * Shared by every instance: obtain takes an instance from it and delete hands it back, so
	 * fields must be reset in reuse or unload rather than in the constructor.
	 */
	private static ManagedPool pool = new ManagedPool(
		AnimatedSprite.class);

	/**
	 * Created in start from data.edge and released in unload; it is the source of the bubble's
	 * text node, so text display needs data.edge to be set.
	 */
	private app.scene.view.Sprite textTemplate = null;
	private boolean enabled;
	/**
	 * Set by recycle and cleared by reuse; while set, isActive no longer defers to an active
	 * command line.
	 */
	private boolean recycled;

	/**
	 * Non-null while a sequence runs; startPlayback refuses a second one until stop clears this.
	 */
	private HelpOverlay playback = null;

	private TextBlock selectedWidget = null;
	/**
	 * Copied from startPlayback; when true, buildFrame skips data.halo.
	 */
	private boolean silent;

	/**
	 * These visuals are owned here and released only through clearVisuals, which every rebuild
	 * runs first.
	 */
	private Renderable2 baseImage = null;
	private Renderable2 shadowImage = null;
	private ObjectList frames = null;
	private Renderable2 overlayImage = null;
	/**
	 * Duplicated key of the spawned sprite; it is dropped when onChanged reports that sprite or
	 * when clearVisuals no longer finds it.
	 */
	private PooledString effectHandle = null;

	/**
	 * Set by onAdded for the spawned sprite and consumed by the next advance.
	 */
	private boolean needsRefresh;

	/**
	 * Translation already applied to all visuals, so applyProgress only moves them by the
	 * difference; clearVisuals resets it to 0.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Last blend factor applied; the reset to 1 means a fully shown bubble needs no blend call.
	 */
	private float scale;

	/**
	 * Union of every visual's rectangle, used for hit tests and for the slide-out targets.
	 */
	private DirtyRegion bounds = null;

	/**
	 * pressed marks an animation started by holding; suppressed blocks further holds until the
	 * pointer moves.
	 */
	private boolean pressed;
	private boolean suppressed;
	/**
	 * Key and top-left corner of the zone under the pointer, with -1 coordinates when there is
	 * none.
	 */
	private PooledString hitKey = null;
	private int hitX;
	private int hitY;

	private int pointerX;
	private int pointerY;

	/**
	 * Elapsed time gathered while the pointer is still and nothing is pressed; compared with
	 * data.strength.
	 */
	private int holdTime;

	private static Class poolClass;

	public AnimatedSprite()
	{
	}

	public void start()
	{
		// Unloading first lets start run again without leaking the previous template or playback.
		unload();

		final Effect data = (Effect) getContext();

		if (data.edge != null)
		{
			textTemplate = owner.createSprite(data.edge);
			// The owner could not build the sprite named by data.edge, so the entity cannot
			// display text.
			if (textTemplate == null)
				throw new RuntimeException(
					new StringBuffer(decodeString4(
						""))
						.append(data.edge).toString());
		}

		// Runs even when no template was needed, so the scene's flags reflect this entity after
		// every start.
		getGameScene().applyFlags();
	}

	public void unload()
	{
		// stop ends playback and turns any press into a suppressed state before the hit key is
		// cleared.
		stop();
		clearHit();

		if (textTemplate != null)
		{
			owner.releaseSprite(textTemplate);
			textTemplate = null;
		}
	}

	/**
	 * Needs textTemplate, which start creates only when data.edge is set.
	 */
	void applyKey(final PooledString key)
	{
		textTemplate.showFrame(owner, key);
	}

	void applyDefault()
	{
		final Effect data = (Effect) getContext();
		textTemplate.showFrame(owner, data.glow);
	}

	/**
	 * Repeated calls do nothing; a real change rebuilds the frame, since isBubbleShown depends on
	 * isActive.
	 */
	public void enable()
	{
		if (enabled)
			return;

		enabled = true;

		refresh();
	}

	public void disable()
	{
		if (!enabled)
			return;

		enabled = false;

		refresh();
	}

	/**
	 * A playback requesting help wins first; otherwise an active command line hides the bubble
	 * unless the entity is being recycled; otherwise the enabled flag decides.
	 */
	public boolean isActive()
	{
		if (playback != null && playback.isHelpRequested())
			return true;

		if (!recycled)
		{
			final CommandLineWidget m = getGameScene().getCommandLine();
			if (m != null && m.isActive())
				return false;
		}

		return enabled;
	}

	private void refresh()
	{
		updateFrame();
	}

	/**
	 * Returns null when the context has no flare table or no entry for key, so callers must check
	 * the result.
	 */
	public HelpOverlay startAnimationByKey(
		final PooledString key, final boolean silent)
	{
		final Effect data = (Effect) getContext();

		if (data.flare == null)
			return null;

		final LayoutNode settings = (LayoutNode) data.flare.get(key);
		if (settings == null)
			return null;

		return startAnimation(settings, silent);
	}

	public HelpOverlay startAnimation(
		final LayoutNode settings, final boolean silent)
	{
		// Only the next child of the settings node is used, and it must be a Program or an
		// exception is thrown.
		final Animation node = settings.nextChild();
		if (!(node instanceof Program))
			throw new RuntimeException(
				new StringBuffer(decodeString4("")).append(node).toString());

		return startPlayback((Program) node, silent);
	}

	public HelpOverlay startPlayback(
		final Program sequence, final boolean silent)
	{
		// A new sequence arriving while one runs is deleted here, so the caller must not touch it
		// after a null result.
		if (playback != null)
		{
			sequence.delete();
			return null;
		}

		playback = HelpOverlay.obtain(this);
		this.silent = silent;
		playback.load(sequence);
		playback.setEnabled(true);

		return playback;
	}

	public void stop()
	{
		if (playback != null)
		{
			playback.delete();
			playback = null;

			// With playback gone isBubbleShown is false, so updateFrame only releases the visuals.
			updateFrame();
		}

		// Runs even without playback so a pending press is always turned into a suppressed one.
		resetDrag();
	}

	public boolean isRunning()
	{
		return playback != null;
	}

	public boolean isBubbleShown()
	{
		if (!isActive() || playback == null)
			return false;

		return playback.isBubbleShown();
	}

	private void advance(final int elapsed)
	{
		if (playback != null)
		{
			playback.update(elapsed);

			// A playback that no longer shows its bubble ends here, which also frees its visuals.
			if (!isBubbleShown())
				stop();
		}

		if (needsRefresh)
		{
			needsRefresh = false;

			// When the spawned sprite has just been added while the bubble is up, playback stops
			// and animations are turned off in the level data, then the scene flags are reapplied.
			if (isBubbleShown())
			{
				stop();
				getGameScene().getLevelData().animationsEnabled = false;
				getGameScene().applyFlags();
			}
		}
	}

	void updateFrame()
	{
		// Clearing first keeps the rule that at most one set of visuals exists, even when the
		// bubble is hidden.
		clearVisuals();

		if (!isBubbleShown())
			return;

		boolean build = false;

		final PooledString layoutKey = playback.getBubbleImage();
		if (layoutKey != null && buildFrame(layoutKey))
		{
			build = true;

			final Element element = owner.getMainSprite();
			if (element != null)
			{
				// Rejects a layout whose bounds spill past the main sprite, e.g. element at x 0
				// width 100 and bounds left 90 width 20 give 110 > 100, so the reserved-area
				// layout is tried instead.
				if (bounds.left < element.getX()
					|| bounds.top < element.getY()
					|| bounds.left + bounds.getWidth() > element.getX() + element
						.getWidth() || bounds.top + bounds.getHeight() > element.getY()
						+ element.getHeight())
				{
					build = false;
					clearVisuals();
				}
			}
		}

		if (!build)
		{
			final PooledString areaKey = playback.getReservedArea();
			if (areaKey != null && buildFrame(areaKey))
				build = true;
		}

		// Applies the current slide and blend right away so a rebuilt frame does not flash at its
		// rest state.
		if (build)
			applyProgress();
	}

	private void clearVisuals()
	{
		if (baseImage != null)
		{
			owner.releaseLight(baseImage);
			baseImage = null;
		}

		if (shadowImage != null)
		{
			owner.releaseLight(shadowImage);
			shadowImage = null;
		}

		if (frames != null)
		{
			final Cursor c = frames.iterator();
			while (c.hasNext())
				owner.releaseLight((Renderable2) c.next());
			c.delete();

			frames.delete();
			frames = null;
		}

		if (overlayImage != null)
		{
			owner.releaseLight(overlayImage);
			overlayImage = null;
		}

		if (effectHandle != null)
		{
			// While the entity still exists it is removed and the handle is kept for onChanged;
			// otherwise the handle is released here.
			final Sprite euklid = (Sprite) owner.getEntity(effectHandle);
			if (euklid != null)
				owner.removeEntity(euklid);
			else
			{
				effectHandle.delete();
				effectHandle = null;
			}
		}

		if (bounds != null)
		{
			bounds.delete();
			bounds = null;
		}

		if (selectedWidget != null)
		{
			textTemplate.releaseNode(owner, selectedWidget);
			selectedWidget = null;
		}

		// Fresh visuals sit at their rest place, so the stored translation and blend start from
		// zero offset and full scale.
		offsetX = 0;
		offsetY = 0;
		scale = 1.0f;
	}

	private boolean buildFrame(final PooledString key)
	{
		final PooledString displayText = playback.getShowCommand();
		final int count = playback.getBubbleSize();
		final int anchorX = playback.getBubbleX();
		final int anchorY = playback.getBubbleY();

		final Effect data = (Effect) getContext();

		final LevelProgress room = (LevelProgress) data.badge.get(key);

		if (room == null)
			return false;

		// The trail grows along one axis only; both speeds nonzero is rejected.
		if (room.speedX != 0 && room.speedY != 0)
			throw new RuntimeException(
				new StringBuffer(decodeString4("")).append(room)
					.toString());

		// Obtained before any piece is added, so bounds exists whenever buildFrame returns true.
		bounds = DirtyRegion.obtain();

		if (room.comboSprite != null)
		{
			baseImage = owner.createLightFrom(room.comboSprite);
			if (baseImage != null)
			{
				baseImage.setPosition(anchorX + room.startX, anchorY + room.startY);
				baseImage.setActive(true);

				final DirtyRegion br = DirtyRegion.obtain();
				br.set(baseImage.getX(), baseImage.getY(),
					baseImage.getWidth(), baseImage.getHeight());
				bounds.include(br);
				br.delete();
			}
		}

		if (room.sprite != null)
		{
			shadowImage = owner.createLightFrom(room.sprite);
			if (shadowImage != null)
			{
				shadowImage.setPosition(anchorX + room.rotation, anchorY + room.spin);
				shadowImage.setActive(true);

				final DirtyRegion br = DirtyRegion.obtain();
				br.set(shadowImage.getX(), shadowImage.getY(),
					shadowImage.getWidth(), shadowImage.getHeight());
				bounds.include(br);
				br.delete();
			}
		}

		int dx = 0;
		int dy = 0;

		if (room.trailSprite != null)
		{
			frames = ObjectList.obtain();

			for (int index = 0; index < count; ++index)
			{
				final Renderable2 layer = owner.createLightFrom(room.trailSprite);

				if (layer != null)
				{
					layer.setPosition(anchorX + room.hitCount + dx, anchorY
						+ room.missCount + dy);
					layer.setActive(true);

					final DirtyRegion br = DirtyRegion.obtain();
					br.set(layer.getX(), layer.getY(), layer.getWidth(),
						layer.getHeight());
					bounds.include(br);
					br.delete();

					// Each trail copy steps back by its own size times the speed, e.g. speedX 1,
					// width 10, count 3 puts copies at dx 0, -10, -20 and leaves dx at -30 for the
					// pieces after it.
					dx -= layer.getWidth() * room.speedX;
					dy -= layer.getHeight() * room.speedY;

					frames.add(layer);
				}
			}
		}

		if (room.hitSprite != null)
		{
			overlayImage = owner.createLightFrom(room.hitSprite);

			if (overlayImage != null)
			{
				overlayImage.setPosition(anchorX + room.combo + dx, anchorY
					+ room.maxCombo + dy);
				overlayImage.setActive(true);

				final DirtyRegion br = DirtyRegion.obtain();
				br.set(overlayImage.getX(), overlayImage.getY(),
					overlayImage.getWidth(), overlayImage.getHeight());
				bounds.include(br);
				br.delete();
			}
		}

		if (room.iconSprite != null)
		{
			final Animation euklidNode = room.iconSprite.nextChild();
			if (!(euklidNode instanceof SpriteDescriptor))
				throw new RuntimeException(
					new StringBuffer(decodeString4(""))
					.append(euklidNode).toString());

			effectHandle = euklidNode.getKey().duplicate();

			final Sprite euklid = (Sprite) owner
				.spawn((SpriteDescriptor) euklidNode);
			if (euklid != null)
			{
				euklid.addListener(this);
				euklid.setEnabled(true);

				// Only a visible room makes the spawned sprite follow the trail's end; otherwise
				// it stays at its fixed offset.
				if (room.visible)
					euklid.setOrigin(anchorX + room.offsetX + dx, anchorY
						+ room.offsetY + dy);
				else
					euklid.setOrigin(anchorX + room.offsetX, anchorY
						+ room.offsetY);
			}
		}

		if (displayText != null)
		{
			final PooledString font = playback.getFont();
			if (font == null)
				applyDefault();
			else
				applyKey(font);
			int x = anchorX + room.endX;
			int y = anchorY + room.endY;
			int w = room.widthPx;
			int h = room.heightPx;

			// The text clip grows to cover the trail, e.g. dx -30 with widthPx 50 gives width 80
			// and moves x left by 30.
			if (dx >= 0)
				w += dx;
			else
			{
				w += -dx;
				x += dx;
			}

			if (dy >= 0)
				h += dy;
			else
			{
				h += -dy;
				y += dy;
			}

			// Guards against a leftover node, though clearVisuals normally released it already.
			if (selectedWidget != null)
				textTemplate.releaseNode(owner, selectedWidget);

			selectedWidget = textTemplate.createNode(owner);
			selectedWidget.setPosition(owner, x, y);
			selectedWidget.setClip(owner, x, y, w, h);
			selectedWidget.setText(owner, displayText);
			selectedWidget.show(owner);
			selectedWidget.centerContent(owner, true, true);
			selectedWidget.setCached(owner, true);

			bounds.include(selectedWidget.getTextArea());
		}

		// Sound plays on every successful build unless the playback started silent.
		if (!silent && data.halo != null)
			getGameScene().playSound(data.halo);

		return true;
	}

	void applyProgress()
	{
		if (!isBubbleShown())
			return;

		final Effect data = (Effect) getContext();

		final int anchorX = playback.getBubbleX();
		final int anchorY = playback.getBubbleY();

		final PooledString key = playback.getBubbleImage();
		if (key == null)
			return;

		final LevelProgress room = (LevelProgress) data.badge.get(key);
		if (room == null)
			return;

		int dx = 0;
		int dy = 0;

		if (playback.isFading())
		{
			final Element element = owner.getMainSprite();
			if (element != null)
			{
				final DirtyRegion region = element.getRegion();

				// Fading in reverses the progress, so t is 0 at rest and 1 when fully slid out,
				// clamped to that range.
				float t = playback.getFadeProgress();
				if (playback.isFadeIn())
					t = 1.0f - t;
				if (t < 0.0f)
					t = 0.0f;
				else if (t > 1.0f)
					t = 1.0f;

				int targetX = anchorX;
				// The target pushes the bounds just outside the main region on the side opposite
				// the trail, e.g. region x 0, bounds x 40 width 60, anchor 50 gives targetX -50,
				// moving the right edge to 0.
				if (room.speedX > 0)
					targetX = region.getX()
						- (bounds.getX() + bounds.getWidth() - anchorX);
				else if (room.speedX < 0)
					targetX = region.getX() + region.getWidth()
						- (bounds.getX() - anchorX);

				int targetY = anchorY;
				if (room.speedY > 0)
					targetY = region.getY()
						- (bounds.getY() + bounds.getHeight() - anchorY);
				else if (room.speedY < 0)
					targetY = region.getY() + region.getHeight()
						- (bounds.getY() - anchorY);

				// dx is the fraction t of that full slide, truncated to whole pixels.
				dx = (int) ((targetX - anchorX) * t);
				dy = (int) ((targetY - anchorY) * t);
			}
		}

		// Only the change since the last call is applied, because positions accumulate on the
		// renderables.
		if (offsetX != dx || offsetY != dy)
		{
			final int deltaX = dx - offsetX;
			final int deltaY = dy - offsetY;

			if (baseImage != null)
				baseImage.setPosition(baseImage.getX() + deltaX,
					baseImage.getY() + deltaY);

			if (shadowImage != null)
				shadowImage.setPosition(shadowImage.getX() + deltaX,
					shadowImage.getY() + deltaY);

			if (frames != null)
			{
				final Cursor m = frames.iterator();
				while (m.hasNext())
				{
					final Renderable2 layer = (Renderable2) m.next();
					layer.setPosition(layer.getX() + deltaX, layer.getY()
						+ deltaY);
				}
				m.delete();
			}

			if (overlayImage != null)
				overlayImage.setPosition(overlayImage.getX() + deltaX,
					overlayImage.getY() + deltaY);

			if (selectedWidget != null)
				selectedWidget.translate(owner, deltaX, deltaY);

			offsetX = dx;
			offsetY = dy;
		}

		float f = 1.0f;

		if (playback.isScrolling())
		{
			// Scrolling out reverses the progress, so f falls toward 0 as the bubble disappears.
			f = playback.getScrollProgress();
			if (!playback.isScrollIn())
				f = 1.0f - f;
			if (f < 0.0f)
				f = 0.0f;
			else if (f > 1.0f)
				f = 1.0f;
		}

		// Blends are left untouched when effects are off or the factor has not changed.
		if (getGameScene().effectsEnabled() && scale != f)
		{
			scale = f;

			if (baseImage != null)
				baseImage.setBlend(scale, 1.0f - scale);

			if (shadowImage != null)
				shadowImage.setBlend(scale, 1.0f - scale);

			if (frames != null)
			{
				final Cursor m = frames.iterator();
				while (m.hasNext())
				{
					final Renderable2 layer = (Renderable2) m.next();
					layer.setBlend(scale, 1.0f - scale);
				}
				m.delete();
			}

			if (overlayImage != null)
				overlayImage.setBlend(scale, 1.0f - scale);

			float v = scale;

			if (v < 1.0f)
			{
				// Text and the spawned sprite fade twice as fast and reach 0 at f 0.5, e.g. f 0.75
				// gives v 0.5.
				v = 1.0f - (1.0f - v) * 2.0f;
				if (v < 0.0f)
					v = 0.0f;
			}

			if (selectedWidget != null)
			{
				selectedWidget.setBlend(owner, v, 1.0f - v);
			}

			if (effectHandle != null)
			{
				final Sprite euklid = (Sprite) owner.getEntity(effectHandle);
				if (euklid != null)
					euklid.setOffset(v, 1.0f - v);
			}
		}
	}

	private void tickInteract()
	{
		if (playback != null)
			playback.tickInteract();
	}

	private boolean containsPoint(final int x, final int y)
	{
		if (!isBubbleShown())
			return false;

		// the bubble's frame is built on the next refresh after it is shown
		if (bounds == null || !bounds.isValid())
			return false;

		final int x1 = bounds.getX();
		final int y1 = bounds.getY();
		final int x2 = x1 + bounds.getWidth();
		final int y2 = y1 + bounds.getHeight();

		// Half-open test: the right and bottom edges of the bounds are outside.
		if (x >= x1 && y >= y1 && x < x2 && y < y2)
			return true;

		return false;
	}

	private void flushSequence()
	{
		if (selectedWidget != null)
		{
			// Called from update each frame so the text node redraws from its cache.
			selectedWidget.restoreCache(owner);
		}
	}

	private void resetDrag()
	{
		// A press that ends this way stays suppressed until the pointer moves, so the same hold
		// does not fire again at once.
		if (pressed)
			suppressed = true;

		pressed = false;
		holdTime = 0;
	}

	private void clearHit()
	{
		if (hitKey != null)
		{
			hitKey.delete();
			hitKey = null;
		}

		hitX = -1;
		hitY = -1;
	}

	/**
	 * Has a side effect: when no zone resolves, the drag state is reset.
	 */
	private TimerConfig currentHitZone()
	{
		final Effect data = (Effect) getContext();

		if (data.marker == null)
			return null;

		if (hitKey != null)
		{
			final TimerConfig zone = (TimerConfig) data.marker.get(hitKey);
			if (zone != null)
				return zone;
		}

		resetDrag();

		return null;
	}

	private void trackPointer(final int x, final int y)
	{
		final boolean moving = x != pointerX || y != pointerY;

		if (moving)
		{
			pointerX = x;
			pointerY = y;
		}

		if (pressed)
		{
			// Playback ended while pressed, so the press is cleared and no zone logic runs.
			if (!isRunning())
			{
				resetDrag();
				return;
			}

			if (moving)
			{
				final TimerConfig zone = currentHitZone();
				if (zone != null)
				{
					// Moving outside both the hit zone and the bubble ticks the playback, and a
					// true result ends the press.
					if (x < hitX || y < hitY || x >= hitX + zone.stepCount
						|| y >= hitY + zone.retries)
						if (!containsPoint(x, y))
							if (playback.tickInteract())
								resetDrag();
				}
			}

			return;
		}

		if (moving)
		{
			// Any move while not pressed restarts the hold timer and lifts suppression.
			holdTime = 0;
			suppressed = false;
		}
	}

	private void checkHold(final int elapsed)
	{
		if (pressed || suppressed)
			return;

		holdTime += elapsed;

		final Effect data = (Effect) getContext();

		// Fires only with no playback running; if no zone is found, currentHitZone resets holdTime
		// so the wait starts over.
		if (!isRunning() && holdTime >= data.strength)
		{
			clearHit();

			if (data.marker != null)
			{
				if (hitKey == null)
				{
					final Cursor entities = owner.getChildSprites();

					while (entities.hasNext())
					{
						final Entity entity = (Entity) entities.next();
						if (!(entity instanceof Placeable))
							continue;

						final Placeable current = (Placeable) entity;

						final PooledString key = current.getTag();

						if (key == null)
							continue;

						final TimerConfig zone = (TimerConfig) data.marker
							.get(key);
						if (zone == null)
							continue;

						// A negative minLevel or maxLevel centres the zone on the child, e.g.
						// child x 100 with stepCount 40 gives x 80 and a span of 80 to 119.
						int x = zone.minLevel;
						if (x < 0)
							x = current.getX() - zone.stepCount / 2;

						int y = zone.maxLevel;
						if (y < 0)
							y = current.getY() - zone.retries / 2;

						if (pointerX >= x && pointerY >= y
							&& pointerX < x + zone.stepCount
							&& pointerY < y + zone.retries)
						{
							hitKey = key.duplicate();
							hitX = x;
							hitY = y;
							break;
						}
					}

					entities.delete();
				}

				if (hitKey == null)
				{
					final boolean lock = getGameScene().isAddingMode();

					final Cursor zoneNodes = data.marker.values();

					while (zoneNodes.hasNext())
					{
						final TimerConfig zone = (TimerConfig) zoneNodes.next();

						// Zones without fixed coordinates belong to tagged children and were
						// handled in the first pass.
						if (zone.minLevel < 0 || zone.maxLevel < 0)
							continue;

						if (pointerX >= zone.minLevel && pointerY >= zone.maxLevel
							&& pointerX < zone.minLevel + zone.stepCount
							&& pointerY < zone.maxLevel + zone.retries)
						{
							// In adding mode only locked zones can be hit.
							if (!lock || zone.locked)
							{
								hitKey = data.marker.keyAt(zoneNodes.index()).duplicate();
								hitX = zone.minLevel;
								hitY = zone.maxLevel;
								break;
							}
						}
					}

					zoneNodes.delete();
				}
			}

			final TimerConfig zone = currentHitZone();
			if (zone != null)
			{
				// The animation is started silent and its bubble is placed at the pointer; pressed
				// is set only when it actually started.
				final HelpOverlay overlay = startAnimation(
					zone.pinSprite, true);
				if (overlay != null)
				{
					pressed = true;
					overlay.setBubblePosition(pointerX, pointerY);
				}
			}
		}
	}

	protected void attachContext(final SceneNode context)
	{
		super.attachContext(context);

		// Rejecting other contexts here is what keeps the Effect casts in the rest of the class
		// valid.
		if (!(context instanceof Effect))
			throw new RuntimeException(
				new StringBuffer(decodeString4("")).append(
					context).toString());

		final Effect data = (Effect) context;
	}

	public void prepare()
	{
		start();
	}

	public void step(final int elapsed)
	{
		// Advancing first clears a finished playback, so checkHold sees isRunning false in the
		// same step.
		advance(elapsed);

		checkHold(elapsed);
	}

	public void update()
	{
		flushSequence();
	}

	public boolean handleKeyEvent(final MouseDragEvent event)
	{
		trackPointer(event.x, event.y);

		// Drag events are consumed only inside the shown bubble, after the pointer position has
		// been tracked.
		if (!isBubbleShown() || !containsPoint(event.x, event.y))
			return false;

		if (effectHandle != null)
		{
			final Sprite euklid = (Sprite) owner.getEntity(effectHandle);

			if (euklid != null)
				euklid.handleKeyEvent(event);
		}

		return true;
	}

	public boolean handleMouseEvent(final MouseMoveEvent event)
	{
		trackPointer(event.x, event.y);

		if (!isBubbleShown())
			return false;

		// Any move while the bubble is shown ticks the playback, even outside the bubble bounds.
		tickInteract();

		if (!containsPoint(event.x, event.y))
			return false;

		if (effectHandle != null)
		{
			final Sprite euklid = (Sprite) owner.getEntity(effectHandle);

			if (euklid != null)
				euklid.handleMouseEvent(event);
		}

		return true;
	}

	public boolean handleGestureEvent(final MouseDownEvent event)
	{
		trackPointer(event.x, event.y);

		if (!isBubbleShown() || !containsPoint(event.x, event.y))
			return false;

		if (effectHandle != null)
		{
			final Sprite euklid = (Sprite) owner.getEntity(effectHandle);

			if (euklid != null)
				euklid.handleGestureEvent(event);
		}

		return true;
	}

	public boolean handleMouseUp(final MouseUpEvent event)
	{
		trackPointer(event.x, event.y);

		if (!isBubbleShown() || !containsPoint(event.x, event.y))
			return false;

		if (effectHandle != null)
		{
			final Sprite euklid = (Sprite) owner.getEntity(effectHandle);

			if (euklid != null)
				euklid.handleMouseUp(event);
		}

		return true;
	}

	public void onAdded(final Sprite euklid)
	{
		// Only the sprite spawned for this bubble matters; its arrival is handled on the next
		// step.
		if (euklid.getNode().equals(effectHandle))
			needsRefresh = true;
	}

	public void onRemoved(final Sprite euklid)
	{
	}

	public void onChanged(final Sprite euklid)
	{
		// The spawned sprite changed, so the handle is dropped and clearVisuals will not try to
		// remove it.
		if (euklid.getNode().equals(effectHandle))
		{
			effectHandle.delete();
			effectHandle = null;
		}
	}

	public static AnimatedSprite obtain()
	{
		return (AnimatedSprite) pool.acquireInstance();
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();

		// Pool instances are reused, so flags and the pointer are reset; -1 marks an unknown
		// pointer position.
		enabled = false;
		recycled = false;
		silent = false;

		pressed = false;

		pointerX = -1;
		pointerY = -1;
	}

	public void recycle()
	{
		// Set before unload so isActive ignores the command line while visuals are torn down.
		recycled = true;

		unload();

		super.recycle();
	}

	static Class loadClass(final String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (final ClassNotFoundException ex)
		{
			// Turns the checked lookup failure into an error so callers need no catch block.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value mask
	private static String decodeString4(final String key)
	{
		final char[] charArray = key.toCharArray();
		final int length = charArray.length;
		char[] buffer = charArray;
		int idx = 0;

		boolean loop = false;

		if (length != 1)
			loop = true;

		while (true)
		{
			if (loop)
			{
				if (idx >= length)
					return new String(charArray);

				loop = false;
				continue;
			}

			int mask = 0;
			switch (idx % 5)
			{
			case 0:
				mask = 126;
				break;

			case 1:
				mask = 123;
				break;

			case 2:
				mask = 8;
				break;

			case 3:
				mask = 96;
				break;

			default:
				mask = 65;
				break;
			}

			buffer[idx] = (char) (buffer[idx] ^ mask);
			++idx;
			loop = true;
		}
	}
}
