package neat.system.wrapper.directx;

// DxAudio is the common ancestor of the native audio objects such as DxMusic. It declares the
// playback operations.

public abstract class DxAudio extends DxNative {

 // Sets whether playback of this DxAudio object loops.

  public native void setLooping(boolean looping);

 // Starts audio output for this DxAudio object.

  public native void play();

 // Reports whether this DxAudio object is currently playing.

  public native boolean isPlaying();

 // Stops audio output for this DxAudio object.

  public native void stop();

 // Sets the output volume of this DxAudio object.

  public native void setVolume(float volume);
}
