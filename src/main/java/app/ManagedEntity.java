/*
 * Adds an alive flag, set by activate, markAlive and every reuse, plus abstract position and
 * path-test accessors.
 */
package app;

import app.scene.view.PathTester;

public abstract class ManagedEntity extends GameEntity
{
private boolean alive;

public boolean isAlive()
{
	return alive;
}

public void activate()
{
	alive = true;
}

public void markAlive()
{
	alive = true;
}

public abstract int getX();
public abstract int getY();
public abstract PathTester getNode2();

public abstract void delete();

public void reuse()
{
	super.reuse();
	alive = true;
}

public void recycle()
{
	super.recycle();
}
}
