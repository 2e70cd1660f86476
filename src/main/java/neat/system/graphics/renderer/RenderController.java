/*
 * Contract for the layer that hands out and takes back pooled rendering objects (elements, sprite
 * nodes built from buffers or sizes, canvases, sound and music players). It also covers begin and
 * end, screen size, full-screen mode, exit with a message and opening a document.
 */
package neat.system.graphics.renderer;

import neat.pool.PooledString;

public interface RenderController
{
	Element obtainElement();

	void releaseElement(final Element renderer);

	SpriteNode createScreenFrame();

	SpriteNode createNode(final RenderBuffer buffer);

	void releaseFrame(final SpriteNode node);

	Renderable2 obtainNode();

	void releaseNode(final Renderable2 canvas);

	SpriteNode createNodeAt(final int width, final int height);

	SpriteNode acquireNode(final RenderBuffer buffer);

	void removeNode(final SpriteNode node);

	boolean isReady();

	void begin();

	void end();

	int getWidth();

	int getHeight();

	void setFullScreen(final boolean fullScreen);

	boolean isFullScreen();

	LayeredRenderable obtainSound();

	void releaseSound(final LayeredRenderable sound);

	Renderable obtainMusic();

	void releaseMusic(final Renderable music);

	void exit(final PooledString message);

	void openDocument(final PooledString document);
}
