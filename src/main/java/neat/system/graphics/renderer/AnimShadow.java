/*
 * Pooled frame layout for an image sheet: instances come from newShadow and go back through
 * release. Before use, setSourceSize fills in any unset cell size and turns the comma-separated
 * frames text into intArrayFrames. reuse clears the numbers and the parsed array, while recycle
 * deletes the pooled frames string.
 */
package neat.system.graphics.renderer;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.pool.TextUtil;
import neat.system.ManagedPool;

/**
 * The frame layout of an image sheet, loaded next to the image: the size of one cell,
 * the cells shown in turn (frames, by number, separated by commas) and the colour
 * drawn as transparent.
 */
public class AnimShadow extends Animation {
    private static ManagedPool pool = new ManagedPool(AnimShadow.class);
    public PooledString frames = null;
    public int width;
    public int height;
    public boolean hasTransparency;
    public int transparencyColor;
    public int[] intArrayFrames;

    public void release() {
        pool.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }

    /** Reads the frame list; a cell size left unset takes the whole sheet. */
    public void setSourceSize(int sourceWidth, int sourceHeight) {
        // A width or height of 0 or less counts as unset, so a 0 width on a 64-wide sheet becomes
        // 64.
        if (width <= 0) width = sourceWidth;
        if (height <= 0) height = sourceHeight;
        String list = frames.toString();
        // Counts fields by asking for index 0, 1, 2 and so on until getCsvField returns null; for
        // "3,1,4" that gives 3.
        int count = 0;
        while (TextUtil.getCsvField(list, count) != null) count++;
        intArrayFrames = new int[count];
        for (int i = 0; i < count; i++) {
            // Integer.parseInt throws NumberFormatException on a field that is not a plain
            // integer.
            intArrayFrames[i] = Integer.parseInt(TextUtil.getCsvField(list, i));
        }
    }

    public void reuse() {
        super.reuse();
        width = 0;
        height = 0;
        hasTransparency = false;
        transparencyColor = 0;
        intArrayFrames = null;
    }

    public void recycle() {
        if (frames != null) {
            frames.delete();
            frames = null;
        }
        super.recycle();
    }
}
