/*
 * Carries out the render manager's work on plain AWT. Elements are SimpleRenderers, sounds are
 * RenderRequests, and screen frames and nodes are pooled surfaces that draw into one offscreen
 * GraphicsRenderer2 image. trySetFlag(true) has to create that image before frames are made or
 * drawn. drawFrame then copies the image's changed rectangle, or the whole image, onto an AWT
 * Graphics and waits for the scene to render. The constructor finds the resource host and scene
 * through the host's lookup.
 */
package neat.system.graphics;

import java.awt.Graphics;
import java.awt.Image;

import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.event.ResourceHost;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.RenderManager;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.component.ComponentWrapper;

public class GraphicsRenderer extends RenderManager{
	private Scene scene;
	private ResourceHost resources;
	private ComponentWrapper	wrapperControl;
	private GraphicsRenderer2	currentImage;
	
	public Element	obtainElement(){
		return(SimpleRenderer.obtain());
		}
	public void	releaseElement(Element renderer){renderer.delete();}
	public SpriteNode createScreenFrame(){
		// The frame is sized to the wrapped component, and its delegate is whichever image is
		// current now. A later trySetFlag assigns a new image only to this field, not to frames
		// that already exist.
		PooledDelegateSurface sf = PooledDelegateSurface.obtainSized(resources, getWidth(), getHeight());
		sf.setDelegate(currentImage);
		return(sf);
		}
	public SpriteNode createNode(RenderBuffer region){
		PooledDelegateSurface sf = PooledDelegateSurface.obtainFrom(resources, region);
		sf.setDelegate(currentImage);
		return(sf);
		}
	public void releaseFrame(SpriteNode node){node.delete();}
	public Renderable2 obtainNode(){return(HookRenderer.obtain());}
	public void	releaseNode(Renderable2 canvas){canvas.delete();}
	/**
	 * These surfaces are standalone AWT images and do not draw into the shared offscreen image.
	 */
	public SpriteNode	createNodeAt(int width, int height){
		return(AwtImageSurface.obtainSized(resources, width, height));
		}
	public SpriteNode	acquireNode(RenderBuffer region){
		return(AwtImageSurface.obtainFrom(wrapperControl, region));
		}
	public void	removeNode(SpriteNode node){node.delete();}
	public boolean isReady(){
		return(false);
		}
	public void	begin(){}
	public void	end(){}
	public int	getWidth(){return wrapperControl.getWidth();}
	public int	getHeight(){return wrapperControl.getHeight();}
	public void	setFullScreen(boolean on){}
	public boolean	isFullScreen(){return(false);}
	public boolean	trySetFlag(boolean create){
		// The old image is always deleted. With create set, a new one is made at the component's
		// current size and becomes the scene's viewport. The method returns true in every case.
		if(currentImage != null){currentImage.delete(); currentImage = null;}
		if(!create) return(true);
		currentImage = GraphicsRenderer2.create(resources, getWidth(), getHeight());
		scene.setViewport(currentImage);
		return(true);
		}
	public Image getImage(){return currentImage.getImage();}
	/**
	 * Reading the dirty flag also clears it, so each change is reported only once.
	 */
	boolean isImageReady(){return currentImage.consumeDirty();}
	/**
	 * Draws the changed part of the image, or all of it when fill is set.
	 */
	void drawFrame(Graphics g, boolean fill){
		if(g == null) return;
		int x0, y0, x1, y1;
		// If nothing has changed and no full repaint was asked for, this only waits for rendering
		// and draws nothing.
		if(!fill && !isImageReady()){scene.awaitRendering(); return;}
		DirtyRegion r2 = DirtyRegion.obtain();
		currentImage.takeDirtyRegion(r2);
		// Converts the region to corner coordinates; for example x=10, y=20, width=30, height=40
		// gives corners (10,20) and (40,60). Because the source and destination corners are the
		// same, that rectangle is copied without scaling.
		x0 = r2.x; y0 = r2.y; x1 = r2.x + r2.width; y1 = r2.y + r2.height;
		// The pooled region is returned once its coordinates have been copied out.
		r2.delete();
		// A fill replaces the dirty rectangle with the whole image, but the dirty region has still
		// been taken.
		if(fill){x0 = 0; y0 = 0; x1 = currentImage.getWidth(); y1 = currentImage.getHeight();}
		g.drawImage(currentImage.getImage(), x0, y0, x1, y1, x0, y0, x1, y1, null);
		scene.awaitRendering();
	}
	public LayeredRenderable	obtainSound(){return(RenderRequest.obtain());}
	public void	releaseSound(LayeredRenderable layer){layer.delete();}
	public neat.system.graphics.renderer.Renderable	 obtainMusic(){
		throw(new RuntimeException(unscramble("")));
		}
	public void	releaseMusic(neat.system.graphics.renderer.Renderable handle){throw(new RuntimeException(unscramble("")));}
	/**
	 * Ends the JVM with status 0 and ignores the message.
	 */
	public void	exit(PooledString message){System.exit(0);}
	public void	openDocument(PooledString document){}
	GraphicsRenderer(ComponentWrapper w0, ComponentBase host){
		this.wrapperControl = w0;
		resources =  (ResourceHost)host.lookup(ResourceHost.contextKey);
		scene = (Scene)host.lookup(Scene.lookupKey);
		}
// decodes the XOR-scrambled string constants
private static String unscramble(String source){
char buf[] = source.toCharArray(); int size = buf.length;
int i = 0;
while (i < size) {
	buf[i] = (char)(buf[i] ^ "}<\t(%".charAt(i % 5));
	i++;
}
return new String(buf);}

}
