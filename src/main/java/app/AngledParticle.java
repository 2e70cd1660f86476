/*
 * A pooled scene element that carries a sprite in a straight line at a set angle, while its speed,
 * opacity and size change linearly from start to end values over a lifetime. setTemplate copies
 * those values from an AngledParticleConfig and records the sprite's base size, and setPosition
 * and setAngle then place and aim the particle. Each advance adds the elapsed time to age, moves
 * the position, recomputes alpha and scale, and deletes the particle once age reaches lifeSpan.
 * lateUpdate copies position, scale and alpha onto the sprite, and recycle returns the two vectors
 * to their pools.
 */
package app;

import app.config.AngledParticleConfig;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.geom.Angles;
import neat.geom.FixedVector;
import neat.geom.MutableVector;
import neat.geom.VectorBuilder;
import neat.system.Pool;
import neat.system.graphics.renderer.Renderable2;
import neat.util.MathUtil;

public class AngledParticle extends SceneElement {
    private static Pool pool = new Pool(AngledParticle.class);
    public int lifetime;
    public float startSpeed;
    public float endSpeed;
    public float startAlpha;
    public float endAlpha;
    public float startScale;
    public float endScale;
    private MutableVector position = null;
    /**
     * Unit vector built by setAngle; while it is null, advance updates only alpha and scale.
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
     * One vector per particle is obtained on the first call and reused after that, and the sprite
     * is made visible once it has a place.
     */
    public void setPosition(int x, int y) {
        if (position == null) {
            position = MutableVector.obtain();
        }
        position.set(x, y);
        Renderable2 sprite = getRenderNode();
        if (sprite != null) {
            sprite.setVisible(true);
        }
    }

    public void setAngle(float degrees) {
        if (direction != null) {
            direction.delete();
            direction = null;
        }
        VectorBuilder builder = VectorBuilder.obtain();
        float radians = Angles.toRadians(degrees);
        // Cosine and sine give a unit vector: 0 degrees is (1, 0) and 180 degrees is about (-1,
        // 0).
        builder.x = (float) Math.cos(radians);
        builder.y = (float) Math.sin(radians);
        direction = builder.toFixed();
        builder.delete();
    }

    public void setLifeSpan(int lifeSpan) {
        this.lifeSpan = lifeSpan;
    }

    protected void setTemplate(ElementTemplate config) {
        super.setTemplate(config);
        // Any other template type is rejected with an exception whose message ends with the
        // template itself.
        if (!(config instanceof AngledParticleConfig)) {
            throw new RuntimeException(new StringBuffer(decode(""))
                    .append(config).toString());
        }
        AngledParticleConfig particleConfig = (AngledParticleConfig) config;
        lifetime = particleConfig.lifetime;
        this.startSpeed = particleConfig.startSpeed;
        endSpeed = particleConfig.endSpeed;
        startAlpha = particleConfig.startAlpha;
        endAlpha = particleConfig.endAlpha;
        startScale = particleConfig.startScale;
        endScale = particleConfig.endScale;
        lifeSpan = lifetime;
        this.alpha = startAlpha;
        scale = startScale;
        Renderable2 sprite = getRenderNode();
        // Base size is read only here; without a render node the earlier values remain, which
        // reuse sets to 0.
        if (sprite != null) {
            baseWidth = sprite.getWidth();
            baseHeight = sprite.getHeight();
        }
    }

    public void advance(int elapsed) {
        super.advance(elapsed);
        AngledParticleConfig config = (AngledParticleConfig) getTemplate();
        int previousAge = this.age;
        this.age += elapsed;
        // The delete comes before the division, so progress is only computed while age is below
        // lifeSpan and stays under 1. A lifeSpan of 0 ends the particle on its first advance with
        // a non-negative elapsed rather than dividing by zero.
        if (this.age >= lifeSpan) {
            delete();
            return;
        }
        float span = lifeSpan;
        float progress = this.age / span;
        if (direction != null) {
            // Speed averaged over the elapsed interval
            float speed = startSpeed + (endSpeed - startSpeed) * ((previousAge / span + progress) / 2.0F);
            // A scratch vector holds the step so the stored direction keeps unit length; it is
            // freed as soon as it has been added.
            MutableVector step = MutableVector.obtain();
            step.set(direction);
            step.scale(speed * elapsed);
            position.add(step);
            step.delete();
        }
        alpha = this.startAlpha + (endAlpha - this.startAlpha) * progress;
        scale = startScale + (endScale - startScale) * progress;
    }

    public void lateUpdate() {
        super.lateUpdate();
        Renderable2 sprite = getRenderNode();
        if (sprite == null) {
            return;
        }
        // Size is set before position so the half-size offset is read after resizing. A base of 32
        // by 32 at scale 0.5 and position (100, 50) gives a top-left of (92, 42) for a sprite
        // reporting 16 by 16.
        sprite.setSize(MathUtil.round(baseWidth * scale), MathUtil.round(baseHeight * scale));
        if (position != null) {
            sprite.setPosition(MathUtil.round(position.x) - sprite.getWidth() / 2, MathUtil.round(position.y) - sprite.getHeight() / 2);
        }
        sprite.setBlend(alpha, 1.0F);
    }

    public static AngledParticle obtain() {
        return (AngledParticle) pool.obtain();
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
        // Both vectors are nulled after release, so setPosition and setAngle obtain fresh ones
        // when the object is handed out again.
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
        // A pending value of 1 makes the next pass check for the end first: an empty input returns
        // at once, while a single character goes straight to converting index 0.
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
                        key = 24;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 3;
                        break;
                }
                // Each character is rewritten in place with the key picked by index modulo 5, and
                // index moves on by one. Every character is therefore converted once before the
                // end check returns the array as a string.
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
