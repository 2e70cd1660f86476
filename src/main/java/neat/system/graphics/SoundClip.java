/*
 * Wraps an AudioClip, loaded through a ResourceProvider, as a pooled Renderable. copy makes a new
 * pooled SoundClip that shares the same AudioClip reference, so each copy that
 * RenderRequest.getSibling makes points at one clip. recycle only clears that reference.
 */
package neat.system.graphics;

import java.applet.AudioClip;

import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;

public class SoundClip implements Renderable
{
	private AudioClip clip = null;

	AudioClip getClip() { return clip; }

	public void load(ResourceProvider loader, PooledString location)
	{
		// Overwrites any earlier clip and stores whatever loadAudio returns.
		clip = loader.loadAudio(location);
	}

	/**
	 * The copy holds the same AudioClip object, so deleting either wrapper leaves the other one's
	 * clip in place.
	 */
	public Renderable copy()
	{
		SoundClip copy = obtain();

		copy.clip = clip;

		return copy;
	}

	public static SoundClip obtain() { return (SoundClip)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(SoundClip.class);

	public void delete() { pool.releaseInstance(this); }

	public void reuse()
	{
	}

	public void recycle()
	{;
		clip = null;
	}



	/**
	 * Rethrows a missing class as NoClassDefFoundError.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * XORs char i with the key chosen by i mod 5; two passes give back the input.
	 */
	private static String decryptString(String str)
	{
    	char[] chars = str.toCharArray();
    	int len = chars.length;
    	int i = 0;
    	while (i < len)
    	{
        	// XOR with a key that repeats every five characters
        	int key;
        	switch (i % 5)
        	{
            	case 0:key = '$'; break;
            	case 1:key = 'i'; break;
            	case 2:key = '"'; break;
            	case 3:key = 'J'; break;
            	default:key = '<'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
