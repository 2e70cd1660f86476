/*
 * Base for a uniform grid of cols by rows cells, each cellWidth by cellHeight pixels, which maps
 * between pixel coordinates, column and row numbers and a flat row-major cell index. Size changes
 * go through setGridSize and setCellSize, which recompute the cached pixel extent and then call
 * the subclass hooks onSizeChanged and onCellSizeChanged. Lookups return -1 for positions outside
 * the grid, while the clamp methods pin them to an edge cell. Both pool hooks reset the layout to
 * an empty grid with 1x1 cells.
 */
package app.grid;

import app.pool.PooledShape;
import neat.system.PoolableObject;

public abstract class BaseGrid implements PoolableObject
{
	protected int cols, rows;
	protected int pixelWidth, pixelHeight;
	protected float floatWidth, floatHeight;
	protected int cellWidth, cellHeight;
	protected float cellWidthF, cellHeightF;
	public static boolean changed = false;

	public void copyLayout(PooledShape p)
	{
		setGridSize(p.state, p.flags);
		setCellSize(p.scale, p.alpha);
	}

	public void resetLayout()
	{
		setGridSize(0, 0);
		setCellSize(1, 1);
	}

	/**
	 * Returns before the update and the hook when the size is unchanged, so subclasses rebuild
	 * only on a real change.
	 */
	public final void setGridSize(int x, int y)
	{
		if(this.cols == x && this.rows == y)
		{
			return;
		}
		this.cols = x;
		this.rows = y;
		this.updatePixels();
		this.onSizeChanged(x, y);
	}

	/**
	 * Pixel size depends on both the counts and the cell size, so both setters call this; for
	 * example 10 columns of 16-pixel cells give 160.
	 */
	private void updatePixels()
	{
		this.pixelWidth = (this.cols * this.getCellWidth());
		this.pixelHeight = (this.rows * this.getCellHeight());
		this.floatWidth = (float)this.pixelWidth;
		this.floatHeight = (float)this.pixelHeight;
	}

	public int getPixelWidth()
	{
		return this.pixelWidth;
	}

	public int getPixelHeight()
	{
		return this.pixelHeight;
	}

	public float getFloatWidth()
	{
		return this.floatWidth;
	}

	public float getFloatHeight()
	{
		return this.floatHeight;
	}

	public int getCols()
	{
		return this.cols;
	}

	public int getRows()
	{
		return this.rows;
	}

	/**
	 * Sizes of zero or less become 1, which keeps the divisions by cellWidth and cellHeight in the
	 * lookups below from dividing by zero. Unlike setGridSize, this always calls its hook.
	 */
	public final void setCellSize(int x, int y)
	{
		if((this.cellWidth = x) <= 0)
		{
			this.cellWidth = 1;
		}
		if((this.cellHeight = y) <= 0)
		{
			this.cellHeight = 1;
		}
		this.cellWidthF = (float)this.cellWidth;
		this.cellHeightF = (float)this.cellHeight;
		this.updatePixels();
		this.onCellSizeChanged(this.cellWidth, this.cellHeight);
	}

	protected abstract void onSizeChanged(int cols, int rows);

	protected abstract void onCellSizeChanged(int cellWidth, int cellHeight);

	public int getCellWidth()
	{
		return this.cellWidth;
	}

	public int getCellHeight()
	{
		return this.cellHeight;
	}

	public float getCellWidthF()
	{
		return this.cellWidthF;
	}

	public float getCellHeightF()
	{
		return this.cellHeightF;
	}

	/**
	 * Row-major index: with 10 columns, column 3 of row 2 gives 3 + 2 * 10 = 23; either value out
	 * of range gives -1.
	 */
	public int indexOf(int col, int row)
	{
		return col >= 0 && col < this.cols?(row >= 0 && row < this.rows?col + row * this.cols:-1):-1;
	}

