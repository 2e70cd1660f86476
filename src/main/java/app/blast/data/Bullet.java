package app.blast.data;

import app.Marker;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class Bullet extends AbstractLevelElement {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Bullet.class );

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return Marker.getInstance();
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
	public static Bullet obtain() {
		return (Bullet) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
	}

	/**
	 * Recycles this object.
	 */
	public void recycle () {
		super.recycle();
	}

	static Class classForName( String typeDescriptor ) {
		try {
			return Class.forName( typeDescriptor );
		}
		catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	private static Class runtimeClass;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private static String unscramble( String data ) {
		char[] buffer = data.toCharArray();
		int limit = buffer.length;
		int index = 0;
		boolean done = (limit != 1);
		for( ; ; ) {
			if( done ) {
				if( index>=limit )
					return new String( buffer );
				done = false;
				continue;
			}
			char[] target = buffer;
			int position = index;
			for( ; ; ) {
				char ch = target[position];
				int key;
				switch( index%5 ){
					case 0:
						key = 79;
						break;
					case 1:
						key = 85;
						break;
					case 2:
						key = 58;
						break;
					case 3:
						key = 8;
						break;
					default:
						key = 48;
						break;
				}
				target[position] = (char)( ch ^ key );
				++index;
				if( limit!=0 ){
					done = true;
					break;
				}
				target = buffer;
				position = limit;
			}
		}
	}

}	//	END OF CLASS
