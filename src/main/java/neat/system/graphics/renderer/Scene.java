/*
 * Keeps nodes and elements in descending depth order and collects node changes through visit, and
 * element changes reported to updateElement, into one damage rectangle clipped to the viewport. A
 * frame in update runs markAllDirty when the context is ready and spreads dirty areas across
 * overlapping elements until stable. It then draws pending nodes into each visible element between
 * context.begin and context.end, and clears pending and dirty state. obtain supplies the
 * RenderController, and setViewport must run before use since it sizes the clip bounds and creates
 * the root element. awaitRendering lets other threads wait on the instance lock for a frame to
 * end.
 */
package neat.system.graphics.renderer;

import java.io.InvalidObjectException;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.Validatable;
import neat.system.event.ResourceHost;
import neat.system.gui.Recorder;
import neat.system.graphics.RenderItem;

public class Scene extends ComponentBase implements Validatable, Listener, NodeVisitor {
 
    /**
     * Event codes carried by dispatch; EVENT_NONE means no event is in flight, and dispatching it
     * throws.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_LAYER = 1;
    public static final int EVENT_ACTIVE = 2;
    public static final int EVENT_CLIP = 3;
    public static final int EVENT_RESIZE = 4;
    public static final int EVENT_OVERLAP = 5;
    public static final int EVENT_MOVE = 6;
    public static final int EVENT_FRAME = 7;
    public static final int EVENT_ROTATE = 8;
    public static final int EVENT_CHILD_ADDED = 9;
    public static final int EVENT_CHILD_REMOVED = 10;
    /**
     * Instances come from this pool through obtain and return to it through delete.
     */
    private static ManagedPool pool = new ManagedPool(Scene.class);
    /**
     * Key under which a Scene attaches to its parent and under which validateObject looks up the
     * controller.
     */
    public static final Object lookupKey = Scene.class;
    private RenderItem backdrop;
    private ObjectList nodes;
    private ObjectList elements;
    private ObjectList auxList;
    /**
     * clipBounds covers the whole viewport; damage is the union of all areas to repaint in the
     * coming frame and is emptied by finishFrame.
     */
    private DirtyRegion clipBounds;
    private DirtyRegion damage;
    private boolean updating;
    private DrawableBase viewport;
    private RenderController context;
    /**
     * True from start to end of update; it is read and written only inside synchronized blocks, so
     * awaitRendering sees it.
     */
    private boolean rendering;
    private transient RenderController cachedContext = null;
    private static Class cachedClass;

    {
        backdrop = null;
    }

    /**
     * Must come before any use of the root element: on an empty list the element created here
     * becomes index 0, which getRootElement returns.
     */
    public void setViewport(DrawableBase canvas) {
        viewport = canvas;
        int width = viewport.getWidth();
        int height = viewport.getHeight();
        clipBounds.set(0, 0, width, height);
        createElement();
    }

    /**
     * The Scene owns its backdrop: replacing it deletes the previous one, and recycle deletes the
     * last.
     */
    public void setBackdrop(RenderItem item) {
        if (backdrop != null) {
            backdrop.delete();
        }
        backdrop = item;
    }
    
    public RenderItem getBackdrop() {
        return backdrop;
    }

    public Element createElement() {
        // A new element spans the full context size for both bounds and clip and is re-sorted by
        // depth before it becomes visible.
        Element element = context.obtainElement();
        elements.add(element);
        element.setListener(this);
        element.setBounds(0, 0, getWidth(), getHeight());
        element.setClip(0, 0, getWidth(), getHeight());
        sortElement(element);
        element.setVisible(true);
        return element;
    }

    public void removeElement(Element element) {
        // The element at index 0, and any element this Scene does not hold, are refused; otherwise
        // the element is hidden and detached before going back to the context.
        if (getRootElement() == element) {
            throw new RuntimeException(decode("") + decode(""));
        }
        if (!elements.contains(element)) {
            throw new RuntimeException(decode("") + decode(""));
        }
        element.setVisible(false);
        element.detach();
        elements.remove(element);
        context.releaseElement(element);
    }
    
    public Renderable2 createNode() {
        // The dispatcher must be set before any setter on the node runs, since dispatch throws
        // without one; sorting places the node by its current depth.
        Renderable2 n = context.obtainNode();
        nodes.add(n);
        n.setDispatcher(this);
        sortNode(n);
        return n;
    }
    
    public void removeNode(Renderable2 u) {
        // Deactivating first sends EVENT_ACTIVE while the dispatcher is still set, so the node's
        // last area is repainted before it is detached and released.
        u.setActive(false);
        if (u.getFrame() != null) {
            u.detachFrame();
        }
        u.clearDispatcher();
        nodes.remove(u);
        context.releaseNode(u);
    }
    
