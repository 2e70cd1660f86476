/*
 * A rectangle placed on a grid, used both to pick the cells it covers and to test overlap and
 * direction against other rectangles. The position x, y is an anchor, and the offset and size
 * place the rectangle relative to it. The align and fit helpers snap the anchor to a cell and size
 * the rectangle to one cell. nextCellIndex lists the covered cells row by row, clamped to the
 * grid, for ObjectGrid and CellIterator.
 */
package app.grid;

import app.scene.view.PathTester;
import app.scene.view.Rect;
import neat.geom.Displacement;
import neat.geom.Point;
import neat.system.ManagedPool;

public class CellRegion extends GridIterator implements Rect
{
	private static ManagedPool pool = new ManagedPool(CellRegion.class);
	private int x, y;
	private int offsetX, offsetY;
	private int width, height;

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setOffset(int x, int y)
	{
		this.offsetX = x;
		this.offsetY = y;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Moves the anchor to the center of its cell on each axis that lies inside the grid and leaves
	 * an outside axis unchanged. With 16-pixel cells, x = 37 becomes 32 + 8 = 40.
	 */
	public void alignToCenter(ObjectGrid grid)
	{
		int col = grid.colOf(this.x);
		if(col >= 0)
		{
			this.x = grid.xOf(col) + grid.getCellWidth() / 2;
		}
		int row = grid.rowOf(this.y);
		if(row >= 0)
		{
			this.y = grid.yOf(row) + grid.getCellHeight() / 2;
		}
	}

	/**
	 * Sizes the rectangle to one cell centered on the anchor, so after alignToCenter it covers
	 * exactly that cell.
	 */
	public void fitToGrid(ObjectGrid grid)
	{
		this.width = grid.getCellWidth();
		this.height = grid.getCellHeight();
		this.offsetX = -(this.width / 2);
		this.offsetY = -(this.height / 2);
	}

	/**
	 * Snaps the anchor to the top-left corner of its cell on each axis, leaving an axis outside
	 * the grid unchanged.
	 */
	public void alignToCell(ObjectGrid grid)
	{
		int col = grid.colOf(this.x);
		if(col >= 0)
		{
			this.x = grid.xOf(col);
		}
		int row = grid.rowOf(this.y);
		if(row >= 0)
		{
			this.y = grid.yOf(row);
		}
	}

	/**
	 * One cell anchored at the top-left corner, which pairs with alignToCell.
	 */
	public void fillGrid(ObjectGrid grid)
	{
		this.offsetX = 0;
		this.offsetY = 0;
		this.width = grid.getCellWidth();
		this.height = grid.getCellHeight();
	}

	public int getPositionX()
	{
		return this.x;
	}

	public int getPositionY()
	{
		return this.y;
	}

	/**
	 * Subtracting one makes the right and bottom edges inclusive. With 16-pixel cells, anchor x
	 * 20, offset -8 and width 16, the span is 12 to 27, which is columns 0 to 1. So i 0 and 1 fall
	 * in the first row and i 2 starts the next. Edges outside the grid are clamped, and any i past
	 * the cell count gives -1.
	 */
	public int nextCellIndex(ObjectGrid grid, int i)
	{
		int x1 = this.x + this.offsetX;
		int y1 = this.y + this.offsetY;
		int x2 = x1 + this.width;
		if(this.width > 0)
		{
			--x2;
		}
		int y2 = y1 + this.height;
		if(this.height > 0)
		{
			--y2;
		}
		int c1 = grid.clampCol(x1);
		int r1 = grid.clampRow(y1);
		int c2 = grid.clampCol(x2);
		int r2 = grid.clampRow(y2);
		int numCols = c2 - c1 + 1;
		int numRows = r2 - r1 + 1;
		if(numCols > 0 && numRows > 0)
		{
			if(i >= numCols * numRows)
			{
				return -1;
			}
			int ic = c1 + i % numCols;
			int ir = r1 + i / numCols;
			return grid.indexOf(ic, ir);
		}
		return -1;
	}

	/**
	 * Unlike nextCellIndex this does not clamp: it is true only when all four inclusive edges lie
	 * inside the grid.
	 */
	public boolean hasCell(ObjectGrid grid)
	{
		int x1 = this.x + this.offsetX;
		if(grid.colOf(x1) < 0)
		{
			return false;
		}
		int y1 = this.y + this.offsetY;
		if(grid.rowOf(y1) < 0)
		{
			return false;
		}
		int x2 = x1 + this.width;
		if(this.width > 0)
		{
			--x2;
		}
		if(grid.colOf(x2) < 0)
		{
			return false;
		}
		int y2 = y1 + this.height;
		if(this.height > 0)
		{
			--y2;
		}
		if(grid.rowOf(y2) < 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Ignores the stored anchor and places this rectangle at the given x, y; the other rectangle
	 * sits at relX, relY plus its own offset. The strict comparisons mean rectangles that only
	 * share an edge are not blocked. A tester that is not a Rect causes a RuntimeException.
	 */
	public boolean isBlocked(int x, int y, PathTester tester, int relX, int relY)
	{
		if(tester instanceof Rect)
		{
			Rect r2 = (Rect)tester;
			int aL = x + this.offsetX;
			int aT = y + this.offsetY;
			int aR = aL + this.width;
			int aB = aT + this.height;
			int bL = relX + r2.getX();
			int bT = relY + r2.getY();
			int bR = bL + r2.getWidth();
			int bB = bT + r2.getHeight();
			return aL < bR && aR > bL && aT < bB && aB > bT;
		}
		else
		{
			throw new RuntimeException(__decryptStr("")+tester);
		}
	}

	/**
	 * For each axis, gives -1 when this rectangle lies fully past the far side of the other and 1
	 * when it lies fully before the near side. On an axis where they overlap, the component is
	 * left as obtained. The pooled displacement is deleted once it has been turned into a point.
	 */
	public Point findPath(int x, int y, PathTester tester, int relX, int relY)
	{
		if(tester instanceof Rect)
		{
			Rect r2 = (Rect)tester;
			int aL = x + this.offsetX;
			int aT = y + this.offsetY;
			int aR = aL + this.width;
			int aB = aT + this.height;
			int bL = relX + r2.getX();
			int bT = relY + r2.getY();
			int bR = bL + r2.getWidth();
			int bB = bT + r2.getHeight();
			Displacement direction = Displacement.obtainDisplacement();
			if(aL >= bR)
			{
				direction.x = -1.0F;
			}
			else if(aR <= bL)
			{
				direction.x = 1.0F;
			}
			if(aT >= bB)
			{
				direction.y = -1.0F;
			}
			else if(aB <= bT)
			{
				direction.y = 1.0F;
			}
			Point result = direction.toDirection();
			direction.delete();
			return result;
		}
		else
		{
			throw new RuntimeException(__decryptStr("")+tester);
		}
	}

	/**
	 * As a Rect this reports the offset, not the anchor, so callers add their own position to it,
	 * as isBlocked does with relX and relY.
	 */
	public int getX()
	{
		return this.offsetX;
	}

	public int getY()
	{
		return this.offsetY;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}

	public static CellRegion obtain()
	{
		return (CellRegion)pool.acquireInstance();
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	/**
	 * Clears the position, offset and size so a pooled region starts as an empty rectangle at the
	 * origin.
	 */
	public void reuse()
	{
		super.reuse();
		this.x = 0;
		this.y = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.width = 0;
		this.height = 0;
	}

	public void recycle()
	{
		super.recycle();
	}

	static Class __classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String __decryptStr(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 17;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			++i;
		}
		return new String(chars);
	}
}
