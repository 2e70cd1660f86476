package app.blast.data;

import app.PooledTask;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class Sprite2 extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Sprite2.class );

	public LayoutNode image = null;
	public int index;
	public int limit;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return PooledTask.obtain();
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
	public static Sprite2 obtain() {
		return (Sprite2) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		index = 0;
		limit = 1000;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle () {
		if( image != null ) {
			image.delete();
			//noinspection AssignmentToNull
			image = null;
		}

		super.recycle();
	}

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
	private static String buildName( String name ) {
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
						key = 98;
						break;
					case 1:
						key = 15;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 120;
						break;
					default:
						key = 100;
						break;
				}
				target[position] = (char)( action ^ key );
				++index;
				if( actionsLength!=0 ) {
					longEnough = true;
					break;
				}
				target = actions;
				position = actionsLength;
			}
		}
	}

}	//	END OF CLASS
