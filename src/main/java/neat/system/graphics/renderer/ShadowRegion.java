/*
 * Pooled Animation that can hold a texture name and a ready flag. Instances come from a shared
 * pool through obtain or newShadow and return through release. reuse resets ready after the base
 * reset, and recycle deletes the texture before the base cleanup.
 */
package neat.system.graphics.renderer;

import neat.pool.PooledString;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class ShadowRegion extends Animation {
    private static ManagedPool pool = new ManagedPool(ShadowRegion.class);
    public PooledString texture = null;
    public boolean ready;
    private static Class cachedClass;
    
    public static ShadowRegion obtain() {
        return (ShadowRegion) pool.acquireInstance();
    }
    
    public void release() {
        pool.releaseInstance(this);
    }

    /**
     * Draws from the same pool as obtain, but hands the instance out typed as Animation.
     */
    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }

    public void reuse() {
        super.reuse();
        ready = false;
    }

    public void recycle() {
        // The texture string is owned here, so it is deleted and cleared before the instance goes
        // back to the pool.
        if (texture != null) {
            texture.delete();
            texture = null;
        }
        super.recycle();
    }

    static java.lang.Class loadClass (java.lang.String s) {
        try { return java.lang.Class.forName (s); }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError (e.getMessage());
        }
    }

    // String literals are stored XOR-scrambled with a five-byte repeating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