	/**
	 * With 16x16 cells and 10 columns, pixel (40, 20) is column 2, row 1, so index 2 + 1 * 10 =
	 * 12.
	 */
	public int pixelToIndex(int x, int y)
	{
		return x >= 0 && y >= 0 && x < this.pixelWidth && y < this.pixelHeight?x / this.cellWidth + y / this.cellHeight * this.cols:-1;
	}

	/**
	 * Float form of pixelToIndex; after truncation the clamps hold col and row within the grid.
	 */
	public int indexAt(float x, float y)
	{
		if(x < 0.0F || y < 0.0F || x >= this.floatWidth || y >= this.floatHeight)
		{
			return -1;
		}
		int col = (int)x / this.cellWidth;
		if(col < 0)
		{
			col = 0;
		}
		else if(col >= this.cols)
		{
			col = this.cols - 1;
		}
		int row = (int)y / this.cellHeight;
		if(row < 0)
		{
			row = 0;
		}
		else if(row >= this.rows)
		{
			row = this.rows - 1;
		}
		return col + row * this.cols;
	}

	public int colOf(int x)
	{
		return x >= 0 && x < this.pixelWidth?x / this.cellWidth:-1;
	}

	public int rowOf(int y)
	{
		return y >= 0 && y < this.pixelHeight?y / this.cellHeight:-1;
	}

	public int colAtX(float x)
	{
		if(x < 0.0F || x >= this.floatWidth)
		{
			return -1;
		}
		int col = (int)x / this.cellWidth;
		if(col < 0)
		{
			col = 0;
		}
		else if(col >= this.cols)
		{
			col = this.cols - 1;
		}
		return col;
	}

	public int rowAtY(float y)
	{
		if(y < 0.0F || y >= this.floatHeight)
		{
			return -1;
		}
		int row = (int)y / this.cellHeight;
		if(row < 0)
		{
			row = 0;
		}
		else if(row >= this.rows)
		{
			row = this.rows - 1;
		}
		return row;
	}

	public int xOf(int c)
	{
		return c >= 0 && c < this.cols?c * this.cellWidth:-1;
	}

	public int yOf(int r)
	{
		return r >= 0 && r < this.rows?r * this.cellHeight:-1;
	}

	/**
	 * Out-of-range pixels pin to the first or last column instead of giving -1. On a grid with no
	 * columns, any x of 0 or more yields cols - 1, which is -1.
	 */
	public int clampCol(int x)
	{
		return x < 0?0:(x >= this.pixelWidth?this.cols - 1:x / this.cellWidth);
	}

	public int clampRow(int y)
	{
		return y < 0?0:(y >= this.pixelHeight?this.rows - 1:y / this.cellHeight);
	}

	/**
	 * Float front end for clampCol that checks both edges before truncating.
	 */
	public int clampX(float x)
	{
		return x < 0.0F?0:(x >= (float)this.pixelWidth?this.cols - 1:this.clampCol((int)x));
	}

	public int clampY(float y)
	{
		return y < 0.0F?0:(y >= (float)this.pixelHeight?this.rows - 1:this.clampRow((int)y));
	}

	/**
	 * Unlike xOf, accepts c equal to cols and so also returns the right edge: 10 columns of 16
	 * pixels give 160.
	 */
	public int colToX(int c)
	{
		return c >= 0 && c <= this.cols?c * this.cellWidth:-1;
	}

	public int rowToY(int r)
	{
		return r >= 0 && r <= this.rows?r * this.cellHeight:-1;
	}

	public boolean isValidCol(int c)
	{
		return c >= 0 && c < this.cols;
	}

	public boolean isValidRow(int r)
	{
		return r >= 0 && r < this.rows;
	}

	/**
	 * setGridSize(0, 0) calls onSizeChanged only if the grid was not already empty, while the cell
	 * reset always calls onCellSizeChanged.
	 */
	public void reuse()
	{
		this.resetLayout();
	}

	public void recycle()
	{
		this.resetLayout();
	}

	public abstract void delete();
}
