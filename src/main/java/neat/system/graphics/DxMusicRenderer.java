/*
 * Plays one DirectX music resource named by a layout node, getting the music object from a
 * DxControl and holding it with its resource key. obtain must supply the control before init or
 * initWithOptions runs, because both reload through it. Each reload and each recycle gives up the
 * previous key and music before anything new is taken.
 */
package neat.system.graphics;

import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.ShadowRegion;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxMusic;

public class DxMusicRenderer implements neat.system.graphics.renderer.Renderable{
	private static ManagedPool	pool = new ManagedPool(DxMusicRenderer.class);
	
	private PooledString	currentKey = null;
	private DxControl	control = null;
	private DxMusic	music = null;
	
	/**
	 * The node's next child must be a ShadowRegion, or this throws. The region is deleted once its
	 * options have been read.
	 */
	public void init(ResourceProvider provider, LayoutNode node){
		Animation resource = node.nextChild();
		if(resource == null) throw new RuntimeException(unscramble("") + node);
		if(!(resource instanceof ShadowRegion)) throw new RuntimeException(unscramble("") + resource);
		ShadowRegion r2 = (ShadowRegion)resource;
		initWithOptions(provider, r2, node.getCachedRef());
		r2.delete();
	}

	public void initWithOptions(ResourceProvider provider, ShadowRegion region, PooledString cachedRef){
		// Releasing the old key and music first lets the same instance be loaded again without
		// holding two resources.
		if(currentKey != null){currentKey.delete(); currentKey = null;}
		if(music != null){control.deleteMusic(music); music = null;}
		if(region.texture != null){
			PooledString resID;
			// The resource ID is the texture joined with the cached reference when one is given,
			// otherwise a copy of the texture. The temporary ID is deleted afterwards, and a copy
			// is kept as the key only when the control returned music.
			if(cachedRef != null) resID = PayloadUtil.join(region.texture, cachedRef);
			else resID = region.texture.duplicate(); 
			music = control.getMusic(resID);
			if(music != null) currentKey = resID.duplicate();
			resID.delete();
		}
		// The region's ready flag decides whether the music loops.
		if(music != null) music.setLooping(region.ready);
		}

	public PooledString	getKey(){return currentKey;}
	public void	start(){if(music != null) music.play();}
	public void	stop(){if(music != null) music.stop();}
	public boolean	isRunning(){if(music != null) return music.isPlaying(); else return false;}
	
	public static DxMusicRenderer	obtain(DxControl control){
		DxMusicRenderer item = (DxMusicRenderer)pool.acquireInstance();
		item.control = control;
		return item;
		}
	
	public void delete(){pool.releaseInstance(this);}
	public void reuse(){}
	/**
	 * Frees the key and the music but keeps the control, so a recycled instance that obtain hands
	 * out again gets a fresh control.
	 */
	public void recycle(){
		if(currentKey != null){currentKey.delete(); currentKey = null;}
		if(music != null){control.deleteMusic(music); music = null;}
	}
	
// decodes the XOR-scrambled string constants
private static String unscramble(String source){
char buf[] = source.toCharArray(); int size = buf.length;
int i = 0;
while (i < size) {
	buf[i] = (char)(buf[i] ^ "Gp!h ".charAt(i % 5));
	i++;
}
return new String(buf);}

}
