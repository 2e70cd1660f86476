package app;

import app.data.BlockState;
import app.blast.data.BonusPiece;
import neat.pool.binding.NodeList;
import app.blast.data.ComboMeter;
import app.blast.data.ThemeValue;
import app.blast.data.PaddedBounds;
import app.data.PlacementData;
import app.blast.data.ScreenEffect;
import app.blast.data.Bullet;
import app.grid.BaseGrid;
import app.grid.ObjectGrid;
import app.scene.Entity;
import app.scene.GestureListener;
import app.scene.KeyListener2;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.geom.Coordinates;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.EmptyIterator;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.pool.WeightedPicker;
import neat.system.ManagedPool;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;

/**
 * Board layer actor.
 *
 * <p>It binds a {@link ComboMeter} that describes the playable rectangle of the board, places
 * border blockers ({@link PaddedBounds} tagged {@link Tags#mapBorderBlockerTag}) around that
 * rectangle, refills the rectangle from weighted item pools or from a fixed block pattern,
 * and can run a scan that triggers every grid entity inside the rectangle.
 */
public class TileLayer extends GameEntity implements Stepped, FrameHandler, Tags, Pausable, KeyListener2, GestureListener {
private static final int COLOUR_LIST_SIZE=10, ITEM_LIST_SIZE=5, POOL_LIST_SIZE=10;
private static final int EDGE_LEFT=0, EDGE_RIGHT=1, EDGE_TOP=2, EDGE_BOTTOM=3;
private static Class ownClass;
private static ManagedPool pool5=new ManagedPool(TileLayer.class);

/**
 * True when the binding (config or scene) changed since last update.
 */
private boolean dirty;

/**
 * Optional secondary config used to blend between configs.
 */
private BonusPiece overlayState=null;

/**
 * Interpolation progress between {@link #overlayState} and the payload config.
 */
private int overlayProgress;

/**
 * Layer definition (rect + visuals) currently bound.
 */
private ComboMeter layer=null;

/**
 * Optional overlay canvas created from {@link ComboMeter#overlaySprite}.
 */
private Element canvas=null;

/**
 * Renderables created for the layer's animator nodes.
 */
private ObjectList nodes=null;

/**
 * Optional block definition (fixed pattern/items) used by {@link #applyOverlay}.
 */
private BlockState activeBlock=null;

/**
 * Current row of the active block's pattern (or -1 once the pattern has no such row).
 */
private int stepIndex;

/**
 * Random offset used when scrambling a predefined fill pattern.
 */
private int dither;

/**
 * Current drag direction (normalized to one axis).
 */
private int dragDx, dragDy;

/**
 * Weighted pools used by random fill behavior.
 */
private WeightedPicker colourPicker=null, itemPicker=null, poolPicker=null;

/**
 * Last hovered mouse location (screen space).
 */
private int hoverX, hoverY;

/**
 * Scan state.
 */
private boolean started, ready2, finished;
private int scanMode, scanSeed, tickCounter, scanIndex;

/**
 * Loads the payload {@link BonusPiece}, sets up the active layer, applies the overlay node
 * and passes the (interpolated) values on to the game scene.
 */
private void obtain() {
 reset();

 this.dirty=false;

 BonusPiece config=(BonusPiece)getContext();

 if (config.sprite==null) throw new RuntimeException(decodeString5("")+config);

 Animation offState=config.sprite.getAnimation();

 if (offState==null) throw new RuntimeException(decodeString5("")+config);

 if (!(offState instanceof ComboMeter)) throw new RuntimeException(decodeString5("")+offState);

 loadLayer((ComboMeter)offState);

 if (config.overlay!=null) applyOverlay(config.overlay);

 int v=config.target;

 if (overlayState!=null) v=interpolate(v, overlayState.target);

 if (v>=0) getGameScene().setProgressCapacity(v);

 v=config.stage;

 if (overlayState!=null) v=interpolate(v, overlayState.stage);

 if (v>=0) getGameScene().setBonusValue(v);

 v=config.multiplier;

 if (overlayState!=null) v=interpolate(v, overlayState.multiplier);

 getGameScene().setMultiplier(v);
}

private void reset() {
 clearHooks();

 releaseBlock();

 unloadLayer();
 owner.onLevelAssigned(this);
}

/**
 * Externally drives interpolation between scene config and an overlay config.
 */
void setScene(BonusPiece overlay, int progress) {
 if (this.overlayState!=null) {
  this.overlayState.delete();
  this.overlayState=null;
 }

 if (overlay!=null) this.overlayState=overlay;

 this.overlayProgress=progress;
 this.dirty=true;
}

private int interpolate(int scene, int overlay) {
 if (overlayState==null) return scene;

 BonusPiece config=(BonusPiece)getContext();

 return scene+(overlay-scene)*overlayProgress/config.speed;
}

/**
 * Returns the payload's {@code done} flag.
 */
public boolean isSpecial() {
 return ((BonusPiece)getContext()).done;
}

/**
 * Returns the payload's tag once it is done, else 0.
 *
 * <p>A value of 2 turns off the random refill in {@link #update()}.
 */
public int getSpecialMode() {
 BonusPiece config=(BonusPiece)getContext();

 return !config.done ? BonusPiece.BONUS__NORMAL_GAME : config.tag;
}

private void loadLayer(ComboMeter layer) {
 unloadLayer();

 this.layer=layer;

 if (layer.textureRef==null) throw new RuntimeException(decodeString5("")+layer);

 owner.setBoard(layer.textureRef);

 if (layer.overlaySprite!=null) {
  Animation overlay=layer.overlaySprite.getAnimation();

  if (overlay==null) throw new RuntimeException(decodeString5("")+layer.overlaySprite);

  this.canvas=owner.getOrCreateSprite(overlay);
 }

 BaseGrid og=owner.getBoard();
 int cols=og.getCols(), rows=og.getRows();

 if (layer.meter==null) {
  layer.meter=ScreenEffect.obtain();

  layer.meter.left=0;
  layer.meter.top=0;
  layer.meter.width=cols;
  layer.meter.height=rows;
 }

 for (int i=0; i<4; i++) {
  int bx=0, by=0, bcols=cols, brows=rows;

  switch (i) {
   case EDGE_LEFT : bcols=layer.meter.left; break;
   case EDGE_RIGHT : bx=layer.meter.left+layer.meter.width; bcols=cols-bx; break;
   case EDGE_TOP : brows=layer.meter.top; break;
   case EDGE_BOTTOM : by=layer.meter.top+layer.meter.height; brows=rows-by; break;
  }

  if (bcols<=0||brows<=0) continue;

  PaddedBounds blocker=PaddedBounds.obtain2();

  blocker.handle=mapBorderBlockerTag.create();
  blocker.level=getLevel()+1;
  blocker.left=og.xOf(bx);
  blocker.top=og.yOf(by);
  blocker.right=og.colToX(bcols);
  blocker.bottom=og.rowToY(brows);

  owner.spawn(blocker);
 }

 if (layer.hintSprite!=null) {
  getGameScene().attachContextTo(layer.hintSprite.getAnimation());
 }

 if (layer.animator!=null) {
  LayoutNode n;
  Renderable2 r;
  this.nodes=ObjectList.obtain();

  Cursor i=layer.animator.iterator();

  while (i.hasNext()) {
   n=(LayoutNode)i.next();

   if ((r=owner.createLightFrom(n))==null) throw new RuntimeException(decodeString5("")+i.current());

   nodes.add(r);
  }

  i.delete();
 }

 rebuildLists();
 resetHover();
}

private void unloadLayer() {
 releaseLists();
 clearHooks();

 owner.removeAll(mapBorderBlockerTag);

 if (canvas!=null) {
  owner.releaseSprite(canvas);
  canvas=null;
 }

 if (layer!=null) {
  layer.delete();
  layer=null;
 }

 if (nodes!=null) {
  Cursor i=nodes.iterator();

  while (i.hasNext()) owner.releaseLight((Renderable2)i.next());

  i.delete();
  nodes.delete();
  nodes=null;
 }
}

public Element getCanvas() {
 return canvas;
}

public int getWidth() {
 if (layer==null) return 0;
 if (layer.meter==null) return 0;

 return layer.meter.width;
}

public int mapX(int x) {
 return x+canvas.getX()-layer.count;
}

public int mapY(int y) {
 return y+canvas.getY()-layer.index;
}

public int viewToMapX(int vx) {
 return vx-canvas.getX()+layer.count;
}

public int viewToMapY(int vy) {
 return vy-canvas.getY()+layer.index;
}

public boolean overlapsRect(int x, int y, int w, int h) {
 BaseGrid og=owner.getBoard();

 int ox=og.xOf(layer.meter.left);
 int oy=og.yOf(layer.meter.top);
 int ow=og.colToX(layer.meter.width);
 int oh=og.rowToY(layer.meter.height);

 return (x+w)>ox && x<(ox+ow) && (y+h)>oy && y<(oy+oh);
}

public boolean containsPoint(int x, int y) {
 BaseGrid og=owner.getBoard();

 int ox=og.xOf(layer.meter.left);
 int oy=og.yOf(layer.meter.top);
 int ow=og.colToX(layer.meter.width);
 int oh=og.rowToY(layer.meter.height);

 return x>=ox && x<(ox+ow) && y>=oy && y<(oy+oh);
}

/**
 * Computes the pick weight of an item id.
 *
 * <p>Extra items start from the payload's {@code limit} and only count when the effect table
 * lists them; other items start from 1000. A matching {@link ThemeValue} scales the weight by
 * {@code scale/1000}. With an overlay config, the weight is interpolated toward the overlay's.
 */
private int computeWeight(PooledString id, boolean extra) {
 BonusPiece config=(BonusPiece)getContext();

 boolean flag=false;

 int alpha=extra ? config.limit : 1000;

 if (config.effect!=null) {
  ThemeValue em=(ThemeValue)config.effect.find(id);

  if (em!=null) {
   alpha=alpha*em.scale/1000;
   flag=true;
  }
 }

 if (extra &&!flag) alpha=0;

 if (overlayState!=null) {
  boolean extra2=false;
  int alpha2=extra ? overlayState.limit : 1000;

  if (overlayState.effect!=null) {
   ThemeValue em=(ThemeValue)overlayState.effect.find(id);

   if (em!=null) {
    alpha2=alpha2*em.scale/1000;
    extra2=true;
   }
  }

  if (extra &&!extra2 &&!flag) alpha2=0;

  alpha=interpolate(alpha, alpha2);
 }

 return alpha;
}

private void rebuildLists() {
 Cursor i;
 int alpha;
 PooledString name;
 releaseLists();

 Bullet bullet;

 LevelController gs=getGameScene();
 BonusPiece config=(BonusPiece)getContext();

 this.colourPicker=WeightedPicker.obtain();
 colourPicker.setSegments(COLOUR_LIST_SIZE);
 colourPicker.setSnapshotEnabled(true);

 int limit=config.elapsed;

 i=gs.getBlockTypes();

 while (i.hasNext()&&limit--> 0) {
  name=(PooledString)i.next();

  if ((alpha=computeWeight(name, false))>0) colourPicker.put(name, alpha);
 }
 i.delete();

 this.itemPicker=WeightedPicker.obtain();
 itemPicker.setSegments(ITEM_LIST_SIZE);
 itemPicker.setSnapshotEnabled(true);

 i=gs.getExtraBlockTypes();

 while (i.hasNext()) {
  name=(PooledString)i.next();

  if ((alpha=computeWeight(name, true))>0) itemPicker.put(name, alpha);
 }
 i.delete();

 this.poolPicker=WeightedPicker.obtain();

 poolPicker.setSegments(POOL_LIST_SIZE);
 poolPicker.setSnapshotEnabled(true);

 poolPicker.put(colourPicker, colourPicker.getCount());
 poolPicker.put(itemPicker, itemPicker.getCount());

 bullet=Bullet.obtain();

 bullet.handle=cubeDropTag.create();
 bullet.level=getLevel()+1;

 centerOn((Marker)owner.spawn(bullet));
}

private void releaseLists() {
 owner.removeAll(cubeDropTag);

 if (colourPicker!=null) {
  colourPicker.delete();
  colourPicker=null;
 }

 if (itemPicker!=null) {
  itemPicker.delete();
  itemPicker=null;
 }

 if (poolPicker!=null) {
  poolPicker.delete();
  poolPicker=null;
 }
}

/**
 * Binds the {@link BlockState} of the given node.
 *
 * <p>A {@link NodeList} picks one of its children at random. A dithered block gets a
 * random letter offset for its pattern, and the block's {@link PlacementData} entries move the
 * named items to their fixed cells.
 */
private void applyOverlay(LayoutNode node) {
 releaseBlock();

 Animation offState=node.getAnimation();

 if (offState==null) throw new RuntimeException(decodeString5("")+node.startRef);

 Animation original=offState;

 if (offState instanceof NodeList) {
  NodeList nodes=(NodeList)offState;

  offState=null;

  int limit=owner.randomInt(nodes.size());

  Cursor i=nodes.iterator();

  if (i.hasNext()) {
   do {
    node=(LayoutNode)i.next();
   }
   while (limit-->0&&i.hasNext()) ;

   offState=node.getAnimation();
  }
  i.delete();

  nodes.delete();

  if (offState==null) return;
 }

 if (!(offState instanceof BlockState)) throw new RuntimeException(decodeString5("")+original);

 activeBlock=(BlockState)offState;

 this.stepIndex=0;

 if (activeBlock.dithered) dither=owner.randomInt(1024);
 else dither=0;

 PlacementData dc;
 Animation child;

 if (activeBlock.items!=null) {
  LevelController gs=getGameScene();

  Cursor i=activeBlock.items.iterator();
  while (i.hasNext()) {
   child=(Animation)i.next();
   if (child instanceof PlacementData) {
    dc=(PlacementData)child;
    gs.createBlock(dc.handle).setPositionClamped(dc.column, dc.row);
   }
  }
  i.delete();
 }
}

private void releaseBlock() {
 if (activeBlock!=null) {
  activeBlock.delete();
  activeBlock=null;
 }
}

/**
 * Refills the edge of the layer rectangle that the drag direction uncovers.
 *
 * <p>Each free cell of that edge gets an item from row {@link #stepIndex} of the active block's
 * pattern when there is one, else from the weighted pools, retrying up to five times while the
 * placement would make a match. A payload that is done with tag 2 gets no pool items.
 * The pattern row advances once any cell was filled.
 */
public void update() {
 if (owner.isSceneDirty()) return;

 if (layer==null) return;

 LevelController gs=getGameScene();

 ObjectGrid og=owner.getBoard();

 if (og==null) return;

 int edge;

 if (dragDx==0) {
  if (dragDy==0) return;
  edge=layer.meter.width;
 } else edge=layer.meter.height;

 if (edge==0) return;

 BonusPiece config=(BonusPiece)getContext();

 int limit=config.elapsed;

 boolean flag=false;
 GridEntity item;
 PooledString name=null;

 int i, x, y, col, row, px, py, x2, y2;

 for (i=0; i<edge; i++) {
  if (dragDx==0) {
   x=layer.meter.left+i;
   y=dragDy<0 ? layer.meter.top+layer.meter.height-1 : layer.meter.top;
  } else {
   x=dragDx<0 ? layer.meter.left+layer.meter.width-1 : layer.meter.left;
   y=layer.meter.top+i;
  }

  col=og.xOf(x);
  row=og.yOf(y);

  if (og.isValidCol(x2=x-dragDx)&&og.isValidRow(y2=y-dragDy)) {
   px=og.xOf(x2)+dragDx;
   py=og.yOf(y2)+dragDy;
  } else {
   px=og.xOf(x);
   py=og.yOf(y);
  }

  if (!isFree(px, py)) continue;

  if (activeBlock!=null&&stepIndex>=0&&activeBlock.pattern!=null) {
   if (name==null) {
    CharBuilder cb=CharBuilder.obtain();

    cb.append(stepIndex);

    PooledString key=cb.asText();

    name=activeBlock.pattern.getString(key);
    key.delete();

    if (name==null) stepIndex=-1;
   }

   if (name!=null&&(i>=0&&i<name.length())) {
    PooledString substring=name.substring(i, i+1);
    char ch=substring.charAt(0);

    if (ch>='a'&&ch<='z') {
     ch=(char)(97+(ch-97+dither)%limit);
     substring.delete();

     substring=PooledString.ofChar(ch);
    }

    item=gs.createBlockByAlias(substring);
    substring.delete();

    if (item!=null) {
     moveTo(item, px, py);
     flag=true;

     continue;
    }
   }
  }

  if (!(config.done&&config.tag==BonusPiece.BONUS__NO_MORE_DROPS)) {
   PooledString id;

   WeightedPicker list=(WeightedPicker)poolPicker.pickRandom();

   int k=5;

   while (true) {
    item=gs.createBlock((PooledString)list.pickRandom());

    if (tryMove(item, px, py, col, row)||--k<=0) break;

    owner.removeEntity(item);
    item=null;

    if (k==1) {
     int z=owner.randomInt(limit);

     for (int j=0; j<2; j++) {
      Cursor n=colourPicker.iterator();

      while (n.hasNext()) {
       id=(PooledString)n.next();

       if (z>0) {
        z--;
        continue;
       }

       item=gs.createBlock(id);

       if (!tryMove(item, px, py, col, row)) {
        owner.removeEntity(item);
        item=null;
        continue;
       }

       if (list!=colourPicker) {
        poolPicker.select(colourPicker);
        colourPicker.select(id);

        list=colourPicker;
       }

       break;
      }
      n.delete();

      if (item!=null) break;
     }

     if (item!=null) break;
    }
   }

   if (list!=null) {
    list.nudgeSelected();
    poolPicker.nudgeSelected();
   }

   flag=true;
  }
 }

 if (flag) {
  if (stepIndex>=0) stepIndex++;
 }
}

private boolean isFree(int x, int y) {
 Marker v=(Marker)owner.getEntity(cubeDropTag);
 if (v==null) return false;

 return !(v.moveTo(x, y, true));
}

private void moveTo(GridEntity item, int x, int y) {
 (item).setPosition(x, y);
}

/**
 * Places an item at (x,y) and checks that it doesn't create a match.
 *
 * <p>A {@link Playable} item is first put at (col,row) to ask {@link LevelController#isMatchGroup(Playable)}
 * whether it would make a match there, then moved to (x,y).
 *
 * @return {@code true} if the move is allowed (no immediate match).
 */
private boolean tryMove(GridEntity item, int x, int y, int col, int row) {
 if (!(item instanceof SpringBody)) throw new RuntimeException(decodeString5("")+item);

 SpringBody sb=(SpringBody)item;

 boolean valid=true;

 if (sb instanceof Playable) {
  sb.setPosition(col, row);

  if (getGameScene().isMatchGroup((Playable)sb)) valid=false;

  if (col!=x||row!=y) sb.setPosition(x, y);
 } else sb.setPosition(x, y);

 return valid;
}

private void centerOn(Marker v) {
 ObjectGrid og=owner.getBoard();

 v.setPosition(og.getCellWidth()*-10, og.getCellHeight()*-10);
}

public int getLimit() {
 return ((BonusPiece)getContext()).elapsed;
}

private void resetHover() {
 hoverX=-1;
 hoverY=-1;
}

private void clearHooks() {
}

/**
 * Forwards a press at (x,y) to the first {@link TileMap} that is open there by calling {@code onClick()}.
 */
private void pressAt(int x, int y) {
 TileMap grid;

 Cursor i=cellsAt(x, y);

 while (i.hasNext()) {
  Entity entity=(Entity)i.next();
  if (!(entity instanceof TileMap)) continue;

  grid=(TileMap)entity;

  if (!grid.isOpen(x, y)) continue;

  grid.onClick();
  break;
 }

 i.delete();
}

private void hoverAt(int x, int y) {
 if (x==hoverX&&y==hoverY) return;

 hoverX=x;
 hoverY=y;

 notifyHover();
}

private void notifyHover() {
 Cursor i=cellsAt(hoverX, hoverY);
 while (i.hasNext()) {
  Entity entity=(Entity)i.next();

  if (!(entity instanceof TileMap)) continue;

  TileMap tile=(TileMap)entity;
  if (tile.isOpen(hoverX, hoverY)) tile.onHover();
 }
 i.delete();
}

private Cursor cellsAt(int x, int y) {
 int vx, vy, i;

 if (canvas==null) return EmptyIterator.EMPTY;

 vx=viewToMapX(x);
 vy=viewToMapY(y);

 if (!containsPoint(vx, vy)) return EmptyIterator.EMPTY;

 ObjectGrid og=owner.getBoard();

 i=og.pixelToIndex(vx, vy);
 if (i<0) return EmptyIterator.EMPTY;

 return og.cellIterator(i);
}

/**
 * Starts the scan over the layer rectangle with a random pattern and seed.
 */
public void startOutro() {
 if (started) return;

 started=true;
 ready2=false;
 finished=false;

 scanMode=owner.randomInt(3);
 scanSeed=owner.randomInt(1000);

 tickCounter=0;
 scanIndex=0;
}

public boolean isOutroFinished() {
 return started&&finished&&getGameScene().isStable();
}

private void tick(int elapsed) {
 if (!started||finished) return;

 if (layer==null) return;

 if (!ready2) {
  if (!getGameScene().isStable()) return;

  ready2=true;

  Cursor i=owner.getChildSprites();

  while (i.hasNext()) {
   Entity e=(Entity)i.next();

   if (!(e instanceof MovableBody)) continue;

   MovableBody actor2=(MovableBody)e;
   actor2.setFrozen(true);
  }
  i.delete();
 }

 tickCounter-=elapsed;
 if (tickCounter<=0) {
  int i, j;

  ObjectGrid og;

  boolean flag1=false, flag2=false;

  do {
   i=scanIndex++;

   og=owner.getBoard();
   j=-1;

   int x=-1, y=-1;

   switch (scanMode) {
    case 0:
     if (i>=layer.meter.width*layer.meter.height) {
      finished=true;
      return;
     }

     tickCounter=50;

     x=i%layer.meter.width;
     y=i/layer.meter.width;

     if ((y&1)!=0) x=layer.meter.width-1-x;

     if ((scanSeed&1)!=0) y=layer.meter.height-1-y;

     flag1=true;
     break;

    case 1:
     {
      tickCounter=50;

      x=y=0;
      int w=layer.meter.width, h=layer.meter.height;
      int total=w*h;
      if (i>=total) {
       finished=true;
       return;
      }

      int rem=i;
      if ((scanSeed&1)!=0) rem=total-1-rem;

      // walk the rectangle's ring sides (top, right, bottom, left), then move one ring inward
      int s=0;

      while (true) {
       int n=s==1||s==3 ? h-1 : w-1;

       if (rem<n) break;
       rem-=n;

       s++;

       if (s<4) continue;

       s=0;

       x++;
       y++;
       w-=2;
       h-=2;
       if (w<=1||h<=1) break;
      }

      if (w==1) s=0;
      else if (h==1) s=1;

      if (rem>(s==1||s==3 ? h-1 : w-1)) {
       finished=true;
       return;
      }

      switch (s) {
       case 0 : x+=rem; break;
       case 1 : x+=w-1; y+=rem; break;
       case 2 : x+=w-1-rem; y+=h-1; break;
       case 3 : y+=h-1-rem; break;
      }

      flag1=true;
     }
     break;

    case 2:
     tickCounter=100;

     y=i%layer.meter.height;
     x=i/layer.meter.height;

     if (x>=layer.meter.width+layer.meter.height) {
      finished=true;
      return;
     }
     x-=y;
     flag2=y<layer.meter.height-1;
     if (x<0||x>=layer.meter.width) continue;

     if ((scanSeed&1)!=0) x=layer.meter.width-1-x;

     if ((scanSeed&2)!=0) y=layer.meter.height-1-y;
     break;
   }

   if (finished) return;

   j=og.indexOf(x+layer.meter.left, y+layer.meter.top);
   if (j>=0) {
    Cursor i2=og.cellIterator(j);

    while (i2.hasNext()) {
     Entity e2=(Entity)i2.next();

     if (!(e2 instanceof GridEntity)) continue;

     GridEntity actor2=(GridEntity)e2;
     actor2.triggerAnimation(true);
     flag1=false;
    }

    i2.delete();
   }
  }
  while (flag1||flag2);
 }
}

protected void attachContext(SceneNode c) {
 super.attachContext(c);

 if (!(c instanceof BonusPiece)) throw new RuntimeException(decodeString5("")+c);

 BonusPiece config=(BonusPiece)c;

 this.dirty=true;
}

public void prepare() {
 obtain();
}

public void step(int elapsed) {
 if (dirty) obtain();

 notifyHover();

 tick(elapsed);
}

/**
 * Stores the drag direction used by {@link #update()}.
 *
 * <p>The signs of the frame's x and y become {@code dragDx/dragDy}; a diagonal direction is dropped.
 */
public void handleFrame(int m, Coordinates frame, float s) {
 if (frame.getX()<0) dragDx=-1;
 else if (frame.getX()>0) dragDx=1;
 else dragDx=0;

 if (frame.getY()<0) dragDy=-1;
 else if (frame.getY()>0) dragDy=1;
 else dragDy=0;

 if (dragDx!=0&&dragDy!=0) {
  dragDx=0;
  dragDy=0;
 }
}

public void onPause() {
}

public void onResume() {
}

public boolean handleMouseUp(MouseUpEvent ev) {
 hoverAt(ev.x, ev.y);
 return false;
}

public boolean handleMouseEvent(MouseMoveEvent ev) {
 hoverAt(ev.x, ev.y);
 return false;
}

public boolean handleKeyEvent(MouseDragEvent ev) {
 hoverAt(ev.x, ev.y);

 if (ev.leftButton) pressAt(ev.x, ev.y);

 return false;
}

public boolean handleGestureEvent(MouseDownEvent ev) {
 hoverAt(ev.x, ev.y);
 return false;
}

public static TileLayer getInstance() {
 return (TileLayer)pool5.acquireInstance();
}

public void delete() {
 pool5.releaseInstance(this);
}

public void reuse() {
 super.reuse();

 dragDx=dragDy=0;

 this.dirty=true;
 this.overlayProgress=0;

 this.started=false;
}

public void recycle() {
 reset();

 if (overlayState!=null) {
  overlayState.delete();
  overlayState=null;
 }

 super.recycle();
}

static Class loadClass(String className) {
 try {
  return Class.forName(className);
 }
 catch (ClassNotFoundException e) {
  throw new NoClassDefFoundError(e.getMessage());
 }
}

private static String decodeString5(String encoded) {
 final char[] chars=encoded.toCharArray();
 int i=0;

 // each character is XORed with a key that cycles every five positions
 while (i<chars.length) {
  int key;

  switch (i%5) {
   case 0 : key=6; break;
   case 1 : key=121; break;
   case 2 : key=88; break;
   case 3 : key=49; break;
   default : key=111; break;
  }

  chars[i]=(char)(chars[i]^key);
  i++;
 }

 return new String(chars);
}
}
