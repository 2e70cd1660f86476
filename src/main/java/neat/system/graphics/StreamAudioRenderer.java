/*
 * Plays render requests as audio streams through the sun.audio AudioPlayer, with pooled
 * ByteStreamSource objects as receivers. The request's loop flag is passed to the source to choose
 * which input stream to play or stop. Starting always rewinds the stream first. A pooled renderer
 * starts the shared empty stream when it is reused and stops it when it is recycled.
 */
package neat.system.graphics;

import java.io.IOException;
import java.io.InputStream;

import neat.system.ManagedPool;
import sun.audio.AudioPlayer;

public class StreamAudioRenderer extends RenderThread{
	private static ManagedPool	pool = new ManagedPool(StreamAudioRenderer.class);
	
	private void startStream(InputStream stream){
		if(stream != null){
			// reset rewinds to the stream's mark so the sound plays from its start. If reset
			// fails, the IOException is ignored and playback begins at the current position.
			try{stream.reset();}catch(IOException err){;}
			AudioPlayer.player.start(stream);
		}
	}
	
	private void stopStream(InputStream stream){if(stream != null) AudioPlayer.player.stop(stream);}
	
	protected Renderable createReceiver(){
		return ByteStreamSource.obtain();
	}
	
	protected void play(RenderRequest entry){
		Renderable obj = entry.getTarget();
		if(obj instanceof ByteStreamSource) startStream(((ByteStreamSource)obj).getInputStream(entry.isLooping()));
	}
	
	protected void stop(RenderRequest entry){
		Renderable obj = entry.getTarget();
		if(obj instanceof ByteStreamSource) stopStream(((ByteStreamSource)obj).getInputStream(entry.isLooping()));
	}
	
	public static StreamAudioRenderer	obtain(){return (StreamAudioRenderer)pool.acquireInstance();}
	/**
	 * As with clip audio, the renderer returns to the pool only when stop() reports true.
	 */
	public void delete(){if(!stop()) return; pool.releaseInstance(this);}
	public void reuse(){super.reuse(); startStream(ByteStreamSource.emptyStream);}
	public void recycle(){stopStream(ByteStreamSource.emptyStream); super.recycle();}

}
