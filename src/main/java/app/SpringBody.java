/*
 * Adds steering to a movable body. `handleFrame` queues a direction and a speed, and `integrate`
 * applies them only when its checks pass. After that, `integrate` adds the anchor scaled by dt to
 * velocity each step and clamps it to the maximum speed. A bounce removes the velocity part along
 * the hit normal and, when the normal faces the anchor, marks the body overlapping. While
 * overlapping, `integrate` probes a small step along the last nonzero anchor and clears the flag
 * once that path is free.
 */
package app;

import app.scene.Entity;
import neat.geom.Coordinates;
import neat.geom.Displacement;
import neat.geom.Point;

public abstract class SpringBody extends MovableBody implements FrameHandler {

	/**
	 * Per-step acceleration; `anchorShape` holds the last nonzero anchor so the overlap probe
	 * still has a direction when the anchor is zero.
	 */
	private Displacement anchor = null;
	private Point anchorShape = null;
	private float maxSpeed;
	private boolean hasTarget;
	private Displacement moveTarget = null;
	private float moveSpeed;
	private boolean overlapping;

	protected void copyPositionFrom(GridEntity other) {
		super.copyPositionFrom(other);
		
		if(other instanceof SpringBody) {
			SpringBody spring = (SpringBody) other;
			this.anchor.copyFrom(spring.anchor);
			this.anchorShape.copyFrom(spring.anchorShape);
			this.maxSpeed = spring.maxSpeed;
			this.hasTarget = spring.hasTarget;
			this.moveTarget.copyFrom(spring.moveTarget);
			this.moveSpeed = spring.moveSpeed;
			this.overlapping = spring.overlapping;
		}
	}

	protected void updateLayout() {
		super.updateLayout();
	}

	protected void integrate(float dt) {
		super.integrate(dt);
		
		if(this.hasTarget) {
			boolean ready = true;
			
			// A vertical target needs a valid column and a horizontal one a valid row before it
			// can be applied.
			if(this.moveTarget.getY() != 0 && !this.isColumnValid()) {
				ready = false;
			}
			
			if(this.moveTarget.getX() != 0 && !this.isRowValid()) {
				ready = false;
			}
			
			if(ready && !this.overlapsTerrain()) {
				ready = false;
			}
			
			// Applying a target also zeroes velocity, so the new anchor starts from rest.
			if(ready) {
				this.hasTarget = false;
				this.anchor.copyFrom(this.moveTarget);
				if(!this.anchor.isZero()) {
					this.anchorShape.copyFrom(this.anchor);
				}
				this.maxSpeed = this.moveSpeed;
				this.setVelocity(0.0f, 0.0f);
			}
		}
		
		if(!this.isFrozen()) {
			if(!this.overlapping) {
				Displacement damp = Displacement.acquire();
				damp.copyFrom(this.anchor);
				damp.scale(dt);
				damp.add(this.getVelocity());
				
				// A maximum speed of zero means no clamp. Example: max 2 and a velocity of (3, 4),
				// length 5, scales by 0.4 to (1.2, 1.6).
				if(this.maxSpeed > 0) {
					float lenSq = damp.lengthSquared();
					
					if(lenSq > this.maxSpeed * this.maxSpeed) {
						damp.scale(this.maxSpeed / (float) Math.sqrt(lenSq));
					}
				}
				
				this.setVelocity(damp);
				damp.delete();
			} else {
				// The probe goes 1.1 times the last anchor. `moveTo` returning false means the
				// target cell is clear, and only then is the path checked by `tryMoveTo`.
				Displacement toShape = Displacement.acquire();
				toShape.copyFrom(this.anchorShape);
				toShape.scale(1.1f);
				
				if(!this.moveTo(toShape, true)) {
					if(this.tryMoveTo(toShape)) {
						this.overlapping = false;
					}
				}
				
				toShape.delete();
			}
		}
	}

	protected void onPostUpdate() {
		if(this.hasTarget) {
			this.snapForceToGrid();
		}
	}

	/**
	 * A normal along one axis zeroes the other axis: n (0, 1) turns v (2, -3) into (2, 0). A
	 * diagonal normal removes the projection of velocity on it. The overlap flag is set even for a
	 * frozen body.
	 */
	protected void bounce(Entity other, Point normal) {
		if(!this.isFrozen()) {
			Displacement vel = Displacement.acquire();
			vel.copyFrom(this.getVelocity());
			
			if(normal.getX() == 0) {
				vel.y = 0;
			} else if(normal.getY() == 0) {
				vel.x = 0;
			} else {
				float dot = normal.dot((Coordinates) vel);
				Displacement projection = Displacement.acquire();
				projection.copyFrom(normal);
				projection.scale(dot);
				vel.subtract(projection);
				projection.delete();
			}
			
			this.setVelocity(vel);
			vel.delete();
			Object o = null;
			this.applySecondary();
		}
		
		if(normal.dot((Coordinates) this.anchor) > 0) {
			this.overlapping = true;
		}
	}

	/**
	 * An unfrozen body counts as settled only while overlapping.
	 */
	public boolean isSettled() {
		if(!this.overlapping && !this.isFrozen()) {
			return false;
		}
		return super.isSettled();
	}

	/**
	 * A target equal to the current anchor and speed cancels any queued target instead of queuing
	 * it again.
	 */
	public void handleFrame(int frame, Coordinates target, float speed) {
		if(this.anchor.equals(target) && this.maxSpeed == speed) {
			this.hasTarget = false;
		} else {
			this.hasTarget = true;
			this.moveTarget.copyFrom(target);
			this.moveSpeed = speed;
		}
	}

	public void reuse() {
		super.reuse();
		this.anchor = Displacement.acquire();
		this.anchorShape = Point.obtain();
		this.maxSpeed = 0.0f;
		this.hasTarget = false;
		this.moveTarget = Displacement.acquire();
		this.moveSpeed = 0.0f;
		this.overlapping = false;
	}

	/**
	 * Its own pooled objects are released before the parent's.
	 */
	public void recycle() {
		this.anchor.delete();
		this.anchor = null;
		this.anchorShape.delete();
		this.anchorShape = null;
		this.moveTarget.delete();
		this.moveTarget = null;
		super.recycle();
	}

	public abstract void delete();

}
