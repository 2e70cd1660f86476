/*
 * Base data holder for level elements built on ObjectDescriptor: it carries one layout node, five
 * pooled strings and a few counters, and hooks into the inherited reuse and recycle lifecycle.
 * reuse zeroes the counters after the superclass resets its own state. recycle deletes and nulls
 * each owned reference before the superclass recycles.
 */
package app.blast.data;

import app.applet.data.ObjectDescriptor;
import neat.pool.PooledString;
import neat.binding.LayoutNode;

public abstract class AbstractLevelElement extends ObjectDescriptor
{

    public static boolean debugEnabled;

    public LayoutNode body;
    public PooledString emitter;
    public PooledString flashSprite;
    public int frame;
    public int lives;
    public PooledString haloSprite;
    public int state;
    public PooledString labelSprite;
    public boolean paused;
    public PooledString shadowBody;


    /**
     * Does nothing when no body is attached, so it can be called before a body is set or after
     * recycle has cleared it.
     */
    public void refresh()
    {
        if(body != null)
        {
            body.invalidate();
        }
    }

    /**
     * Resets only frame, state, lives and paused; the node and string references are left in place
     * because recycle is what releases them.
     */
    public void reuse()
    {
        super.reuse();
        frame = 0;
        state = 0;
        lives = 0;
        paused = false;
    }

    /**
     * Each reference is deleted and then set to null before super.recycle runs, so a second
     * recycle call skips fields already released instead of deleting them twice.
     */
    public void recycle()
    {
        if(body != null)
        {
            body.delete();
            body = null;
        }
        if(emitter != null)
        {
            emitter.delete();
            emitter = null;
        }
        if(shadowBody != null)
        {
            shadowBody.delete();
            shadowBody = null;
        }
        if(flashSprite != null)
        {
            flashSprite.delete();
            flashSprite = null;
        }
        if(haloSprite != null)
        {
            haloSprite.delete();
            haloSprite = null;
        }
        if(labelSprite != null)
        {
            labelSprite.delete();
            labelSprite = null;
        }
        super.recycle();
    }

    static 
    {
        debugEnabled = false;
    }
}
