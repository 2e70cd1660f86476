/*
 * Builds a Scene on a RenderController that takes its elements from SimpleRenderer and its nodes
 * from HookRenderer, and draws them into a 100x100 GraphicsRenderer2. After each update the test
 * reads back the dirty rectangle and single pixels. Frames are ARGB images filled with one solid
 * colour each by filled(). The second test exercises DirtyRegion on its own: union, addRect,
 * overlaps and intersect, including the case where a region stays unset.
 */
package neat.system.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.event.ByteBlock;
import neat.system.event.EventSource;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.RenderController;
import neat.system.graphics.renderer.Renderable;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SpriteNode;

/// The scene redraws only the union of what changed, and an element clips the nodes drawn on it
/// to its bounds. Drawn through the AWT back end's own pieces into a 100x100 image.
public class SceneDirtyRegionTest {

	/**
	 * These are opaque ARGB values in the form BufferedImage.getRGB returns them, so pixel()
	 * results compare directly against them.
	 */
	static final int BLUE = 0xFF0000FF, RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	/// Makes images; nothing is loaded.
	static class Images implements ResourceProvider {
		public void addListener(EventSource listener) {}
		public void removeListener(EventSource listener) {}
		public boolean hasListener(EventSource listener) { return false; }
		public Object loadResource(PooledString path) { return null; }
		public ByteBlock readData(PooledString path) { return null; }
		public PooledString getText(PooledString path) { return null; }
		public Image loadImage(PooledString path, int transparencyColor) { return null; }
		/**
		 * Image creation is the only member that does real work. TYPE_INT_ARGB keeps the alpha
		 * byte that the colour constants include.
		 */
		public Image createImage2(int width, int height) { return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }
		public AudioClip loadAudio(PooledString path) { return null; }
	}

	/// What GraphicsRenderer hands the scene, without a window.
	static class Backend implements RenderController {
		public Element obtainElement() { return SimpleRenderer.obtain(); }
		public void releaseElement(Element renderer) { renderer.delete(); }
		public Renderable2 obtainNode() { return HookRenderer.obtain(); }
		public void releaseNode(Renderable2 canvas) { canvas.delete(); }
		public int getWidth() { return 100; }
		public int getHeight() { return 100; }
		/**
		 * Every method that builds a screen frame or a buffer node throws, so any call to one
		 * fails the test. Frames here come only from filled().
		 */
		public boolean isReady() { return false; }
		public void begin() {}
		public void end() {}
		public SpriteNode createScreenFrame() { throw new UnsupportedOperationException(); }
		public SpriteNode createNode(RenderBuffer buffer) { throw new UnsupportedOperationException(); }
		public void releaseFrame(SpriteNode node) { node.delete(); }
		public SpriteNode createNodeAt(int width, int height) { throw new UnsupportedOperationException(); }
		public SpriteNode acquireNode(RenderBuffer buffer) { throw new UnsupportedOperationException(); }
		public void removeNode(SpriteNode node) { node.delete(); }
		public void setFullScreen(boolean fullScreen) {}
		public boolean isFullScreen() { return false; }
		public LayeredRenderable obtainSound() { return null; }
		public void releaseSound(LayeredRenderable layer) {}
		public Renderable obtainMusic() { return null; }
		public void releaseMusic(Renderable callback) {}
		public void exit(PooledString message) {}
		public void openDocument(PooledString document) {}
	}

	static class Host extends ComponentBase {
		Host() {
			reuse();
			attach(Host.class);
		}
	}

	final Images images = new Images();

	SpriteNode filled(int width, int height, int argb) {
		SpriteNode frame = AwtImageSurface.obtainSized(images, width, height);
		Graphics g = frame.getImage().getGraphics();
		// The true flag makes Color keep the alpha byte of argb; without it the colour would be
		// forced opaque.
		g.setColor(new Color(argb, true));
		g.fillRect(0, 0, width, height);
		return frame;
	}

	static int pixel(GraphicsRenderer2 screen, int x, int y) {
		// getRGB returns the pixel as an int in the default ARGB form, which is the form of the
		// constants above.
		return ((BufferedImage) screen.getImage()).getRGB(x, y);
	}

	static String drawn(GraphicsRenderer2 screen) {
		DirtyRegion r = DirtyRegion.obtain();
		screen.takeDirtyRegion(r);
		// The format is x,y widthxheight, so an empty region reads 0,0 0x0.
		String s = r.x + "," + r.y + " " + r.width + "x" + r.height;
		// The region goes back to its pool once it is formatted.
		r.delete();
		return s;
	}

