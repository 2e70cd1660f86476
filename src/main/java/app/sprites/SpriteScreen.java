/*
 * Runs a bouncing-sprite scene configured by a SpriteConfig node. prepare spawns the sprites and
 * the optional animations; step moves each sprite, reflects it inside the main sprite's bounds and
 * pulses the blend of the first sprite; and the pointer handler lets that first sprite start an
 * animation or toggle full screen. reuse creates the sprite list and recycle empties and releases
 * it, so everything else depends on reuse having run first. attachContext rejects any context that
 * is not a SpriteConfig, and every later cast to SpriteConfig relies on that check.
 */
package app.sprites;

import app.applet.FrameAnimation;
import app.applet.NodeBinding;
import app.applet.ParticleEffect;
import app.applet.config.EffectDescriptor;
import app.applet.config.FrameDescriptor;

import app.scene.Entity;
import app.scene.KeyListener2;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;

import sprites.config.SpriteConfig;

import neat.binding.Animation;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.system.ManagedPool;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.ResourceHost;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;

public class SpriteScreen extends NodeBinding implements Stepped, Updatable, KeyListener2 {

	private static ManagedPool pool = new ManagedPool(SpriteScreen.class);
	private boolean started;
	/**
	 * Pooled list of the live sprites; its first entry is the one that blends and answers the
	 * pointer.
	 */
	private ObjectList sprites = null;
	/**
	 * Time accumulated within the current blend cycle; the modulo in step keeps it in [0,
	 * cycleLength).
	 */
	private int elapsed;
	private static Class classRef;

	public void spawnSprites() {
		SpriteConfig config = (SpriteConfig) getContext();
		if (config.backgroundName != null) {
			owner.attachNode(config.backgroundName.resolve());
		}
		Element root = owner.getMainSprite();
		// Slot 0 takes the head image at headSpeed and throws if a named head cannot be created.
		// Later slots alternate between the even and odd images at the shared speed. A slot that
		// ends up with no image is skipped without error.
		for (int position = 0; position < config.spriteCount; position++) {
			Renderable2 node = null;
			float speed = 1.0F;
			if (position == 0) {
				if (config.headName != null) {
					node = owner.createLightFrom(config.headName);
					if (node == null) {
						throw new RuntimeException(decodeSprite("") + config.headName);
					}
				}
				speed = config.headSpeed;
			} else if ((position & 1) == 0) {
				if (config.evenName != null) {
					node = owner.createLightFrom(config.evenName);
				}
				speed = config.speed;
			} else {
				if (config.oddName != null) {
					node = owner.createLightFrom(config.oddName);
				}
				speed = config.speed;
			}
			if (node != null) {
				Sprite sprite = Sprite.obtain();
				sprite.image = node;
				// The start is uniform in [0, container size − image size), so the sprite begins
				// fully inside; for example, a 640-wide root and a 32-wide image give posX in [0,
				// 608).
				sprite.posX = ((float) (Math.random() * (root.getWidth() - node.getWidth())));
				sprite.posY = ((float) (Math.random() * (root.getHeight() - node.getHeight())));
				// Each velocity component is uniform in [−speed, speed).
				sprite.velX = ((float) (Math.random() * 2.0D - 1.0D)) * speed;
				sprite.velY = ((float) (Math.random() * 2.0D - 1.0D)) * speed;
				node.setPosition((int) sprite.posX, (int) sprite.posY);
				node.setActive(true);
				sprites.add(sprite);
			}
		}
		// Restarts the blend cycle for the new set of sprites.
		this.elapsed = 0;
		Animation resolved;
		// Animation A must resolve to a FrameDescriptor whose spawned entity is a FrameAnimation.
		// It is only spawned here; the pointer handler later finds it by handle and starts it.
		if (config.animationA != null) {
			resolved = config.animationA.resolve();
			if (resolved == null) {
				throw new RuntimeException(decodeSprite("") + config.animationA);
			}
			if (!(resolved instanceof FrameDescriptor)) {
				throw new RuntimeException(decodeSprite("") + resolved);
			}
			Entity entity = owner.spawn((FrameDescriptor) resolved);
			if (!(entity instanceof FrameAnimation)) {
				throw new RuntimeException(decodeSprite("") + entity);
			}
		}
		// Animation B must resolve to an EffectDescriptor whose spawned entity is a
		// ParticleEffect, and that effect starts at once.
		if (config.animationB != null) {
			resolved = config.animationB.resolve();
			if (resolved == null) {
				throw new RuntimeException(decodeSprite("") + config.animationB);
			}
			if (!(resolved instanceof EffectDescriptor)) {
				throw new RuntimeException(decodeSprite("") + resolved);
			}
			Entity entity = owner.spawn((EffectDescriptor) resolved);
			if (!(entity instanceof ParticleEffect)) {
				throw new RuntimeException(decodeSprite("") + entity);
			}
			((ParticleEffect) entity).start();
		}
	}

