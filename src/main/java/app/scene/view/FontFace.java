/*
 * Abstract font used by the view. Its public members create and release TextBlocks and report
 * metrics. Its package-private members, reachable only inside app.scene.view, add and require
 * nodes, look up frames and regions by pooled name, and lend cache textures for a minimum width
 * and height.
 */
package app.scene.view;

import app.scene.view.data.Region;
import neat.pool.PooledString;
import neat.system.graphics.renderer.SpriteNode;

/**
 * A font of the view, as its text blocks and their users see it: the images and
 * character regions text is drawn from, the metrics of its lines, the text
 * blocks laid out with it and the textures it caches text in.
 */
public abstract class FontFace {

	/**
	 * releaseNode takes the view as well as the block, matching the view passed here.
	 */
	public abstract TextBlock createNode(SceneView view);

	public abstract void releaseNode(SceneView view, TextBlock texture);

	abstract void addNode(TextBlock texture);

	abstract void requireNode(TextBlock texture);

	abstract SpriteNode getCurrentFrame();

	abstract SpriteNode getFrame(PooledString frameName);

	abstract Region getRegion(PooledString name);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getOriginX();

	public abstract int getOriginY();

	public abstract int getFrameDelay();

	public abstract int getDuration();

	public abstract float getX();

	public abstract float getY();

	/**
	 * Paired with recycleTexture, which takes the same view and the SpriteNode given out here.
	 */
	abstract SpriteNode obtainTexture(SceneView view, int minWidth, int minHeight);

	abstract void recycleTexture(SceneView view, SpriteNode texture);
}
