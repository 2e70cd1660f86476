/*
 * Surface that Element.draw copies frame regions onto through drawImageRegion, whose base version
 * ignores its arguments and only calls notifyShown on this surface; drawSprite passes the same
 * call through unchanged.
 */
package neat.system.graphics.renderer;

/**
 * A frame that others are drawn onto: the surface a Scene renders into.
 */
public abstract class DrawableBase extends SpriteNode
{
	/** Draws the part (sx1,sy1)-(sx2,sy2) of a frame onto the part (dx1,dy1)-(dx2,dy2) of this surface. */
	public void drawImageRegion(final SpriteNode frame, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2)
	{
		this.notifyShown();
	}

	public void drawSprite(final SpriteNode frame, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2)
	{
		this.drawImageRegion(frame, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
	}
}