    public SpriteNode createFrame() {
        return context.createScreenFrame();
    }
    
    public SpriteNode createTextureFrame(PooledString resource, int subID) {
        RenderBuffer aux = RenderBuffer.obtain((ResourceHost) lookup(ResourceHost.contextKey), resource, subID);
        return context.createNode(aux);
    }
    
    public void releaseFrame(SpriteNode node) {
        context.releaseFrame(node);
    }
    
    public SpriteNode createFrameSized(int width, int height) {
        return context.createNodeAt(width, height);
    } 
    
    public SpriteNode createCachedTextureFrame(PooledString resource, int subID) {
        RenderBuffer aux = RenderBuffer.obtain((ResourceHost) lookup(ResourceHost.contextKey), resource, subID);
        return context.acquireNode(aux);
    }
    
    public void removeFrame(SpriteNode frame) {
        context.removeNode(frame);
    }
    
    public int getWidth() {
        return context.getWidth();
    }

    public int getHeight() {
        return context.getHeight();
    }
    
    /**
     * Returns whichever element is at index 0 of the depth-sorted list.
     */
    public Element getRootElement() {
        return (Element) elements.get(0);
    }
    
    public void setRootBounds(int left, int top, int right, int bottom) {
        getRootElement().setBounds(left, top, right, bottom);
    }

    public void setFullScreen(boolean fullScreen) {
        context.setFullScreen(fullScreen);
    }

    public boolean isFullScreen() {
        return context.isFullScreen();
    }
    
    /**
     * Re-sorts only on EVENT_LAYER, then adds the element's dirty area to damage and trims damage
     * to the viewport.
     */
    public void updateElement(Element element) {
        if (element.isEventCode(EVENT_LAYER)) {
            sortElement(element);
        }
        damage.union(element.getDirtyRegion());
        damage.intersect(viewport.getBounds());
    }
    
    public void visit(Renderable2 node) {
        // A depth change re-sorts before any damage work, even for an inactive node.
        if (node.isEventCode(EVENT_LAYER)) {
            sortNode(node);
        }
        // Inactive nodes cause no repaint, except on the EVENT_ACTIVE that deactivates them, so
        // their last area is still cleared.
        if (!node.isActive() && !node.isEventCode(EVENT_ACTIVE))
            return;
        // intersection is the node's current bounds joined with its previously drawn area; for
        // example, an old rectangle at x 0 and a new one at x 50 give their union, which is then
        // handed to the elements the node is shown on.
        DirtyRegion intersection = DirtyRegion.obtain();
        intersection.copy(node.getBounds());
        if (node.isDirty()) {
            damage.union(node.getDirtyRegion());
            intersection.union(node.getDirtyRegion());
        }
        damage.union(node.getBounds());
        // When the accumulated damage lies wholly outside the viewport, it is discarded and no
        // element is marked.
        if (!damage.overlaps(viewport.getBounds())) {
            damage.clear();
            intersection.delete();
            return;
        }
        damage.intersect(viewport.getBounds());
        // Each element the node is not excluded from receives the combined area as dirty, so later
        // passes redraw it there.
        Cursor findCoveringElement = elements.iterator();
        while (findCoveringElement.hasNext()) {
            Element element = (Element) findCoveringElement.next();
            if (node.isShownOn(element)) {
                element.addDirty(intersection);
            }
        }
        intersection.delete();
        findCoveringElement.delete();
        findCoveringElement = null;
    }
    
    /**
     * One insertion step that moves a single node to keep descending depth, leaving ties in place;
     * for example, depths 5,3,1 become 5,4,3 after the last changes to 4. It first tries moving
     * toward the front past smaller depths, and only if it did not move there tries moving toward
     * the back past larger depths.
     */
    private void sortNode(Renderable2 node) {
        if (nodes.size() > 1) {
            int i = nodes.indexOf(node);
            if (i < 0) throw new RuntimeException(decode(""));
            boolean sorted = false;
            if (i > 0) {
                Renderable2 u2 = (Renderable2) nodes.get(i - 1);
                if (u2.getDepth() < node.getDepth()) {
                    while (true) {
                        nodes.set(i, u2);
                        i--;
                        if (i <= 0) break;
                        u2 = (Renderable2) nodes.get(i - 1);
                        if (!(u2.getDepth() < node.getDepth()))
                            break;
                    }
                    nodes.set(i, node);
                    sorted = true;
                }
            }
            if (!sorted && i < nodes.size() - 1) {
                Renderable2 u2 = (Renderable2) nodes.get(i + 1);
                if (u2.getDepth() > node.getDepth()) {
                    while (true) {
                        nodes.set(i, u2);
                        i++;
                        if (i >= nodes.size() - 1) {
                            break;
                        }
                        u2 = (Renderable2) nodes.get(i + 1);
                        if (!(u2.getDepth() > node.getDepth())) {
                            break;
                        }
                    }
                    nodes.set(i, node);
                }
            }
        }
    }
    