	@Test
	public void redrawsTheUnionOfOldAndNewPlaceAndClipsToTheElement() {
		Scene scene = Scene.obtain(new Host(), new Backend());
		GraphicsRenderer2 screen = GraphicsRenderer2.create(images, 100, 100);
		scene.setViewport(screen);

		Element root = scene.getRootElement();
		// A blue frame covering the whole 100x100 root is the background every other colour is
		// read against.
		root.setFrame(filled(100, 100, BLUE));
		root.setFrameAttached(true);

		// a second element in front of the root, at 50,50 20x20
		Element window = scene.createElement();
		window.setBounds(50, 50, 20, 20);
		window.setFrame(filled(20, 20, GREEN));
		window.setFrameAttached(true);
		// The green read at 60,60 after the update shows that this window is drawn over the root's
		// blue.
		window.setDepth(-1);

		Renderable2 sprite = scene.createNode();
		sprite.setFrame(filled(10, 10, RED));
		sprite.setPosition(10, 10);
		sprite.setActive(true);
		// Position and size can be read back straight after they are set, before any update.
		assertEquals(10, sprite.getX());
		assertEquals(10, sprite.getWidth());

		// a node shown only on the second element
		Renderable2 inside = scene.createNode();
		inside.setFrame(filled(10, 10, RED));
		inside.setPosition(45, 45);
		// Because the node is kept off the root, it shows only through the window and is clipped
		// to the window's 50..70. The node spans 45..55, so only 50..55 is drawn: 47,47 stays blue
		// and 52,52 is red.
		inside.excludeFrom(root);
		inside.setActive(true);

		scene.update();
		// The first update redraws the whole screen.
		assertEquals("0,0 100x100", drawn(screen));
		assertEquals(RED, pixel(screen, 15, 15));
		assertEquals(BLUE, pixel(screen, 25, 15));
		assertEquals(BLUE, pixel(screen, 47, 47)); // cut off at the element's edge
		assertEquals(RED, pixel(screen, 52, 52));
		assertEquals(GREEN, pixel(screen, 60, 60));

		// moving a node redraws just where it was and where it is now
		sprite.setPosition(30, 10);
		scene.update();
		// The old place, 10..20 by 10..20, and the new one, 30..40 by 10..20, unite to x 10..40
		// and y 10..20. That gives 10,10 30x10.
		assertEquals("10,10 30x10", drawn(screen));
		assertEquals(BLUE, pixel(screen, 15, 15));
		assertEquals(RED, pixel(screen, 35, 15));

		// on the element, the same union is drawn cut to its bounds
		inside.setPosition(55, 45);
		scene.update();
		// The old x range 45..55 and the new 55..65, with y 45..55, unite to 45,45 20x10. Cut to
		// the window's 50..70 this becomes x 50..65 and y 50..55, so 50,50 15x5. Pixel 52,52 turns
		// back to green, 57,47 lies outside the window and stays blue, and 57,57 lies below the
		// node's bottom at 55.
		assertEquals("50,50 15x5", drawn(screen));
		assertEquals(GREEN, pixel(screen, 52, 52));
		assertEquals(RED, pixel(screen, 57, 52));
		assertEquals(BLUE, pixel(screen, 57, 47));
		assertEquals(GREEN, pixel(screen, 57, 57));

		// nothing changed: nothing is drawn
		scene.update();
		// With nothing moved, the region taken is empty.
		assertEquals("0,0 0x0", drawn(screen));
	}

	@Test
	public void regionsUniteIntersectAndOverlap() {
		DirtyRegion a = DirtyRegion.obtain();
		DirtyRegion b = DirtyRegion.obtain();
		// Uniting two unset regions leaves a unset.
		a.union(b);
		assertFalse(a.isSet());
		b.set(10, 10, 10, 10);
		// b is 10,10 10x10, so a becomes left 10 and right 20.
		a.union(b);
		assertEquals(10, a.left);
		assertEquals(20, a.right);
		// The added rectangle spans x 30..35 and y 5..10. United with 10..20 by 10..20, the bounds
		// become left 10, top 5 and right 35, so width is 25.
		a.addRect(30, 5, 5, 5);
		assertEquals(5, a.top);
		assertEquals(35, a.right);
		assertEquals(25, a.width);
		assertTrue(a.overlaps(b));
		b.set(40, 0, 5, 5);
		// b at x 40..45 lies to the right of a's right edge at 35, so the two do not overlap.
		assertFalse(a.overlaps(b));
		a.intersect(b);
		// Intersecting regions that do not overlap leaves a unset.
		assertFalse(a.isSet());
		a.set(0, 0, 20, 20);
		b.set(15, 10, 20, 20);
		// 0..20 by 0..20 cut with 15..35 by 10..30 gives x 15..20 and y 10..20, which is 15,10
		// 5x10.
		a.intersect(b);
		assertEquals(15, a.x);
		assertEquals(10, a.y);
		assertEquals(5, a.width);
		assertEquals(10, a.height);
		a.delete();
		b.delete();
	}
}
