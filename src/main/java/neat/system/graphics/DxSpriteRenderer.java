/*
 * Draws a DirectX sprite over a DirectXSurface node as a render Element. The sprite is created in
 * obtain and bound to the node's DxSurface, sized to the node and mapped to the full texture. It
 * is attached to the surface on render and detached on release. Through Controllable,
 * releaseResources deletes the sprite before render-cycle changes and restoreResources makes a new
 * one afterwards. The node passed in must be a DirectXSurface, or the casts fail.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSprite;
import neat.system.wrapper.directx.DxSurface;

public class DxSpriteRenderer extends Element implements Controllable, Paintable{
	private static ManagedPool	pool = new ManagedPool(DxSpriteRenderer.class);
	
	private DxSprite	sprite;
	private DxControl	control;

	public void	setup(SpriteNode node){
		super.setup(node);
		DirectXSurface s0 = (DirectXSurface)node;
		DxSurface s1 = s0.dxSurface;
		sprite.setSize(node.getWidth(), node.getHeight());
		sprite.tempSetSurface(s1);
		// The UV range 0,0 to 1,1 maps the sprite across the whole surface.
		sprite.setSurfaceUV(0, 0, 1, 1);
		}
	
	protected void onRender(){((DirectXSurface)getNode()).attachSprite(sprite);}
	protected void onRelease(){((DirectXSurface)getNode()).detachSprite(sprite);}
	
	public void releaseResources(){
		if(sprite != null){control.deleteSprite(sprite); sprite = null;}
		}

	public void restoreResources(){
		// Any existing sprite is deleted first, so restoring twice holds only one sprite. If an
		// element is attached to a node, the new sprite is sized from the node's bounds and bound
		// to its surface.
		releaseResources();
		sprite = control.getSprite();
		if(sprite == null) throw new RuntimeException(unscramble(""));
		SpriteNode node = getNode();
		if(node != null){
			DirectXSurface s0 = (DirectXSurface)node;
			DxSurface s1 = s0.dxSurface;
			sprite.setSize(node.getBounds().getWidth(), node.getBounds().getHeight());
			sprite.tempSetSurface(s1);
			sprite.setSurfaceUV(0, 0, 1, 1);
			}
		}
	
	public void	markArea(DirtyRegion region){
		// Invisible elements add nothing. An empty region is set to this element's rectangle; a
		// region that already has an area gets the rectangle added.
		if(isVisible())
			if(!region.isEmpty()) region.add(getX(), getY(), getWidth(), getHeight());
			else region.set(getX(), getY(), getWidth(), getHeight());
	}
	
	public static DxSpriteRenderer	obtain(DxControl control){
		DxSpriteRenderer element = (DxSpriteRenderer)pool.acquireInstance();
		if(control == null) throw new RuntimeException(unscramble(""));
		// A pooled element that still has a control has not been through recycle, so obtain throws
		// rather than reuse it.
		if(element.control != null) throw new RuntimeException(unscramble(""));
		element.control = control;
		element.sprite = control.getSprite();
		if(element.sprite == null) throw new RuntimeException(unscramble(""));
		return element;
		}
		
	public void delete(){pool.releaseInstance(this);}
	public void reuse(){
		super.reuse();
		}
	public void recycle(){
		// Throws if the sprite is missing, for example after releaseResources without
		// restoreResources. Clearing control here is what lets obtain accept the element again.
		if(sprite == null) throw new RuntimeException(unscramble(""));
		control.deleteSprite(sprite); sprite = null; control = null;
		super.recycle();
		}
		
// decodes the XOR-scrambled string constants
private static String unscramble(String source){
char buf[] = source.toCharArray(); int size = buf.length;
int i = 0;
while (i < size) {
	buf[i] = (char)(buf[i] ^ "\"\004tA~".charAt(i % 5));
	i++;
}
return new String(buf);}

}
