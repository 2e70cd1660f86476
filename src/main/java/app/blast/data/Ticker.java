package app.blast.data;

import app.Seeker;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class Ticker extends AbstractLevelElement {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Ticker.class );

	public int lifetime;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return Seeker.getInstance();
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
	public static Ticker obtain() {
		return (Ticker) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		lifetime = 1000;
	}

	/**
	 * Recycles this object.
	 */
	public void recycle () {
		super.recycle();
	}

	static Class loadClass( String typeName ) {
		try {
			return Class.forName( typeName );
		}
		catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	private static Class runtimeClass;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private static String buildName( String className ) {
		char[] actions = className.toCharArray();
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
						key = 64;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 41;
						break;
					default:
						key = 60;
						break;
				}
				target[position] = (char)( action ^ key );
				index++;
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
