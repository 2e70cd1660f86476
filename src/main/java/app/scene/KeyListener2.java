/*
 * Mouse drag and move handlers; a true result stops Scene's dispatch.
 */
package app.scene;

import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;

public interface KeyListener2 extends Layer {
	boolean handleKeyEvent(MouseDragEvent event);
	boolean handleMouseEvent(MouseMoveEvent event);
}
