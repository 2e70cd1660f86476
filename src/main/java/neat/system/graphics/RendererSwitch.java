/*
 * Forwards rendering calls to one of two back ends, a software GraphicsRenderer or a
 * DirectXRenderer, chosen at run time by useSoftwareRenderer or useDirectXRenderer. Every element,
 * frame, node and surface it hands out is also recorded in one of four lists, and each release
 * checks that list first and throws when the object is missing. The lists let suspendAll and
 * resumeAll release and restore resources around a full-screen switch, and let end restore them
 * after DirectX reports lost graphics. For DirectX, begin also merges the areas of Paintable
 * elements and nodes into a transparent rectangle.
 */
package neat.system.graphics;

import java.awt.Graphics;
import java.awt.Image;

import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.RenderController;
import neat.system.graphics.renderer.RenderManager;
import neat.system.graphics.renderer.Renderable;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.wrapper.component.ComponentWrapper;
import neat.system.wrapper.directx.DirectXService;

public class RendererSwitch implements RenderController, PoolableObject {
	/**
	 * Null right after obtain, and most methods call it without a check, so a back end must be
	 * chosen first.
	 */
	private RenderManager delegate;
	private ComponentBase context;
	private ObjectList elements;
	private ObjectList frames;
	private ObjectList nodes;
	private ObjectList surfaces;
	/**
	 * Set by end when DirectX reports lost graphics; a later end clears it and resumes resources.
	 */
	private boolean restorePending;

	private static ManagedPool pool = new ManagedPool(RendererSwitch.class);

	Scene getSurface() {
		// Can return null; resumeAll checks before it marks the scene dirty.
		return (Scene)context.lookup(Scene.lookupKey);
	}

	/**
	 * The old back end gets trySetFlag(false) before the new one gets true; the tracked lists are
	 * left as they are.
	 */
	public void useSoftwareRenderer(ComponentWrapper wrapper) {
		if (delegate != null) {
			delegate.trySetFlag(false);
			delegate = null;
		}

		delegate = new GraphicsRenderer(wrapper, context);
		delegate.trySetFlag(true);
	}

	public void useDirectXRenderer(DirectXService service) {
		if (delegate != null) {
			delegate.trySetFlag(false);
			delegate = null;
		}

		DirectXRenderer directXRenderer = new DirectXRenderer(service, context);
		delegate = directXRenderer;
		delegate.trySetFlag(true);
	}

	public boolean isSoftwareRenderer() {
		return delegate instanceof GraphicsRenderer;
	}

	public boolean isDirectXRenderer() {
		return delegate instanceof DirectXRenderer;
	}

	/**
	 * Casts without a check, so call this and getSoftwareImage only while isSoftwareRenderer is
	 * true.
	 */
	public boolean isSoftwareReady() {
		return ((GraphicsRenderer) this.delegate).isImageReady();
	}

	public Image getSoftwareImage() {
		return ((GraphicsRenderer) this.delegate).getImage();
	}

	/**
	 * Only the software back end draws here; with DirectX or no back end the call does nothing.
	 */
	public void paint(Graphics g, boolean bufferedMode) {
		if (g == null)
			return;
		
		if (delegate == null)
			return;
		
		if (delegate instanceof GraphicsRenderer) {
			((GraphicsRenderer) delegate).drawFrame(g, bufferedMode);
		}
	}

	public Element obtainElement() {
		Element element = delegate.obtainElement();
		elements.add(element);
		return element;
	}

	/**
	 * Throws a RuntimeException naming the element when it is not in elements, for example on a
	 * second release, and forwards the release only otherwise.
	 */
	public void releaseElement(Element element) {
		if (!elements.remove(element))
			throw new RuntimeException(new StringBuffer(xorString("")).append(element).toString());
		else
			delegate.releaseElement(element);
	}

	/**
	 * Goes into frames, as does createNode, so both kinds must be released through releaseFrame.
	 */
	public SpriteNode createScreenFrame() {
		SpriteNode rootNode = delegate.createScreenFrame();
		frames.add(rootNode);
		return rootNode;
	}

