/*
 * Runs one loaded scene definition on a SceneView. load applies a SceneDef's interval, clock step,
 * pending action sprite and spawned nodes, and unload or restart tear them down. Through scene
 * listener callbacks it tracks the most recently added GameSession and NodeBinding, and it removes
 * pooled entities by level. It also keeps, for each ElementListener, a list of the SceneElements
 * it created: addElement fills these lists, SceneElement.recycle calls removeElement to leave
 * them, and releaseElements deletes an owner's whole set. Its random generator, board and owner
 * map are obtained in reuse and returned in recycle.
 */
package app.applet;

import app.scene.EntityVisitor;
import app.scene.SceneListener;
import app.scene.view.SceneView;
import neat.pool.Cursor;
import neat.pool.EmptyIterator;
import neat.pool.LaggedRandom;
import neat.binding.Animation;

public class SceneController extends SceneView implements EntityVisitor, SceneListener {

  private static neat.system.ManagedPool pool = new neat.system.ManagedPool(SceneController.class);

  public static boolean debugEnabled;
  public static boolean logTarget;
  public static boolean profilingEnabled;
  /* the licence-key check of GameSession stays on */
  public static final boolean keyCheckEnabled = true;

  /**
   * Currently loaded definition, deleted by unload; it can also hold a SceneAnimation set through
   * setAnimation.
   */
  private app.applet.config.SceneDef sceneDef = null;

  /**
   * Last GameSession and last NodeBinding added to the scene, each cleared when that same entity
   * is removed.
   */
  private GameSession primaryNode = null;
  private NodeBinding secondaryNode = null;
  private app.scene.view.Sprite pendingAction = null;

  /**
   * Replaced by setBoard and deleted by clearBoard; reuse obtains an initial one.
   */
  private app.grid.ObjectGrid board = null;

  /**
   * Maps each ElementListener to the ObjectList of elements created for it.
   */
  private neat.pool.PooledHashMap ownerMap = null;
  private LaggedRandom random = null;

  public void load(app.applet.config.SceneDef sd) {
    // Unloading first deletes the previous definition and its pending sprite before the new
    // definition is installed.
    unload();
    sceneDef = sd;

    getScene().setInterval(sd.backdrop);
    ((neat.system.event2.FrameScheduler)findComponent(neat.system.event2.FrameScheduler.lock)).setChunk(sd.clockStep);
    setPendingAction(sd.action);
    // A definition without nodes loads with nothing spawned.
    if (sd.nodes != null)
      spawnAll(sd.nodes);
  }

  public void unload() {
    clearScene();
    flushPending();

    if (sceneDef != null) {
      sceneDef.delete();
      sceneDef = null;
    }
  }

  public void setAnimation(app.applet.scene.SceneAnimation animation) {
    // unload deletes the old definition; the animation then becomes the current definition without
    // any of load's setup steps.
    unload();
    sceneDef = animation;
  }

  public void restart() {
    clearScene();
    // Requires a loaded definition. clearScene runs first, so with no restart target the scene is
    // simply left empty.
    if (sceneDef.restart != null)
      load(sceneDef.restart);
  }

  public void applyLayer(int n) {
    getScene().advance(n);
  }

  public void finish() {
    getScene().tickUpdatables();
  }

  /**
   * Each addHandler overload passes its event straight to one dispatch method of the scene and
   * keeps no reference to it.
   */
  public void addHandler(neat.system.event.MouseDragEvent h) {
    getScene().dispatchKeyEvent(h);
  }

  public void addHandler(neat.system.event.MouseMoveEvent h) {
    getScene().dispatchMouseEvent(h);
  }

  public void addHandler(neat.system.event.MouseUpEvent h) {
    getScene().dispatchTouchEvent(h);
  }

  public void addHandler(neat.system.event.MouseDownEvent h) {
    getScene().dispatchPressEvent(h);
  }

  public void addHandler(neat.system.event.KeyDownEvent h) {
    getScene().dispatchPointerEvent(h);
  }

  public void addHandler(neat.system.event.KeyUpEvent h) {
    getScene().dispatchScrollEvent(h);
  }

  /* remove all entities at or above the given level */
  public void removeLevelsAtOrAbove(int level) {
    Cursor it = getScene().entityIterator();
    while (it.hasNext()) {
      app.scene.Entity e = (app.scene.Entity)it.next();
      // Only PooledObject entities carry a level; other entities are never removed here.
      if ((e instanceof PooledObject) && (((PooledObject)e).getLevel() >= level)) {
        removeEntity(e);
      }
    }
    it.delete();
  }

