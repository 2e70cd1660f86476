/*
 * Pooled scene layer that owns four DirtyRegions from reuse until recycle: bounds (where it sits),
 * dirty (what changed), clip (handed to the frame as its bounds) and area (what one render pass
 * may touch). Changes to bounds, visibility, frame or depth grow dirty and are reported through
 * dispatch, which sets eventCode and pending around the listener call. Drawing runs beginRender,
 * then render for each node drawn on it, then endRender; the area computed in beginRender limits
 * every draw, and target holds the viewport only between the first and the last of these.
 */
package neat.system.graphics.renderer;

import neat.system.PoolableObject;

/**
 * A layer of the Scene. It shows a frame inside its bounds and clips the Renderable2
 * nodes drawn on it to those bounds; what changed inside it is kept in its dirty region.
 * Subclasses bind the frame to a back end in onRender and let go of it in onRelease.
 */
public abstract class Element implements PoolableObject {
    static int nextSerial = 10;
    /**
     * Assigned once at construction, so a pooled instance keeps its serial across reuse; serials
     * start at 10.
     */
    int serial = nextSerial++;
    private DirtyRegion bounds;
    private DirtyRegion dirty;
    private DirtyRegion clip;
    private DirtyRegion area;
    private boolean visible;
    private boolean active;
    private boolean pending;
    private int depth;
    /**
     * Set by dispatch for the length of the listener call and then put back to Scene.EVENT_NONE;
     * isEventCode reads it from within the listener.
     */
    int eventCode;
    private Listener listener;
    private SpriteNode node;
    private NodeBindingListener nodeListener;
    private boolean transparencyColorSet;
    private int transparencyColor;
    private boolean blended;
    private float sourceBlend;
    private float destBlend;
    private DrawableBase target;

    protected abstract void onRender();
    protected abstract void onRelease();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Places the element; the nodes drawn on it are clipped to these bounds. */
    public void setBounds(int x, int y, int width, int height) {
        // Dirties both the old and the new bounds, so the area left behind is redrawn too: moving
        // from (0,0,10,10) to (20,0,10,10) grows dirty to at least (0,0,30,10).
        invalidateAll();
        bounds.set(x, y, width, height);
        invalidateAll();
        if (visible) {
            // EVENT_RESIZE goes out only while visible; a hidden element just gathers the dirty
            // area.
            dispatch(Scene.EVENT_RESIZE);
        }
    }

    public DirtyRegion getRegion() {
        return bounds;
    }

    public int getX() {
        return bounds.getX();
    }

    public int getY() {
        return bounds.getY();
    }

    public int getWidth() {
        return bounds.getWidth();
    }

    public int getHeight() {
        return bounds.getHeight();
    }

    /** The part of the frame that is shown. */
    public void setClip(int x, int y, int width, int height) {
        clip.set(x, y, width, height);
    }

