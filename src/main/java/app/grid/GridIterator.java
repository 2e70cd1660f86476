/*
 * Supplies cell indices: nextCellIndex(grid, i) gives the i-th covered cell, or a negative value
 * once none are left.
 */
package app.grid;

import neat.system.PoolableObject;

public abstract class GridIterator implements PoolableObject
{
	public abstract int nextCellIndex(ObjectGrid grid, int index);

	public abstract boolean hasCell(ObjectGrid grid);

	public void reuse()
	{
	}

	public void recycle()
	{
	}

	public abstract void delete();
}