  public void removeAbove(int level) {
    // Example: removeAbove(2) calls removeLevelsAtOrAbove(3), so entities at level 2 stay.
    removeLevelsAtOrAbove(level + 1);
  }

  /* event --- level assigned */
  public void onLevelAssigned(PooledObject o) {
    // Assigning a level to an object discards every pooled entity above that level.
    removeAbove(o.getLevel());
  }

  /* return the primary node */
  public GameSession getPrimary() {
    return primaryNode;
  }

  public NodeBinding getSecondary() {
    return secondaryNode;
  }

  /* clear entity references */
  private void clearNodes() {
    primaryNode = null;
    secondaryNode = null;
  }

  public void onEntityAdded(app.scene.Entity e) {
    // A later GameSession or NodeBinding replaces the earlier reference; no list of them is kept.
    if (e instanceof GameSession) {
      primaryNode = (GameSession)e;
    } else if (e instanceof NodeBinding) {
      secondaryNode = (NodeBinding)e;
    }
  }

  public void onEntityRemoved(app.scene.Entity e) {
    // Compared by identity, so removing an older session that was already replaced leaves the
    // current reference alone.
    if (e == primaryNode) {
      primaryNode = null;
    } else if (e == secondaryNode) {
      secondaryNode = null;
    }
  }

  /* set a pending action node */
  private void setPendingAction(neat.binding.LayoutNode node) {
    // The previous sprite is released first, so at most one pending sprite exists; a null node
    // leaves none.
    flushPending();
    pendingAction = createSprite(node);
  }

  /* release the pending action node */
  private void flushPending() {
    if (pendingAction != null) {
      releaseSprite(pendingAction);
      pendingAction = null;
    }
  }

  /* return the pending action */
  public app.scene.view.Sprite getPendingAction() {
    return pendingAction;
  }

  /* create sprite from the called script */
  public app.scene.view.Sprite createSprite(neat.binding.LayoutNode node) {
    if (node == null) {
      return null;
    } else {
      // The node's next child must be a Script; anything else throws with the node in the message.
      Animation m = node.nextChild();
      if (m instanceof app.scene.view.data.Script) {
        app.scene.view.data.Script script = (app.scene.view.data.Script)m;
        app.scene.view.Sprite sprite = app.scene.view.Sprite.obtain();

        // load receives this controller, matching the unload call in releaseSprite.
        sprite.load(this, script);
        return sprite;
      } else {
        throw new RuntimeException(new StringBuffer(decryptString("")).append(node).toString());
      }
    }
  }

  /* release the sprite */
  public void releaseSprite(app.scene.view.Sprite sprite) {
    if (sprite != null) {
      sprite.unload(this);
      sprite.delete();
    }
  }

  public void setBoard(app.pool.PooledShape shape) {
    // The old grid is deleted before a new one copies the shape's layout.
    clearBoard();
    board = app.grid.ObjectGrid.obtain();
    board.copyLayout(shape);
  }

  public void clearBoard() {
    if (board != null) {
      board.delete();
      board = null;
    }
  }

  public app.grid.ObjectGrid getBoard() {
    return board;
  }

