/*
 * Pooled level element for a Bomb entity; it keeps an effect node, an offset pair, a fuse length,
 * a particle template with its count and a reward amount, with reuse zeroing the ints and recycle
 * deleting the two owned nodes.
 */
package app.blast.data;

import app.Bomb;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class BombData extends AbstractLevelElement {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( BombData.class );

	/**
	 * Owned node; recycle deletes and clears it.
	 */
	public LayoutNode effectNode = null;
	public int offsetX;
	public int offsetY;
	public int fuseTicks;
	public LayoutNode particleTemplate = null;
	public int particleCount;
	public int rewardUnits;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return Bomb.obtain();
	}

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance( this );
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		offsetX = 0;
		offsetY = 0;
		fuseTicks = 0;
		particleCount = 0;
		rewardUnits = 0;
	}

	/**
	 * Recycles this object.
	 */
	public void recycle () {
		if( effectNode != null ) {
			effectNode.delete();
			effectNode = null;
		}
		if( particleTemplate != null ) {
			particleTemplate.delete();
			particleTemplate = null;
		}
		// The two nodes are freed before the parent cleanup, the same order the other descriptors
		// use.
		super.recycle();
	}

}
