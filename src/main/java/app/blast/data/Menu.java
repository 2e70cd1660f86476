package app.blast.data;

import app.PlayScreen;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class Menu extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Menu.class );

	public LayoutNode top = null;
	public LayoutNode bottom = null;
	public LayoutNode left = null;
	public LayoutNode right = null;
	public LayoutNode center = null;
	public PooledString scroll = null;
	public BoardConfig tip = null;
	public LayoutNode hint = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return PlayScreen.obtain();
	}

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
	 * Gets the next available instance of this object cast as this class.
	 */
	public static Menu obtain() {
		return (Menu) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle () {

		if( top != null ) {
			top.delete();
			//noinspection AssignmentToNull
			top = null;
		}
		if( bottom != null ) {
			bottom.delete();
			//noinspection AssignmentToNull
			bottom = null;
		}
		if( left != null ) {
			left.delete();
			//noinspection AssignmentToNull
			left = null;
		}
		if( right != null ) {
			right.delete();
			//noinspection AssignmentToNull
			right = null;
		}
		if( center != null ) {
			center.delete();
			//noinspection AssignmentToNull
			center = null;
		}
		if( scroll != null ) {
			scroll.delete();
			//noinspection AssignmentToNull
			scroll = null;
		}
		if( tip != null ) {
			tip.delete();
			//noinspection AssignmentToNull
			tip = null;
		}
		if( hint != null ) {
			hint.delete();
			//noinspection AssignmentToNull
			hint = null;
		}

		super.recycle();
	}

	/**
	 * Looks up a class by name, reporting a missing class as NoClassDefFoundError.
	 */
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		}
		catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	private static Class runtimeClass;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private	static String buildName( String name ) {
		char[] actions = name.toCharArray();
		int actionsLength = actions.length;
		int index = 0;
		boolean longEnough = (actionsLength != 1);
		for( ; ; ) {
			if( longEnough ) {
				if( index>=actionsLength )
					return new String( actions );
				longEnough = false;
				continue;
			}
			char[] target = actions;
			int position = index;
			for( ; ; ) {
				char action = target[position];
				int key;
				switch( index%5 ){
					case 0:
						key = 110;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 85;
						break;
					default:
						key = 95;
						break;
				}
				target[position] = (char)( action ^ key );
				++index;
				if( actionsLength!=0 ){
					longEnough = true;
					break;
				}
				target = actions;
				position = actionsLength;
			}
		}
	}

}	//	END OF CLASS
