/*
 * A pooled board entity that holds a pixel position on the owner's grid, records itself in the
 * grid's cells through a CellRegion, and mirrors that position onto a rendered view. attachContext
 * reads a level element to set up the view, a pulse overlay, a fade-out animation, frame wrapping,
 * periodic frame ticking and sound handles, then reset places the entity on the grid. Each frame,
 * step advances the owner's elements, the fade-out and the ticking, and update refreshes the view
 * at most once per position change. start spreads a group mark across neighbouring Playable
 * entities in the four orthogonal cells. reuse sets defaults and obtains a region; recycle
 * releases the held handles, leaves the grid and releases the view.
 */
package app;

import app.applet.ElementListener;
import app.applet.SceneElement;
import app.blast.data.AbstractLevelElement;
import app.grid.BaseGrid;
import app.grid.CellRegion;
import app.grid.GridIterator;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.scene.view.PathTester;
import neat.binding.LayoutNode;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.system.graphics.renderer.Renderable2;

public abstract class GridEntity extends GameEntity
  implements Stepped, Updatable, Pausable, ElementListener, Placeable
{

  /**
   * Gates triggers, ticks, the overlay and group joining; triggerAnimation clears it when the
   * fade-out begins.
   */
  private boolean enabled;

  /**
   * Board pixel coordinates; grid xOf/yOf turn a column or row into these, and pixelToIndex maps
   * them back to a cell.
   */
  private int boardX;
  private int boardY;
  /**
   * Null until reuse obtains a region; recycle deletes it and sets it back to null.
   */
  private CellRegion region = null;

  /**
   * tracked decides whether moveOnGrid records the entity in grid cells, registered says whether
   * it is recorded now, and the saved pair is the position it was recorded at, needed to remove it
   * from the same cells.
   */
  private boolean tracked;
  private boolean registered;
  private int savedBoardX;
  private int savedBoardY;

  private Renderable2 view = null;
  /**
   * True once refreshView has run for the current position, and while no view is attached;
   * updateLayout clears it so the next update repositions the view.
   */
  private boolean viewDirty;

  /**
   * When looping, the stored view index is shifted up by frameCount, so it lies in frameCount up
   * to twice frameCount minus one; a frameCount of zero or less turns wrapping off.
   */
  private boolean looping;
  private int frameCount;

  private boolean animating;
  /**
   * Fade-out duration; timeLeft counts it down once triggerAnimation starts.
   */
  private int totalTime;
  private PooledString animationHandle = null;
  private int timeLeft;

  private boolean inGroup;
  /**
   * Receives onDone when it is replaced or cancelled.
   */
  private HelpListener pendingAction = null;

  private PooledString overlayHandle = null;
  private PulseEffect overlay = null;

  private boolean forced;

  /**
   * Milliseconds or steps per frame advance as passed to step; zero or less disables ticking.
   */
  private int tickInterval;
  private boolean tickRandomized;
  private int tickAccumulator;

  private PooledString infoHandle = null;
  private PooledString primaryHandle = null;
  private PooledString secondaryHandle = null;

  protected void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Re-records the grid position and clears viewDirty so the next update moves the view on screen.
   */
  protected void updateLayout() {
    refreshPosition();
    markViewClean();
  }

  /**
   * Moves to the origin; relocate then detaches, fills the region into the grid and records the
   * entity again.
   */
  private void reset() {
    boardX = 0;
    boardY = 0;
    updateLayout();
    relocate();
  }

  /**
   * Unchanged coordinates return early, sparing a grid removal and reinsert.
   */
  public void setPosition(int boardX, int boardY) {
    if (this.boardX == boardX && this.boardY == boardY) {
      return;
    }
    this.boardX = boardX;
    this.boardY = boardY;
    updateLayout();
  }

  public void setBoardX(int boardX) {
    if (this.boardX == boardX) {
      return;
    }
    this.boardX = boardX;
    updateLayout();
  }

  public void setBoardY(int boardY) {
    if (this.boardY == boardY) {
      return;
    }
    this.boardY = boardY;
    updateLayout();
  }

  /**
   * Converts a column and row to board pixels with xOf and yOf, then moves there.
   */
  public void setPositionClamped(int col, int row) {
    BaseGrid grid = owner.getBoard();
    setPosition(grid.xOf(col), grid.yOf(row));
  }

  /**
   * Snaps to the origin of the nearest cell inside the board, using the clamped column and row of
   * the current pixels.
   */
  public void clampPosition() {
    BaseGrid grid = owner.getBoard();
    setPosition(grid.xOf(grid.clampCol(boardX)),
      grid.yOf(grid.clampRow(boardY)));
  }

  public int getBoardX() {
    return boardX;
  }

  public int getBoardY() {
    return boardY;
  }

  /**
   * A negative index from pixelToIndex means the point lies outside the board.
   */
  public boolean isPositionValid() {
    return owner.getBoard().pixelToIndex(boardX, boardY) >= 0;
  }

  public int getValidColumn() {
    return owner.getBoard().clampCol(boardX);
  }

  public int getValidRow() {
    return owner.getBoard().clampRow(boardY);
  }

  /**
   * True only when the position is exactly a cell origin inside the board; a point inside a cell
   * but off its origin gives false.
   */
  public boolean isAtValidPosition() {
    BaseGrid grid = owner.getBoard();
    int validX = grid.xOf(grid.clampCol(boardX));
    int validY = grid.yOf(grid.clampRow(boardY));
    return boardX == validX && boardY == validY;
  }

  public boolean isColumnValid() {
    BaseGrid grid = owner.getBoard();
    int validX = grid.xOf(grid.clampCol(boardX));
    return boardX == validX;
  }

  public boolean isRowValid() {
    BaseGrid grid = owner.getBoard();
    int validY = grid.yOf(grid.clampRow(boardY));
    return boardY == validY;
  }

  public boolean hasArrived() {
    return getMover().hasCell(owner.getBoard());
  }

  /**
   * Detaching first keeps the entity from being recorded twice when moveOnGrid puts it back.
   */
  private void relocate() {
    detachFromGrid();
    region.fillGrid(owner.getBoard());
    refreshPosition();
  }

  private void refreshPosition() {
    moveOnGrid();
  }

  protected GridIterator getMover() {
    return region;
  }

  /**
   * Throws ClassCastException when the region is not a PathTester.
   */
  protected PathTester getTypedMover() {
    return (PathTester) getMover();
  }

  public int getMoverWidth() {
    return region.getWidth();
  }

  public int getMoverHeight() {
    return region.getHeight();
  }

  protected void setTracked(boolean tracked) {
    this.tracked = tracked;
  }

  /**
   * The grid removes by the region's cells, so the region is moved back to the saved position
   * before removal; otherwise stale entries would stay in the old cells. Untracked entities only
   * move their region.
   */
  protected void moveOnGrid() {
    ObjectGrid objects = owner.getBoard();
    if (tracked && registered) {
      if (!(savedBoardX == boardX && savedBoardY == boardY)) {
        region.setPosition(savedBoardX, savedBoardY);
      }
      objects.remove(this, region);
    }
    region.setPosition(boardX, boardY);
    if (tracked) {
      savedBoardX = boardX;
      savedBoardY = boardY;
      registered = true;
      objects.put(this, region);
    }
  }

  private void detachFromGrid() {
    if (registered) {
      registered = false;
      owner.getBoard().remove(this, region);
    }
  }

  /**
   * Releases any earlier view first, throws with the layout node's text when no view is created,
   * then places and activates the new one.
   */
  private void attachView(LayoutNode layoutNode) {
    detachView();
    view = owner.createLightFrom(layoutNode);
    if (view == null) {
      throw new RuntimeException(String.valueOf(layoutNode));
    }
    viewDirty = false;
    looping = false;
    syncView(true);
  }

  private void detachView() {
    if (view != null) {
      owner.releaseLight(view);
      view = null;
      viewDirty = true;
    }
  }

  protected Renderable2 getView() {
    return view;
  }

  protected void markViewClean() {
    viewDirty = false;
  }

  /**
   * setPosition is called only when the screen coordinates differ from the view's.
   */
  protected void syncView(boolean active) {
    if (view != null) {
      int x = getGameScene().boardToScreenX(boardX);
      int y = getGameScene().boardToScreenY(boardY);
      if (x != view.getX() || y != view.getY()) {
        view.setPosition(x, y);
      }
      view.setActive(active);
    }
  }

  /**
   * Runs once per position change: viewDirty set means skip. An inactive view keeps its old
   * coordinates, but the hook and the overlay placement still run.
   */
  private void refreshView() {
    if (view == null || viewDirty) {
      return;
    }
    viewDirty = true;
    if (view.isActive()) {
      int x = getGameScene().boardToScreenX(boardX);
      int y = getGameScene().boardToScreenY(boardY);
      if (x != view.getX() || y != view.getY()) {
        view.setPosition(x, y);
      }
    }
    onViewRefresh();
    positionOverlay();
  }

  /**
   * Refreshes first so the bounds match the latest position; the box is half-open, so a view at x
   * 10 with width 20 accepts x 10 to 29 and rejects 30.
   */
  protected boolean hitTest(int x, int y) {
    refreshView();
    if (view == null || !view.isActive()) {
      return false;
    }
    int left = view.getX();
    int top = view.getY();
    int right = left + view.getWidth();
    int bottom = top + view.getHeight();
    return x >= left && x < right && y >= top && y < bottom;
  }

  public boolean hasView() {
    return view != null;
  }

  public boolean isViewVisible() {
    if (view != null) {
      return view.isActive();
    } else {
      return false;
    }
  }

  /**
   * Integer division: a view at x 10 with width 5 gives 12; with no view the result is 0.
   */
  public int getViewCenterX() {
    if (view == null) {
      return 0;
    }
    return view.getX() + view.getWidth() / 2;
  }

  public int getViewCenterY() {
    if (view == null) {
      return 0;
    }
    return view.getY() + view.getHeight() / 2;
  }

  /**
   * Folds the index under the old count before switching, then updateWrap re-applies the loop
   * offset under the new count.
   */
  private void setFrameCount(int count) {
    wrapFrame();
    frameCount = count;
    updateWrap();
  }

  private int getFrameCount() {
    return frameCount;
  }

  public void setLooping(boolean looping) {
    if (this.looping == looping) {
      return;
    }
    this.looping = looping;
    updateWrap();
  }

  public boolean shouldLoop() {
    return looping || forced;
  }

  /**
   * Folds the index into the base range: with frameCount 4, index 6 becomes 2.
   */
  private void wrapFrame() {
    if (view == null || frameCount <= 0) {
      return;
    }
    int r = view.getIndex();
    if (r >= frameCount) {
      view.setIndex(r % frameCount);
      onFrameChanged();
    }
  }

  /**
   * After folding, a looping entity has frameCount added, so index 2 with count 4 becomes 6;
   * turning looping off just folds it back.
   */
  private void updateWrap() {
    wrapFrame();
    if (view == null || frameCount <= 0 || !looping) {
      return;
    }
    view.setIndex(view.getIndex() + frameCount);
    onFrameChanged();
  }

  protected int getFrameLimit() {
    if (view == null) {
      return 0;
    }
    if (frameCount <= 0) {
      return view.getFrameCount();
    } else {
      return frameCount;
    }
  }

  /**
   * Caps the frame at the limit minus one, then at frameCount minus one, then adds the loop
   * offset: with frameCount 4 and looping, setFrame(9) becomes 3 and stores 7.
   */
  protected void setFrame(int frame) {
    if (view == null) {
      return;
    }
    if (frame >= getFrameLimit()) {
      frame = getFrameLimit() - 1;
    }
    if (frameCount > 0) {
      if (frame >= frameCount) {
        frame = frameCount - 1;
      }
      if (looping) {
        frame += frameCount;
      }
    }
    view.setIndex(frame);
    onFrameChanged();
  }

  /**
   * Returns the frame without the loop offset: a stored 7 with frameCount 4 gives 3.
   */
  protected int getFrame() {
    if (view == null) {
      return 0;
    }
    int r = view.getIndex();
    if (r >= frameCount && frameCount > 0) {
      r %= frameCount;
    }
    return r;
  }

  /**
   * Keeps the handle returned by duplicate(), which clearAnimation later deletes.
   */
  private void setAnimation(int time, PooledString animation) {
    clearAnimation();
    totalTime = time;
    if (animation != null) {
      animationHandle = animation.duplicate();
    }
  }

  /**
   * Also releases the owner's elements tied to this entity.
   */
  private void clearAnimation() {
    totalTime = 0;
    owner.releaseElements(this);
    if (animationHandle != null) {
      animationHandle.delete();
      animationHandle = null;
    }
  }

  public boolean isAnimating() {
    return animating;
  }

  /**
   * The animating and enabled checks let the fade-out start only once. A zero duration or disabled
   * effects removes the entity at once. When immediate, four particles are spawned at 45, 135, 225
   * and 315 degrees from the view centre, each living for the full duration; a null spawn stops
   * the rest.
   */
  protected void triggerAnimation(boolean immediate) {
    if (animating || !isEnabled()) {
      return;
    }
    if (totalTime <= 0 || !getGameScene().effectsEnabled()) {
      owner.removeEntity(this);
      return;
    }
    animating = true;
    timeLeft = totalTime;
    setEnabled(false);
    if (animationHandle != null && immediate) {
      for (float angle = 45; angle < 360; angle += 90) {
        AngledParticle tween = (AngledParticle) getGameScene()
          .spawnEffect(animationHandle, this);
        if (tween == null) {
          return;
        }
        Renderable2 renderable = getView();
        if (renderable != null) {
          tween.setPosition(
            renderable.getX() + renderable.getWidth() / 2,
            renderable.getY() + renderable.getHeight() / 2);
        }
        tween.setAngle(angle);
        tween.setLifeSpan(timeLeft);
      }
    }
  }

  /**
   * At or below zero the entity is removed; otherwise the blend follows the remaining share, so
   * 100 left of 400 gives setBlend(0.25, 0.75).
   */
  private void advanceAnimation(int delta) {
    if (!animating) {
      return;
    }
    timeLeft -= delta;
    if (timeLeft <= 0) {
      owner.removeEntity(this);
      return;
    }
    Renderable2 renderable = getView();
    if (renderable != null) {
      float progress = (float) timeLeft / (float) totalTime;
      renderable.setBlend(progress, 1 - progress);
    }
  }

  public void onTrigger(ReusableBody body) {
    if (!isEnabled()) {
      return;
    }
    triggerAnimation(true);
  }

  protected void copyPositionFrom(GridEntity other) {
    setPosition(other.getBoardX(), other.getBoardY());
  }

  protected void onViewRefresh() {
    // Override to hook render-time adjustments.
  }

  protected void onFrameChanged() {
    // Override to hook frame changes.
  }

  protected boolean isBlocking() {
    return false;
  }

  /**
   * Visits the four neighbours of the clamped cell, going round from startDir: 0 is column minus
   * one, 1 column plus one, 2 row minus one, 3 row plus one, so startDir 2 visits 2, 3, 0, 1.
   * Negative cell indices are skipped, only Playable entities are started, and each cell's cursor
   * is deleted after use.
   */
  private void notifyNeighbors(
      ObjectList list, int type, boolean direct, int startDir)
  {
    ObjectGrid objects = owner.getBoard();
    int startCol = getValidColumn();
    int startRow = getValidRow();
    for (int step = 0; step < 4; step++) {
      int dir = (step + startDir) % 4;
      int col = startCol;
      int row = startRow;
      switch (dir) {
        case 0:
          col--;
          break;
        case 1:
          col++;
          break;
        case 2:
          row--;
          break;
        case 3:
          row++;
          break;
      }
      int cell = objects.indexOf(col, row);
      if (cell >= 0) {
        Cursor cursor = objects.cellIterator(cell);
        while (cursor.hasNext()) {
          Entity entity = (Entity) cursor.next();
          if (!(entity instanceof Playable)) {
            continue;
          }
          Playable playable = (Playable) entity;
          playable.start(list, type, direct);
        }
        cursor.delete();
      }
    }
  }

  public void clearGroupMark() {
    inGroup = false;
  }

  public boolean isInGroup() {
    return inGroup;
  }

  /**
   * Flood fill over the board. A state of -1 keeps this entity out; a non-zero own state either
   * adopts a requested 0 or must match the requested state. While the group state stays 0, each
   * starting direction is tried on a scratch list, the marks it set are cleared, and the direction
   * reaching the most entities wins, the first on ties because of the strict comparison; the real
   * pass then starts from it. Throws ClassCastException when the subclass is not Playable.
   */
  public void start(ObjectList visited, int state, boolean direct) {
    if (inGroup || !isEnabled()) {
      return;
    }
    int oldState = ((Playable) this).getState();
    if (oldState == -1) {
      return;
    }
    if (oldState != 0) {
      if (state == 0) {
        // Join only if no other non-zero state is already in the list.
        Cursor cursor = visited.iterator();
        while (cursor.hasNext()) {
          Playable other = (Playable) cursor.next();
          int currentState = other.getState();
          if (currentState != 0 && currentState != oldState) {
            cursor.delete();
            return;
          }
        }
        // The cursor is deleted on both exits so the pooled iterator is released.
        cursor.delete();
        state = oldState;
      } else if (state != oldState) {
        return;
      }
    }
    visited.add(this);
    inGroup = true;
    if (state == 0) {
      int bestDir = -1;
      int bestCount = 0;
      ObjectList scratch = ObjectList.obtain();
      for (int dir = 0; dir < 4; dir++) {
        notifyNeighbors(scratch, state, direct, dir);
        if (bestDir < 0 || bestCount < scratch.size()) {
          bestDir = dir;
          bestCount = scratch.size();
        }
        Cursor cursor = scratch.iterator();
        while (cursor.hasNext()) {
          Playable playable = (Playable) cursor.next();
          playable.clearGroupMark();
        }
        cursor.delete();
        scratch.clear();
      }
      scratch.delete();
      scratch = null;
      notifyNeighbors(visited, state, direct, bestDir);
    } else {
      notifyNeighbors(visited, state, direct, 0);
    }
  }

  /**
   * The listener being replaced gets onDone before the new one is stored.
   */
  void setPendingAction(HelpListener before) {
    if (pendingAction != null) {
      pendingAction.onDone();
      pendingAction = null;
    }
    pendingAction = before;
  }

  /**
   * Clears only when the caller's listener is still the current one, so an older caller cannot
   * drop a newer listener.
   */
  void clearPendingAction(HelpListener before) {
    if (pendingAction != null && pendingAction == before) {
      pendingAction = null;
    }
  }

  private void cancelPending() {
    if (pendingAction != null) {
      pendingAction.onDone();
      pendingAction = null;
    }
  }

  /**
   * Centres the sprite on a random point in the view's box widened by margin on every side: x 10,
   * width 20 and margin 2 give 8 plus randomInt(24).
   */
  void drawHighlight(FadeSprite sprite, int margin) {
    Renderable2 renderable = getView();
    if (renderable == null) {
      return;
    }
    if (!renderable.isActive()) {
      return;
    }
    sprite.centerAt(renderable.getX() - margin +
      (owner.randomInt(renderable.getWidth() + margin * 2)),
      renderable.getY() - margin +
      (owner.randomInt(renderable.getHeight() + margin * 2)));
  }

  /**
   * Releases the old overlay and handle before storing the new handle.
   */
  private void setOverlayHandle(PooledString handle) {
    releaseOverlay();
    overlayHandle = handle.duplicate();
  }

  private void releaseOverlay() {
    if (overlay != null) {
      overlay.delete();
      overlay = null;
    }
    if (overlayHandle != null) {
      overlayHandle.delete();
      overlayHandle = null;
    }
  }

  /**
   * Spawns the overlay the first time a handle exists and places it, then restarts it on every
   * call while enabled.
   */
  private void refreshOverlay() {
    if (!isEnabled()) {
      return;
    }
    if (overlay == null) {
      if (overlayHandle == null) {
        return;
      }
      overlay = (PulseEffect) getGameScene()
        .spawnEffect(overlayHandle, this);
      if (overlay == null) {
        return;
      }
      positionOverlay();
    }
    overlay.restart();
  }

  /**
   * A hidden view starts the overlay's countdown instead of moving it.
   */
  private void positionOverlay() {
    if (overlay == null) {
      return;
    }
    if (isViewVisible()) {
      overlay.setPosition(getViewCenterX(), getViewCenterY());
    } else {
      overlay.startCountdown();
    }
  }

  private void setForced(boolean forced) {
    this.forced = forced;
    updateWrap();
  }

  protected boolean isForced() {
    return forced;
  }

  /**
   * A randomized start value gives entities with the same interval different phases.
   */
  private void setTicking(int interval, boolean randomized) {
    tickInterval = interval;
    tickRandomized = randomized;
    if (randomized) {
      tickAccumulator = owner.randomInt(interval);
    } else {
      tickAccumulator = 0;
    }
  }

  /**
   * With interval 100, accumulator 30 and delta 250, the sum is 280, so two frames are added and
   * 80 remains; frame 3 with limit 4 becomes 5, then 1.
   */
  private void tick(int delta) {
    if (tickInterval <= 0) {
      return;
    }
    tickAccumulator += delta;
    if (tickAccumulator >= tickInterval) {
      int newFrame =
        getFrame() + tickAccumulator / tickInterval;
      tickAccumulator %= tickInterval;
      int limit = getFrameLimit();
      if (limit > 0 && newFrame >= limit) {
        newFrame %= limit;
      }
      setFrame(newFrame);
    }
  }

  public boolean isOpen(int px, int py) {
    return hitTest(px, py);
  }

  /**
   * Only Rect entities show the overlay, and only while scene effects are on.
   */
  public void onHover() {
    if ((this instanceof Rect) && getGameScene().effectsEnabled()) {
      refreshOverlay();
    }
  }

  public void onClick() {
    // Override to react to a click.
  }

  /**
   * Throws unless the context is an AbstractLevelElement. The view is attached before
   * setFrameCount because wrapping reads it, and reset runs last so grid placement and layout use
   * the finished setup.
   */
  protected void attachContext(SceneNode context) {
    super.attachContext(context);
    if (!(context instanceof AbstractLevelElement)) {
      throw new RuntimeException(String.valueOf(context));
    }
    AbstractLevelElement element =
      (AbstractLevelElement) context;
    if (element.body != null) {
      attachView(element.body);
    }
    if (element.emitter != null) {
      setOverlayHandle(element.emitter);
    }
    setAnimation(element.frame, element.shadowBody);
    setFrameCount(element.state);
    setTicking(element.lives, element.paused);
    setInfoHandle(element.flashSprite);
    setHandles(element.haloSprite, element.labelSprite);
    reset();
  }

  protected void onAttached() {
    if (isBlocking()) {
      releaseContext();
    }
  }

  public void prepare() {
    // Override to prepare for update.
  }

  /**
   * Owner elements advance first, then the fade-out, which may remove the entity, then frame
   * ticking.
   */
  public void step(int delta) {
    owner.advanceElements(this, delta);
    advanceAnimation(delta);
    tick(delta);
  }

  public void update() {
    refreshView();
    owner.refreshElements(this);
  }

  public void onPause() {
    setForced(true);
  }

  public void onResume() {
    setForced(false);
  }

  public void onTick(int delta) {
    if (!isEnabled()) {
      return;
    }
    triggerAnimation(false);
  }

  /**
   * Forgets the overlay when the element passed in is it, so refreshOverlay will spawn a new one.
   */
  public void onElement(SceneElement element) {
    if (overlay == element) {
      overlay = null;
    }
  }

  private void setInfoHandle(PooledString handle) {
    clearInfo();
    if (handle == null) {
      return;
    }
    infoHandle = handle.duplicate();
  }

  private void clearInfo() {
    if (infoHandle == null) {
      return;
    }
    infoHandle.delete();
    infoHandle = null;
  }

  public PooledString getTag() {
    return infoHandle;
  }

  /**
   * Returns the view centre, not the board position.
   */
  public int getX() {
    return getViewCenterX();
  }

  public int getY() {
    return getViewCenterY();
  }

  private void setHandles(
      PooledString primary, PooledString secondary)
  {
    clearHandles();
    if (primary != null) {
      primaryHandle = primary.duplicate();
    }
    if (secondary != null) {
      secondaryHandle = secondary.duplicate();
    }
  }

  private void clearHandles() {
    if (primaryHandle != null) {
      primaryHandle.delete();
      primaryHandle = null;
    }
    if (secondaryHandle != null) {
      secondaryHandle.delete();
      secondaryHandle = null;
    }
  }

  protected void applyPrimary() {
    getGameScene().playSound(primaryHandle);
  }

  protected void applySecondary() {
    getGameScene().playSound(secondaryHandle);
  }

  /**
   * Obtains a fresh region, which recycle deletes.
   */
  public void reuse() {
    super.reuse();
    enabled = true;
    boardX = 0;
    boardY = 0;
    tracked = true;
    registered = false;
    region = CellRegion.obtain();
    viewDirty = false;
    looping = false;
    frameCount = 0;
    inGroup = false;
    animating = false;
    totalTime = 0;
    forced = false;
    tickInterval = 0;
    tickRandomized = false;
  }

  /**
   * The grid entry is removed before the region is deleted, since removal reads the region's
   * cells; the view is released last, then the base class recycles.
   */
  public void recycle() {
    clearAnimation();
    cancelPending();
    releaseOverlay();
    clearInfo();
    clearHandles();
    owner.releaseElements(this);
    detachFromGrid();
    region.delete();
    region = null;
    detachView();
    super.recycle();
  }

  public abstract void delete();
}
