/*
 * Rectangle contract: PathTester plus integer position and size getters.
 */
package app.scene.view;

public interface Rect
extends PathTester {
    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();
}
