package neat.system.graphics.renderer;

import neat.pool.PooledString;

public interface RenderController
{
	Element getRenderer();

	void setRenderer(final Element renderer);

	SpriteNode getRootNode();

	SpriteNode createNode(final RenderBuffer buffer);

	void releaseFrame(final SpriteNode node);

	Renderable2 getCanvas();

	void setCanvas(final Renderable2 canvas);

	SpriteNode createNodeAt(final int x, final int y);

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
