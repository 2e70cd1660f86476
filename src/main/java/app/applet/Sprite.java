/*
 * A pooled, clickable sprite whose flags drive which frame of a Renderable2 it shows. Drag events
 * with the left button play it and left-button move events stop it; both tests use the renderer
 * bounds, and mouse-up/down events update hover. Flag setters and advanceTime call updateState,
 * which picks a frame index and mirror flag but only marks them dirty. applyChanges pushes them to
 * the renderer on update and before each hit test. play, stop and timeouts notify StateListeners,
 * and recycle sends onChanged before releasing the renderer.
 */
package app.applet;

import app.applet.data.SpriteDescriptor;
import app.scene.Entity;
import app.scene.GestureListener;
import app.scene.KeyListener2;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;

public class Sprite extends PooledObject implements Stepped, Updatable, KeyListener2, GestureListener {
    private static ManagedPool pool;
    /**
     * Created in reuse and deleted in recycle; duplicates are rejected and removing an absent
     * listener throws.
     */
    private ObjectList listeners = null;
    private boolean enabled;
    private boolean hovered;
    private boolean focused;
    private boolean playing;
    private boolean looping;
    /**
     * Countdown loaded from the descriptor by play and reduced by advanceTime.
     */
    public int frameTime;
    public boolean animated;
    /**
     * The blink timer flips animationFlip every animationPeriod while animated is set.
     */
    public int animationTimer;
    public boolean animationFlip;
    private Renderable2 renderer = null;
    /**
     * Set by any visual change and cleared by applyChanges, which pushes to the renderer only
     * while this is set.
     */
    private boolean dirty;
    /**
     * Passed to renderer.setActive in applyChanges.
     */
    private boolean mirrored;
    /**
     * Frame index passed to renderer.setIndex.
     */
    private int state;
    private int originX;
    private int originY;
    /**
     * Once setOrigin has run, later textures keep that origin instead of taking the renderer's
     * position.
     */
    private boolean originOverridden;
    private boolean offsetSet;
    private float offsetX;
    private float offsetY;
    private static Class cachedClass;

