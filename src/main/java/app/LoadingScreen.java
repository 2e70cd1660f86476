/*
 * Drives a loading screen. update() arms it and samples the animation's frame index, and step()
 * then runs each tick. The first armed step requests a resource load and shows the renderers.
 * Later steps track load progress and apply the full-screen setting once. When the load finishes,
 * they parse an animation list and attach one entry per step. After that they cycle animation
 * frames until the exit conditions allow hasLink to be called.
 */
package app;

import app.blast.data.Settings;
import app.blast.data.Widget;
import app.applet.NodeBinding;
import app.applet.data.Model;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.system.ManagedPool;
import neat.system.event.ResourceHost;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;

public class LoadingScreen extends NodeBinding implements Stepped, Updatable
{
private Renderable2 animation = null;
private Renderable2 overlay = null;
private Renderable2 progressBar = null;
private int timer;
private int progressWidth;
private boolean spawning;
private ObjectList lookup = null;
private boolean spawned;
private boolean thresholdMet;
private boolean loadRequested;

/**
 * Each configured renderer starts inactive and is only shown later by step; a configured renderer
 * that cannot be created throws at once.
 */
public void initRenderers()
{
	Widget data = (Widget)getContext();
	if (data.content != null)
		owner.attachNode(data.content.getResources());
	if (data.cornerA != null)
	{
		animation = owner.createLightFrom(data.cornerA);
		if (animation == null)
			throw new RuntimeException(decrypt("") + data.cornerA);
		animation.setActive(false);
	}
	if (data.cornerB != null)
	{
		overlay = owner.createLightFrom(data.cornerB);
		if (overlay == null)
			throw new RuntimeException(decrypt("") + data.cornerB);
		overlay.setActive(false);
	}
	if (data.cornerC != null)
	{
		progressBar = owner.createLightFrom(data.cornerC);
		if (progressBar == null)
			throw new RuntimeException(decrypt("") + data.cornerC);
		progressBar.setActive(false);
	}
}

public void releaseRenderers()
{
	if (animation != null)
	{
		owner.releaseLight(animation);
		animation = null;
	}
	if (overlay != null)
	{
		owner.releaseLight(overlay);
		overlay = null;
	}
	if (progressBar != null)
	{
		owner.releaseLight(progressBar);
		progressBar = null;
	}
	owner.clearItemSprites();
}

private void updateProgressBar(int percent)
{
	if (progressBar == null)
		return;
	// Integer math, e.g. 50 percent of a 200-pixel frame gives 100 px; 1 percent of a 50-pixel
	// frame gives 0, which hides the bar.
	int px = percent*progressBar.getFrame().getWidth()/100;
	if (px <= 0)
		progressBar.setActive(false);
	else
	{
		progressBar.setActive(true);
		progressBar.setSize(px, progressBar.getHeight());
		progressBar.setClip(0,0,px,progressBar.getFrame().getHeight());
	}
}

protected void attachContext(SceneNode ctx)
{
	super.attachContext(ctx);
	// Later getContext() casts to Widget depend on this check.
	if (!(ctx instanceof Widget))
		throw new RuntimeException(decrypt("") + ctx);
	Widget data = (Widget)ctx;
}

public void prepare()
{
	initRenderers();
}

public void step(int deltaMs)
{
	if (!spawning)
		return;
	ResourceHost loader = (ResourceHost)owner.findComponent(ResourceHost.contextKey);
	Widget data = (Widget)getContext();
	// The first armed step only sets things up and returns, so timer starts counting from the next
	// step.
	if (!spawned)
	{
		spawned = true;
		PooledString name = PooledString.of(decrypt(""));
		PooledString path = PayloadUtil.resolve(name, owner.getBackground());
		// Each pooled string is deleted as soon as the call that needs it returns.
		name.delete();
		loader.loadResource(path, false);
		path.delete();
		loadRequested = true;
		if (animation != null)
		{
			animation.setActive(true);
			if (animation.getFrameCount() > 0)
				animation.setIndex(0);
		}
		timer = 0;
		progressWidth = 0;
		if (overlay != null)
			overlay.setActive(true);
		updateProgressBar(0);
		return;
	}
	int progressPercent = loader.getLoadProgress();
	updateProgressBar(progressPercent);
	// Runs once, when timer reaches widthHint. The actual renderer state is written back, so the
	// setting reflects whatever full-screen mode was really applied.
	if (!thresholdMet && timer >= data.widthHint)
	{
		thresholdMet = true;
		Model model = owner.getPrimary().getModel();
		if (model instanceof Settings)
		{
			Settings cfg = (Settings)model;
			Scene gl = owner.getRendererContext();
			gl.setFullScreen(cfg.contextEnabled);
			cfg.contextEnabled = gl.isFullScreen();
		}
	}
	// A failed load is checked on every step after the first and aborts with an exception.
	if (loader.isLoadFailed())
		throw new RuntimeException(decrypt(""));
	if (!loader.isLoadPending() && loadRequested)
	{
		// The list is parsed only once; later steps reuse it and pop from it.
		if (lookup == null && data.border != null)
		{
			PooledString path = PayloadUtil.resolve(data.border, owner.getBackground());
			PooledString res = loader.getText(path);
			if (res == null)
				throw new RuntimeException(decrypt("") + path);
			// The parser works on a copy, and that copy is deleted right after lookupAll.
			PooledString dup = res.duplicate();
			path.delete();
			AnimationLoader parser = AnimationLoader.obtain();
			parser.setPrefix(owner.getBackground());
			parser.setOwner((ResourceHost)owner.findComponent(ResourceHost.contextKey));
			lookup = parser.lookupAll(dup);
			dup.delete();
			parser.delete();
		}
		// No border resource, or an emptied list, clears loadRequested, ending the busy phase.
		if (lookup == null)
		{
			loadRequested = false;
		}
		else if (lookup.isEmpty())
		{
			loadRequested = false;
		}
		else
		{
			// One animation is attached per step, taken from the end of the list.
			Animation anim = (Animation)lookup.popLast();
			owner.tryAttach(anim, false);
		}
	}
	boolean busy = loader.isLoadPending() || loadRequested;
	timer += deltaMs;
	// Frames keep cycling while loading is busy or the sampled index differs from 4, e.g. timer
	// 750 with columns 100 gives index 7, which becomes 2 for 5 frames.
	if (progressWidth != 4 || busy)
	{
		if (animation != null && timer >= data.heightHint)
		{
			if (data.columns > 0)
			{
				int frameCount = animation.getFrameCount();
				if (frameCount > 0)
				{
					int idx = timer/data.columns;
					idx %= frameCount;
					animation.setIndex(idx);
				}
			}
		}
		return;
	}
	// The exit also waits for timer to reach rows.
	if (timer < data.rows)
		return;
	if (!busy)
	{
		PooledString next = PooledString.of(decrypt(""));
		hasLink(next);
		next.delete();
	}
}

/**
 * Arms step() and records the animation's current frame, which step compares against 4.
 */
public void update()
{
	spawning = true;
	if (animation != null)
		progressWidth = animation.getIndex();
}

private static ManagedPool pool = new ManagedPool(LoadingScreen.class
);
public static LoadingScreen obtain()
{
	return (LoadingScreen)pool.acquireInstance();
}

public void delete()
{
	pool.releaseInstance(this);
}

/**
 * Resets the phase flags, so a reused instance stays idle until update() arms it again.
 */
public void reuse()
{
	super.reuse();
	spawning = false;
	spawned = false;
	thresholdMet = false;
	loadRequested = false;
}

/**
 * Frees the renderers and any remaining parsed animations together with their list.
 */
public void recycle()
{
	releaseRenderers();
	if (lookup != null)
	{
		lookup.clearAndDelete();
		lookup.delete();
		lookup = null;
	}
	super.recycle();
}

private static Class holderClass;
/**
 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
 */
static Class findClass(String name)
{
	try
	{
		return Class.forName(name);
	}
	catch (ClassNotFoundException ex)
	{
		throw new NoClassDefFoundError(ex.getMessage());
	}
}

// XORs each char with a repeating 5-char key
private static String decrypt(String s)
{
	char[] arr = s.toCharArray();
	int n = arr.length;
	int i = 0;
	while (i < n)
	{
		int key;
		switch (i % 5)
		{
		case 0:
			key = 101;
			break;
		case 1:
			key = 112;
			break;
		case 2:
			key = 93;
			break;
		case 3:
			key = 22;
			break;
		default:
			key = 2;
			break;
		}
		arr[i] = (char)(arr[i] ^ key);
		i++;
	}
	return new String(arr);
}
}
