/*
 * A PooledSprite with its own pool and empty pause and resume hooks, so pausing has no effect on
 * it.
 */
package app;

import app.scene.Pausable;
import neat.system.ManagedPool;

public class ParticleSprite extends PooledSprite implements Pausable
{
public void onPause()
{
}

public void onResume()
{
}

/**
 * This pool is separate from PooledSprite's, so obtainParticle hands out ParticleSprite instances.
 */
private static ManagedPool particlePool = new ManagedPool(ParticleSprite.class);
public static ParticleSprite obtainParticle()
{
	return (ParticleSprite)particlePool.acquireInstance();
}

/**
 * Overridden so particles go back to particlePool and not to the inherited PooledSprite pool.
 */
public void delete()
{
	particlePool.releaseInstance(this);
}

public void reuse()
{
	super.reuse();
}

public void recycle()
{
	super.recycle();
}

private static Class holderClass2;
/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
 */
static Class findClass2(String name)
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
private static String decrypt2(String s)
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
			key = 37;
			break;
		case 1:
			key = 41;
			break;
		case 2:
			key = 62;
			break;
		case 3:
			key = 58;
			break;
		default:
			key = 76;
			break;
		}
		arr[i] = (char)(arr[i] ^ key);
		i++;
	}
	return new String(arr);
}
}
