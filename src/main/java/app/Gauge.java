/*
 * A pooled game entity that shows a bounded integer value as a horizontal bar made of a fill
 * sprite and an empty sprite, with an optional blinking warning sprite and extra sprites. add,
 * subtract and their unit variants keep the value between 0 and the config's maxValue and mark the
 * display dirty. Each step moves the drawn fill width toward the value's share of the bar, runs
 * the warning blink once the value reaches warningLevel, and fires a configured event once. Each
 * update then clips and places the sprites, but only when something changed. prepare loads the
 * sprites from the GaugeConfig context, and releaseSprites, also run by recycle, hands them back
 * to the owner.
 */
package app;

import app.config.GaugeConfig;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.system.Pool;
import neat.system.graphics.renderer.Renderable2;
import neat.util.MathUtil;
import neat.util.ObjectIterator;
import neat.pool.ObjectList;
import neat.binding.LayoutNode;

public class Gauge extends GameEntity implements Stepped, Updatable, Pausable {
    private static Pool pool = new Pool(Gauge.class);
    private int value;
    private boolean dirty;
    private Renderable2 fillSprite = null;
    private int fillWidth;
    private Renderable2 emptySprite = null;
    private int emptyWidth;
    /**
     * Fill width currently drawn, as a float; animate moves it toward the target width instead of
     * jumping to it.
     */
    private float shownWidth;
    private Renderable2 blinkSprite = null;
    private boolean blinking;
    /**
     * Frame shown by the blink sprite, 0 or 1; blinkTimer counts time since the last toggle.
     */
    private int blinkFrame;
    private int blinkTimer;
    private ObjectList extraSprites = null;
    /**
     * Set once the configured event has been handed off, so animate fires it at most once per use;
     * reuse clears it.
     */
    private boolean eventFired;
    private static Class poolClass;

    /**
     * Any earlier sprites are released first, so calling this again does not hold duplicates. Fill
     * and empty sprites are only created as a pair, and an image the owner cannot turn into a
     * sprite aborts with an exception naming that image.
     */
    public void loadSprites() {
        releaseSprites();
        GaugeConfig config = (GaugeConfig) getContext();
        if (config.fillImage != null && config.emptyImage != null) {
            fillSprite = owner.createLightFrom(config.fillImage);
            if (fillSprite == null) {
                throw new RuntimeException(new StringBuffer(decode(""))
                        .append(config.fillImage).toString());
            }
            fillWidth = fillSprite.getWidth();
            emptySprite = owner.createLightFrom(config.emptyImage);
            if (emptySprite == null) {
                throw new RuntimeException(new StringBuffer(decode(""))
                        .append(config.emptyImage).toString());
            }
            emptyWidth = emptySprite.getWidth();
        }
        if (config.blinkImage != null) {
            blinkSprite = owner.createLightFrom(config.blinkImage);
            if (blinkSprite == null) {
                throw new RuntimeException(new StringBuffer(decode(""))
                        .append(config.blinkImage).toString());
            }
        }
        blinking = false;
        blinkFrame = 0;
        if (config.extraImages != null) {
            // Extra sprites are kept in this list so that releaseSprites can give each one back.
            extraSprites = ObjectList.create();
            ObjectIterator iterator = config.extraImages.iterator();
            while (iterator.hasNext()) {
                Renderable2 sprite = owner.createLightFrom((LayoutNode) iterator.next());
                if (sprite == null) {
                    throw new RuntimeException(new StringBuffer(decode(""))
                            .append(iterator.current()).toString());
                }
                extraSprites.add(sprite);
            }
            iterator.delete();
            return;
        }
    }

    public void releaseSprites() {
        if (fillSprite != null) {
            owner.releaseLight(fillSprite);
            fillSprite = null;
        }
        if (emptySprite != null) {
            owner.releaseLight(emptySprite);
            emptySprite = null;
        }
        if (blinkSprite != null) {
            owner.releaseLight(blinkSprite);
            blinkSprite = null;
        }
        if (extraSprites != null) {
            ObjectIterator iterator = extraSprites.iterator();
            while (iterator.hasNext()) {
                owner.releaseLight((Renderable2) iterator.next());
            }
            iterator.delete();
            extraSprites.delete();
            extraSprites = null;
        }
        // Resetting the drawn width makes a reloaded bar grow from empty toward the current value.
        shownWidth = 0.0F;
    }

    public void reset() {
        value = 0;
        dirty = true;
    }

    public void add(int amount) {
        if (amount < 0) {
            throw new RuntimeException(decode(""));
        }
        value += amount;
        GaugeConfig config = (GaugeConfig) getContext();
        // Example: maxValue 100, value 95 and add 10 give 105, which is clamped to 100.
        if (value > config.maxValue) {
            value = config.maxValue;
        }
        dirty = true;
    }

    public void addBase() {
        GaugeConfig config = (GaugeConfig) getContext();
        int amount = config.fillAmount;
        // In a bonus scene a positive bonusFillAmount replaces fillAmount; a bonus amount of 0 or
        // less keeps the normal one.
        if (getGameScene().isBonusScene() && config.bonusFillAmount > 0) {
            amount = config.bonusFillAmount;
        }
        add(amount);
    }

    public void addUnits(int count) {
        if (count < 0) {
            throw new RuntimeException(decode(""));
        }
        add(((GaugeConfig) getContext()).unitSize * count);
    }

    public void subtract(int amount) {
        if (amount < 0) {
            throw new RuntimeException(decode(""));
        }
        value -= amount;
        GaugeConfig config = (GaugeConfig) getContext();
        // The value never drops below 0: value 5 minus 8 ends at 0.
        if (value < 0) {
            value = 0;
        }
        dirty = true;
    }

