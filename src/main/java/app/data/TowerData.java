/*
 * Pooled description of a Tower. It has an item outcome and a meter outcome, each with a weight
 * and a reward, and three numbered bonuses, each with an int, an info node, a weight and a reward.
 * getOwner calls Tower.getInstance. reuse zeroes every number, and recycle deletes and nulls the
 * item handle and the three info nodes before the parent's recycle.
 */
package app.data;

import app.Tower;
import app.blast.data.AbstractLevelElement;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * The data of a {@link Tower}: the weights and rewards of its outcomes; the node makes the piece.
 */
public class TowerData extends AbstractLevelElement {
	private static ManagedPool pool = new ManagedPool(TowerData.class);

	/**
	 * Pooled string held by this object and deleted by recycle.
	 */
	public PooledString itemHandle = null;
	public float itemWeight;
	public int itemReward;
	public float meterWeight;
	public int meterReward;
	/**
	 * Each bonus is a group of four fields. Adding another means new fields here plus lines in
	 * both reuse and recycle.
	 */
	public int firstBonus;
	public LayoutNode firstBonusInfo = null;
	public float firstBonusWeight;
	public int firstBonusReward;
	public int secondBonus;
	public LayoutNode secondBonusInfo = null;
	public float secondBonusWeight;
	public int secondBonusReward;
	public int thirdBonus;
	public LayoutNode thirdBonusInfo = null;
	public float thirdBonusWeight;
	public int thirdBonusReward;

	public Entity getOwner() {
		return Tower.getInstance();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Only numbers are reset here; the handle and info nodes wait for recycle.
	 */
	public void reuse() {
		super.reuse();
		itemWeight = 0;
		itemReward = 0;
		meterWeight = 0;
		meterReward = 0;
		firstBonus = 0;
		firstBonusWeight = 0;
		firstBonusReward = 0;
		secondBonus = 0;
		secondBonusWeight = 0;
		secondBonusReward = 0;
		thirdBonus = 0;
		thirdBonusWeight = 0;
		thirdBonusReward = 0;
	}

	public void recycle() {
		if (itemHandle != null) {
			itemHandle.delete();
			itemHandle = null;
		}
		if (firstBonusInfo != null) {
			firstBonusInfo.delete();
			firstBonusInfo = null;
		}
		if (secondBonusInfo != null) {
			secondBonusInfo.delete();
			secondBonusInfo = null;
		}
		if (thirdBonusInfo != null) {
			thirdBonusInfo.delete();
			thirdBonusInfo = null;
		}
		super.recycle();
	}
}
