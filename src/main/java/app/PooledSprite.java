/*
 * Ties a pooled entity to a CellRegion on the owner's board. reuse obtains a fresh region, and
 * attachContext places it using a Bounds context and registers it. recycle removes it from the
 * board and frees the region. The getters read from that region, so they are valid only between
 * reuse and recycle.
 */
package app;

import app.blast.data.Bounds;
import app.grid.CellRegion;
import app.grid.GridIterator;
import app.scene.node.SceneNode;
import app.scene.view.PathTester;
import neat.system.ManagedPool;

public class PooledSprite extends ManagedEntity
{
private CellRegion sprite = null;

/**
 * Resets the offset to zero on every placement, then re-registers so the board sees the new area.
 */
public void place(int x, int y, int w, int h)
{
	sprite.setPosition(x,y);
	sprite.setOffset(0,0);
	sprite.setSize(w, h);
	register();
}

protected GridIterator getSprite()
{
	return sprite;
}

protected void register()
{
	// Removing before putting keeps a single board entry when place is called more than once.
	owner.getBoard().remove(this, sprite);
	owner.getBoard().put(this, sprite);
}

private void unregister()
{
	owner.getBoard().remove(this, sprite);
}

protected void attachContext(SceneNode ctx)
{
	super.attachContext(ctx);
	if (!(ctx instanceof Bounds))
		throw new RuntimeException(decrypt("") + ctx);
	Bounds data = (Bounds)ctx;
	// right and bottom are passed as width and height.
	place(data.left, data.top, data.right, data.bottom);
}

public int getX()
{
	return sprite.getPositionX();
}

public int getY()
{
	return sprite.getPositionY();
}

public PathTester getNode2()
{
	return sprite;
}

private static ManagedPool pool = new ManagedPool(PooledSprite.class);
public static PooledSprite obtain()
{
	return (PooledSprite)pool.acquireInstance();
}

public void delete()
{
	pool.releaseInstance(this);
}

public void reuse()
{
	super.reuse();
	// place and the getters dereference this region, so reuse must run before them.
	sprite = CellRegion.obtain();
}

public void recycle()
{
	// The sprite is unregistered while the region still exists, because removal passes that region
	// to the board.
	unregister();
	sprite.delete();
	sprite = null;
	super.recycle();
}

private static Class holderClass;
static Class findClass(String name)
{
	try
	{
		return Class.forName(name);
	}
	catch (ClassNotFoundException ex)
	{
		throw new NoClassDefFoundError(ex.getMessage());
	}
}

// XORs each char with a repeating 5-char key
private static String decrypt(String s)
{
	char[] arr = s.toCharArray();
	int n = arr.length;
	int i = 0;
	while (i < n)
	{
		int key;
		switch (i % 5)
		{
		case 0:
			key = 5;
			break;
		case 1:
			key = 54;
			break;
		case 2:
			key = 99;
			break;
		case 3:
			key = 18;
			break;
		default:
			key = 35;
			break;
		}
		arr[i] = (char)(arr[i] ^ key);
		i++;
	}
	return new String(arr);
}
}
