/*
 * Press and release handlers; a true result stops Scene's dispatch.
 */
package app.scene;

import neat.system.event.MouseDownEvent;
import neat.system.event.MouseUpEvent;

public interface GestureListener extends Layer {
	boolean handleGestureEvent(MouseDownEvent event);
	boolean handleMouseUp(MouseUpEvent event);
}