    private void sortElement(Element element) {
        if (elements.size() > 1) {
            int i = elements.indexOf(element);
            if (i < 0) throw new RuntimeException(decode(""));
            boolean sorted = false;
            if (i > 0) {
                Element e2 = (Element) elements.get(i - 1);
                if (e2.getDepth() < element.getDepth()) {
                    while (true) {
                        elements.set(i, e2);
                        i--;
                        if (i <= 0) break;
                        e2 = (Element) elements.get(i - 1);
                        if (!(e2.getDepth() < element.getDepth()))
                            break;
                    }
                    elements.set(i, element);
                    sorted = true;
                }
            }
            if (!sorted && i < elements.size() - 1) {
                Element e2 = (Element) elements.get(i + 1);
                if (e2.getDepth() > element.getDepth()){
                    while (true) {
                        elements.set(i, e2);
                        i++;
                        if (i >= elements.size() - 1) {
                            break;
                        }
                        e2 = (Element) elements.get(i + 1);
                        if (!(e2.getDepth() > element.getDepth())) break;
                    }
                    elements.set(i, element);
                }
            }
        }
    }
    
    /**
     * Blocks only while a frame is in progress, until notify in update; an interrupt ends the wait
     * without rethrowing.
     */
    public void awaitRendering() {
        synchronized (this) {
            if (!rendering) return;
            try {
                wait();
            } catch (InterruptedException e) {}
        }
    }
    
    public void update() {
        // Nothing is drawn until the root element has a node.
        if (getRootElement().getNode() == null) return;
        synchronized (this) {
            rendering = true;
        }
        if (context.isReady()) {
            markAllDirty();
        }
        // Overlaps are resolved before drawing, so each element covering a dirty area is redrawn
        // in the same frame.
        resolveOverlaps();
        context.begin();
        renderDirty();
        context.end();
        finishFrame();
        updating = false;
        synchronized (this) {
            rendering = false;
            notify();
        }
    }
    
    /**
     * Pending nodes and elements are skipped because they are already queued; each other active
     * node dispatches EVENT_CLIP, which goes through visit, adds its area to damage and marks it
     * pending.
     */
    public void markAllDirty() {
        updating = true;
        Cursor markWithoutFading = nodes.iterator();
        while (markWithoutFading.hasNext()) {
            Renderable2 node = (Renderable2) markWithoutFading.next();
            if (!node.isPending() && node.isActive()) {
                node.dispatch(EVENT_CLIP);
            }
        }
        markWithoutFading.delete();
        markWithoutFading = null;
        markWithoutFading = elements.iterator();
        while (markWithoutFading.hasNext()) {
            Element element = (Element) markWithoutFading.next();
            if (!element.isPending()) {
                // The element is invalidated in full before its dispatch, so it repaints entirely.
                element.invalidateAll();
                element.dispatch(EVENT_CLIP);
            }
        }
        markWithoutFading.delete();
    }
    
    /**
     * Repeats whole passes until a pass changes nothing. A dirty element's area is added to every
     * other overlapping element whose depth is not greater than its own, and another pass follows
     * if that made an element dirty or changed its dirty region. Non-pending nodes shown on the
     * element and inside the area get EVENT_OVERLAP, which marks them pending, so later passes
     * skip them.
     */
    private void resolveOverlaps() {
        boolean repeat;
        do {
            repeat = false;
            Cursor resolveOverlap = elements.iterator();
            while (resolveOverlap.hasNext()) {
                Element element = (Element) resolveOverlap.next();
                if (element.isDirty()) {
                    DirtyRegion bounds = element.getDirtyRegion();
                    DirtyRegion priorBounds = DirtyRegion.obtain();
                    Cursor redirect = elements.iterator();
                    while (redirect.hasNext()) {
                        Element element2 = (Element) redirect.next();
                        if (element == element2)
                            continue;
                        // Only elements at the same or lower depth take on this element's area.
                        if (element.getDepth() < element2.getDepth())
                            continue;
                        if (!element2.overlaps(bounds))
                            continue;
                        if (element2.isDirty()) {
                            priorBounds.copy(element2.getDirtyRegion());
                            element2.addDirty(bounds);
                            // priorBounds detects whether the union changed the region; an
                            // unchanged region does not force another pass.
                            if (!priorBounds.equals(element2.getDirtyRegion())) {
                                repeat = true;
                            }
                        } else {
                            element2.addDirty(bounds);
                            repeat = true;
                        }
                    }
                    redirect.delete();
                    priorBounds.delete();
                    redirect = nodes.iterator();
                    while (redirect.hasNext()) {
                        Renderable2 node = (Renderable2) redirect.next();
                        if (!node.isPending() && node.isShownOn(element) && node.isInBounds(bounds)) {
                            node.dispatch(EVENT_OVERLAP);
                            repeat = true;
                        }
                    }
                    redirect.delete();
                    redirect = null;
                }
            }
            resolveOverlap.delete();
            resolveOverlap = null;
        } while (repeat);
    }
    
