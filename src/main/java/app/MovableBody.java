/*
 * A grid entity whose exact float position is kept beside its integer board cell, the cell always
 * being the floor of the position as the setters keep it. Each step, `step` runs the `integrate`
 * hook and adds velocity scaled by the step amount to a pending force. It then removes the body
 * when `handleBlocked` says so, and otherwise updates ground and match state. Later, `isDormant`
 * resolves that force as a move that scans board neighbours along the path, stops at the first hit
 * cell and bounces. `moveTo` and `tryMoveTo` test a target cell by moving there, scanning, then
 * restoring a snapshot. The pooled vectors exist only between `reuse` and `recycle`.
 */
package app;

import app.grid.BaseGrid;
import app.scene.Dormant;
import app.scene.Entity;
import app.scene.Preparable;
import app.scene.view.PathTester;
import neat.geom.Coordinates;
import neat.geom.Displacement;
import neat.geom.Point;
import neat.geom.Vector2;
import neat.pool.Cursor;
import neat.pool.FloatMath;
import neat.pool.ObjectList;

public abstract class MovableBody extends GridEntity implements Preparable, Dormant {

	private static final float EPSILON = 0.001f;

	/**
	 * Exact float position; its floor is the board cell, so 3.7 lies in cell 3 and -0.2 in cell
	 * -1.
	 */
	private Vector2 position = null;
	/**
	 * Cell and float position saved by `saveSnapshot` so that a trial move can be undone.
	 */
	private Vector2 savedPosition = null;
	private int savedX;
	private int savedY;
	/**
	 * While set, `dampVelocity` adds nothing to force and `bounce` zeroes velocity instead of
	 * reflecting it.
	 */
	private boolean frozen;
	private Displacement velocity = null;
	/**
	 * Pending displacement built up by `dampVelocity` and consumed by `resolveMove`, which zeroes
	 * it only when the move is not blocked.
	 */
	private Displacement force = null;
	/**
	 * When false, managed entities are skipped in path checks and `handleBlocked` tracks terrain
	 * overlap.
	 */
	private boolean collidable;
	/**
	 * Set while a non-collidable body overlaps terrain; once it no longer overlaps,
	 * `handleBlocked` removes the body.
	 */
	private boolean wasBlocked;
	protected boolean onGround;
	/**
	 * True only on the step where the body goes from not settled to settled.
	 */
	protected boolean landed;
	/**
	 * Latched by a landing and cleared when `tryMatch` is called; `reuse` starts it true, so the
	 * first step where `canMatch` holds triggers a match attempt.
	 */
	private boolean pendingActivate;

	/**
	 * The cell is set through the int overload first, and the exact float is written after it so
	 * that it is the value left in `position`; for example (3.7, -0.2) gives cell (3, -1).
	 */
	public void setPosition(float x, float y) {
		setPosition(FloatMath.floor(x), FloatMath.floor(y));
		this.position.set(x, y);
	}

	public void setPosition(Coordinates target) {
		setPosition(target.getX(), target.getY());
	}

	public void setX(float value) {
		this.setBoardX(FloatMath.floor(value));
		this.position.x = value;
	}

	public void setY(float value) {
		this.setBoardY(FloatMath.floor(value));
		this.position.y = value;
	}

	public Coordinates getPosition() {
		return this.position;
	}

	/**
	 * Snaps the float position to the centre of the cell, dropping any fraction: cell (4, 2) gives
	 * (4.5, 2.5).
	 */
	protected void updateLayout() {
		super.updateLayout();
		this.position.set(this.getBoardX() + 0.5f, this.getBoardY() + 0.5f);
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
	}

	public void setBoardX(int boardX) {
		super.setBoardX(boardX);
	}

	public void setBoardY(int boardY) {
		super.setBoardY(boardY);
	}

	protected void saveSnapshot() {
		this.savedX = this.getBoardX();
		this.savedY = this.getBoardY();
		this.savedPosition.copyFrom(this.getPosition());
	}

	/**
	 * The cell is restored before the float, so the saved fractional part ends up in `position`.
	 */
	protected void restoreSnapshot() {
		this.setPosition(this.savedX, this.savedY);
		this.position.copyFrom(this.savedPosition);
	}

	public int getSavedX() {
		return this.savedX;
	}

	public int getSavedY() {
		return this.savedY;
	}

	public Coordinates getSavedPosition() {
		return this.savedPosition;
	}

	public void translate(float x, float y) {
		this.translateX(x);
		this.translateY(y);
	}