	public SpriteNode createNode(RenderBuffer buffer) {
		SpriteNode node = delegate.createNode(buffer);
		frames.add(node);
		return node;
	}

	public void releaseFrame(SpriteNode node) {
		if (!frames.remove(node))
			throw new RuntimeException(new StringBuffer(xorString("")).append(node).toString());
		else
			delegate.releaseFrame(node);
	}

	public Renderable2 obtainNode() {
		Renderable2 canvas = delegate.obtainNode();
		nodes.add(canvas);
		return canvas;
	}

	public void releaseNode(Renderable2 canvas) {
		if (!nodes.remove(canvas))
			throw new RuntimeException(new StringBuffer(xorString("")).append(canvas).toString());
		else
			delegate.releaseNode(canvas);
	}

	/**
	 * Goes into surfaces, as does acquireNode, so both kinds are released through removeNode.
	 */
	public SpriteNode createNodeAt(int width, int height) {
		SpriteNode node = delegate.createNodeAt(width, height);
		surfaces.add(node);
		return node;
	}

	public SpriteNode acquireNode(RenderBuffer buffer) {
		SpriteNode node = delegate.acquireNode(buffer);
		surfaces.add(node);
		return node;
	}

	public void removeNode(SpriteNode node) {
		if (!surfaces.remove(node))
			throw new RuntimeException(new StringBuffer(xorString("")).append(node).toString());
		else
			delegate.removeNode(node);
	}

	public boolean isReady() {
		return delegate.isReady();
	}

	public void begin() {
		if (delegate instanceof DirectXRenderer) {
			// A fresh region for each frame, given back to its pool at the end of this block.
			DirtyRegion region = DirtyRegion.obtain();
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					Object obj = elements.get(i);
					// Only elements and nodes that are Paintable add their area; frames and
					// surfaces are not consulted.
					if (obj instanceof Paintable) {
						Paintable drawable = (Paintable) obj;
						drawable.markArea(region);
					}
				}
			}
			if (nodes != null) {
				for (int i = 0; i < nodes.size(); i++) {
					Object obj = nodes.get(i);
					if (obj instanceof Paintable) {
						Paintable drawable = (Paintable) obj;
						drawable.markArea(region);
					}
				}
			}

