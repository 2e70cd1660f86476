/*
 * Base for events whose lifetime is tracked by a reference count. retain and release are
 * synchronized and raise or lower the count, and the release that brings it to zero calls delete.
 * delete throws unless a subclass overrides it, so a subclass whose count can reach zero needs its
 * own delete. reuse zeroes the count, and recycle throws while any reference is still held.
 */
package neat.system.event3;

import neat.system.Copyable;
import neat.system.PoolableObject;

 public abstract class ReferenceCounted
        implements PoolableObject, Copyable
{
	private int refCount;

	public static int instances = 0;

	//----------------------------------------------------------------------------

	synchronized void retain()
	{
		refCount++;
	}

	synchronized void release()
	{
		// Example: after two retains, the first release leaves 1 and the second reaches 0 and
		// calls delete; a third release drops the count to -1 and throws.
		if (--refCount == 0)
			delete();
		if (refCount < 0)
			throw new RuntimeException
				(decodeString("")
				 + this + decodeString(""));
	}

	public boolean isReferenced()
	{
		// True while some retain has not yet been matched by a release.
		return refCount != 0;
	}

	//----------------------------------------------------------------------------

	public void delete()
	{
		throw new RuntimeException
			(decodeString("") + this +
					decodeString(""));
	}

	public void reuse()
	{
		refCount = 0;
	}

	public void recycle()
	{
		if (refCount != 0)
		{
			throw new RuntimeException
				(decodeString("") +
				 this + decodeString(""));
		}
	}

	//----------------------------------------------------------------------------

	public Object clone()
		throws CloneNotSupportedException
	{
		// Object.clone copies the fields, so the copy starts with the current refCount.
		return super.clone();
	}
// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 101 : u % 5 == 1 ? 120 : u % 5 == 3 ? 126 : u % 5 == 2 ? 11 : 114;
	}

	return new String(r);
}

}
