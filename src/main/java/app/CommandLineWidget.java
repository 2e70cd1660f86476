/*
 * Runs a command panel over a Scene context: it creates head, body and dialog renderables, hosts
 * one CommandScene session at a time and draws that session's command lines as text nodes clipped
 * to a box taken from the scene. Each step advances the session, blinks the input cursor and may
 * close the panel. Pointer events drive hover and clicks on checkbox, select, radio and input
 * lines, and key presses edit the focused input. Per-line state lives as flag entries in each line
 * map, where IS_UPDATED false marks a line for redraw by refreshItems. Tracker sprites and a
 * built-in menu program hook into session variables and game pausing.
 */
package app;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import app.blast.data.Flags;
import app.blast.data.Scene;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.scene.GestureListener;
import app.scene.InputListener;
import app.scene.KeyListener2;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.scene.view.Sprite;
import app.scene.view.TextBlock;
import app.scene.view.script.Program;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;
import neat.system.event.ResourceHost;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Renderable2;

public class CommandLineWidget extends GameEntity implements Stepped, Updatable, StateListener, KeyListener2, GestureListener, InputListener {
 /**
  * Template passed with each menu body to PayloadUtil.compose in addMenuLines.
  */
 private static final PooledString MENU_TEMPLATE = PooledString.of(decode(""));
 /**
  * Menu table fed to addMenuLines by buildMenu; it needs at least two entries or addMenuLines
  * throws.
  */
 private static PooledString[] firstMenu = {PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of("")};
 /**
  * Second menu table, added after firstMenu in buildMenu under its own entry-0 key.
  */
 private static PooledString[] secondMenu = {PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of(decode("")),
   PooledString.of(decode("")), PooledString.of("")};
 /**
  * Instance pool behind obtain and delete; reuse and recycle set up and release per-instance state
  * as instances pass through it.
  */
 private static ManagedPool pool = new ManagedPool(CommandLineWidget.class);
 /**
  * Lights created from scene.head and scene.body in applyState; they start inactive and follow the
  * active flag in updateRenderers and layoutNodes.
  */
 private Renderable2 headRenderable = null;
 private Renderable2 bodyRenderable = null;
 /**
  * Sprite that hosts the label and command-line text nodes; every TextBlock here is created and
  * released through it, so it must outlive them.
  */
 private Sprite dialogSprite = null;
 /**
  * Whether the panel is shown; most input and refresh paths do nothing while it is false.
  */
 private boolean active;
 /**
  * The single running session; attachProgram replaces it and clearSession deletes it.
  */
 private CommandScene session = null;
 private TextBlock labelText = null;
 /**
  * Maps a command line's name to the TextBlock that shows it; non-null between reuse and recycle.
  */
 private PooledHashMap itemNodes = null;
 private Renderable2 tooltip = null;
 /**
  * Last pointer position, -1 after reuse so no item counts as hovered before the first pointer
  * event.
  */
 private int mouseX;
 private int mouseY;
 /**
  * Set by setMousePos when the position changes; update consumes it to redo hover rendering once
  * per frame.
  */
 private boolean mouseMoved;
 private int spareCounter;
 /**
  * Time accumulated since the last cursor blink, in the units passed to step; the cursor flips at
  * 350.
  */
 private int blinkTime;
 private boolean cursorVisible;
 /**
  * Cursor index in the focused input's text; -1 means no position yet, and the next render or key
  * press moves it to the end of that text.
  */
 private int cursorPos;
 /**
  * Icons shown for the click trackers bound in bind; rightIcon exists only in the two-tracker
  * layout.
  */
 private Renderable2 leftIcon = null;
 private Renderable2 rightIcon = null;
 /**
  * Entity names of the spawned tracker sprites, used to find them again in releaseTriggers and to
  * match callbacks in onRemoved and onChanged.
  */
 private PooledString leftButtonName = null;
 private PooledString buttonName = null;
 private PooledString rightButtonName = null;
 /**
  * Session variable names toggled when the matching tracker sprite is removed; set only while a
  * session exists.
  */
 private PooledString leftClicksVar = null;
 private PooledString clicksVar = null;
 private PooledString rightClicksVar = null;
 /**
  * Menu key to composed program text, built lazily by buildMenu and freed by releaseMenu.
  */
 private PooledHashMap menus = null;
 /**
  * True while a menu program opened by activateProgram has the game paused; resetPending resumes
  * the game once the panel is no longer active.
  */
 private boolean programPending;
 private static Class widgetClass;
 private static Class menuOwnerClass;
 private static Class loaderClass;

 /**
  * Resolves a class by name, turning the checked ClassNotFoundException into a
  * NoClassDefFoundError so callers need no try block.
  */
 static Class classFor(String name) {
  try {
   return Class.forName(name);
  }
  catch (ClassNotFoundException exObj) {
   throw new NoClassDefFoundError(exObj.getMessage());
  }
 }

 /**
  * Rebuilds the scene renderables from the current Scene context, throwing when a referenced head,
  * body or dialog cannot be created. The box check requires minSize and maxSize at least 0 and
  * stepSize and stepCount above 0, because layoutNodes uses those four values as x, y, width and
  * height; a box of width 0, for instance, throws rather than leaving the panel in its inactive
  * state.
  */
 public void applyState() {
  // Drops everything from a previous call first, so applyState can run more than once.
  this.releaseNodes();
  Scene scene = (Scene)this.getContext();
  if(scene.head != null) {
   this.headRenderable = this.owner.createLightFrom(scene.head);
   if(this.headRenderable == null) {
    throw new RuntimeException(decode("") + scene.head);
   }
   // Created hidden; updateRenderers shows them when the panel activates.
   this.headRenderable.setActive(false);
  }
  if(scene.body != null) {
   this.bodyRenderable = this.owner.createLightFrom(scene.body);
   if(this.bodyRenderable == null) {
    throw new RuntimeException(decode("") + scene.body);
   }
   this.bodyRenderable.setActive(false);
  }
  if(scene.dialog != null) {
   this.dialogSprite = this.owner.createSprite(scene.dialog);
   if(this.dialogSprite == null) {
    throw new RuntimeException(decode("") + scene.dialog);
   }
  }
  if(scene.minSize >= 0 && scene.maxSize >= 0 && scene.stepSize > 0 && scene.stepCount > 0) {
   // After a successful rebuild the panel is inactive whether or not it was active before.
   this.deactivate();
   return;
  }
  throw new RuntimeException(decode("") + scene);
 }

 /**
  * Releases the session, its nodes and all scene renderables.
  */
 public void releaseNodes() {
  // clearSession runs first because it releases item and label nodes through dialogSprite, which
  // is released below.
  this.clearSession();
  if(this.headRenderable != null) {
   this.owner.releaseLight(this.headRenderable);
   this.headRenderable = null;
  }
  if(this.bodyRenderable != null) {
   this.owner.releaseLight(this.bodyRenderable);
   this.bodyRenderable = null;
  }
  if(this.dialogSprite != null) {
   this.owner.releaseSprite(this.dialogSprite);
   this.dialogSprite = null;
  }
 }

 /**
  * Shows the dialog frame named by key; used by layoutNodes when the session supplies a label key.
  */
 void clearLabel(PooledString key) {
  this.dialogSprite.showFrame(this.owner, key);
 }

 /**
  * Falls back to the scene's menuBar frame when the session gives no label key.
  */
 void resetLabel() {
  Scene scene = (Scene)this.getContext();
  this.dialogSprite.showFrame(this.owner, scene.menuBar);
 }