	/**
	 * A zero delta makes no setter call, leaving both cell and float untouched.
	 */
	public void translateX(float dx) {
		if(dx != 0) {
			this.setX(this.getPosition().getX() + dx);
		}
	}

	public void translateY(float dy) {
		if(dy != 0) {
			this.setY(this.getPosition().getY() + dy);
		}
	}

	/**
	 * Freezing clears velocity and force once; unfreezing leaves them at zero until something sets
	 * them again.
	 */
	public void setFrozen(boolean value) {
		if(this.frozen == value) {
			return;
		}
		
		this.frozen = value;
		
		if(this.frozen) {
			this.setVelocity(0.0f, 0.0f);
			this.setForce(0.0f, 0.0f);
		}
	}

	public boolean isFrozen() {
		return this.frozen;
	}

	public void setVelocity(float x, float y) {
		this.velocity.set(x, y);
	}

	public void setVelocity(Coordinates v) {
		this.velocity.copyFrom(v);
	}

	public Coordinates getVelocity() {
		return this.velocity;
	}

	public void setForce(float x, float y) {
		this.force.set(x, y);
	}

	public void setForce(Coordinates f) {
		this.force.copyFrom(f);
	}

	public Coordinates getForce() {
		return this.force;
	}

	/**
	 * Trims the pending force so the body stops on the start of a grid block, as given by
	 * `grid.xOf` for the index from `grid.colOf`, instead of passing it. At a valid position the
	 * whole force is dropped. Example: with a block start at 8, cell x 10 and force.x -5, the
	 * target falls in an earlier block, so force.x becomes -2 and the move ends on 8. Trimmed
	 * components are whole numbers measured from the board cell.
	 */
	public void snapForceToGrid() {
		if(this.isAtValidPosition()) {
			this.force.setZero();
			return;
		}
		
		Vector2 target = Vector2.obtain();
		target.copyFrom(this.getPosition());
		target.add(this.force);
		
		BaseGrid grid = owner.getBoard();
		int col = this.getBoardX();
		int colIdx = grid.colOf(col);
		int colOffset = col - grid.xOf(colIdx);
		
		// Already on a block start horizontally, so no horizontal move is allowed.
		if(colOffset == 0) {
			this.force.x = 0;
		} else if(this.force.x != 0) {
			int targetCol = FloatMath.floor(target.x);
			int targetIdx = grid.colOf(targetCol);
			int targetOffset = targetCol - grid.xOf(targetIdx);
			
			if(this.force.x < 0) {
				if(targetIdx < colIdx || targetIdx == colIdx && targetOffset <= 0) {
					this.force.x = -colOffset;
				}
			} else {
				if(targetIdx > colIdx) {
					this.force.x = grid.xOf(colIdx + 1) - col;
				} else if(colOffset < 0 && targetOffset >= 0) {
					this.force.x = -colOffset;
				}
			}
		}
		
		// The rows follow the same rules as the columns above.
		int row = this.getBoardY();
		int rowIdx = grid.rowOf(row);
		int rowOffset = row - grid.yOf(rowIdx);
		
		if(rowOffset == 0) {
			this.force.y = 0;
		} else if(this.force.y != 0) {
			int targetRow = FloatMath.floor(target.y);
			int targetRowIdx = grid.rowOf(targetRow);
			int targetRowOffset = targetRow - grid.yOf(targetRowIdx);
			
			if(this.force.y < 0) {
				if(targetRowIdx < rowIdx || targetRowIdx == rowIdx && targetRowOffset <= 0) {
					this.force.y = -rowOffset;
				}
			} else {
				if(targetRowIdx > rowIdx) {
					this.force.y = grid.yOf(rowIdx + 1) - row;
				} else if(rowOffset < 0 && targetRowOffset >= 0) {
					this.force.y = -rowOffset;
				}
			}
		}
	}

	private void finishFrame() {
		this.onFrameEnd();
	}

	/**
	 * `integrate` runs even when frozen, and it runs before velocity is added, so any velocity it
	 * changes counts in this step: velocity (0.5, 0) with amount 2 adds (1, 0) to force.
	 */
	private void dampVelocity(int amount) {
		float dt = (float) amount;
		this.integrate(dt);
		
		if(!this.isFrozen()) {
			Displacement damp = Displacement.acquire();
			damp.copyFrom(this.velocity);
			damp.scale(dt);
			this.force.add(damp);
			damp.delete();
		}
	}

