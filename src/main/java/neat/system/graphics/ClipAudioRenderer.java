/*
 * Plays and stops AudioClip sounds for render requests on the RenderThread machinery, with
 * instances held in a ManagedPool. Receivers are pooled SoundClip objects, and a request whose
 * target is not a SoundClip, or whose clip is null, is ignored. A looping request calls loop() and
 * any other request calls play().
 */
package neat.system.graphics;

import java.applet.AudioClip;

import neat.system.ManagedPool;

public class ClipAudioRenderer extends RenderThread{
	private static ManagedPool	pool = new ManagedPool(ClipAudioRenderer.class);
	
	protected Renderable createReceiver(){
		return SoundClip.obtain();
	}
	
	protected void play(RenderRequest entry){
		Renderable obj = entry.getTarget();
		if(obj instanceof SoundClip){
			AudioClip clip = ((SoundClip)obj).getClip();
			if(clip != null) if(entry.isLooping()) clip.loop(); else clip.play();
		}
	}
	
	protected void stop(RenderRequest entry){
		Renderable obj = entry.getTarget();
		if(obj instanceof SoundClip){
			AudioClip clip = ((SoundClip)obj).getClip();
			if(clip != null) clip.stop();
		}
	}
	
	public static ClipAudioRenderer	obtain(){return (ClipAudioRenderer)pool.acquireInstance();}
	/**
	 * The instance goes back to the pool only when the no-argument stop() returns true; otherwise
	 * delete does nothing.
	 */
	public void delete(){if(!stop()) return; pool.releaseInstance(this);}
	public void reuse(){super.reuse();}
	public void recycle(){super.recycle();}

}
