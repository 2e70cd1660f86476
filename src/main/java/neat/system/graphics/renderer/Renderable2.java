/*
 * Pooled drawable node that keeps its screen rectangle, depth, attached sprite frame, clip and
 * blend settings, and reports changes to a NodeVisitor through dispatch. dispatch tags the change
 * with an event code, marks the node pending and calls visit synchronously. A Scene installs
 * itself as that visitor in createNode, so calls such as setDepth, and setIndex once a frame is
 * set, throw until the node has a dispatcher. During drawing, prepare pushes the frame state,
 * applies index or clip and blend, then calls onRender; finish must follow to call onRelease and
 * restore the frame. reuse must run before use, since it allocates the regions and listener that
 * recycle frees.
 */
package neat.system.graphics.renderer;

import neat.pool.ObjectList;
import neat.system.PoolableObject;

public abstract class Renderable2 implements PoolableObject {
    /**
     * Shared counter: each construction takes the current value as its serial, so serials start at
     * 10 and rise by one per instance, and reuse does not renew them.
     */
    static int nextSerial = 10;
    public int serial = nextSerial++;
    /**
     * bounds holds the current rectangle; dirty holds the area stored at the last clearPending, so
     * a moved node repaints both where it was and where it is.
     */
    private DirtyRegion bounds;
    private DirtyRegion dirty;
    private boolean active;
    private int depth;
    private ObjectList excludedElements;
    private boolean pending;
    /**
     * Event code of the dispatch in progress, EVENT_NONE between dispatches; the visitor reads it
     * through isEventCode.
     */
    int eventCode;
    private NodeVisitor dispatcher;
    private SpriteNode frame;
    private RenderableListener frameListener;
    /**
     * When set, index overrides the frame's own current frame during prepare; resetClip, and so
     * setClip, clear it.
     */
    private boolean indexChanged;
    private int index;
    private DirtyRegion clip;
    private boolean blended;
    private boolean transparencyColorSet;
    private int transparencyColor;
    private float sourceBlend;
    private float destBlend;
    
    protected abstract void onRender();
    protected abstract void onRelease();
    
    /**
     * Dispatches EVENT_MOVE only if the position really changed and the node is active; an
     * inactive node just records the new place.
     */
    public final void setPosition(int x, int y) {
        if (getX() != x || getY() != y) {
            bounds.setPosition(x, y);
            if (isActive()) {
                dispatch(Scene.EVENT_MOVE);
            }
        }
    }

    public final int getX() {
        // Normalizes the bounds before reading, so the coordinate comes from the normalized
        // rectangle.
        bounds.normalize();
        return bounds.getX();
    }

    public final int getY() {
        bounds.normalize();
        return bounds.getY();
    }

    public final void setSize(int width, int height) {
        if (getWidth() != width || getHeight() != height) {
            bounds.setSize(width, height);
            if (isActive()) {
                dispatch(Scene.EVENT_RESIZE);
            }
        }
    }

    public final int getWidth() {
        return bounds.getWidth();
    }

    public final int getHeight() {
        return bounds.getHeight();
    }
    
    /**
     * Dispatches EVENT_LAYER unconditionally, even when the depth is unchanged or the node is
     * inactive, so the Scene re-sorts its node list; this throws if no dispatcher is set.
     */
    public final void setDepth(int depth) {
        this.depth = depth;
        dispatch(Scene.EVENT_LAYER);
    }

    public final int getDepth() {
        return depth;
    }

    public void setFrame(SpriteNode frame) {
        // Rejects null, then moves the listener from any previous frame to the new one and sizes
        // the bounds to the frame directly, without an EVENT_RESIZE.
        if (frame == null) throw new RuntimeException(decode(""));
        if (this.frame != null) {
            this.frame.removeListener(frameListener);
        }
        this.frame = frame;
        this.frame.addListener(frameListener);
        bounds.setSize(this.frame.getWidth(), this.frame.getHeight());
        if (isActive()) {
            dispatch(Scene.EVENT_FRAME);
        }
    }

    public void detachFrame() {
        if (frame == null) return;
        // Deactivate while the frame is still attached: setActive does nothing once frame is null,
        // so this order is what lets EVENT_ACTIVE reach the Scene and repaint the vacated area.
        setActive(false);
        frame.removeListener(frameListener);
        frame = null;
    }

    public SpriteNode getFrame() {
        return frame;
    }

    public void setActive(boolean active) {
        // Ignored without a frame and when the flag is unchanged, so one EVENT_ACTIVE goes out per
        // real transition.
        if (this.active != active && frame != null) {
            this.active = active;
            dispatch(Scene.EVENT_ACTIVE);
        }
    }