			// With no area marked, 0, 0, -1, -1 is passed, so right and bottom lie below left and
			// top.
			if (region.isSet()) {
				((DirectXRenderer) delegate).setTransparentRect(region.left, region.top, region.right, region.bottom);
			} else {
				((DirectXRenderer) delegate).setTransparentRect(0, 0, -1, -1);
			}
			region.delete();
		}
		// Runs after the rectangle is set, and for either back end.
		delegate.begin();
	}

	public void end() {
		delegate.end();
		if (delegate instanceof DirectXRenderer) {
			// resources are resumed on the first frame after the graphics were lost
			boolean restored = restorePending;
			restorePending = false;
			// Trace: end in frame 1 sees lost graphics and sets the flag; end in frame 2 reads
			// true and clears it, then resumes if graphics are back, or sets the flag again and
			// waits if they are still lost.
			if (((DirectXRenderer) delegate).isGraphicsLost()) {
				restorePending = true;
				restored = false;
			}
			if (restored) {
				resumeAll();
			}
		}
	}

	public int getWidth() {
		return delegate.getWidth();
	}

	public int getHeight() {
		return delegate.getHeight();
	}

	public void setFullScreen(boolean fullScreen) {
		// Resources are released before the mode change and restored after it.
		suspendAll();
		delegate.setFullScreen(fullScreen);
		resumeAll();
	}

	public boolean isFullScreen() {
		return delegate.isFullScreen();
	}

	/**
	 * Visits frames, surfaces, elements and nodes in that order and touches only Controllable
	 * objects; sounds and music are never tracked, so they are not reached.
	 */
	public void suspendAll() {
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Object obj = frames.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).releaseResources();
			}
		}
		if (surfaces != null) {
			for (int i = 0; i < surfaces.size(); i++) {
				Object obj = surfaces.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).releaseResources();
			}
		}
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Object obj = elements.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).releaseResources();
			}
		}
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				Object obj = nodes.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).releaseResources();
			}
		}
	}

	public void resumeAll() {
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				Object obj = frames.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).restoreResources();
			}
		}
		if (surfaces != null) {
			for (int i = 0; i < surfaces.size(); i++) {
				Object obj = surfaces.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).restoreResources();
			}
		}
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Object obj = elements.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).restoreResources();
			}
		}
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				Object obj = nodes.get(i);
				if (obj instanceof Controllable)
					((Controllable) obj).restoreResources();
			}
		}
		// Restoring resources does not redraw anything, so the whole scene is marked dirty to
		// force a full repaint.
		Scene surface = getSurface();
		if (surface != null) {
			surface.markAllDirty();
		}
	}

	public LayeredRenderable obtainSound() {
		// Forwarded without tracking, like the other sound and music calls, so suspendAll and
		// resumeAll skip these objects.
		return delegate.obtainSound();
	}

	public void releaseSound(LayeredRenderable layer) {
		delegate.releaseSound(layer);
	}

	public Renderable obtainMusic() {
		return delegate.obtainMusic();
	}

	public void releaseMusic(Renderable callback) {
		delegate.releaseMusic(callback);
	}

	public void exit(PooledString message) {
		delegate.exit(message);
	}

	public void openDocument(PooledString document) {
		delegate.openDocument(document);
	}

	/**
	 * The delegate is cleared here, so a back end must be chosen before any forwarding call; the
	 * tracking lists are created in reuse.
	 */
	public static RendererSwitch obtain(ComponentBase context) {
		RendererSwitch renderSwitch = (RendererSwitch) pool.acquireInstance();
		renderSwitch.delegate = null;
		renderSwitch.context = context;
		return renderSwitch;
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		// Fresh lists and no pending restore for each use of a pooled instance.
		elements = ObjectList.obtain();
		frames = ObjectList.obtain();
		nodes = ObjectList.obtain();
		surfaces = ObjectList.obtain();
		restorePending = false;
	}

	public void recycle() {
		// Returns each list to its pool and nulls the field, so a repeat call finds nothing left
		// to delete.
		if (elements != null) {
			elements.delete();
			elements = null;
		}
		if (frames != null) {
			frames.delete();
			frames = null;
		}
		if (frames != null) {
			frames.delete();
			frames = null;
		}
		if (nodes != null) {
			nodes.delete();
			nodes = null;
		}
		if (surfaces != null) {
			surfaces.delete();
			surfaces = null;
		}
	}

	private static Class cachedClass;

	/**
	 * Turns a failed lookup into NoClassDefFoundError, keeping only the message.
	 */
	static Class loadClass(String className) {
		Class class1 = null;

		try {
			class1 = Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

	// decodes an encoded string literal by XOR with a five-value key
	private static String xorString(String initialString) {
		// Same character walk as the other helpers of this name, with its own five key values; the
		// release methods use it to build their exception message.
		char[] keyChars = initialString.toCharArray();
		int length = keyChars.length;
		int keyIndex = 0;
		int charIndex;
		if (length == 1) {
			charIndex = 0;
		} else {
			charIndex = 1;
		}
		while (true) {
			if (charIndex != 0) {
				if (keyIndex >= length) {
					return new String(keyChars);
				}
				charIndex = 0;
				continue;
			}
			char[] characters = keyChars;
			int currentIndex = keyIndex;
			while (true) {
				char characterValue = characters[currentIndex];
				int keyValue;
				switch (keyIndex % 5) {
				case 0:
					keyValue = 120;
					break;

				case 1:
					keyValue = 84;
					break;

				case 2:
					keyValue = 16;
					break;

				case 3:
					keyValue = 85;
					break;

				default:
					keyValue = 38;
					break;
				}
				characters[currentIndex] = 
						(char) (characterValue ^ keyValue);
				keyIndex++;
				if (length != 0) {
					charIndex = 1;
					break;
				}
				characters = keyChars;
				currentIndex = length;
			}
		}
	}

}