 /**
  * Idempotent; on the first call it stops the game scene's animated sprite, if any, then shows the
  * renderables and lays out the session.
  */
 public void activate() {
  if(this.active) return;
  this.active = true;
  AnimatedSprite panel = this.getGameScene().getAnimatedSprite();
  if(panel != null) panel.stop();
  this.updateRenderers();
 }

 /**
  * Idempotent; hides the renderables and re-lays out, which also clears item, label and tooltip
  * nodes because an inactive panel consumes no session update.
  */
 public void deactivate() {
  if(!this.active) return;
  this.active = false;
  this.updateRenderers();
 }

 public boolean isActive() {
  return this.active;
 }

 /**
  * Syncs both lights with active and redraws through layoutNodes.
  */
 private void updateRenderers() {
  if(this.headRenderable != null) this.headRenderable.setActive(this.active);
  if(this.bodyRenderable != null) this.bodyRenderable.setActive(this.active);
  this.layoutNodes();
 }

 /**
  * Takes the layout's next child, which must be a Program, and attaches it as the new session.
  */
 public CommandScene open(LayoutNode layout) {
  Animation presentChild = layout.nextChild();
  if(!(presentChild instanceof Program)) {
   throw new RuntimeException(decode("") + presentChild);
  }
  else {
   return this.attachProgram((Program)presentChild);
  }
 }

 /**
  * Replaces any current session with a pooled CommandScene loaded from the program and made
  * visible. Because clearSession also calls releaseTriggers, trackers set with bind before this
  * call are dropped, so bind has to follow it.
  */
 public CommandScene attachProgram(Program presentProgram) {
  this.clearSession();
  this.session = CommandScene.obtain(this);
  this.session.load(presentProgram);
  this.session.setVisible(true);
  return this.session;
 }

 /**
  * Tears down in dependency order: item nodes and tooltip first, then the session, then a layout
  * pass that rebuilds nothing since the session is gone, and finally the tracker sprites and their
  * click variables.
  */
 public void clearSession() {
  this.clearItemNodes();
  this.releaseTooltip();
  if(this.session != null) {
   this.session.delete();
   this.session = null;
   this.layoutNodes();
  }
  this.releaseTriggers();
 }

 public boolean hasSession() {
  return this.session != null;
 }

 /**
  * These session variable helpers are no-ops, or return null, when no session is attached.
  */
 public void setVariable(PooledString varName, PooledString value) {
  if(this.session == null) {
   return;
  }
  else {
   this.session.setVariable(varName, value);
   return;
  }
 }

 public PooledString getVariable(PooledString varName) {
  if(this.session == null) return null;
  return this.session.getVariable(varName);
 }

 public void clearVariable(PooledString varName) {
  if(this.session == null) return;
  this.session.removeVariable(varName);
 }

 public void gotoLabel(PooledString label) {
  if(this.session == null) return;
  this.session.jumpToLabel(label);
 }

 /**
  * Per-frame work: step the session, close the panel when the session sets the close-default
  * variable to TRUE, blink the cursor, then check whether a paused menu program can be resolved.
  */
 private void advance(int elapsed) {
  if(this.session != null) {
   this.session.step(elapsed);
   PooledString closeDefaultValue = this.getVariable(Flags.VARIABLE__BUTTON__CLOSE_DEFAULT);
   if(closeDefaultValue != null && closeDefaultValue.equals(Flags.VARIABLE__BUTTON__TRUE)) {
    this.deactivate();
    // After this clearSession the session is null, so advanceBlink below skips its work.
    this.clearSession();
   }
   this.advanceBlink(elapsed);
  }
  // Runs even with no session, so a pending menu program is resolved on the first step after the
  // panel closes.
  this.resetPending(elapsed);
 }

