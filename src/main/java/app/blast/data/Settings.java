/*
 * Pooled option set extending Model with ten boolean switches, a backdrop item and three pooled
 * strings; reuse turns every switch off, and recycle frees the strings before Model.recycle frees
 * path and buffer.
 */
package app.blast.data;

import app.applet.data.Model;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.graphics.RenderItem;

/**
 * The stored options of the game.
 */
public class Settings extends Model {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Settings.class );

	public boolean soundEnabled;
	public boolean musicEnabled;
	public boolean vibrationEnabled;
	public boolean hintsEnabled;
	public boolean animationsEnabled;
	/**
	 * hintEnabled is a separate field from hintsEnabled, and each is reset on its own.
	 */
	public boolean hintEnabled;
	public boolean overlayEnabled;
	public boolean arrowEnabled;
	public boolean fadeEnabled;
	public boolean contextEnabled;
	public RenderItem backdrop = null;
	public PooledString linkTarget = null;
	public PooledString linkUrl = null;
	public PooledString supportUrl = null;

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance( this );
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		// Every option starts off after reuse, so any option not set from stored data stays off.
		soundEnabled = false;
		musicEnabled = false;
		vibrationEnabled = false;
		hintsEnabled = false;
		animationsEnabled = false;
		hintEnabled = false;
		overlayEnabled = false;
		arrowEnabled = false;
		fadeEnabled = false;
		contextEnabled = false;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle () {
		// the backdrop is handed on to the render scene, which deletes it
		backdrop = null;
		// Each string is deleted only when set; a null link leaves nothing to free.
		if( linkTarget != null ) {
			linkTarget.delete();
			linkTarget = null;
		}
		if( linkUrl != null ) {
			linkUrl.delete();
			linkUrl = null;
		}
		if( supportUrl != null ) {
			supportUrl.delete();
			supportUrl = null;
		}
		// Model.recycle then deletes the inherited path and buffer strings.
		super.recycle();
	}

}