    public void setVisible(boolean visible) {
        setActive(visible);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInBounds(DirtyRegion bounds) {
        return this.bounds.overlaps(bounds);
    }

    /**
     * An excluded node is not drawn into that element; the event goes out only while the node is
     * active, letting the visitor refresh the affected area.
     */
    public void excludeFrom(Element element) {
        excludedElements.add(element);
        if (isActive()) {
            dispatch(Scene.EVENT_CHILD_ADDED);
        }
    }

    public void includeIn(Element element) {
        excludedElements.remove(element);
        if (isActive()) {
            dispatch(Scene.EVENT_CHILD_REMOVED);
        }
    }

    public boolean isShownOn(Element element) {
        return !isExcludedFrom(element);
    }

    public boolean isExcludedFrom(Element element) {
        return excludedElements.contains(element);
    }

    public boolean isShownOnWhileActive(Element element) {
        if (!isActive()) return false;
        return isShownOn(element);
    }

    /**
     * resetClip also clears the index override, so a clip set after setIndex replaces it; no event
     * is dispatched here.
     */
    public void setClip(int startX, int startY, int segmentWidth, int segmentWidth2) {
        resetClip();
        clip.set(startX, startY, segmentWidth, segmentWidth2);
    }

    public boolean hasClip() {
        return clip.isSet();
    }

    public DirtyRegion getClip() {
        if(!hasClip()) throw new RuntimeException(decode(""));
        return clip;
    }

    public boolean isIndexChanged() {
        return indexChanged;
    }

    public void resetClip() {
        indexChanged = false;
        clip.clear();
    }

    public int getFrameCount() {
        if(frame == null) throw new RuntimeException(decode(""));
        return frame.getFrameCount();
    }

    public void setIndex(int index) {
        if(frame == null) throw new RuntimeException(decode(""));
        // Re-setting the same index is skipped only while an override is already active.
        if(this.index == index && isIndexChanged()) return;
        // Clamps into range: with 4 frames, 9 becomes 3 and -2 becomes 0; with 0 frames the first
        // step gives -1 and the second turns it into 0.
        if (index >= getFrameCount()) index = getFrameCount() - 1;
        if (index < 0) index = 0;
        indexChanged = true;
        this.index = index;
        // The clip is cleared because prepare applies either an index or a clip; the commit then
        // dispatches EVENT_FRAME through the owner's listener whether or not the node is active.
        clip.clear();
        frameListener.commit(getFrame());
    }

    public void setFrame(int index) {
        setIndex(index);
    }

    public int getIndex() {
        if(frame == null) throw new RuntimeException(decode(""));
        // Without an override, the sprite frame's own current frame is reported.
        if(isIndexChanged()) return index;
        return frame.getFrame();
    }

    public void setBlend(float sourceBlend, float destBlend) {
        // Factors 1 and 0 keep only the source colour, which is plain drawing, so that pair
        // switches blending off instead of storing it.
        if (sourceBlend == 1 && destBlend == 0) {
            clearBlend();
            return;
        }
        blended = true;
        this.sourceBlend = sourceBlend;
        this.destBlend = destBlend;
    }

    public void setTransparencyColorAndBlend(int transparencyColor, float sourceBlend, float destBlend) {
        transparencyColorSet = true;
        this.transparencyColor = transparencyColor;
        setBlend(sourceBlend, destBlend);
    }

    public boolean isBlended() {
        return blended;
    }

    /**
     * The stored factors stay, but prepare ignores them while blended is false.
     */
    public void clearBlend() {
        blended = false;
    }

    void setDispatcher(NodeVisitor dispatcher) {
        this.dispatcher = dispatcher;
    }

    void clearDispatcher() {
        dispatcher = null;
    }

    DirtyRegion getBounds() {
        bounds.normalize();
        return bounds;
    }

    void prepare() {
        // saveState here must be balanced by restoreState in finish; the index override wins over
        // the clip when both could apply.
        SpriteNode sprite = getFrame();
        sprite.saveState();
        if (isIndexChanged()) {
            sprite.setFrame(getIndex());
        }
        else if (hasClip()) {
            sprite.setBounds(getClip());
        }
        if (isBlended()) {
            sprite.setBlend(sourceBlend, destBlend);
        }
        else {
            sprite.clearBlend();
        }
        onRender();
    }
    
    void finish() {
        onRelease();
        getFrame().restoreState();
    }

    boolean isDirty() {
        return dirty.isSet();
    }

    DirtyRegion getDirtyRegion() {
        return dirty;
    }

    boolean isPending() {
        return pending;
    }
    
    void clearPending() {
        // After a frame is drawn, the current bounds become the dirty area, so the next visit
        // unions them into damage; for example, a node drawn at x 0 and then moved to x 50
        // repaints both rectangles.
        pending = false;
        dirty.copy(getBounds());
    }

    public boolean takeRestored() {
        return false;
    }

    /**
     * Raw frame access for RenderableListener; setFrameOf skips listener bookkeeping and activity
     * checks.
     */
    static SpriteNode frameOf(Renderable2 r) {
        return r.frame;
    }
    
    static void setFrameOf(Renderable2 r, SpriteNode frame) {
        r.frame = frame;
    }

    void dispatch(int eventCode) {
        // pending is set before the checks, and eventCode is reset only after visit returns, so
        // the visitor sees the code for exactly this call.
        this.eventCode = eventCode;
        pending = true;
        if (isEventCode(Scene.EVENT_NONE)) {
            throw new RuntimeException(decode(""));
        }
        if (dispatcher == null) throw new RuntimeException(decode(""));
        dispatcher.visit(this);
        this.eventCode = Scene.EVENT_NONE;
    }

    boolean isEventCode(int eventCode) {
        return this.eventCode == eventCode;
    }

    /**
     * Allocates fresh pooled regions, the exclusion list and the listener; the other methods need
     * these, so this must run first.
     */
    public void reuse() {
        depth = 0;
        frame = null;
        dispatcher = null;
        active = false;
        pending = false;
        blended = false;
        transparencyColorSet = false;
        bounds = DirtyRegion.obtain();
        dirty = DirtyRegion.obtain();
        excludedElements = ObjectList.obtain();
        clip = DirtyRegion.obtain();
        frameListener = new RenderableListener(this);
    }

    public void recycle() {
        // A node still bound to a frame cannot be recycled; detachFrame first, so the frame no
        // longer holds this node's listener.
        if (frame != null) throw new RuntimeException(decode(""));
        bounds.delete();
        dirty.delete();
        clip.delete();
        excludedElements.delete();
        bounds = null;
        dirty = null;
        clip = null;
        excludedElements = null;
        frameListener = null;
    }

    public abstract void delete();

    // String literals are stored XOR-scrambled with a five-byte repeating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
