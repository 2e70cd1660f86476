/*
 * A pooled scene entity that, while bound to a GridEntity, spawns FadeSprite elements on a timer
 * and has the grid draw a highlight for each. onEvent binds it by registering it as the grid's
 * pending action, and onDone unbinds it. Each step advances its elements, then counts elapsed time
 * down and fires whenever the interval from its Sprite2 context runs out. After unbinding it keeps
 * stepping until the owner holds none of its elements, then removes itself. obtain and delete move
 * instances through a shared ManagedPool; reuse clears their state, and recycle unbinds them and
 * releases their elements.
 */
package app;

import app.blast.data.Sprite2;
import app.applet.ElementListener;
import app.applet.SceneElement;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.system.ManagedPool;

public class PooledTask extends GameEntity
    implements Stepped, Updatable, Pausable, ElementListener, HelpListener {

    private static ManagedPool pool = new ManagedPool(PooledTask.class);
    
    private static Class pooledClass;
    /**
     * attached turns true on the first attach and stays true until reuse; finished marks that
     * detach has run since then; remaining is the time left until the next highlight.
     */
    private boolean attached;
    private boolean finished;
    private GridEntity owner2;
    private int remaining;

    public void attach(GridEntity owner)
    {
        // Detaching first clears the pending action on any earlier grid before switching to the
        // new one.
        detach();
        attached = true;
        finished = false;
        owner2 = owner;
        owner2.setPendingAction(this);
    }

    public void detach()
    {
        // Does nothing before any attach or once already detached, so the pending action is
        // cleared at most once per attach.
        if (!attached || finished)
            return;
        finished = true;
        if (owner2 != null)
        {
            owner2.clearPendingAction(this);
            owner2 = null;
        }
    }

    // Counts down the elapsed time and fires a highlight each time the interval runs out
    private void consume(int i)
    {
        if (!attached)
            return;
        if (finished)
        {
            // Once detached, no more highlights fire; the entity waits until the owner counts none
            // of its elements, then asks to be removed.
            if (owner.countElements(this) == 0)
                owner.removeEntity(this);
            return;
        }
        remaining -= i;
        // One step can span several intervals: remaining 5, step 12 and limit 3 give -7, -4, -1,
        // then 2, firing three highlights. The loop ends only when limit is positive. Since
        // remaining starts at 0 and attach leaves it alone, the first step fires at once.
        if (remaining <= 0)
        {
            Sprite2 actor = (Sprite2)getContext();
            do
            {
                FadeSprite flash = (FadeSprite)owner.addElement(actor.image, this);
                owner2.drawHighlight(flash, actor.index);
                remaining += actor.limit;
            }
            while (remaining <= 0);
        }
    }

    protected void attachContext(SceneNode node)
    {
        super.attachContext(node);
        // Only a Sprite2 context is accepted, since consume reads its image, index and limit;
        // anything else throws after super.attachContext has already run.
        if (!(node instanceof Sprite2))
            throw new RuntimeException((new StringBuffer()).append(decodeString3("")).append(node).toString());
        Sprite2 actor = (Sprite2)node;
    }

    public void prepare()
    {
    }

    public void step(int i)
    {
        // Elements advance before the countdown runs, so elements added by this step's countdown
        // are first advanced on the next step.
        owner.advanceElements(this, i);
        consume(i);
    }

    public void update()
    {
        owner.refreshElements(this);
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onElement(SceneElement body)
    {
    }

    public void onEvent(GridEntity owner)
    {
        attach(owner);
    }

    public void onDone()
    {
        detach();
    }

    public static PooledTask obtain()
    {
        return (PooledTask)pool.acquireInstance();
    }

    public void delete()
    {
        pool.releaseInstance(this);
    }

    public void reuse()
    {
        super.reuse();
        // Clears per-use state so that a pooled instance starts unattached with a zero countdown.
        attached = false;
        finished = false;
        remaining = 0;
    }

    public void recycle()
    {
        // Unbinds from the grid before releasing its elements and handing back to the base class.
        detach();
        owner.releaseElements(this);
        super.recycle();
    }

    static Class loadClass(String s)
    {
        try
        {
            // A missing class is turned into a NoClassDefFoundError that carries the same message.
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    public PooledTask()
    {
        owner2 = null;
    }
    
    // XOR-decodes a string constant with a repeating five-value key
    private static String decodeString3(String val)
    {
    	char retvalue[] = val.toCharArray();
    	int len = retvalue.length;
    	int j=0;
        while (j < len)
        {
    	    int decodecharval;
			switch (j % 5)
			{
				case 0:
					decodecharval = 86;
					break;
				case 1:
					decodecharval = 116;
					break;
				case 2:
					decodecharval = 47;
					break;
				case 3:
					decodecharval = 56;
		            break;
				default:
					decodecharval = 108;
					break;
			}
			retvalue[j] ^= decodecharval;
			j++;
        }
    	return new String(retvalue);
    }
}