 /**
  * Rebuilds what the panel shows. Only when the panel is active and the session reports a consumed
  * update are the label, tooltip and item nodes recreated; otherwise they are released and left
  * empty.
  */
 void layoutNodes() {
  boolean updatedVar = false;
  if(this.active && this.session != null) {
   updatedVar = this.session.consumeUpdate();
  }
  if(this.headRenderable != null) this.headRenderable.setActive(this.active);
  if(this.bodyRenderable != null) this.bodyRenderable.setActive(this.active);
  PooledString labelVal = null;
  // The label text comes from the session; the dialog frame comes from the label key, or the scene
  // menuBar when there is none.
  if(updatedVar) {
   labelVal = this.session.getLabel();
   PooledString labelKey = this.session.getLabelKey();
   if(labelKey == null) this.resetLabel();
   else this.clearLabel(labelKey);
  }
  // The scene's minSize, maxSize, stepSize and stepCount serve as box x, y, width and height.
  Scene scene = (Scene)this.getContext();
  int boxX = scene.minSize;
  int boxY = scene.maxSize;
  int boxW = scene.stepSize;
  int boxH = scene.stepCount;
  // A positive session width or height shrinks the box and centers it in the scene box: with x 10,
  // width 200 and session width 100, x becomes 10 + (200 - 100) / 2 = 60 and width 100. An odd
  // difference is truncated by integer division.
  if(this.session != null) {
   int newW = this.session.getWidth();
   if(newW > 0) {
    boxX = boxX + (boxW - newW) / 2;
    boxW = newW;
   }
   int newH = this.session.getHeight();
   if(newH > 0) {
    boxY = boxY + (boxH - newH) / 2;
    boxH = newH;
   }
  }
  // The label node is always released and recreated, never updated in place.
  if(this.labelText != null) {
   this.dialogSprite.releaseNode(this.owner, this.labelText);
   this.labelText = null;
  }
  if(labelVal != null) {
   if(this.labelText == null) this.labelText = this.dialogSprite.createNode(this.owner);
   this.labelText.setPosition(this.owner, boxX, boxY);
   this.labelText.setClip(this.owner, boxX, boxY, boxW, boxH);
   this.labelText.setText(this.owner, labelVal);
   this.labelText.show(this.owner);
   this.labelText.setCached(this.owner, true);
  }
  // The tooltip is looked up in the scene layout by the session's key and placed relative to the
  // box corner by adding its own coordinates.
  this.releaseTooltip();
  if(updatedVar) {
   PooledString menuTipKey = this.session.getTooltipKey();
   if(menuTipKey != null) {
    LayoutNode menuTipNode = (LayoutNode)scene.layout.lookup(menuTipKey);
    if(menuTipNode != null) {
     this.tooltip = this.owner.createLightFrom(menuTipNode);
     if(this.tooltip != null) {
      this.tooltip.setPosition(boxX + this.tooltip.getX(), boxY + this.tooltip.getY());
      this.tooltip.setActive(true);
     }
    }
   }
  }
  // Fresh item pass: reset cursor state, create one text node per command line clipped to the box,
  // and seed each line's local flags.
  this.clearItemNodes();
  if(updatedVar) {
   this.cursorVisible = true;
   this.blinkTime = 0;
   // -1 makes the next render put the cursor at the end of the focused input's text.
   this.cursorPos = -1;
   Cursor itemIter = this.session.commandLines();
   while(itemIter.hasNext()) {
    PooledHashMap cmdItem = (PooledHashMap)itemIter.next();
    TextBlock itemTextNode = this.dialogSprite.createNode(this.owner);
    itemTextNode.setPosition(this.owner, boxX, boxY);
    itemTextNode.setClip(this.owner, boxX, boxY, boxW, boxH);
    itemTextNode.show(this.owner);
    PooledString itemType = (PooledString)cmdItem.get(Flags.COMMAND__LINE__TYPE);
    // Input lines stay uncached because their text changes with every keystroke and cursor blink.
    if(!itemType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) itemTextNode.setCached(this.owner, true);
    // Every line starts not updated and not activated with empty input text, so refreshItems below
    // draws all of them.
    cmdItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
    cmdItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
    cmdItem.remove(Flags.COMMAND__LINE__LOCAL__IS_ACTIVATED);
    cmdItem.put(Flags.COMMAND__LINE__LOCAL__IS_ACTIVATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
    cmdItem.remove(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT);
    cmdItem.put(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT.duplicate(), PooledString.obtain());
    PooledString itemName = (PooledString)cmdItem.get(Flags.COMMAND__LINE__NAME);
    // Only named lines go into itemNodes; refreshItems and the click handler find nodes by this
    // name.
    if(itemName != null) this.itemNodes.put(itemName.duplicate(), itemTextNode);
   }
   // Cursors from commandLines are released with delete after each pass.
   itemIter.delete();
   this.refreshItems();
  }
 }

 /**
  * Releases every item node through dialogSprite, then empties the map; itemNodes must be
  * non-null, as it is between reuse and recycle.
  */
 private void clearItemNodes() {
  Cursor itemIter = this.itemNodes.keyIterator();
  while(itemIter.hasNext()) {
   PooledString itemName = (PooledString)itemIter.next();
   TextBlock itemNode = (TextBlock)this.itemNodes.get(itemName);
   this.dialogSprite.releaseNode(this.owner, itemNode);
  }
  itemIter.delete();
  this.itemNodes.clearAll();
 }

 /**
  * Redraws command lines whose look changed. A line is activated when the mouse is inside its text
  * area, or, for a radio line, when its variable equals the line's name. A change of activation,
  * or IS_UPDATED false, triggers a redraw that composes active or normal text, then the line's
  * TEXT, then a type suffix, and sets IS_UPDATED true.
  */
 private void refreshItems() {
  if(this.active && this.session != null) {
   Cursor itemIter = this.session.commandLines();
   while(itemIter.hasNext()) {
    PooledHashMap curItem = (PooledHashMap)itemIter.next();
    PooledString curItemName = (PooledString)curItem.get(Flags.COMMAND__LINE__NAME);
    if(curItemName != null) {
     PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
     boolean isMouseOverItem = false;
     TextBlock curNode = (TextBlock)this.itemNodes.get(curItemName);
     // Nodes without a parent have no usable text area and count as not hovered.
     if(curNode != null && curNode.getParent() != null) {
      DirtyRegion curDr = curNode.getTextArea();
      if(curDr.isValid()) {
       // Half-open hit test: a region at x 100 with width 50 covers mouseX 100 through 149.
       isMouseOverItem = this.mouseX >= curDr.getX() && this.mouseY >= curDr.getY() && this.mouseX < curDr.getX() + curDr.getWidth() && this.mouseY < curDr.getY() + curDr.getHeight();
      }
     }
     if(!isMouseOverItem && curType.equals(Flags.COMMAND__LINE__TYPE__RADIO)) {
      PooledString radioVarName = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__RADIO__VARIABLE);
      PooledString varVal = this.session.getVariable(radioVarName);
      if(varVal != null && varVal.equals(curItemName)) isMouseOverItem = true;
     }
     // Both flags are read without a null check, so every named line needs them, as layoutNodes
     // seeds them.
     boolean isUpdated = curItem.get(Flags.COMMAND__LINE__LOCAL__IS_UPDATED).equals(Flags.VARIABLE__BUTTON__TRUE);
     boolean isActivated = curItem.get(Flags.COMMAND__LINE__LOCAL__IS_ACTIVATED).equals(Flags.VARIABLE__BUTTON__TRUE);
     if(isMouseOverItem != isActivated) {
      isUpdated = false;
      curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_ACTIVATED);
      curItem.put(Flags.COMMAND__LINE__LOCAL__IS_ACTIVATED.duplicate(), isMouseOverItem?Flags.VARIABLE__BUTTON__TRUE.duplicate():Flags.VARIABLE__BUTTON__FALSE.duplicate());
     }
     if(!isUpdated) {
      curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
      curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__TRUE.duplicate());
      CharBuilder itemText = CharBuilder.obtain();
      if(isMouseOverItem) {
       PooledString overTextVal = (PooledString)curItem.get(Flags.COMMAND__LINE__ACTIVE_TEXT);
       if(overTextVal != null) itemText.append(overTextVal);
      }
      else {
       PooledString normalLabelVal = (PooledString)curItem.get(Flags.COMMAND__LINE__NORMAL_TEXT);
       if(normalLabelVal != null) itemText.append(normalLabelVal);
      }
      PooledString preludeVal = (PooledString)curItem.get(Flags.COMMAND__LINE__TEXT);
      if(preludeVal != null) itemText.append(preludeVal);
      PooledString anonVal = null;
      // Checkbox suffix: the entry stored under the TRUE or FALSE key, chosen by the variable; an
      // unset variable shows the FALSE entry, and any other value shows nothing.
      if(curType != null) if(curType.equals(Flags.COMMAND__LINE__TYPE__CHECKBOX)) {
       PooledString cbVarName = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
       PooledString varVal = this.session.getVariable(cbVarName);
       if(varVal != null) {
        if(varVal.equals(Flags.VARIABLE__BUTTON__TRUE)) {
         anonVal = (PooledString)curItem.get(Flags.VARIABLE__BUTTON__TRUE);
         if(anonVal != null) itemText.append(anonVal);
        }
        else if(varVal.equals(Flags.VARIABLE__BUTTON__FALSE)) {
         anonVal = (PooledString)curItem.get(Flags.VARIABLE__BUTTON__FALSE);
         if(anonVal != null) itemText.append(anonVal);
        }
       }
       else {
        anonVal = (PooledString)curItem.get(Flags.VARIABLE__BUTTON__FALSE);
        if(anonVal != null) itemText.append(anonVal);
       }
      }
      else if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
       // Input text is split at the cursor and a cursor-on or cursor-off marker goes between the
       // halves: text ABC with focus and cursor 1 gives A, marker, BC. Unfocused inputs draw the
       // marker after the whole text.
       boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
       PooledString curInputText = (PooledString)curItem.get(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT);
       int itemTextLen = curInputText.length();
       int cursorPosOnline = 0;
       // An out-of-range cursor, including -1, is moved to the end and stored back, so later key
       // presses start from there.
       if(inputFocus) {
        if(this.cursorPos >= 0 && this.cursorPos <= itemTextLen) cursorPosOnline = this.cursorPos;
        else {
         cursorPosOnline = itemTextLen;
         this.cursorPos = itemTextLen;
        }
       }
       else cursorPosOnline = itemTextLen;
       PooledString subStr1 = null;
       if(cursorPosOnline > 0) subStr1 = curInputText.substring(0, cursorPosOnline);
       PooledString subStr2 = null;
       if(cursorPosOnline < itemTextLen) subStr2 = curInputText.substring(cursorPosOnline);
       if(subStr1 != null) {
        itemText.append(subStr1);
        subStr1.delete();
       }
       // The on marker shows only for the focused input while the blink phase is visible.
       if(inputFocus && this.cursorVisible) itemText.append(Flags.COMMAND__LINE__TYPE__INPUT__CURSOR_ON);
       else itemText.append(Flags.COMMAND__LINE__TYPE__INPUT__CURSOR_OFF);
       if(subStr2 != null) {
        itemText.append(subStr2);
        subStr2.delete();
       }
       // Each redraw of an input also copies its text into the bound session variable.
       PooledString itemVariable = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__VARIABLE);
       if(itemVariable != null) this.setVariable(itemVariable, curInputText);
      }
      // The composed text is freed after being handed to the node.
      PooledString itemTextValue = itemText.asText();
      if(curNode != null) curNode.setText(this.owner, itemTextValue);
      itemTextValue.delete();
     }
    }
   }
   itemIter.delete();
   return;
  }
  else return;
 }

 /**
  * Handles a click at the stored pointer position. An input line's hit region also spans the whole
  * scene box width at its row, using the parent's height, merged with its text area. A hit toggles
  * a checkbox between TRUE and FALSE, writes a select's value, sets a radio variable to the line's
  * name, or focuses an input, and each change marks the line for redraw.
  */
 private void handleMouseClick() {
  // a click in the top-left corner opens the built-in menu
  if(this.active && this.mouseX < 10 && this.mouseY < 50) this.rebuildSession();
  // The block below runs only when the panel is active with a session; otherwise the method ends
  // here.
  if(this.active && this.session != null) if(!this.active) return;
  else {
   boolean isUpdated = false;
   boolean tabDown = false;
   Scene scene = (Scene)this.getContext();
   int nodeMinX = scene.minSize;
   int nodeMinY = scene.maxSize;
   int nodeW = scene.stepSize;
   int nodeH = scene.stepCount;
   Cursor itemIter = this.session.commandLines();
   while(itemIter.hasNext()) {
    PooledHashMap curItem = (PooledHashMap)itemIter.next();
    PooledString curItemName = (PooledString)curItem.get(Flags.COMMAND__LINE__NAME);
    if(curItemName != null) {
     PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
     if(curType != null) {
      // Pooled region, deleted right after the hit test.
      DirtyRegion curDr = DirtyRegion.obtain();
      TextBlock curNode = (TextBlock)this.itemNodes.get(curItemName);
      if(curNode != null) {
       if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT) && curNode.getParent() != null) curDr.set(nodeMinX, curNode.getPosY(), nodeW, curNode.getParent().getHeight());
       if(curNode.getParent() != null) {
        DirtyRegion curTbDr = curNode.getTextArea();
        // The text area is merged into the input row region, or used alone for other types.
        if(curTbDr.isValid()) if(curDr.isValid()) curDr.union(curTbDr);
        else curDr.copyFrom(curTbDr);
       }
      }
      boolean isMouseOverItem = false;
      if(curDr.isValid()) isMouseOverItem = this.mouseX >= curDr.getX() && this.mouseY >= curDr.getY() && this.mouseX < curDr.getX() + curDr.getWidth() && this.mouseY < curDr.getY() + curDr.getHeight();
      curDr.delete();
      boolean itemFocused = false;
      if(isMouseOverItem) {
       if(curType.equals(Flags.COMMAND__LINE__TYPE__CHECKBOX)) {
        PooledString cbVarName = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__CHECKBOX__VARIABLE);
        PooledString varVal = this.session.getVariable(cbVarName);
        // Checkbox and radio clicks do nothing while their variable is unset, and a checkbox value
        // other than TRUE or FALSE is left alone.
        if(varVal != null) {
         if(varVal.equals(Flags.VARIABLE__BUTTON__TRUE)) {
          this.session.setVariable(cbVarName, Flags.VARIABLE__BUTTON__FALSE);
          itemFocused = true;
         }
         else if(varVal.equals(Flags.VARIABLE__BUTTON__FALSE)) {
          this.session.setVariable(cbVarName, Flags.VARIABLE__BUTTON__TRUE);
          itemFocused = true;
         }
        }
       }
       else if(curType.equals(Flags.COMMAND__LINE__TYPE__SELECT)) {
        PooledString selectVarName = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__SELECT__VARIABLE);
        PooledString varVal = this.session.getVariable(selectVarName);
        // A select click likewise needs the variable to exist already and the line to carry a
        // value.
        if(varVal != null) {
         PooledString selectValue = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__SELECT__VALUE);
         if(selectValue != null) {
          this.session.setVariable(selectVarName, selectValue);
          itemFocused = true;
         }
        }
       }
       else if(curType.equals(Flags.COMMAND__LINE__TYPE__RADIO)) {
        PooledString radioVarName = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__RADIO__VARIABLE);
        PooledString varVal = this.session.getVariable(radioVarName);
        if(varVal != null && !varVal.equals(curItemName)) {
         this.session.setVariable(radioVarName, curItemName);
         itemFocused = true;
        }
       }
       else if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
        boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
        // Clicking an already focused input changes nothing.
        if(!inputFocus) {
         curItem.remove(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS);
         curItem.put(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS.duplicate(), Flags.VARIABLE__BUTTON__TRUE.duplicate());
         itemFocused = true;
         // tabDown here asks the second pass to drop focus from the other inputs.
         tabDown = true;
         this.cursorVisible = true;
         this.blinkTime = 0;
         this.cursorPos = -1;
        }
       }
      }
      if(itemFocused) {
       isUpdated = true;
       curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
       curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
      }
     }
    }
   }
   itemIter.delete();
   if(tabDown) {
    // focus moved: drop the focus of the previously focused input fields
    Cursor itemIter2 = this.session.commandLines();
    while(itemIter2.hasNext()) {
     PooledHashMap curItem = (PooledHashMap)itemIter2.next();
     PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
     if(curType != null) if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
      // The newly focused input was just set to IS_UPDATED false, so the test below spares it,
      // while inputs drawn earlier with focus have IS_UPDATED true and lose it.
      boolean isUpdated2 = curItem.get(Flags.COMMAND__LINE__LOCAL__IS_UPDATED).equals(Flags.VARIABLE__BUTTON__TRUE);
      boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
      if(inputFocus && isUpdated2) {
       curItem.remove(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS);
       curItem.put(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
       curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
       curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
      }
     }
    }
    itemIter2.delete();
   }
   // Redraws only when some line changed.
   if(isUpdated) this.refreshItems();
  }
 }

 /**
  * Frees the tooltip light, if any.
  */
 private void releaseTooltip() {
  if(this.tooltip != null) {
   this.owner.releaseLight(this.tooltip);
   this.tooltip = null;
  }
 }

 /**
  * Only a real change sets mouseMoved, so repeated events at the same point cost no redraw.
  */
 private void setMousePos(int x, int y) {
  if(this.mouseX == x && this.mouseY == y) return;
  else {
   this.mouseX = x;
   this.mouseY = y;
   this.mouseMoved = true;
   return;
  }
 }

 /**
  * Called from update; refreshes hover rendering at most once per frame however many pointer
  * events arrived.
  */
 private void flushMoved() {
  if(this.mouseMoved) {
   this.mouseMoved = false;
   this.refreshItems();
  }
 }

 /**
  * Called at the start of update: restores the cache of the label and of each item node that has a
  * parent.
  */
 private void detachRenderers() {
  if(this.labelText != null) this.labelText.restoreCache(this.owner);
  if(this.itemNodes != null) {
   Cursor itemIter = this.itemNodes.keyIterator();
   while(itemIter.hasNext()) {
    PooledString curItemName = (PooledString)itemIter.next();
    TextBlock curNode = (TextBlock)this.itemNodes.get(curItemName);
    if(curNode.getParent() != null) {
     curNode.restoreCache(this.owner);
    }
   }
   itemIter.delete();
  }
 }

 /**
  * Accumulates elapsed time; at 350 it resets to 0, flips cursor visibility and marks every
  * focused input for redraw. The remainder is dropped: 300 then 100 gives 400, which resets to 0
  * rather than 50.
  */
 private void advanceBlink(int elapsed) {
  if(this.active && this.session != null) {
   this.blinkTime += elapsed;
   if(this.blinkTime >= 350) {
    this.blinkTime = 0;
    this.cursorVisible = !this.cursorVisible;
    boolean isUpdated = false;
    Cursor itemIter = this.session.commandLines();
    while(itemIter.hasNext()) {
     PooledHashMap curItem = (PooledHashMap)itemIter.next();
     PooledString curItemName = (PooledString)curItem.get(Flags.COMMAND__LINE__NAME);
     if(curItemName != null) {
      PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
      if(curType != null) {
       boolean itemFocused = false;
       if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
        boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
        if(inputFocus) itemFocused = true;
       }
       if(itemFocused) {
        isUpdated = true;
        curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
        curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
       }
      }
     }
    }
    itemIter.delete();
    if(isUpdated) this.refreshItems();
   }
  }
 }

 /**
  * Applies a key press to the focused input line and returns true when any line was marked for
  * redraw. Key codes are the AWT virtual key codes: 8 Backspace, 37 and 39 arrows, 36 Home, 35
  * End, 9 Tab, 10 Enter, 127 Delete; other keys insert a character only if the line allows it.
  */
 private boolean handleKeyPress(int modifiers, int keyCode) {
  // When the panel is inactive or has no session, the trailing else returns false.
  if(this.active && this.session != null) if(!this.active) return false;
  else {
   boolean isUpdated = false;
   boolean tabDown = false;
   Cursor itemIter = this.session.commandLines();
   while(itemIter.hasNext()) {
    PooledHashMap curItem = (PooledHashMap)itemIter.next();
    PooledString curItemName = (PooledString)curItem.get(Flags.COMMAND__LINE__NAME);
    if(curItemName != null) {
     PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
     if(curType != null) {
      boolean itemFocused = false;
      if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
       boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
       if(inputFocus) {
        itemFocused = true;
        PooledString curInputText = (PooledString)curItem.get(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT);
        int itemTextLen = curInputText.length();
        // Kept to detect cursor-only moves at the end.
        int curCursorPos = this.cursorPos;
        // Clamping first makes cursorPos valid for every edit below; -1 becomes the text length.
        if(this.cursorPos < 0 || this.cursorPos > itemTextLen) {
         this.cursorPos = itemTextLen;
        }
        CharBuilder newInputTextCb = CharBuilder.obtain();
        newInputTextCb.append(curInputText);
        // Backspace removes the character before the cursor: ABC with cursor 2 gives A plus C, so
        // AC, and the cursor moves to 1. With the cursor at 0 the rebuilt text equals the old
        // text, so nothing changes.
        if(keyCode == 8) {
         if(itemTextLen > 0) {
          PooledString subStr1 = null;
          if(this.cursorPos - 1 > 0) subStr1 = curInputText.substring(0, this.cursorPos - 1);
          PooledString subStr2 = null;
          if(this.cursorPos < itemTextLen) subStr2 = curInputText.substring(this.cursorPos);
          newInputTextCb.setLength(0);
          if(subStr1 != null) {
           newInputTextCb.append(subStr1);
           subStr1.delete();
          }
          if(subStr2 != null) {
           newInputTextCb.append(subStr2);
           subStr2.delete();
          }
          if(this.cursorPos > 0) --this.cursorPos;
         }
        }
        else if(keyCode == 37) {
         if(this.cursorPos > 0) --this.cursorPos;
        }
        else if(keyCode == 39) {
         if(this.cursorPos < itemTextLen) ++this.cursorPos;
        }
        else if(keyCode == 36) this.cursorPos = 0;
        else if(keyCode == 35) this.cursorPos = itemTextLen;
        else if(keyCode == 9) tabDown = true;
        else if(keyCode == 10) {
         PooledString enterKey = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__ENTER_VARIABLE);
         if(enterKey != null) this.session.setVariable(enterKey, Flags.VARIABLE__BUTTON__TRUE);
         else tabDown = true;
        }
        else if(keyCode == 127) {
         if(this.cursorPos < itemTextLen) {
          PooledString subStr1 = null;
          if(this.cursorPos > 0) subStr1 = curInputText.substring(0, this.cursorPos);
          PooledString subStr2 = null;
          if(this.cursorPos + 1 < itemTextLen) subStr2 = curInputText.substring(this.cursorPos + 1);
          newInputTextCb.setLength(0);
          if(subStr1 != null) {
           newInputTextCb.append(subStr1);
           subStr1.delete();
          }
          if(subStr2 != null) {
           newInputTextCb.append(subStr2);
           subStr2.delete();
          }
         }
        }
        else if(keyCode == 86 && (modifiers & 2) != 0) {
         // Ctrl+V: paste letters and digits from the clipboard, upper-cased
         try {
          // getContents receives this as the requestor. A failure before the text is rebuilt is
          // swallowed and leaves the text unchanged.
          Transferable pasteable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
          if(pasteable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
           String inputString = (String)pasteable.getTransferData(DataFlavor.stringFlavor);
           // Pasting replaces the whole text, keeping at most the input's width of characters:
           // with width 3, pasting ab-12 yields AB1, and the cursor goes to the end.
           int maxLen = PayloadUtil.parseWidth((PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__WIDTH));
           newInputTextCb.setLength(0);
           int contentLen = inputString.length();
           for(int i = 0;i < contentLen && newInputTextCb.length() < maxLen;++i) {
            char letter = inputString.charAt(i);
            boolean isDigit = letter >= 48 && letter <= 57;
            boolean isLowerCaseLetter = letter >= 97 && letter <= 122;
            boolean isUpperCaseLetter = letter >= 65 && letter <= 90;
            if(isDigit || isLowerCaseLetter || isUpperCaseLetter) {
             // ASCII lower-case letters become upper case by subtracting 32.
             if(isLowerCaseLetter) letter = (char)(letter - 32);
             newInputTextCb.append(letter);
            }
           }
           this.cursorPos = newInputTextCb.length();
          }
         }
         catch (Throwable ignoredException) {
         }
        }
        else {
         // 0 means the key inserts nothing; each allowed character set below may set it.
         char letterCode = 0;
         boolean areSmallLetters = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__ARE_SMALL_LETTERS).equals(Flags.VARIABLE__BUTTON__TRUE);
         boolean areBigLetters = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__ARE_BIG_LETTERS).equals(Flags.VARIABLE__BUTTON__TRUE);
         if(areSmallLetters || areBigLetters) {
          if(keyCode == 65) letterCode = 65;
          if(keyCode == 66) letterCode = 66;
          if(keyCode == 67) letterCode = 67;
          if(keyCode == 68) letterCode = 68;
          if(keyCode == 69) letterCode = 69;
          if(keyCode == 70) letterCode = 70;
          if(keyCode == 71) letterCode = 71;
          if(keyCode == 72) letterCode = 72;
          if(keyCode == 73) letterCode = 73;
          if(keyCode == 74) letterCode = 74;
          if(keyCode == 75) letterCode = 75;
          if(keyCode == 76) letterCode = 76;
          if(keyCode == 77) letterCode = 77;
          if(keyCode == 78) letterCode = 78;
          if(keyCode == 79) letterCode = 79;
          if(keyCode == 80) letterCode = 80;
          if(keyCode == 81) letterCode = 81;
          if(keyCode == 82) letterCode = 82;
          if(keyCode == 83) letterCode = 83;
          if(keyCode == 84) letterCode = 84;
          if(keyCode == 85) letterCode = 85;
          if(keyCode == 86) letterCode = 86;
          if(keyCode == 87) letterCode = 87;
          if(keyCode == 88) letterCode = 88;
          if(keyCode == 89) letterCode = 89;
          if(keyCode == 90) letterCode = 90;
          // Case rule: a line allowing only small letters gets lower case, only big letters upper
          // case, and both gives lower case unless modifier bit 1, AWT's Shift, is held.
          if(letterCode != 0) if(!areBigLetters) letterCode = Character.toLowerCase(letterCode);
          else if(areSmallLetters && (modifiers & 1) == 0) letterCode = Character.toLowerCase(letterCode);
         }
         boolean areDigits = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__ARE_DIGITS).equals(Flags.VARIABLE__BUTTON__TRUE);
         if(areDigits) {
          if(keyCode == 48) letterCode = 48;
          if(keyCode == 49) letterCode = 49;
          if(keyCode == 50) letterCode = 50;
          if(keyCode == 51) letterCode = 51;
          if(keyCode == 52) letterCode = 52;
          if(keyCode == 53) letterCode = 53;
          if(keyCode == 54) letterCode = 54;
          if(keyCode == 55) letterCode = 55;
          if(keyCode == 56) letterCode = 56;
          if(keyCode == 57) letterCode = 57;
          // Codes 96 to 105 are the numeric keypad digits, mapped to the same characters as the
          // top-row digits.
          if(keyCode == 96) letterCode = 48;
          if(keyCode == 97) letterCode = 49;
          if(keyCode == 98) letterCode = 50;
          if(keyCode == 99) letterCode = 51;
          if(keyCode == 100) letterCode = 52;
          if(keyCode == 101) letterCode = 53;
          if(keyCode == 102) letterCode = 54;
          if(keyCode == 103) letterCode = 55;
          if(keyCode == 104) letterCode = 56;
          if(keyCode == 105) letterCode = 57;
         }
         boolean isSpace = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_SPACE).equals(Flags.VARIABLE__BUTTON__TRUE);
         if(isSpace && keyCode == 32) letterCode = 32;
         // Inserts at the cursor only while the text is shorter than the parsed width: AC with
         // cursor 1 and key B gives ABC and cursor 2.
         if(letterCode != 0) {
          int maxLen = PayloadUtil.parseWidth((PooledString)curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__WIDTH));
          if(itemTextLen < maxLen) {
           newInputTextCb.setLength(0);
           PooledString subStr1 = null;
           if(this.cursorPos > 0) subStr1 = curInputText.substring(0, this.cursorPos);
           PooledString subStr2 = null;
           if(this.cursorPos < itemTextLen) subStr2 = curInputText.substring(this.cursorPos);
           if(subStr1 != null) {
            newInputTextCb.append(subStr1);
            subStr1.delete();
           }
           newInputTextCb.append(letterCode);
           if(this.cursorPos < newInputTextCb.length()) ++this.cursorPos;
           if(subStr2 != null) {
            newInputTextCb.append(subStr2);
            subStr2.delete();
           }
          }
         }
        }
        // A changed text is stored under INPUT_TEXT; a change of text or of cursor restarts the
        // blink with the cursor visible, so it does not vanish mid-edit.
        PooledString newInputText = newInputTextCb.asText();
        if(!curInputText.equals(newInputText)) {
         curItem.remove(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT);
         curItem.put(Flags.COMMAND__LINE__LOCAL__INPUT_TEXT.duplicate(), newInputText.duplicate());
         this.blinkTime = 0;
         this.cursorVisible = true;
        }
        else if(curCursorPos != this.cursorPos) {
         this.blinkTime = 0;
         this.cursorVisible = true;
        }
        newInputText.delete();
       }
      }
      // A focused input is marked for redraw on every key, even one that changed nothing.
      if(itemFocused) {
       isUpdated = true;
       curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
       curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
      }
     }
    }
   }
   itemIter.delete();
   if(tabDown) {
    // move the focus to the next input field, wrapping around to the first one
    PooledHashMap firstInput = null;
    boolean focusFound = false;
    PooledHashMap nextInput = null;
    Cursor itemIter2 = this.session.commandLines();
    while(itemIter2.hasNext()) {
     PooledHashMap curItem = (PooledHashMap)itemIter2.next();
     PooledString curType = (PooledString)curItem.get(Flags.COMMAND__LINE__TYPE);
     if(curType != null) {
      boolean itemFocused = false;
      if(curType.equals(Flags.COMMAND__LINE__TYPE__INPUT)) {
       // firstInput remembers the first input line for wrap-around; the loop stops at the input
       // after the focused one.
       if(firstInput == null) firstInput = curItem;
       if(focusFound) {
        nextInput = curItem;
        break;
       }
       else {
        boolean inputFocus = curItem.get(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS).equals(Flags.VARIABLE__BUTTON__TRUE);
        if(inputFocus) {
         curItem.remove(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS);
         curItem.put(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
         focusFound = true;
         itemFocused = true;
        }
       }
      }
      if(itemFocused) {
       isUpdated = true;
       curItem.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
       curItem.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
      }
     }
    }
    itemIter2.delete();
    // With no input after the focused one, focus wraps to the first input, which for a single
    // input is the same line refocused.
    if(nextInput == null) nextInput = firstInput;
    if(nextInput != null) {
     nextInput.remove(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS);
     nextInput.put(Flags.COMMAND__LINE__TYPE__INPUT__IS_FOCUS.duplicate(), Flags.VARIABLE__BUTTON__TRUE.duplicate());
     nextInput.remove(Flags.COMMAND__LINE__LOCAL__IS_UPDATED);
     nextInput.put(Flags.COMMAND__LINE__LOCAL__IS_UPDATED.duplicate(), Flags.VARIABLE__BUTTON__FALSE.duplicate());
     isUpdated = true;
     this.cursorVisible = true;
     this.blinkTime = 0;
     // New focus starts the cursor at the end of that input's text.
     this.cursorPos = -1;
    }
   }
   if(isUpdated) this.refreshItems();
   return isUpdated;
  }
  else return false;
 }

 /**
  * Binds a single tracker; same as bind with no right-click pair.
  */
 public void setButtonCenter(PooledString variableName, PooledString numClicks) {
  this.bind(variableName, numClicks, null, null);
 }

 /**
  * Replaces the click trackers. With only a left name, one icon sits at the scene origin and one
  * sprite from border is spawned; with a right name too, two icons sit at rowCount, colCount and
  * offsetX, offsetY, and sprites come from caption and tail. Sprite origins are each icon position
  * plus the scene width and height.
  */
 public void bind(PooledString variableNameLC, PooledString numClicksLC, PooledString variableNameRC, PooledString numClicksRC) {
  this.releaseTriggers();
  // A null left name only removes the old trackers.
  if(variableNameLC == null) return;
  else {
   boolean rightClickTrackerVisible = variableNameRC == null?false:true;
   Scene scene = (Scene)this.getContext();
   if(scene.icon != null) {
    this.leftIcon = this.owner.createLightFrom(scene.icon);
    if(this.leftIcon == null) throw new RuntimeException(decode("") + scene.icon);
    if(rightClickTrackerVisible) {
     this.rightIcon = this.owner.createLightFrom(scene.icon);
     if(this.rightIcon == null) throw new RuntimeException(decode("") + scene.icon);
     this.leftIcon.setPosition(scene.rowCount, scene.colCount);
     this.rightIcon.setPosition(scene.offsetX, scene.offsetY);
     this.leftIcon.setActive(true);
     this.rightIcon.setActive(true);
    }
    else {
     this.leftIcon.setPosition(scene.originX, scene.originY);
     this.leftIcon.setActive(true);
    }
   }
   // Left and right names are looked up as layout nodes and used as sprite textures when found.
   LayoutNode variableNameLCNode = (LayoutNode)scene.layout.lookup(variableNameLC);
   if(rightClickTrackerVisible) {
    LayoutNode variableNameRCNode = (LayoutNode)scene.layout.lookup(variableNameRC);
    Animation animation;
    app.applet.Sprite ctrlSp;
    if(scene.caption != null) {
     animation = scene.caption.nextChild();
     if(!(animation instanceof SpriteDescriptor)) throw new RuntimeException(decode("") + animation);
     this.leftButtonName = animation.getName().duplicate();
     // spawn may return null; the name is already stored, so releaseTriggers still looks it up.
     ctrlSp = (app.applet.Sprite)this.owner.spawn((SpriteDescriptor)animation);
     if(ctrlSp != null) {
      ctrlSp.addListener(this);
      if(variableNameLCNode != null) ctrlSp.setTexture(variableNameLCNode);
      ctrlSp.setOrigin(scene.rowCount + scene.width, scene.colCount + scene.height);
      ctrlSp.setEnabled(true);
     }
    }
    if(scene.tail != null) {
     animation = scene.tail.nextChild();
     if(!(animation instanceof SpriteDescriptor)) throw new RuntimeException(decode("") + animation);
     this.rightButtonName = animation.getName().duplicate();
     ctrlSp = (app.applet.Sprite)this.owner.spawn((SpriteDescriptor)animation);
     if(ctrlSp != null) {
      ctrlSp.addListener(this);
      if(variableNameRCNode != null) ctrlSp.setTexture(variableNameRCNode);
      ctrlSp.setOrigin(scene.offsetX + scene.width, scene.offsetY + scene.height);
      ctrlSp.setEnabled(true);
     }
    }
   }
   else if(scene.border != null) {
    Animation item = scene.border.nextChild();
    if(!(item instanceof SpriteDescriptor)) {
     throw new RuntimeException(decode("") + item);
    }
    else {
     this.buttonName = item.getName().duplicate();
     app.applet.Sprite sp = (app.applet.Sprite)this.owner.spawn((SpriteDescriptor)item);
     if(sp != null) {
      sp.addListener(this);
      if(variableNameLCNode != null) sp.setTexture(variableNameLCNode);
      sp.setOrigin(scene.originX + scene.width, scene.originY + scene.height);
      sp.setEnabled(true);
     }
    }
   }
   // Click variables are set up only with a session; each starts as FALSE unless the session
   // already has it.
   if(this.session == null) return;
   else {
    if(rightClickTrackerVisible) {
     if(numClicksLC != null) {
      this.leftClicksVar = numClicksLC.duplicate();
      if(!this.session.hasVariable(this.leftClicksVar)) this.session.setVariable(this.leftClicksVar, Flags.VARIABLE__BUTTON__FALSE);
     }
     if(numClicksRC != null) {
      this.rightClicksVar = numClicksRC.duplicate();
      if(!this.session.hasVariable(this.rightClicksVar)) this.session.setVariable(this.rightClicksVar, Flags.VARIABLE__BUTTON__FALSE);
     }
    }
    else if(numClicksLC != null) {
     this.clicksVar = numClicksLC.duplicate();
     if(!this.session.hasVariable(this.clicksVar)) this.session.setVariable(this.clicksVar, Flags.VARIABLE__BUTTON__FALSE);
    }
    return;
   }
  }
 }

 /**
  * Undoes bind: frees icons, unregisters and removes each tracker sprite found by name, and frees
  * the names and click variables.
  */
 private void releaseTriggers() {
  if(this.leftIcon != null) {
   this.owner.releaseLight(this.leftIcon);
   this.leftIcon = null;
  }
  if(this.rightIcon != null) {
   this.owner.releaseLight(this.rightIcon);
   this.rightIcon = null;
  }
  if(this.leftButtonName != null) {
   app.applet.Sprite ctrlSp = (app.applet.Sprite)this.owner.getEntity(this.leftButtonName);
   if(ctrlSp != null) {
    ctrlSp.removeListener(this);
    this.owner.removeEntity(ctrlSp);
   }
   // removing the sprite may already have cleared the name
   if(this.leftButtonName != null) {
    this.leftButtonName.delete();
    this.leftButtonName = null;
   }
  }
  if(this.leftClicksVar != null) {
   this.leftClicksVar.delete();
   this.leftClicksVar = null;
  }
  if(this.buttonName != null) {
   app.applet.Sprite ctrlSp = (app.applet.Sprite)this.owner.getEntity(this.buttonName);
   if(ctrlSp != null) {
    ctrlSp.removeListener(this);
    this.owner.removeEntity(ctrlSp);
   }
   if(this.buttonName != null) {
    this.buttonName.delete();
    this.buttonName = null;
   }
  }
  if(this.clicksVar != null) {
   this.clicksVar.delete();
   this.clicksVar = null;
  }
  if(this.rightButtonName != null) {
   app.applet.Sprite ctrlSp = (app.applet.Sprite)this.owner.getEntity(this.rightButtonName);
   if(ctrlSp != null) {
    ctrlSp.removeListener(this);
    this.owner.removeEntity(ctrlSp);
   }
   if(this.rightButtonName != null) {
    this.rightButtonName.delete();
    this.rightButtonName = null;
   }
  }
  if(this.rightClicksVar != null) {
   this.rightClicksVar.delete();
   this.rightClicksVar = null;
  }
 }

 /**
  * Flips the left click variable: TRUE is removed, anything else or unset becomes TRUE. A non-null
  * variable implies a session, since bind sets it only with one and clearSession clears it through
  * releaseTriggers.
  */
 private void toggleLeftClicks() {
  if(this.leftClicksVar != null) if(Flags.VARIABLE__BUTTON__TRUE.equals(this.session.getVariable(this.leftClicksVar))) this.session.removeVariable(this.leftClicksVar);
  else this.session.setVariable(this.leftClicksVar, Flags.VARIABLE__BUTTON__TRUE);
 }

 /**
  * Same toggle for the single-tracker variable.
  */
 private void toggleClicks() {
  if(this.clicksVar != null) if(Flags.VARIABLE__BUTTON__TRUE.equals(this.session.getVariable(this.clicksVar))) this.session.removeVariable(this.clicksVar);
  else this.session.setVariable(this.clicksVar, Flags.VARIABLE__BUTTON__TRUE);
 }

 /**
  * Same toggle for the right tracker variable.
  */
 private void toggleRightClicks() {
  if(this.rightClicksVar != null) if(Flags.VARIABLE__BUTTON__TRUE.equals(this.session.getVariable(this.rightClicksVar))) this.session.removeVariable(this.rightClicksVar);
  else this.session.setVariable(this.rightClicksVar, Flags.VARIABLE__BUTTON__TRUE);
 }

 /**
  * Builds the menu map once; later calls return at once until releaseMenu frees it.
  */
 private void buildMenu() {
  if(this.menus != null) return;
  else {
   this.menus = PooledHashMap.obtain();
   this.addMenuLines(firstMenu);
   this.addMenuLines(secondMenu);
   return;
  }
 }

 /**
  * Joins every entry after the first, each followed by a newline, composes the result with
  * MENU_TEMPLATE and the Program class name, and stores it under a duplicate of entry 0: entries
  * K, L1, L2 give L1 newline L2 newline under K. Throws for a null table or one with fewer than
  * two entries.
  */
 private void addMenuLines(PooledString[] lines) {
  if(lines == null) throw new RuntimeException(decode(""));
  else if(lines.length < 2) throw new RuntimeException(decode(""));
  else {
   // the first entry is the menu key, the rest are its lines
   CharBuilder oneMenu = CharBuilder.obtain();
   for(int i = 1;i < lines.length;++i) {
    oneMenu.append(lines[i]);
    oneMenu.append("\n");
   }
   PooledString oneMenuTxtVal = oneMenu.asText();
   // Temporary strings are deleted once compose has produced the stored value.
   PooledString ownerName = PooledString.of(Program.class.getName());
   PooledString finalTxtVal = PayloadUtil.compose(oneMenuTxtVal, MENU_TEMPLATE, ownerName);
   ownerName.delete();
   oneMenuTxtVal.delete();
   this.menus.put(lines[0].duplicate(), finalTxtVal);
   return;
  }
 }

 private void releaseMenu() {
  if(this.menus != null) {
   this.menus.deleteAllEntries();
   this.menus.delete();
   this.menus = null;
  }
 }

 /**
  * Loads the program text stored under key through a pooled AnimationLoader with Program as
  * fallback class and the owner's background and resource host, and requires a Program result. It
  * then clears the input target, swaps in the program as an active session, pauses the game and
  * sets programPending so resetPending resumes the game later. An unknown key or a non-Program
  * result throws.
  */
 private void activateProgram(PooledString key) {
  PooledString programKey = (PooledString)this.menus.get(key);
  if(programKey == null) throw new RuntimeException(decode(""));
  else {
   AnimationLoader loader = AnimationLoader.obtain();
   loader.setFallbackClass(Program.class);
   loader.decipher(this.owner.getBackground());
   loader.setOwner((ResourceHost)this.owner.findComponent(ResourceHost.contextKey));
   PooledString rootName = PooledString.of(decode(""));
   Animation program = loader.lookup(programKey, rootName);
   rootName.delete();
   loader.delete();
   if(!(program instanceof Program)) throw new RuntimeException(decode(""));
   else {
    this.getGameScene().setInputTarget(null);
    this.clearSession();
    // Deactivating before activate makes activate run its full path even if the panel was already
    // active, since activate returns early when active is set.
    this.deactivate();
    this.attachProgram((Program)program);
    this.activate();
    this.getGameScene().pauseGame();
    this.programPending = true;
    return;
   }
  }
 }

 /**
  * Ends a pending menu program: clears the session, deactivates and resumes the game; the flag is
  * cleared first so this runs once.
  */
 private void resolvePending() {
  if(this.programPending) {
   this.programPending = false;
   this.clearSession();
   this.deactivate();
   this.getGameScene().resumeGame();
  }
 }

 /**
  * Resolves the pending program once the panel is inactive, for example after the close-default
  * variable closed it in advance.
  */
 private void resetPending(int elapsed) {
  if(this.programPending && !this.active) {
   this.resolvePending();
  }
 }

 /**
  * Builds the menu if needed and opens the menu program whose key is a fixed prefix composed with
  * the owner's background; reached by a click in the top-left corner.
  */
 public void rebuildSession() {
  this.buildMenu();
  PooledString prefix = PooledString.of(decode(""));
  PooledString key = PayloadUtil.compose(prefix, this.owner.getBackground());
  prefix.delete();
  this.activateProgram(key);
  key.delete();
 }

 /**
  * Only Scene contexts are accepted, since the rest of the class casts getContext to Scene.
  */
 protected void attachContext(SceneNode context) {
  super.attachContext(context);
  if(!(context instanceof Scene)) {
   throw new RuntimeException(decode("") + context);
  }
 }

 /**
  * prepare builds the renderables; step drives advance each frame.
  */
 public void prepare() {
  this.applyState();
 }

 public void step(int elapsed) {
  this.advance(elapsed);
 }

 /**
  * Per-frame update: restore node caches, then apply any pointer move to hover rendering.
  */
 public void update() {
  this.detachRenderers();
  this.flushMoved();
 }

 public void onAdded(app.applet.Sprite sp) {}

 /**
  * Removal of a tracker sprite counts as its click and toggles the variable matched by the
  * sprite's node name.
  */
 public void onRemoved(app.applet.Sprite sp) {
  PooledString sourceDrName = sp.getNode();
  if(sourceDrName.equals(this.leftButtonName)) this.toggleLeftClicks();
  if(sourceDrName.equals(this.buttonName)) this.toggleClicks();
  if(sourceDrName.equals(this.rightButtonName)) this.toggleRightClicks();
 }

 /**
  * Forgets the stored name of a tracker sprite that reports a change, so releaseTriggers no longer
  * looks it up.
  */
 public void onChanged(app.applet.Sprite sp) {
  PooledString sourceDrName = sp.getNode();
  if(sourceDrName.equals(this.leftButtonName)) {
   this.leftButtonName.delete();
   this.leftButtonName = null;
  }
  if(sourceDrName.equals(this.buttonName)) {
   this.buttonName.delete();
   this.buttonName = null;
  }
  if(sourceDrName.equals(this.rightButtonName)) {
   this.rightButtonName.delete();
   this.rightButtonName = null;
  }
 }

 /**
  * Drag events only record the pointer and return false.
  */
 public boolean handleKeyEvent(MouseDragEvent e) {
  this.setMousePos(e.x, e.y);
  return false;
 }

 /**
  * A MouseMoveEvent both records the pointer and runs the click handling at that position.
  */
 public boolean handleMouseEvent(MouseMoveEvent event) {
  this.setMousePos(event.x, event.y);
  this.handleMouseClick();
  return false;
 }

 public boolean handleMouseUp(MouseUpEvent event) {
  this.setMousePos(event.x, event.y);
  return false;
 }

 public boolean handleGestureEvent(MouseDownEvent event) {
  this.setMousePos(event.x, event.y);
  return false;
 }

 /**
  * Key-down events go to handleKeyPress; the result is true only when a line was marked for
  * redraw.
  */
 public boolean handlePointerEvent(KeyDownEvent event) {
  return this.handleKeyPress(event.modifiers, event.keyCode);
 }

 /**
  * Key-up events are ignored.
  */
 public boolean handleScrollEvent(KeyUpEvent e) {
  return false;
 }

 /**
  * obtain and delete pair with the static pool.
  */
 public static CommandLineWidget obtain() {
  return (CommandLineWidget)pool.acquireInstance();
 }

 public void delete() {
  pool.releaseInstance(this);
 }

 /**
  * Resets per-use state and allocates itemNodes, which later code uses without a null check.
  */
 public void reuse() {
  super.reuse();
  this.active = false;
  this.mouseMoved = false;
  this.mouseX = -1;
  this.mouseY = -1;
  this.itemNodes = PooledHashMap.obtain();
  this.programPending = false;
 }

 /**
  * Releases renderables, session, menu and itemNodes before handing back to the superclass;
  * releaseNodes must precede the itemNodes delete because clearSession walks that map.
  */
 public void recycle() {
  this.releaseNodes();
  this.releaseMenu();
  this.itemNodes.delete();
  this.itemNodes = null;
  super.recycle();
 }

 // XOR with a repeating five-value key
 private static String decode(String encoded) {
  char[] chars = encoded.toCharArray();
  int length = chars.length;
  int pos = 0;
  while (pos < length) {
   int key;
   // XOR is its own inverse, so running decode on its own output restores the input.
   switch(pos % 5) {
   case 0:
    key = 25;
    break;
   case 1:
    key = 46;
    break;
   case 2:
    key = 78;
    break;
   case 3:
    key = 41;
    break;
   default:
    key = 93;
   }
   chars[pos] = (char)(chars[pos] ^ key);
   ++pos;
  }
  return new String(chars);
 }
}