    public void subtractUnits(int count) {
        if (count < 0) {
            throw new RuntimeException(decode(""));
        }
        subtract(((GaugeConfig) getContext()).unitSize * count);
    }

    public boolean isFull() {
        GaugeConfig config = (GaugeConfig) getContext();
        return value >= config.maxValue;
    }

    public boolean isNearlyFull() {
        GaugeConfig config = (GaugeConfig) getContext();
        // True within one unit of the maximum: with maxValue 100 and unitSize 10, from 90 upward.
        return value >= config.maxValue - config.unitSize;
    }

    private void animate(int elapsed) {
        if (fillSprite != null && emptySprite != null) {
            GaugeConfig config = (GaugeConfig) getContext();
            // The cast covers the product, so the division is done in float: value 30, fillWidth
            // 200 and maxValue 100 give a target of 60.0.
            float target = (float) (value * fillWidth) / config.maxValue;
            // Move the shown fill width towards the target at the configured speed
            if (target != shownWidth) {
                // The step is clamped at the target so it never overshoots: at fillSpeed 0.1 an
                // elapsed of 16 moves at most 1.6, and a gap of 1.0 closes exactly.
                float step = config.fillSpeed * elapsed;
                if (shownWidth < target) {
                    shownWidth += step;
                    if (shownWidth > target) {
                        shownWidth = target;
                    }
                } else if (shownWidth > target) {
                    shownWidth -= step;
                    if (shownWidth < target) {
                        shownWidth = target;
                    }
                }
                dirty = true;
            }
            int frame = this.blinkFrame;
            // Below warningLevel blinking stops and frame 0 shows. At or above it, blinking starts
            // only while the scene is in adding mode, calling showWarning once per start. After
            // that it keeps toggling until the value falls below warningLevel.
            if (value < config.warningLevel) {
                blinking = false;
                frame = 0;
            } else {
                if (!blinking && getGameScene().isAddingMode()) {
                    getGameScene().showWarning();
                    blinking = true;
                    blinkTimer = 0;
                }
                if (blinking) {
                    blinkTimer += elapsed;
                    // The timer restarts at 0 on each toggle, so time beyond blinkInterval is
                    // dropped and the frame flips at most once per step.
                    if (blinkTimer >= config.blinkInterval) {
                        blinkTimer = 0;
                        frame = this.blinkFrame == 0 ? 1 : 0;
                    }
                }
            }
            // Dirty is set only on a real frame change, so a steady frame costs no refresh.
            if (this.blinkFrame != frame) {
                this.blinkFrame = frame;
                dirty = true;
            }
        }
        // Fire the configured event once the level is reached
        if (!eventFired) {
            // This check runs whether or not the fill and empty sprites exist.
            GaugeConfig config = (GaugeConfig) getContext();
            if (config.eventName != null && value >= config.eventLevel) {
                PlayScreen dispatcher = getGameScene().getPlayScreen();
                // With no play screen the event is marked fired without being sent. If addAction
                // returns null, eventFired stays false and the next step tries again.
                if (dispatcher == null) {
                    eventFired = true;
                } else if (dispatcher.addAction(config.eventName) != null) {
                    eventFired = true;
                }
            }
        }
    }

    protected void refreshSprites() {
        // Work is done only after a value change or animate has marked the gauge dirty.
        if (dirty) {
            dirty = false;
            if (fillSprite != null && emptySprite != null) {
                int filled = MathUtil.round(shownWidth);
                int fillHeight = fillSprite.getHeight();
                // Example: with emptyWidth 200 and 60 filled, the fill is clipped to its left 60
                // pixels. The empty sprite is clipped from 60 for 140 pixels and moved 60 past the
                // fill's x, so the two meet. A width of 0 on either side hides that sprite.
                int empty = emptyWidth - filled;
                int emptyHeight = emptySprite.getHeight();
                if (filled > 0) {
                    fillSprite.setClip(0, 0, filled, fillHeight);
                    fillSprite.setSize(filled, fillHeight);
                    fillSprite.setVisible(true);
                } else {
                    fillSprite.setVisible(false);
                }
                if (empty > 0) {
                    emptySprite.setClip(filled, 0, empty, emptyHeight);
                    emptySprite.setPosition(fillSprite.getX() + filled, emptySprite.getY());
                    emptySprite.setSize(empty, emptyHeight);
                    emptySprite.setVisible(true);
                } else {
                    emptySprite.setVisible(false);
                }
            }
            if (blinkSprite != null) {
                blinkSprite.setIndex(blinkFrame);
            }
        }
    }

    protected void attachContext(SceneNode config) {
        super.attachContext(config);
        // The superclass attaches the context first, and any context that is not a GaugeConfig
        // then aborts with an exception ending with that context.
        if (!(config instanceof GaugeConfig)) {
            throw new RuntimeException(new StringBuffer(decode(""))
                    .append(config).toString());
        }
    }

    public void prepare() {
        loadSprites();
    }

    /**
     * step changes the state and sets dirty, and update pushes that state to the sprites.
     */
    public void step(int elapsed) {
        animate(elapsed);
    }

    public void update() {
        refreshSprites();
    }

    public void onPause() {}

    public void onResume() {}

    public static Gauge obtain() {
        return (Gauge) pool.obtain();
    }

    public void delete() {
        pool.free(this);
    }

    /**
     * blinkTimer is left as it is because the start of blinking always sets it to 0.
     */
    public void reuse() {
        super.reuse();
        value = 0;
        dirty = true;
        shownWidth = 0.0F;
        blinking = false;
        blinkFrame = 0;
        eventFired = false;
    }

    /**
     * Sprites go back to the owner before the superclass recycle.
     */
    public void recycle() {
        releaseSprites();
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
                        key = 74;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 103;
                        break;
                    default:
                        key = 40;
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
