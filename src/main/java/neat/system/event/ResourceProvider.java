package neat.system.event;

import java.applet.AudioClip;
import java.awt.Image;

import neat.pool.PooledString;

/**
 * Loads resource files and creates media resources out of them.
 */
public interface ResourceProvider {

    /**
     * Registers the specified event listener for loading callbacks.
     */
    public void addListener(EventSource listener);

    /**
     * Unregisters the specified event listener for loading callbacks.
     */
    public void removeListener(EventSource listener);

    /**
     * Whether the specified event listener is registered for loading
     * callbacks.
     */
    public boolean hasListener(EventSource listener);

    /**
     * Obtains a resource object from the resource file entry located
     * at the specified path.
     */
    public Object loadResource(PooledString path);

    /**
     * Obtains the data block of the resource file entry located at
     * the specified path.
     */
    public ByteBlock readData(PooledString path);

    /**
     * Obtains the text of the resource file entry located at the
     * specified path.
     */
    public PooledString getText(PooledString path);

    /**
     * Obtains an image from the resource file entry located at the
     * specified path.
     */
    public Image loadImage(PooledString path, int transparencyColor);

    /**
     * Creates an empty image buffer of the specified size.
     */
    public Image createImage2(int width, int height);

    /**
     * Obtains an audio clip from the resource file entry located
     * at the specified path.
     */
    public AudioClip loadAudio(PooledString path);
}