  public SceneElement addElement(neat.binding.LayoutNode node, ElementListener owner) {
    Animation m = node.nextChild();
    // Same check as createSprite, but here the error message carries the child rather than the
    // node.
    if (m instanceof app.applet.config.ElementTemplate) {
      return addElement((app.applet.config.ElementTemplate)m, owner);
    } else {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(m).toString());
    }
  }

  public SceneElement addElement(app.applet.config.ElementTemplate map, ElementListener owner) {
    SceneElement element = map.instantiate();
    // setScene must come before setTemplate, which creates the render node through this
    // controller.
    element.setOwner(owner);
    element.setScene(this);

    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    // An owner's list is created lazily with its first element and removed only by
    // releaseElements.
    if (owned == null) {
      owned = neat.pool.ObjectList.obtain();
      ownerMap.put(owner, owned);
    }
    owned.add(element);

    element.setTemplate(map);
    return element;
  }

  void removeElement(SceneElement element) {
    // Called from SceneElement.recycle. It frees the render node and template, then drops the
    // element from its owner's list, throwing if the owner has no list or the element is not in
    // it.
    element.releaseAll();

    ElementListener owner = element.getOwner();
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    if (owned == null)
      throw new RuntimeException(decryptString(""));
    if (!owned.remove(element))
      throw new RuntimeException(decryptString(""));
  }

  public void deleteElement(SceneElement element) {
    element.delete();
  }

  public void releaseElements(ElementListener owner) {

    /* get owner list */
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    if (owned == null)
      return;

    /* delete all children */
    Cursor it = owned.iterator();
    while (it.hasNext()) {
      SceneElement element = (SceneElement)it.next();
      deleteElement(element);
    }
    it.delete();

    /* delete list */
    ownerMap.removeKey(owner);
    owned.delete();
    owned = null;
  }

  /* release all owners */
  public void removeAllOwners() {
    Cursor it = ownerMap.keyIterator();
    while (it.hasNext()) {
      releaseElements((ElementListener)it.next());
    }
    it.delete();
  }

  public Cursor elements(ElementListener owner) {
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    // Owners without elements get a shared empty cursor rather than null.
    if (owned == null)
      return EmptyIterator.EMPTY;
    return owned.iterator();
  }

  public int countElements(ElementListener owner) {
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    if (owned == null)
      return 0;
    return owned.size();
  }

  public void advanceElements(ElementListener owner, int msec) {
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    // For owners without a list, both advanceElements and refreshElements do nothing.
    if (owned == null)
      return;

    Cursor it = owned.iterator();
    while (it.hasNext()) {
      SceneElement element = (SceneElement)it.next();
      element.advance(msec);
    }
    it.delete();
  }

  public void refreshElements(ElementListener owner) {
    neat.pool.ObjectList owned = (neat.pool.ObjectList)ownerMap.get(owner);
    if (owned == null)
      return;

    Cursor it = owned.iterator();
    while (it.hasNext()) {
      SceneElement element = (SceneElement)it.next();
      element.lateUpdate();
    }
    it.delete();
  }

  public float randomFloat() {
    // random exists only between reuse and recycle.
    return random.nextFloat();
  }

  public int randomInt(int r) {
    return random.nextInt(r);
  }

  public PacketHandler getPacketHandler() {
    neat.system.TaskHandler handler = ((neat.system.PooledTask)findComponent(neat.system.PooledTask.sessionKey)).getHandler();
    // The session task's handler must implement PacketHandler; otherwise a RuntimeException is
    // thrown.
    if (handler instanceof PacketHandler) {
      return (PacketHandler)handler;
    } else {
      throw new RuntimeException(decryptString(""));
    }
  }

  /* add context to entities */
  public void visitEntity(app.scene.Entity e) {
    // Makes this controller the owner of each pooled entity visited; other entities are skipped.
    if (e instanceof PooledObject) {
      ((PooledObject)e).setOwner(this);
    }
  }

  /* return a pooled instance */
  public static SceneController obtain() {
    return (SceneController)pool.acquireInstance();
  }

  public void delete() {
    pool.releaseInstance(this);
  }

  public void reuse() {
    // random and board are obtained before super.reuse; the listener and the owner map are set up
    // after it.
    random = LaggedRandom.obtain();
    board = app.grid.ObjectGrid.obtain();
    super.reuse();
    getScene().addListener(this);

    ownerMap = neat.pool.PooledHashMap.obtain();
  }

  public void recycle() {
    // Node references and the loaded definition go first, and the listener is removed before
    // super.recycle. Element lists, the board and random are released afterwards.
    clearNodes();
    unload();
    getScene().removeListener(this);
    super.recycle();

    removeAllOwners();
    ownerMap.delete();
    ownerMap = null;

    clearBoard();

    random.delete();
    random = null;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /* decode an encoded string constant */
  private static String decryptString(String source) { 
    char[] chars = source.toCharArray();
    int len = chars.length;
    int i = 0;
    boolean flag = len != 1;
    while (true) {
      if (flag) { 
        if (i >= len)
          break;
        flag = false;
        continue;
      }
      char ch = chars[i];
      int kx = i % 5;
      chars[i] = (char)(ch ^ ((kx == 0) ? 46 : ((kx == 1) ? 98 : ((kx == 2) ? 61 : ((kx == 3) ? 71 : 68)))));
      i++;
      flag = true;
    }
    return new String(chars);
  } 
  private static Class cachedClass;
}