    public void addListener(StateListener listener) {
        if (this.listeners.contains(listener)) {
            throw new RuntimeException(decode("") + listener);
        } else {
            this.listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        if (!this.listeners.remove(listener)) {
            throw new RuntimeException(decode("") + listener);
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Disabling while playing and focused notifies onRemoved but leaves playing set.
            // advanceTime then counts it down without a second notification.
            if (!enabled) {
                this.hovered = false;
                if (this.playing && this.focused) {
                    Cursor cursor = this.listeners.iterator();

                    while (cursor.hasNext()) {
                        ((StateListener) cursor.next()).onRemoved(this);
                    }

                    cursor.delete();
                }
            } else {
                // Enabling always starts from a non-playing state.
                this.playing = false;
            }

            this.updateState();
        }
    }

    public void setHovered(boolean hovered) {
        if (this.hovered != hovered) {
            this.hovered = hovered;
            this.updateState();
        }
    }

    public void setFocused(boolean focused) {
        if (this.focused != focused) {
            this.focused = focused;
            if (!focused) {
                // Losing focus stops play silently; no listener is notified.
                this.playing = false;
            }

            this.updateState();
        }
    }

    public void play() {
        if (this.enabled && !this.playing) {
            this.playing = true;
            SpriteDescriptor descriptor = (SpriteDescriptor) this.getContext();
            // The countdown restarts from the descriptor on each play.
            this.frameTime = descriptor.frameTime;
            this.updateState();
            if (descriptor.playTarget != null) {
                // The target runs only if the named entity exists and is a FrameAnimation;
                // otherwise it is skipped.
                Entity target = this.owner.getEntity(descriptor.playTarget);
                if (target instanceof FrameAnimation) {
                    ((FrameAnimation) target).start();
                }
            }

            Cursor cursor = this.listeners.iterator();

            while (cursor.hasNext()) {
                ((StateListener) cursor.next()).onAdded(this);
            }

            cursor.delete();
        }
    }

    public void stop() {
        if (this.enabled && this.playing) {
            this.playing = false;
            this.updateState();
            SpriteDescriptor descriptor = (SpriteDescriptor) this.getContext();
            if (descriptor.stopTarget != null) {
                // The stop target is looked up the same way as the play target and also receives
                // start.
                Entity target = this.owner.getEntity(descriptor.stopTarget);
                if (target instanceof FrameAnimation) {
                    ((FrameAnimation) target).start();
                }
            }

            Cursor cursor = this.listeners.iterator();

            while (cursor.hasNext()) {
                ((StateListener) cursor.next()).onRemoved(this);
            }

            cursor.delete();
        }
    }

    public void setLooping(boolean looping) {
        if (this.looping != looping) {
            this.looping = looping;
            this.updateState();
        }
    }

    public void setAnimated(boolean animated) {
        if (this.animated != animated) {
            this.animated = animated;
            // The blink phase starts equal to the hover state, with the timer reset.
            this.animationFlip = this.hovered;
            this.animationTimer = 0;
            this.updateState();
        }
    }

    private void updateState() {
        // Example: with 3 frames, enabled, hovered and not playing, the state is 1; playing gives
        // 2, otherwise 0. With 2 frames the idle case only turns mirroring off and keeps the
        // index. Other counts, including 0 without a renderer, change nothing.
        int frameCount = this.getRendererState();
        if (frameCount == 3) {
            this.setMirrored(true);
            if (this.playing) {
                this.setState(2);
            } else if (this.enabled && (this.focused || this.hovered || this.animated && this.animationFlip)) {
                this.setState(1);
            } else {
                this.setState(0);
            }
        } else if (frameCount == 2) {
            if (this.playing) {
                this.setMirrored(true);
                this.setState(1);
            } else if (this.enabled && (this.focused || this.hovered || this.animated && this.animationFlip)) {
                this.setMirrored(true);
                this.setState(0);
            } else {
                this.setMirrored(false);
            }
        }

    }

    private void advanceTime(int elapsed) {
        // The countdown runs only while playing and looping or disabled. Example: frameTime 100
        // with steps of 40 goes 60, 20, -20, ending on the third step.
        if (this.playing && (this.looping || !this.enabled)) {
            this.frameTime -= elapsed;
            if (this.frameTime <= 0) {
                this.playing = false;
                this.updateState();
                // A disabled sprite already notified onRemoved when it was disabled, so the
                // timeout notifies only while enabled.
                if (this.enabled) {
                    Cursor cursor = this.listeners.iterator();

                    while (cursor.hasNext()) {
                        ((StateListener) cursor.next()).onRemoved(this);
                    }

                    cursor.delete();
                }
            }
        }

        if (this.animated) {
            this.animationTimer += elapsed;
            SpriteDescriptor descriptor = (SpriteDescriptor) this.getContext();
            if (this.animationTimer >= descriptor.animationPeriod) {
                // The timer resets to 0 rather than keeping the overshoot, so each period starts
                // fresh.
                this.animationTimer = 0;
                this.animationFlip = !this.animationFlip;
                this.updateState();
            }
        }

    }

    private void applyInitialTexture() {
        SpriteDescriptor descriptor = (SpriteDescriptor) this.getContext();
        // Without a descriptor texture, the sprite has no renderer and updateState leaves it
        // unchanged.
        if (descriptor.texture != null) {
            this.setTexture(descriptor.texture);
        }

    }

    public void setTexture(LayoutNode texture) {
        // The old renderer goes back to the owner before the new one is created, so only one is
        // held at a time.
        this.releaseTexture();
        this.renderer = this.owner.createLightFrom(texture);
        if (this.renderer != null && !this.originOverridden) {
            this.originX = this.renderer.getX();
            this.originY = this.renderer.getY();
        }

        // Index and mirroring reset, with dirty set so the next applyChanges pushes them; prepare
        // follows with updateState.
        this.state = 0;
        this.mirrored = false;
        this.dirty = true;
    }

    private void releaseTexture() {
        if (this.renderer != null) {
            this.owner.releaseLight(this.renderer);
            this.renderer = null;
        }

        // Nothing is left to draw, so pending changes are dropped.
        this.dirty = false;
        this.mirrored = false;
        this.state = 0;
    }

    protected Renderable2 getTexture() {
        return this.renderer;
    }

    public void setMirrored(boolean mirrored) {
        if (this.mirrored != mirrored) {
            this.mirrored = mirrored;
            this.dirty = true;
        }
    }

    public void setOrigin(int x, int y) {
        // Setting the same origin again changes nothing, including the override flag.
        if (this.originX != x || this.originY != y) {
            this.originX = x;
            this.originY = y;
            this.originOverridden = true;
            this.dirty = true;
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            this.dirty = true;
        }
    }

    private int getRendererState() {
        // Zero without a renderer, which updateState treats as nothing to show.
        return this.renderer == null ? 0 : this.renderer.getFrameCount();
    }

    public void setOffset(float x, float y) {
        // The offset is marked dirty even when the values are unchanged.
        this.offsetSet = true;
        this.offsetX = x;
        this.offsetY = y;
        this.dirty = true;
    }

    public void clearOffset() {
        this.offsetSet = false;
        this.dirty = true;
    }

    protected void applyChanges() {
        if (this.renderer != null && this.dirty) {
            // Position, index, blend and active flag are pushed together as one batch, then the
            // flag is cleared.
            this.dirty = false;
            this.renderer.setPosition(this.originX, this.originY);
            this.renderer.setIndex(this.state);
            if (this.offsetSet) {
                this.renderer.setBlend(this.offsetX, this.offsetY);
            } else {
                this.renderer.clearBlend();
            }

            this.renderer.setActive(this.mirrored);
        }
    }

    public boolean hitTest(int x, int y) {
        // Pending changes are applied first so the bounds reflect the latest origin.
        this.applyChanges();
        if (this.renderer != null && this.enabled) {
            int left = this.renderer.getX();
            int top = this.renderer.getY();
            int right = left + this.renderer.getWidth();
            int bottom = top + this.renderer.getHeight();
            // Half-open bounds: with left 10 and width 20, x from 10 to 29 hits and 30 misses.
            // Disabled sprites never hit.
            return x >= left && x < right && y >= top && y < bottom;
        } else {
            return false;
        }
    }

    protected void attachContext(SceneNode node) {
        // The superclass demands an ObjectDescriptor, and this class further requires a
        // SpriteDescriptor, from which only looping is copied here.
        super.attachContext(node);
        if (!(node instanceof SpriteDescriptor)) {
            throw new RuntimeException(decode("") + node);
        } else {
            SpriteDescriptor descriptor = (SpriteDescriptor) node;
            this.looping = descriptor.looping;
        }
    }

    public void prepare() {
        // The texture must be in place before updateState, because the frame count comes from the
        // renderer.
        this.applyInitialTexture();
        this.updateState();
    }

    public void step(int elapsed) {
        this.advanceTime(elapsed);
    }

    public void update() {
        this.applyChanges();
    }

    public boolean handleKeyEvent(MouseDragEvent event) {
        // The event is consumed only when the left button is down and the point hits the sprite.
        if (event.leftButton && this.hitTest(event.x, event.y)) {
            this.play();
            return true;
        } else {
            return false;
        }
    }

    public boolean handleMouseEvent(MouseMoveEvent event) {
        if (event.leftButton && this.hitTest(event.x, event.y)) {
            this.stop();
            return true;
        } else {
            return false;
        }
    }

    public boolean handleMouseUp(MouseUpEvent event) {
        // Hover follows the pointer on every event, and the method returns false whether or not it
        // hits.
        this.setHovered(this.hitTest(event.x, event.y));
        return false;
    }

    public boolean handleGestureEvent(MouseDownEvent event) {
        this.setHovered(this.hitTest(event.x, event.y));
        return false;
    }

    public static Sprite obtain() {
        return (Sprite) pool.obtain();
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    public void reuse() {
        super.reuse();
        // A fresh listener list for each reuse; mirroring starts on and every interaction flag
        // starts off.
        this.listeners = ObjectList.obtain();
        this.enabled = false;
        this.hovered = false;
        this.focused = false;
        this.playing = false;
        this.looping = false;
        this.dirty = false;
        this.mirrored = true;
        this.originOverridden = false;
        this.state = 0;
        this.offsetSet = false;
        this.animated = false;
    }

    public void recycle() {
        // The texture is released before super.recycle clears owner, because releaseTexture hands
        // the renderer back through owner.
        this.releaseTexture();
        Cursor cursor = this.listeners.iterator();

        // Each listener gets onChanged before the list itself is deleted.
        while (cursor.hasNext()) {
            ((StateListener) cursor.next()).onChanged(this);
        }

        cursor.delete();
        this.listeners.delete();
        this.listeners = null;
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the same message.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        // Each char is XORed with one of five constants chosen by index modulo 5; empty input
        // returns empty.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 110;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }

    static {
        // The pool is created when the class is initialized, before obtain can be called.
        pool = new ManagedPool(Sprite.class);
    }
}