    private void renderDirty() {
        // Nothing is drawn when no damage has accumulated.
        if (!damage.isSet()) return;
        Cursor renderElements = elements.iterator();
        while (renderElements.hasNext()) {
            Element element = (Element) renderElements.next();
            if (!element.isVisible()) continue;
            // In list order, each visible element draws only the nodes that are pending, active
            // and not excluded from it, between beginRender and endRender on the same viewport and
            // damage.
            element.beginRender(viewport, damage);
            Cursor renderNodes = nodes.iterator();
            while (renderNodes.hasNext()) {
                Renderable2 node = (Renderable2) renderNodes.next();
                if (node.isPending() && node.isShownOnWhileActive(element)) {
                    element.render(node);
                }
            }
            renderNodes.delete();
            renderNodes = null;
            element.endRender(viewport, damage);
        }
        renderElements.delete();
        renderElements = null;
    }
    
    private void finishFrame() {
        // Ends the frame: pending and dirty are cleared on elements, and on nodes clearPending
        // also stores the drawn bounds as dirty, so the next change repaints the old area; finally
        // damage is emptied.
        Cursor renderCleanup1 = elements.iterator();
        while (renderCleanup1.hasNext()) {
            Element element = (Element) renderCleanup1.next();
            if (element.isPending()) {
                element.clearPending();
            }
            if (element.isDirty()) {
                element.clearDirty();
            }
        }
        renderCleanup1.delete();
        renderCleanup1 = nodes.iterator();
        while (renderCleanup1.hasNext()) {
            Renderable2 node = (Renderable2) renderCleanup1.next();
            if (node.isPending()) {
                node.clearPending();
            }
        }
        renderCleanup1.delete();
        renderCleanup1 = null;
        damage.clear();
    }
    
    public ResourceHost getBackendHandle() {
        return (ResourceHost) lookup(ResourceHost.contextKey);
    }

    public LayeredRenderable obtainSound() {
        return context.obtainSound();
    }

    public void releaseSound(LayeredRenderable sound) {
        context.releaseSound(sound);
    }

    public Renderable obtainMusic() {
        return context.obtainMusic();
    }

    public void releaseMusic(Renderable music) {
        context.releaseMusic(music);
    }

    public void exit(PooledString message) {
        context.exit(message);
    }

    public void openDocument(PooledString document) {
        context.openDocument(document);
    }

    public void validateObject() throws InvalidObjectException {
        // Fetches the controller registered under lookupKey from the Recorder found through
        // lookup.
        cachedContext = (RenderController) ((Recorder) lookup(Recorder.emptyToken)).getValue(lookupKey);
    }

    public static Scene obtain(ComponentBase attachTo, RenderController context) {
        // context is set before attachTo, so it is present once the Scene is attached.
        Scene scene = (Scene) pool.acquireInstance();
        scene.context = context;
        scene.attachTo(attachTo, lookupKey);
        return scene;
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    /**
     * Creates the per-instance lists and regions; viewport starts empty and is set later through
     * setViewport.
     */
    public void reuse() {
        viewport = null;
        nodes = ObjectList.obtain();
        elements = ObjectList.obtain();
        auxList = ObjectList.obtain();
        clipBounds = DirtyRegion.obtain();
        damage = DirtyRegion.obtain();
        super.reuse();
    }

    /**
     * Releases what the Scene owns: backdrop, element and node lists, viewport and regions, each
     * null-checked and then nulled.
     */
    public void recycle() {
        if (backdrop != null) {
            backdrop.delete();
            backdrop = null;
        }
        if (elements != null) {
            elements.clear();
            elements.delete();
            elements = null;
        }
        if (nodes != null) {
            nodes.clear();
            nodes.delete();
            nodes = null;
        }
        if (viewport != null) {
            viewport.delete();
            viewport = null;
        }
        if (clipBounds != null) {
            clipBounds.delete();
            clipBounds = null;
        }
        if (damage != null) {
            damage.delete();
            damage = null;
        }
        super.recycle();
    }

    static java.lang.Class loadClass (java.lang.String s) {
        try { return java.lang.Class.forName (s); }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    }

    // String literals are stored XOR-scrambled with a five-byte repeating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
