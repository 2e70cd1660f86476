/*
 * Pooled description of a LevelController, extending TextureDescriptor. It holds layout nodes for
 * screens and music, layout groups for blocks, effects, sounds and playlists, an alias table, six
 * tuning numbers and nested MessageData and BonusData. getOwner obtains the controller. reuse
 * zeroes only the numbers, while recycle goes through every reference field in declaration order,
 * deletes and nulls each one that is set, and then calls the parent's recycle, so a pooled copy
 * keeps no old object.
 */
package app.data;

import app.LevelController;
import app.applet.config.TextureDescriptor;
import app.scene.Entity;
import app.scene.view.Table;
import neat.binding.Animation;
import neat.binding.LayoutGroup;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * The data of a {@link LevelController}: the nodes it makes, the block, effect, sound and music groups, its numbers and messages; the node makes the controller.
 */
public class LevelControllerData extends TextureDescriptor {
	private static ManagedPool pool = new ManagedPool(LevelControllerData.class);

	/**
	 * Screen and component nodes, each held by this object and deleted by recycle.
	 */
	public LayoutNode body = null;
	public LayoutNode gauge = null;
	public LayoutNode reelSet = null;
	public LayoutNode progress = null;
	public LayoutNode playScreen = null;
	public LayoutNode commandLine = null;
	public LayoutNode toggleView = null;
	public LayoutNode modeSwitch = null;
	public LayoutNode sequence = null;
	public LayoutNode animation = null;
	public LayoutNode overlay = null;
	public LayoutNode link = null;
	/**
	 * Three music nodes, recycled like the screen nodes.
	 */
	public LayoutNode music = null;
	public LayoutNode seriesMusic = null;
	public LayoutNode gameOverMusic = null;
	/**
	 * Block, effect and sound groups. Like the nodes, they are deleted by recycle and are null
	 * afterwards.
	 */
	public LayoutGroup blocks = null;
	public LayoutGroup extraBlocks = null;
	public LayoutGroup effects = null;
	public LayoutGroup sounds = null;
	/**
	 * Four playlist groups, held and deleted in the same way.
	 */
	public LayoutGroup collectPlaylist = null;
	public LayoutGroup bonusPlaylist = null;
	public LayoutGroup scorePlaylist = null;
	public LayoutGroup specialRoundPlaylist = null;
	/**
	 * Table of block aliases, deleted with the other references.
	 */
	public Table blockAliases = null;
	/**
	 * Tuning numbers; reuse sets each one back to zero, ints and floats alike.
	 */
	public int introTime;
	public int goodThreshold;
	public int greatThreshold;
	public int meterBonus;
	public float gravity;
	public float speed;
	/**
	 * Nested pooled objects that recycle deletes like the nodes; this class does not reach into
	 * their fields.
	 */
	public MessageData messages = null;
	public BonusData bonus = null;

	public Entity getOwner() {
		return LevelController.obtain();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets the numbers only; the reference fields are cleared in recycle, not here.
	 */
	public void reuse() {
		super.reuse();
		introTime = 0;
		goodThreshold = 0;
		greatThreshold = 0;
		meterBonus = 0;
		gravity = 0.0F;
		speed = 0.0F;
	}

	/**
	 * A new reference field needs its own block here, or the pooled copy keeps the old object.
	 */
	public void recycle() {
		if (body != null) {
			body.delete();
			body = null;
		}
		if (gauge != null) {
			gauge.delete();
			gauge = null;
		}
		if (reelSet != null) {
			reelSet.delete();
			reelSet = null;
		}
		if (progress != null) {
			progress.delete();
			progress = null;
		}
		if (playScreen != null) {
			playScreen.delete();
			playScreen = null;
		}
		if (commandLine != null) {
			commandLine.delete();
			commandLine = null;
		}
		if (toggleView != null) {
			toggleView.delete();
			toggleView = null;
		}
		if (modeSwitch != null) {
			modeSwitch.delete();
			modeSwitch = null;
		}
		if (sequence != null) {
			sequence.delete();
			sequence = null;
		}
		if (animation != null) {
			animation.delete();
			animation = null;
		}
		if (overlay != null) {
			overlay.delete();
			overlay = null;
		}
		if (link != null) {
			link.delete();
			link = null;
		}
		if (music != null) {
			music.delete();
			music = null;
		}
		if (seriesMusic != null) {
			seriesMusic.delete();
			seriesMusic = null;
		}
		if (gameOverMusic != null) {
			gameOverMusic.delete();
			gameOverMusic = null;
		}
		if (blocks != null) {
			blocks.delete();
			blocks = null;
		}
		if (extraBlocks != null) {
			extraBlocks.delete();
			extraBlocks = null;
		}
		if (effects != null) {
			effects.delete();
			effects = null;
		}
		if (sounds != null) {
			sounds.delete();
			sounds = null;
		}
		if (collectPlaylist != null) {
			collectPlaylist.delete();
			collectPlaylist = null;
		}
		if (bonusPlaylist != null) {
			bonusPlaylist.delete();
			bonusPlaylist = null;
		}
		if (scorePlaylist != null) {
			scorePlaylist.delete();
			scorePlaylist = null;
		}
		if (specialRoundPlaylist != null) {
			specialRoundPlaylist.delete();
			specialRoundPlaylist = null;
		}
		if (blockAliases != null) {
			blockAliases.delete();
			blockAliases = null;
		}
		if (messages != null) {
			messages.delete();
			messages = null;
		}
		// The nested data are the last objects deleted, just before the parent's recycle.
		if (bonus != null) {
			bonus.delete();
			bonus = null;
		}
		super.recycle();
	}
}