	/**
	 * Returns false only when another entity blocks the scan; the snapshot is then restored and
	 * the force kept for a later try. Otherwise the body moves to the target. Each hit snaps it to
	 * the last free cell the owner reports and stores the hit mask as the normal. After that the
	 * neighbours are scanned again, until a full pass finds no hit.
	 */
	private boolean resolveMove() {
		if(this.force.isZero()) {
			return true;
		}
		
		int col = this.getBoardX();
		int row = this.getBoardY();
		
		Vector2 target = Vector2.obtain();
		target.copyFrom(this.getPosition());
		target.add(this.force);
		
		int tcol = FloatMath.floor(target.x);
		int trow = FloatMath.floor(target.y);
		
		this.setTracked(false);
		this.saveSnapshot();
		
		this.setPosition(target.x, target.y);
		
		target.delete();
		
		// A move within the same cell needs no collision scan; only the float position changes.
		if(tcol != col || trow != row) {
			boolean scanned = false;
			boolean blocked = false;
			boolean hit = false;
			Entity hitEntity = null;
			Point normal = Point.obtain();
			
			// after each hit the position has changed, so the neighbours are scanned again
			while(!scanned && !blocked) {
				Cursor cursor = owner.getBoard().queryIterator(this.getMover());
				
				while(true) {
					if(!cursor.hasNext()) {
						scanned = true;
						break;
					}
					
					Entity other = (Entity) cursor.next();
					
					if(other == this) {
						continue;
					}
					
					// A neighbour that is neither suspended nor ready, while this body is also not
					// ready, stops the whole move.
					if(!other.isSuspended() && !other.isReady() && !this.isReady()) {
						blocked = true;
						break;
					}
					
					// The path always starts at the original cell; its end shrinks to the owner's
					// last reachable cell after each hit.
					if(this.collidesAlongPath(col, row, tcol, trow, other)) {
						tcol = owner.getLastX();
						trow = owner.getLastY();
						this.setPosition(tcol, trow);
						hit = true;
						normal.copyFrom(owner.getHitMask());
						hitEntity = other;
						break;
					}
				}
				
				cursor.delete();
			}
			
			if(blocked) {
				normal.delete();
				this.restoreSnapshot();
				this.setTracked(true);
				return false;
			}
			
			this.setTracked(true);
			
			// A hit that pushes the body back to its starting cell skips `moveOnGrid`.
			if(tcol != col || trow != row) {
				this.moveOnGrid();
			}
			
			// Only the last hit bounces, since each hit overwrites `hitEntity` and `normal`.
			if(hit) {
				this.bounce(hitEntity, normal);
			}
			
			normal.delete();
		}
		
		this.setTracked(true);
		this.force.setZero();
		return true;
	}

	/**
	 * Probe only: it returns true when `checkCollision` reports any neighbour blocking cell (x,
	 * y), and the body always ends where it started. The current cell returns false without a
	 * scan.
	 */
	public boolean moveTo(int x, int y, boolean ignoreManaged) {
		int curCol = this.getBoardX();
		int curRow = this.getBoardY();
		
		if(x == curCol && y == curRow) {
			return false;
		}
		
		this.setTracked(false);
		this.saveSnapshot();
		this.setPosition(x, y);
		boolean blocked = false;
		
		Cursor cursor = owner.getBoard().queryIterator(this.getMover());
		
		while(cursor.hasNext()) {
			if(this.checkCollision(x, y, (Entity) cursor.next(), ignoreManaged)) {
				blocked = true;
				break;
			}
		}
		
		cursor.delete();
		this.restoreSnapshot();
		this.setTracked(true);
		return blocked;
	}

	/**
	 * The target is an offset from the float position: (3.6, 2.2) plus (0.5, -0.3) gives (4.1,
	 * 1.9), so cell (4, 1).
	 */
	public boolean moveTo(Coordinates target, boolean ignoreManaged) {
		int curCol = this.getBoardX();
		int curRow = this.getBoardY();
		Vector2 sum = Vector2.obtain();
		sum.copyFrom(this.getPosition());
		sum.add(target);
		int col = FloatMath.floor(sum.x);
		int row = FloatMath.floor(sum.y);
		sum.delete();
		return this.moveTo(col, row, ignoreManaged);
	}

