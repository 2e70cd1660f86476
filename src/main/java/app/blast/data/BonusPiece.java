/*
 * Holds the state of one pooled bonus object whose owner is the tile layer singleton. Instances
 * come from a shared pool through obtain and go back through release. reuse restores the timer
 * limit, target, stage, speed, done flag and multiplier to start values. recycle deletes the
 * sprite, overlay and effect the instance holds. The stage field takes one of the three BONUS__
 * constants.
 */
package app.blast.data;

import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import app.TileLayer;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class BonusPiece extends ObjectDescriptor
{
	private static ManagedPool pool = new ManagedPool(BonusPiece.class);
	public LayoutNode sprite = null, overlay = null;
	public int elapsed, limit;
	public CubeTheme effect = null;
	public int target, stage, speed;
	public boolean done;
	public int tag, multiplier;
	/**
	 * Values written to stage; reuse starts every instance at BONUS__NORMAL_GAME.
	 */
	public static final int BONUS__NORMAL_GAME = 0;
	public static final int BONUS__2_CUBES = 1;
	public static final int BONUS__NO_MORE_DROPS = 2;

	public Entity getOwner()
	{
		return TileLayer.getInstance();
	}

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation)pool.acquireInstance();
	}

	public static BonusPiece obtain()
	{
		return (BonusPiece)pool.acquireInstance();
	}

	/**
	 * Runs the parent reset first, then sets this class's start values: elapsed 0 against a limit
	 * of 1000, target -1 and speed 1.
	 */
	public void reuse()
	{
		super.reuse();
		this.elapsed = 0;
		this.limit = 1000;
		this.target = -1;
		this.stage = BONUS__NORMAL_GAME;
		this.speed = 1;
		this.done = false;
		this.multiplier = 0;
	}

	/**
	 * Each held view object is deleted and its field set to null, so a later recycle of the same
	 * instance skips it instead of deleting it twice.
	 */
	public void recycle()
	{
		super.recycle();
		if(this.sprite != null)
		{
			this.sprite.delete();
			this.sprite = null;
		}
		if(this.overlay != null)
		{
			this.overlay.delete();
			this.overlay = null;
		}
		if(this.effect != null)
		{
			this.effect.delete();
			this.effect = null;
		}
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
					key = 117;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 107;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			++i;
		}
		return new String(chars);
	}
}
