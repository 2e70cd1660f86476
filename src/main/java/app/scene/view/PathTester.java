package app.scene.view;

import neat.geom.Point;

/**
 * Tests positions against obstacles; used by {@link SceneView#traceLine}.
 */
public interface PathTester
{
	/**
	 * Tests whether the given position is blocked with respect to
	 * another tester at its own position.
	 */
	public boolean isBlocked(
		int pointX, int pointY, PathTester next, int nextX, int nextY);
		
	/**
	 * Builds the hit mask for the given position.
	 * The caller must delete() the result when it is no longer needed.
	 */
	public Point findPath(int mapX, int mapY, PathTester next, int nextX, int nextY);
}