    public void setVisible(boolean visible) {
        // Repeating the current visibility does nothing; otherwise EVENT_ACTIVE is dispatched for
        // showing and for hiding alike.
        if (this.visible == visible) return;
        this.visible = visible;
        invalidateAll();
        dispatch(Scene.EVENT_ACTIVE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setActive(boolean active) {
        // Without a frame the call is ignored, so an element with no frame cannot become active.
        if (this.active != active && node != null) {
            this.active = active;
            invalidateAll();
            if (visible) {
                dispatch(Scene.EVENT_ACTIVE);
            }
        }
    }

    public void setFrameAttached(boolean attached) {
        setActive(attached);
    }

    public void setFrame(SpriteNode frame) {
        if (node != null) {
            // Unhooks the listener from the previous frame before setup hooks it onto the new one,
            // so only the current frame reports to this element.
            node.removeListener(nodeListener);
        }
        setup(frame);
    }

    protected void setup(SpriteNode node) {
        // The frame must not be null, since addListener is called on it; detach is the way to drop
        // a frame.
        this.node = node;
        node.addListener(nodeListener);
        invalidateAll();
        if (visible) {
            dispatch(Scene.EVENT_FRAME);
        }
    }

    public SpriteNode getNode() {
        return node;
    }

    static SpriteNode getNode(Element e) {
        return e.node;
    }

    static void setNode(Element e, SpriteNode node) {
        e.node = node;
    }

    /** The frame was drawn on: show it again. */
    void refresh() {
        invalidateAll();
        if (visible) {
            dispatch(Scene.EVENT_FRAME);
        }
    }

    public void detach() {
        if (node == null) return;
        // Runs while node is still set, because setActive ignores every call once the frame is
        // gone.
        setActive(false);
        node.removeListener(nodeListener);
        node = null;
    }

    /** Lets go of the frame and forgets clip, colour key and blend. */
    public void reset() {
        detach();
        clip.clear();
        transparencyColorSet = false;
        blended = false;
    }

    /** The colour drawn as transparent in the frame. */
    public void setTransparencyColor(int transparencyColor) {
        this.transparencyColor = transparencyColor;
        transparencyColorSet = true;
    }

    public void setBlend(float sourceBlend, float destBlend) {
        blended = true;
        this.sourceBlend = sourceBlend;
        this.destBlend = destBlend;
    }

    public void clearBlend() {
        blended = false;
    }

    public void setDepth(int depth) {
        this.depth = depth;
        invalidateAll();
        dispatch(Scene.EVENT_LAYER);
    }

    public int getDepth() {
        return depth;
    }

    void dispatch(int eventCode) {
        this.eventCode = eventCode;
        // pending stays true after the listener returns, until clearPending is called, so changed
        // elements can be found later.
        pending = true;
        // setListener must come first: reuse leaves listener null and every dispatch calls it.
        listener.updateElement(this);
        this.eventCode = Scene.EVENT_NONE;
    }

    boolean isEventCode(int eventCode) {
        return this.eventCode == eventCode;
    }

    boolean isPending() {
        return pending;
    }

    void clearPending() {
        pending = false;
    }

    DirtyRegion getDirtyRegion() {
        return dirty;
    }

    boolean isDirty() {
        return dirty.isSet();
    }

    void clearDirty() {
        dirty.clear();
    }

    /** Marks all of the element as changed. */
    void invalidateAll() {
        // union skips a bounds without area, so an element that was never placed never becomes
        // dirty here.
        dirty.union(bounds);
    }

    /** Marks the part of a region that lies inside the element as changed. */
    void addDirty(DirtyRegion region) {
        // Works on a pooled copy so neither the caller's region nor dirty is narrowed by the
        // intersect: bounds (0,0,100,100) and region (90,90,20,20) add (90,90,10,10).
        DirtyRegion part = DirtyRegion.obtain();
        part.copy(region);
        part.intersect(bounds);
        dirty.union(part);
        part.delete();
    }

    boolean overlaps(DirtyRegion region) {
        return bounds.overlaps(region);
    }

    /** Draws the frame where the element is dirty, inside the damage; nodes follow through render. */
    void beginRender(DrawableBase viewport, DirtyRegion damage) {
        target = viewport;
        // area is dirty cut to bounds and to damage; target and area are set before the early
        // return, so the render calls that follow still see this pass's area.
        area.copy(dirty);
        area.intersect(bounds);
        area.intersect(damage);
        if (!active || node == null || !area.isSet()) return;
        // The clip, colour key and blend are applied to the frame between saveState and
        // restoreState.
        node.saveState();
        if (clip.isSet()) {
            node.setBounds(clip);
        }
        if (transparencyColorSet) {
            node.setTransparencyColor(transparencyColor);
        }
        if (blended) {
            node.setBlend(sourceBlend, destBlend);
        }
        else {
            node.clearBlend();
        }
        onRender();
        // The element's own frame is drawn with its corner at the element's position, limited to
        // bounds.
        draw(node, bounds.x, bounds.y, bounds);
        onRelease();
        node.restoreState();
    }

    void render(Renderable2 node) {
        // render checks only that area is set, not active; each node is drawn at its own bounds
        // position and clipped to those bounds and to area.
        if (!area.isSet()) return;
        node.prepare();
        DirtyRegion at = node.getBounds();
        draw(node.getFrame(), at.x, at.y, at);
        node.finish();
    }

    void endRender(DrawableBase viewport, DirtyRegion damage) {
        target = null;
        // Clearing area turns any later render call into a no-op until the next beginRender.
        area.clear();
    }

    // Draws the frame's current bounds with its corner at (x, y), clipped to limit and to the area drawn.
    private void draw(SpriteNode frame, int x, int y, DirtyRegion limit) {
        DirtyRegion source = frame.getBounds();
        DirtyRegion part = DirtyRegion.obtain();
        // part starts as the frame's size placed at (x, y) and is cut to limit and area; the
        // source corner shifts by as much as the cut moved the destination corner.
        part.set(x, y, source.width, source.height);
        part.intersect(limit);
        part.intersect(area);
        if (part.isSet()) {
            // Example: frame bounds (0,0,50,50) drawn at (100,100) inside area (120,110,100,100)
            // give part (120,110,30,40), so the source runs from (20,10) to (50,50).
            int sx = source.x + part.x - x;
            int sy = source.y + part.y - y;
            target.drawImageRegion(frame, part.left, part.top, part.right, part.bottom, sx, sy, sx + part.width, sy + part.height);
        }
        part.delete();
    }

    public abstract void delete();

    public void reuse() {
        // Nothing is built in a constructor, so an element must be reused before any other call;
        // recycle gives these four regions back to their pool.
        bounds = DirtyRegion.obtain();
        dirty = DirtyRegion.obtain();
        clip = DirtyRegion.obtain();
        area = DirtyRegion.obtain();
        visible = false;
        active = false;
        pending = false;
        depth = 0;
        listener = null;
        node = null;
        transparencyColorSet = false;
        blended = false;
        target = null;
        nodeListener = new NodeBindingListener(this);
    }

    public void recycle() {
        bounds.delete();
        dirty.delete();
        clip.delete();
        area.delete();
        bounds = null;
        dirty = null;
        clip = null;
        area = null;
        nodeListener = null;
    }
}
