/*
 * Abstract base that implements RenderController, redeclaring every interface method as abstract,
 * so a concrete subclass supplies all of them. Its only addition is the abstract trySetFlag, which
 * takes a boolean and returns one. Code can hold a RenderManager when it needs trySetFlag as well
 * as the controller methods.
 */
package neat.system.graphics.renderer;

import neat.pool.PooledString;

public abstract class RenderManager implements RenderController
{
	public abstract boolean trySetFlag(final boolean flag);

	/**
	 * Protected, so instances come only through subclasses.
	 */
	protected RenderManager()
	{
		super();
	}

	@Override
	public abstract Element obtainElement();

	@Override
	public abstract void releaseElement(final Element renderer);

	@Override
	public abstract SpriteNode createScreenFrame();

	@Override
	public abstract SpriteNode createNode(final RenderBuffer buffer);

	@Override
	public abstract void releaseFrame(final SpriteNode node);

	@Override
	public abstract Renderable2 obtainNode();

	@Override
	public abstract void releaseNode(final Renderable2 canvas);

	@Override
	public abstract SpriteNode createNodeAt(final int width, final int height);

	@Override
	public abstract SpriteNode acquireNode(final RenderBuffer buffer);

	@Override
	public abstract void removeNode(final SpriteNode node);

	@Override
	public abstract boolean isReady();

	@Override
	public abstract void begin();

	@Override
	public abstract void end();

	@Override
	public abstract int getWidth();

	@Override
	public abstract int getHeight();

	@Override
	public abstract void setFullScreen(final boolean fullScreen);

	@Override
	public abstract boolean isFullScreen();

	@Override
	public abstract LayeredRenderable obtainSound();

	@Override
	public abstract void releaseSound(final LayeredRenderable sound);

	@Override
	public abstract Renderable obtainMusic();

	@Override
	public abstract void releaseMusic(final Renderable music);

	@Override
	public abstract void exit(final PooledString message);

	@Override
	public abstract void openDocument(final PooledString document);
}
