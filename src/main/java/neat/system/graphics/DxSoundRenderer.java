/*
 * Plays one DirectX sound built from raw bytes, which a ResourceProvider reads for a layout node's
 * resource. Besides the DxSound it keeps the byte array and its length, so getSibling can build
 * extra independent players of the same sound. Instances come from a ManagedPool, and obtain must
 * set the DxControl before any load.
 */
package neat.system.graphics;

import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.event.ByteBlock;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.Renderer;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSound;

public class DxSoundRenderer implements LayeredRenderable{
	private static ManagedPool	pool = new ManagedPool(DxSoundRenderer.class);
	
	private PooledString	currentKey = null;
	private byte[]	data = null;
	private int	dataLength;
	private DxControl	control = null;
	private DxSound	sound = null;
	private boolean	looping;
	
	public void	init(ResourceProvider provider, LayoutNode node){
		Animation resource = node.nextChild();
		// The node's next child must be a Renderer, or this throws. That child is deleted after
		// initWithOptions has read it.
		if(resource == null) throw new RuntimeException(unscramble("") + node);
		if(!(resource instanceof Renderer)) throw new RuntimeException(unscramble("") + resource);
		Renderer r2 = (Renderer)resource;
		initWithOptions(provider, r2, node.getCachedRef());
		r2.delete();
		}

	public void initWithOptions(ResourceProvider provider, Renderer region, PooledString cachedRef){
		// Clears the previous key, data and sound first, so a failed read leaves the renderer
		// empty and silent.
		if(currentKey != null){currentKey.delete(); currentKey = null;}
		data = null; dataLength = 0;
		if(sound != null){control.deleteSound(sound); sound = null;}
		if(region.resource != null){
			PooledString resID;
			if(cachedRef != null) resID = PayloadUtil.join(region.resource, cachedRef);
			else resID = region.resource.duplicate();
			// The key, data and sound are set only when the provider returns a block. If it
			// returns null, start and stop do nothing.
			ByteBlock r3 = provider.readData(resID);
			if(r3 != null){
				currentKey = resID.duplicate();
				data = r3.getBytes();
				dataLength = r3.getLength();
				sound = control.getSound(data, dataLength);
				}
			resID.delete();
			}
		// The region's dirty flag becomes the loop setting. It is stored even when no sound was
		// created, so isLooping still reports it.
		looping = region.dirty;
		if(sound != null) sound.setLooping(looping);
		}

	public void	start(){if(sound != null) sound.play();}
	public void	stop(){if(sound != null) sound.stop();}
	public PooledString	getKey(){return currentKey;}
	public boolean	isLooping(){return looping;}
	
	/**
	 * The sibling shares this renderer's byte array but gets its own key copy and its own DxSound.
	 * Both can then play at the same time and be recycled on their own. With a length of 0 no
	 * sound is created, so the sibling stays silent.
	 */
	public LayeredRenderable	getSibling(){
		DxSoundRenderer item = obtain(control);
		if(currentKey != null) item.currentKey = currentKey.duplicate();
		item.data = data; item.dataLength = dataLength;
		if(dataLength > 0) item.sound = control.getSound(data, dataLength);
		item.looping = looping;
		return item;
		}
	
	public static DxSoundRenderer	obtain(DxControl control){
		DxSoundRenderer item = (DxSoundRenderer)pool.acquireInstance();
		item.control = control;
		return item;
		}
	
	public void delete(){
		pool.releaseInstance(this);
	}
	
	/**
	 * Clears looping and the length; recycle has already dropped the data, key and sound.
	 */
	public void reuse(){looping = false; dataLength = 0;}
	public void recycle(){
		if(currentKey != null){currentKey.delete(); currentKey = null;}
		data = null;
		if(sound != null){control.deleteSound(sound); sound = null;}
	}
	
// decodes the XOR-scrambled string constants
private static String unscramble(String source){
char buf[] = source.toCharArray(); int size = buf.length;
int i = 0;
while (i < size) {
	buf[i] = (char)(buf[i] ^ "Mo\\2Q".charAt(i % 5));
	i++;
}
return new String(buf);}

}