	public void clearSprites() {
		// Each image goes back to the owner before its sprite returns to the pool. The pooled
		// cursor is released after the loop.
		Cursor iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite sprite = (Sprite) iterator.next();
			owner.releaseLight(sprite.image);
			sprite.delete();
		}
		iterator.delete();
		// The list stays allocated so the screen can spawn again; recycle is where it gets
		// deleted.
		sprites.clear();
		owner.clearItemSprites();
	}

	protected void attachContext(SceneNode node) {
		super.attachContext(node);
		// The check runs after the base call, so the base has already handled the node by the time
		// a mismatch throws.
		if (!(node instanceof SpriteConfig)) {
			throw new RuntimeException(decodeSprite("") + node);
		}
		SpriteConfig config = (SpriteConfig) node;
	}

	public void prepare() {
		spawnSprites();
	}

	/**
	 * Moves each sprite by velocity times elapsed time, clamps it inside the container and
	 * reverses any velocity component whose edge was hit, then drives the first sprite's blend.
	 */
	public void step(int timeElapsed) {
		ResourceHost host = (ResourceHost) owner.findComponent(ResourceHost.contextKey);
		SpriteConfig configuration = (SpriteConfig) getContext();
		Element element = owner.getMainSprite();
		float screenX = element.getWidth();
		float screenY = element.getHeight();
		float time = (float) timeElapsed;
		Cursor iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite sprite = (Sprite) iterator.next();
			// Example: velX 0.5 over 16 time units adds 8 to posX.
			sprite.posX += sprite.velX * time; sprite.posY += sprite.velY
					* time;
			// bounce off the left and top edges
			if (sprite.posX < 0.0F) {
				sprite.posX = 0.0F;
				sprite.velX = -sprite.velX;
			}
			if (sprite.posY < 0.0F) {
				sprite.posY = 0.0F;
				sprite.velY = -sprite.velY;
			}
			// The right and bottom limits depend on each image's size. Because they are tested
			// after the left and top checks, the right or bottom clamp wins when both apply.
			float maxX = screenX - sprite.image.getWidth();
			float maxY = screenY - sprite.image.getHeight();
			// bounce off the right and bottom edges
			if (sprite.posX > maxX) {
				sprite.posX = maxX;
				sprite.velX = -sprite.velX;
			}
			if (sprite.posY > maxY) {
				sprite.posY = maxY;
				sprite.velY = -sprite.velY;
			}
			// Only whole pixels go to the image; the fractional part stays in the sprite.
			sprite.image.setPosition((int) sprite.posX, (int) sprite.posY);
		}
		iterator.delete();
		// The blend needs at least one sprite and a positive cycleLength; the second condition
		// also keeps the modulo away from zero.
		if (sprites.size() > 0) {
			float strength = 0.0F;
			Sprite sprite = (Sprite) sprites.get(0);
			if (configuration.cycleLength > 0) {
				this.elapsed += timeElapsed;
				this.elapsed %= configuration.cycleLength;
				// triangle wave over one cycle, going 0 -> 1 -> 0
				strength = (float) this.elapsed
						/ (float) configuration.cycleLength * 2.0F;
				// Example: cycleLength 1000 with elapsed 750 gives 1.5, which folds to 0.5;
				// elapsed 250 also gives 0.5.
				if (strength >= 1.0F) {
					strength = 2.0F - strength;
				}
				if (strength < 0.0F) {
					strength = 0.0F;
				} else if (strength > 1.0F) {
					strength = 1.0F;
				}
				// The two weights always add up to 1: a strength of 0.25 passes 0.25 and 0.75.
				sprite.image.setBlend(strength, 1.0F - strength);
			}
		}
	}

	public void update() {
	}

	/**
	 * The hit test uses a half-open rectangle, so a point exactly at x + width is outside. The
	 * method returns true only for a hit on the first sprite.
	 */
	public boolean handleKeyEvent(MouseDragEvent event) {
		if (sprites.size() > 0) {
			Sprite sprite = (Sprite) sprites.get(0);
			// only the first sprite reacts to the pointer
			if (event.x >= sprite.image.getX()
					&& event.y >= sprite.image.getY()
					&& event.x < sprite.image.getX() + sprite.image.getWidth()
					&& event.y < sprite.image.getY() + sprite.image.getHeight()) {
				if (event.leftButton) {
					SpriteConfig configuration = (SpriteConfig) getContext();
					if (configuration.animationA != null) {
						// Looks up by handle the animation created in spawnSprites and starts it
						// on each left click; if the handle holds any other kind of entity,
						// nothing happens.
						Entity entity = owner.getEntity(configuration.animationA.handle);
						if (entity instanceof FrameAnimation) {
							((FrameAnimation) entity).start();
						}
					}
				}
				if (event.rightButton) {
					// A right click toggles full screen, and one event can trigger both the left
					// and the right action.
					Scene scene = owner.getRendererContext();
					scene.setFullScreen(!scene.isFullScreen());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Plain pointer moves are never reported as handled.
	 */
	public boolean handleMouseEvent(MouseMoveEvent event) {
		return false;
	}

	public static SpriteScreen getInstance() {
		return (SpriteScreen) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
		started = false;
		// Every other method assumes the list exists, so reuse must run before prepare, step or
		// the handlers.
		sprites = ObjectList.obtain();
	}

	public void recycle() {
		// Sprites and their images are released before the list is deleted, and all of this state
		// is cleared before the base recycle runs.
		clearSprites();
		sprites.delete();
		sprites = null;
		super.recycle();
	}

	/**
	 * Converts the checked lookup failure into NoClassDefFoundError and keeps only its message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs each char with a key that repeats every five positions
	private static String decodeSprite(String s) {
		// Each character is XORed with the key at its position modulo five.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
