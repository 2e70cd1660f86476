/*
 * A pooled scene element that moves a sprite along a direction vector, easing its speed, opacity
 * and size linearly from start to end values over a lifetime spread randomly around a configured
 * value. setTemplate copies those values from a DriftParticleConfig, picks the lifespan and
 * records the sprite's base size, and setPosition and setDirection then place and aim the
 * particle. Each advance ages the particle, moves it and recomputes alpha and scale, and it
 * deletes the particle once age reaches the lifespan. lateUpdate pushes the results to the sprite.
 */
package app;

import app.config.DriftParticleConfig;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.geom.FixedVector;
import neat.geom.MutableVector;
import neat.geom.VectorBuilder;
import neat.geom.Coordinates;
import neat.system.Pool;
import neat.system.graphics.renderer.Renderable2;
import neat.util.MathUtil;

public class DriftParticle extends SceneElement {
    private static Pool pool = new Pool(DriftParticle.class);
    public int lifetime;
    public int lifetimeSpread;
    public float startSpeed;
    public float endSpeed;
    public float startAlpha;
    public float endAlpha;
    public float startScale;
    public float endScale;
    private MutableVector position = null;
    /**
     * Built from whatever coordinates setDirection receives; nothing in this class normalizes it,
     * so its length multiplies the speed in advance.
     */
    private FixedVector direction = null;
    private float alpha;
    private float scale;
    private int baseWidth;
    private int baseHeight;
    private int lifeSpan;
    private int age;
    private static Class poolClass;

    /**
     * The point is copied into a vector obtained on first use and reused by later calls, and the
     * sprite is shown.
     */
    public void setPosition(Coordinates point) {
        if (position == null) {
            position = MutableVector.obtain();
        }
        position.set(point);
        Renderable2 sprite = getRenderNode();
        if (sprite != null) {
            sprite.setVisible(true);
        }
    }

    public void setDirection(Coordinates value) {
        if (direction != null) {
            direction.delete();
            direction = null;
        }
        VectorBuilder builder = VectorBuilder.obtain();
        builder.set(value);
        direction = builder.toFixed();
        builder.delete();
    }

    protected void setTemplate(ElementTemplate config) {
        super.setTemplate(config);
        if (!(config instanceof DriftParticleConfig)) {
            // Templates of any other type are rejected with an exception whose message ends with
            // the template.
            throw new RuntimeException(new StringBuffer(decode(""))
                    .append(config).toString());
        }
        DriftParticleConfig particleConfig = (DriftParticleConfig) config;
        lifetime = particleConfig.lifetime;
        this.lifetimeSpread = particleConfig.lifetimeSpread;
        startSpeed = particleConfig.startSpeed;
        endSpeed = particleConfig.endSpeed;
        startAlpha = particleConfig.startAlpha;
        endAlpha = particleConfig.endAlpha;
        startScale = particleConfig.startScale;
        endScale = particleConfig.endScale;
        // Lifetime varies randomly around the configured value
        lifeSpan = lifetime + scene.randomInt(this.lifetimeSpread) - this.lifetimeSpread / 2;
        alpha = startAlpha;
        scale = startScale;
        Renderable2 sprite = getRenderNode();
        // Base size is read once here; with no render node the earlier values stay, which reuse
        // sets to 0.
        if (sprite != null) {
            baseWidth = sprite.getWidth();
            baseHeight = sprite.getHeight();
        }
    }

    public void advance(int elapsed) {
        super.advance(elapsed);
        int previousAge = this.age;
        this.age += elapsed;
        // The lifespan check precedes the division, so progress is only computed while age is
        // below lifeSpan and stays under 1. A picked lifespan of 0 or less ends the particle on
        // its first advance with a non-negative elapsed.
        if (this.age >= lifeSpan) {
            delete();
            return;
        }
        float span = lifeSpan;
        float progress = this.age / span;
        if (direction != null) {
            // Speed averaged over the elapsed interval
            float speed = startSpeed + (this.endSpeed - startSpeed) * ((previousAge / span + progress) / 2.0F);
            MutableVector step = MutableVector.obtain();
            step.set(direction);
            step.scale(speed * elapsed);
            position.add(step);
            step.delete();
        }
        // Alpha and scale use the progress at the end of the interval, not the mean used for
        // speed.
        alpha = startAlpha + (endAlpha - startAlpha) * progress;
        scale = startScale + (endScale - startScale) * progress;
    }

    public void lateUpdate() {
        super.lateUpdate();
        Renderable2 sprite = getRenderNode();
        if (sprite == null) {
            return;
        }
        // Size is applied before position so the centering offset uses the width and height the
        // sprite reports after resizing.
        sprite.setSize(MathUtil.round(baseWidth * scale), MathUtil.round(baseHeight * scale));
        if (position != null) {
            sprite.setPosition(MathUtil.round(position.x) - sprite.getWidth() / 2, MathUtil.round(position.y) - sprite.getHeight() / 2);
        }
        sprite.setBlend(alpha, 1.0F);
    }

    public static DriftParticle obtain() {
        return (DriftParticle) pool.obtain();
    }

    public void delete() {
        pool.free(this);
    }

    public void reuse() {
        super.reuse();
        alpha = 1.0F;
        scale = 1.0F;
        baseWidth = 0;
        baseHeight = 0;
        age = 0;
    }

    public void recycle() {
        // Vectors are released and nulled before the superclass recycle, so a reused particle
        // obtains new ones.
        if (position != null) {
            position.delete();
            position = null;
        }
        if (direction != null) {
            direction.delete();
            direction = null;
        }
        super.recycle();
    }

    /**
     * A missing class becomes the unchecked NoClassDefFoundError, so callers need no catch.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an obfuscated string by XOR with a repeating five-value key
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        int index = 0;
        int pending;
        // A single character starts converting at once; any other length first compares index with
        // length, so an empty input returns unchanged.
        if (length == 1) {
            pending = 0;
        } else {
            pending = 1;
        }
        while (true) {
            if (pending != 0) {
                if (index >= length) {
                    return new String(cs);
                }
                pending = 0;
                continue;
            }
            char[] buffer = cs;
            int position = index;
            while (true) {
                char c = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 121;
                        break;
                    default:
                        key = 122;
                        break;
                }
                // One character is converted in place per pass, using the key chosen by index
                // modulo 5. After each one, pending sends control back to the end check.
                buffer[position] = (char) (c ^ key);
                index++;
                if (length != 0) {
                    pending = 1;
                    break;
                }
                buffer = cs;
                position = length;
            }
        }
    }
}