	/**
	 * Tests only the target cell, not the path. Grid entities use their typed mover at their board
	 * cell, and managed entities their `getNode2` tester at `getX`/`getY` unless ignored. Other
	 * entity types never block.
	 */
	protected boolean checkCollision(int x, int y, Entity other, boolean ignoreManaged) {
		if(other == this) {
			return false;
		}
		
		PathTester tester = null;
		int col = 0;
		int row = 0;
		
		if(other instanceof GridEntity) {
			GridEntity entity = (GridEntity) other;
			tester = entity.getTypedMover();
			col = entity.getBoardX();
			row = entity.getBoardY();
		} else if(other instanceof ManagedEntity) {
			if(ignoreManaged) {
				return false;
			}
			
			ManagedEntity managed = (ManagedEntity) other;
			tester = managed.getNode2();
			col = managed.getX();
			row = managed.getY();
		}
		
		if(tester != null && this.getTypedMover().isBlocked(x, y, tester, col, row)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Unlike `moveTo`, true means free: the path from the current cell to the target cell crosses
	 * no neighbour, and staying in the same cell counts as free.
	 */
	public boolean tryMoveTo(Coordinates target) {
		int curCol = this.getBoardX();
		int curRow = this.getBoardY();
		Vector2 sum = Vector2.obtain();
		sum.copyFrom(this.getPosition());
		sum.add(target);
		int col = FloatMath.floor(sum.x);
		int row = FloatMath.floor(sum.y);
		sum.delete();
		
		if(col == curCol && row == curRow) {
			return true;
		}
		
		this.setTracked(false);
		this.saveSnapshot();
		this.setPosition(col, row);
		boolean free = true;
		
		Cursor cursor = owner.getBoard().queryIterator(this.getMover());
		
		while(cursor.hasNext()) {
			if(this.collidesAlongPath(curCol, curRow, col, row, (Entity) cursor.next())) {
				free = false;
				break;
			}
		}
		
		cursor.delete();
		this.restoreSnapshot();
		this.setTracked(true);
		return free;
	}

	/**
	 * A false result from `owner.traceLine` means the path is cut; managed entities are tested
	 * only while this body is collidable.
	 */
	private boolean collidesAlongPath(int curCol, int curRow, int nx, int ny, Entity other) {
		if(other == this) {
			return false;
		}
		
		PathTester tester = null;
		int col = 0;
		int row = 0;
		boolean managed = false;
		
		if(other instanceof GridEntity) {
			GridEntity entity = (GridEntity) other;
			tester = entity.getTypedMover();
			col = entity.getBoardX();
			row = entity.getBoardY();
		} else if(other instanceof ManagedEntity) {
			if(this.collidable) {
				ManagedEntity managedEntity = (ManagedEntity) other;
				tester = managedEntity.getNode2();
				col = managedEntity.getX();
				row = managedEntity.getY();
				managed = true;
			}
		}
		
		if(tester != null && !owner.traceLine(this.getTypedMover(), curCol, curRow, nx, ny, tester, col, row, managed)) {
			return true;
		}
		
		return false;
	}

	public void setCollidable(boolean value) {
		this.collidable = value;
	}

	public boolean isCollidable() {
		return this.collidable;
	}

	/**
	 * For a unit normal this mirrors velocity: v - 2(n·v)n. With n (1, 0) and v (3, 2), the dot is
	 * 3, the rebound is (0, 2) and the result is (-3, 2).
	 */
	protected void bounce(Entity other, Point normal) {
		if(this.isFrozen()) {
			this.velocity.setZero();
		} else {
			float dot = normal.dot((Coordinates) this.velocity);
			Displacement along = Displacement.acquire();
			along.copyFrom(normal);
			along.scale(dot);
			Displacement rebound = Displacement.acquire();
			rebound.copyFrom(this.velocity);
			rebound.subtract(along);
			along.scale(-1.0f);
			this.velocity.copyFrom(rebound);
			this.velocity.add(along);
			rebound.delete();
			along.delete();
		}
	}

	/**
	 * Hook run from `prepare`.
	 */
	protected void onFrameEnd() {
	}

	/**
	 * Hook run from `dampVelocity` before velocity is added to force.
	 */
	protected void integrate(float dt) {
	}

	/**
	 * Hook run from `preparePosition`.
	 */
	protected void onPostUpdate() {
	}

	/**
	 * A moving body counts as settled only when it is not animating, is at a valid position and
	 * has a squared speed under about 1e-6, that is a speed under about 0.001.
	 */
	protected boolean isSettled() {
		if(this.isFrozen()) {
			return true;
		} else if(this.isAnimating()) {
			return false;
		} else if(!this.isAtValidPosition()) {
			return false;
		} else {
			Displacement d = Displacement.acquire();
			d.copyFrom(this.getVelocity());
			boolean settled = d.lengthSquared() < 1.0000001E-6f;
			d.delete();
			return settled;
		}
	}

	/**
	 * `setFrozen` comes before velocity and force so that its clearing does not wipe the copied
	 * values.
	 */
	protected void copyPositionFrom(GridEntity other) {
		super.copyPositionFrom(other);
		
		if(other instanceof MovableBody) {
			MovableBody movable = (MovableBody) other;
			this.setPosition(movable.getPosition());
			this.savedPosition.copyFrom(movable.savedPosition);
			this.savedX = movable.savedX;
			this.savedY = movable.savedY;
			this.setFrozen(movable.isFrozen());
			this.setVelocity(movable.getVelocity());
			this.setForce(movable.getForce());
		}
	}

	public void prepare() {
		super.prepare();
		this.finishFrame();
	}

	/**
	 * A removed body returns early, so its ground and match state are not updated.
	 */
	public void step(int amount) {
		super.step(amount);
		this.dampVelocity(amount);
		
		if(this.handleBlocked()) {
			return;
		}
		
		this.updateGroundState();
		this.updateSwitchState();
	}

	public void preparePosition() {
		this.postUpdate();
	}

	public boolean isDormant() {
		return this.resolveMove();
	}

	private void postUpdate() {
		this.onPostUpdate();
	}

	private void markBlocked() {
		if(!this.isCollidable() && this.overlapsTerrain()) {
			this.wasBlocked = true;
		}
	}

	/**
	 * Returns true when the body was removed: either a non-collidable body has just stopped
	 * overlapping terrain after overlapping it, or an unfrozen body is at an invalid position.
	 */
	private boolean handleBlocked() {
		if(!this.isCollidable()) {
			if(this.overlapsTerrain()) {
				this.wasBlocked = true;
			} else if(this.wasBlocked) {
				owner.removeEntity(this);
				return true;
			}
		}
		if(!this.isFrozen() && !this.isPositionValid()) {
			owner.removeEntity(this);
			return true;
		}
		return false;
	}

	/**
	 * Tests the terrain rectangle that starts at the board cell and has the mover's width and
	 * height.
	 */
	protected boolean overlapsTerrain() {
		return this.getGameScene().getRound().overlapsRect(this.getBoardX(), this.getBoardY(), this.getMoverWidth(), this.getMoverHeight());
	}

	private void updateGroundState() {
		boolean settled = this.isSettled();
		if(settled && !this.onGround) {
			this.landed = true;
		} else {
			this.landed = false;
		}
		this.onGround = settled;
		// The scene is told every step, not only on a change.
		this.getGameScene().onMoved(this, this.onGround);
	}

	private void updateSwitchState() {
		if(!(this instanceof Playable)) {
			return;
		}
		if(this.landed) {
			this.pendingActivate = true;
		}
		boolean activate = this.getGameScene().canMatch() && this.pendingActivate;
		if(activate) {
			this.pendingActivate = false;
			this.getGameScene().tryMatch((Playable) this);
		}
	}

	/**
	 * With `flag` set, a body that is not on the ground ignores the start.
	 */
	public void start(ObjectList list, int delay, boolean flag) {
		if(flag && !this.onGround) {
			return;
		}
		super.start(list, delay, flag);
	}

	/**
	 * Takes fresh pooled vectors, so `saveSnapshot` and the setters work only after this.
	 */
	public void reuse() {
		super.reuse();
		this.position = Vector2.obtain();
		this.savedX = 0;
		this.savedY = 0;
		this.savedPosition = Vector2.obtain();
		this.frozen = false;
		this.velocity = Displacement.acquire();
		this.force = Displacement.acquire();
		this.collidable = true;
		this.wasBlocked = false;
		this.onGround = false;
		this.landed = false;
		this.pendingActivate = true;
	}

	/**
	 * Releases and nulls the pooled vectors; any position, velocity or force call before the next
	 * `reuse` would hit null.
	 */
	public void recycle() {
		super.recycle();
		this.position.delete();
		this.position = null;
		this.savedPosition.delete();
		this.savedPosition = null;
		this.velocity.delete();
		this.velocity = null;
		this.force.delete();
		this.force = null;
	}

	/**
	 * Each concrete subclass returns the instance to its own pool.
	 */
	public abstract void delete();

}
