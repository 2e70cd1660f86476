/*
 * Pooled set of LayoutNode fields, one for each message, dialog, hint or animation of a
 * LevelController, with no numbers and no reuse override. recycle deletes and nulls each node that
 * is set, in declaration order, then runs the Animation recycle. Any field left null is skipped.
 */
package app.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * The messages of a LevelController: the scripts it shows on the PlayScreen and in dialogs (variables in MessageScreen) and the animations it plays.
 */
public class MessageData extends Animation {
	private static ManagedPool pool = new ManagedPool(MessageData.class);

	/**
	 * Intro and start nodes. Like every field here, each is null until set and null again after
	 * recycle.
	 */
	public LayoutNode introAnimation = null;
	public LayoutNode collectStart = null;
	public LayoutNode specialStart = null;
	public LayoutNode levelStart = null;
	/**
	 * Game-over and completion nodes, including the two dialog nodes.
	 */
	public LayoutNode gameOver = null;
	public LayoutNode specialGameOver = null;
	public LayoutNode gameOverDialog = null;
	public LayoutNode levelComplete = null;
	public LayoutNode bonusLevelComplete = null;
	public LayoutNode seriesComplete = null;
	public LayoutNode seriesReadyDialog = null;
	/**
	 * Short text nodes: pause, hint, warning, notice, caption, tooltip, the title lines,
	 * score-over and combo.
	 */
	public LayoutNode pause = null;
	public LayoutNode hint = null;
	public LayoutNode warning = null;
	public LayoutNode notice = null;
	public LayoutNode caption = null;
	public LayoutNode tooltip = null;
	public LayoutNode title = null;
	public LayoutNode subtitle = null;
	public LayoutNode footer = null;
	public LayoutNode scoreOver = null;
	public LayoutNode combo = null;
	/**
	 * Three hint nodes and three animation nodes, one pair for each mode numbered zero to two by
	 * name.
	 */
	public LayoutNode modeZeroHint = null;
	public LayoutNode modeOneHint = null;
	public LayoutNode modeTwoHint = null;
	public LayoutNode modeZeroAnimation = null;
	public LayoutNode modeOneAnimation = null;
	public LayoutNode modeTwoAnimation = null;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Every field is a separate node, so each one needs its own null check. A new field needs a
	 * block here, or its node outlives this object.
	 */
	public void recycle() {
		if (introAnimation != null) {
			introAnimation.delete();
			introAnimation = null;
		}
		if (collectStart != null) {
			collectStart.delete();
			collectStart = null;
		}
		if (specialStart != null) {
			specialStart.delete();
			specialStart = null;
		}
		if (levelStart != null) {
			levelStart.delete();
			levelStart = null;
		}
		if (gameOver != null) {
			gameOver.delete();
			gameOver = null;
		}
		if (specialGameOver != null) {
			specialGameOver.delete();
			specialGameOver = null;
		}
		if (gameOverDialog != null) {
			gameOverDialog.delete();
			gameOverDialog = null;
		}
		if (levelComplete != null) {
			levelComplete.delete();
			levelComplete = null;
		}
		if (bonusLevelComplete != null) {
			bonusLevelComplete.delete();
			bonusLevelComplete = null;
		}
		if (seriesComplete != null) {
			seriesComplete.delete();
			seriesComplete = null;
		}
		if (seriesReadyDialog != null) {
			seriesReadyDialog.delete();
			seriesReadyDialog = null;
		}
		if (pause != null) {
			pause.delete();
			pause = null;
		}
		if (hint != null) {
			hint.delete();
			hint = null;
		}
		if (warning != null) {
			warning.delete();
			warning = null;
		}
		if (notice != null) {
			notice.delete();
			notice = null;
		}
		if (caption != null) {
			caption.delete();
			caption = null;
		}
		if (tooltip != null) {
			tooltip.delete();
			tooltip = null;
		}
		if (title != null) {
			title.delete();
			title = null;
		}
		if (subtitle != null) {
			subtitle.delete();
			subtitle = null;
		}
		if (footer != null) {
			footer.delete();
			footer = null;
		}
		if (scoreOver != null) {
			scoreOver.delete();
			scoreOver = null;
		}
		if (combo != null) {
			combo.delete();
			combo = null;
		}
		if (modeZeroHint != null) {
			modeZeroHint.delete();
			modeZeroHint = null;
		}
		if (modeOneHint != null) {
			modeOneHint.delete();
			modeOneHint = null;
		}
		if (modeTwoHint != null) {
			modeTwoHint.delete();
			modeTwoHint = null;
		}
		if (modeZeroAnimation != null) {
			modeZeroAnimation.delete();
			modeZeroAnimation = null;
		}
		if (modeOneAnimation != null) {
			modeOneAnimation.delete();
			modeOneAnimation = null;
		}
		if (modeTwoAnimation != null) {
			modeTwoAnimation.delete();
			modeTwoAnimation = null;
		}
		// The parent's recycle runs last, after every node this object holds has been deleted.
		super.recycle();
	}
}
