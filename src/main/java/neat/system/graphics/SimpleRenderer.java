/*
 * Render element whose render and release hooks do nothing. GraphicsRenderer hands it out as its
 * element type, and instances are reused through a ManagedPool.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.Element;

public class SimpleRenderer extends Element{
	private static ManagedPool	pool = new ManagedPool(SimpleRenderer.class);
	
	/**
	 * Do nothing.
	 */
	protected void onRender(){}

	/**
	 * Do nothing.
	 */	
	protected void onRelease(){}
	
	public static SimpleRenderer	obtain(){return(SimpleRenderer)pool.acquireInstance();}
	public void	delete(){pool.releaseInstance(this);}
	public void	reuse(){super.reuse();}
	public void	recycle(){super.recycle();}

}
