package app;

import app.config.PulseEffectConfig;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.system.Pool;
import neat.system.graphics.renderer.Renderable2;

/**
 * A pooled scene element that fades a sprite in, pulses its opacity between two levels, then fades
 * it out and deletes itself. setTemplate copies speeds, hold time and alpha bounds from a
 * PulseEffectConfig. advance runs a hold countdown alongside a three-state machine: fade-in raises
 * alpha to maxAlpha, pulse follows a cosine wave, and fade-out begins when the countdown ends.
 * restart cancels the countdown and turns a fade-out back into a fade-in, and lateUpdate copies
 * alpha to the sprite.
 */
public class PulseEffect extends SceneElement {
    private static final int STATE_FADE_IN = 0;
    private static final int STATE_PULSE = 1;
    private static final int STATE_FADE_OUT = 2;
    private static Pool pool = new Pool(PulseEffect.class);
    public float fadeInSpeed;
    public float fadeOutSpeed;
    public int holdTime;
    public float pulseSpeed;
    public float minAlpha;
    public float maxAlpha;
    private int state;
    /**
     * Time left before fade-out; -1 means no countdown is running, and advance then tries to start
     * one.
     */
    private int remaining = 0;
    private float alpha;
    private float phase;
    private static Class poolClass;

    /**
     * alpha is kept, so a fade-out caught midway fades back in from its current level, and the
     * hold time starts again on the next advance.
     */
    public void restart() {
        if (state == STATE_FADE_OUT) {
            state = STATE_FADE_IN;
        }
        remaining = -1;
    }

    public void startCountdown() {
        // A countdown starts only when none is running and the effect is not fading out, so
        // repeated calls do not extend the hold.
        if (state != STATE_FADE_OUT && remaining == -1) {
            PulseEffectConfig config = (PulseEffectConfig) getTemplate();
            remaining = holdTime;
        }
    }

    /**
     * Centers the sprite on the point without storing the point; with no render node the call does
     * nothing.
     */
    public void setPosition(int x, int y) {
        Renderable2 sprite = getRenderNode();
        if (sprite == null) {
            return;
        }
        sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2);
        sprite.setVisible(true);
    }

    protected void setTemplate(ElementTemplate config) {
        super.setTemplate(config);
        if (!(config instanceof PulseEffectConfig)) {
            throw new RuntimeException(new StringBuffer(decode(""))
                    .append(config).toString());
        }
        PulseEffectConfig pulseConfig = (PulseEffectConfig) config;
        fadeInSpeed = pulseConfig.fadeInSpeed;
        fadeOutSpeed = pulseConfig.fadeOutSpeed;
        holdTime = pulseConfig.holdTime;
        pulseSpeed = pulseConfig.pulseSpeed;
        minAlpha = pulseConfig.minAlpha;
        maxAlpha = pulseConfig.maxAlpha;
    }

    public void advance(int elapsed) {
        super.advance(elapsed);
        if (remaining >= 0) {
            remaining -= elapsed;
            // Example: with holdTime 1000 and steps of 16, the first advance only sets 1000. The
            // 63rd decrement then reaches -8 and switches to fade-out.
            if (remaining <= 0) {
                remaining = -1;
                state = STATE_FADE_OUT;
            }
        } else {
            startCountdown();
        }
        PulseEffectConfig config = (PulseEffectConfig) getTemplate();
        float time = elapsed;
        switch (state) {
            case STATE_FADE_IN:
                alpha += this.fadeInSpeed * time;
                // Clamping to maxAlpha and zeroing phase make the pulse start at cos(0) = 1, the
                // exact level fade-in reached, so there is no jump.
                if (alpha >= maxAlpha) {
                    alpha = maxAlpha;
                    state = STATE_PULSE;
                    phase = 0.0F;
                }
                break;
            case STATE_PULSE:
                phase += pulseSpeed * time;
                // Alpha swings between minAlpha and maxAlpha with a period of 2π divided by
                // pulseSpeed: pulseSpeed 0.00628 gives about 1000.
                alpha = minAlpha + (maxAlpha - minAlpha) * (((float) Math.cos(phase) + 1.0F) / 2.0F);
                break;
            case STATE_FADE_OUT:
                // Fade-out starts from whatever alpha the effect had, even midway through fade-in
                // or a pulse.
                alpha -= fadeOutSpeed * time;
                if (alpha <= 0.0F) {
                    // The effect deletes itself here and returns, so nothing more is changed.
                    delete();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public void lateUpdate() {
        super.lateUpdate();
        Renderable2 sprite = getRenderNode();
        if (sprite == null) {
            return;
        }
        sprite.setBlend(alpha, 1.0F);
    }

    public static PulseEffect obtain() {
        return (PulseEffect) pool.obtain();
    }

    public void delete() {
        pool.free(this);
    }

    public void reuse() {
        super.reuse();
        // Each use begins invisible, in fade-in, with no countdown.
        state = STATE_FADE_IN;
        remaining = -1;
        alpha = 0.0F;
        phase = 0.0F;
    }

    public void recycle() {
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
                        key = 62;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 25;
                        break;
                }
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
