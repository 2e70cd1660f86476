package app.blast.data;

import app.CommandLineWidget;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.pool.binding.Binding;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class Scene extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Scene.class );

	public LayoutNode head = null;
	public LayoutNode body = null;
	public LayoutNode tail = null;
	public int width;
	public int height;
	public LayoutNode icon = null;
	public int originX;
	public int originY;
	public LayoutNode border = null;
	public int offsetX;
	public int offsetY;
	public LayoutNode caption = null;
	public int rowCount;
	public int colCount;
	public Binding layout = null;
	public LayoutNode dialog = null;
	public PooledString menuBar = null;
	public int minSize;
	public int maxSize;
	public int stepSize;
	public int stepCount;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {

		return CommandLineWidget.obtain();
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
	public static Scene obtain() {

		return (Scene) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		width = 0;
		height = 0;
		originX = 0;
		originY = 0;
		offsetX = 0;
		offsetY = 0;
		rowCount = 0;
		colCount = 0;
		minSize = -1;
		maxSize = -1;
		stepSize = -1;
		stepCount = -1;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle () {

		if( head != null ) {
			head.delete();
			head = null;
		}
		if( body != null ) {
			body.delete();
			body = null;
		}
		if( tail != null ) {
			tail.delete();
			tail = null;
		}
		if( icon != null ) {
			icon.delete();
			icon = null;
		}
		if( border != null ) {
			border.delete();
			border = null;
		}
		if( caption != null ) {
			caption.delete();
			caption = null;
		}
		if( layout != null ) {
			layout.delete();
			layout = null;
		}
		if( dialog != null ) {
			dialog.delete();
			dialog = null;
		}
		if( menuBar != null ) {
			menuBar.delete();
			menuBar = null;
		}

		super.recycle();
	}

	/**
	 * Looks up a class by name, reporting a missing class as NoClassDefFoundError.
	 */
	static Class loadClass( String jClassName ) {
		try	{
			return Class.forName( jClassName );
		}
		catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	private	static Class	runtimeClass;

	/**
	 * Decodes the class name by XOR-ing each character with a five-value key.
	 */
	private static String buildName( String name ) {
		char actions[] = name.toCharArray();
		int actionsLength = actions.length;
		int index = 0;
		boolean longEnough = (actionsLength != 1);

		for( ;; )
		{
			if ( longEnough ) {
				if ( index >= actionsLength )
					return new String( actions );
				longEnough = false;
				continue;
			}
			char target[] = actions;
			int position = index;

			for( ;; ) {
				char action = target[position];
				int key;
				switch( index%5 )
				{
					case 0: key = 116; break;
					case 1: key = 117; break;
					case 2: key = 37; break;
					case 3: key = 19; break;
					default: key = 16;
				}
				target[position] = (char)(action^key);
				index = index+ 1;
				if ( actionsLength != 0 ) {
					longEnough = true;
					break;
				}
				target = actions;
				position = actionsLength;
			}
		}
	}


}	// END OF CLASS
