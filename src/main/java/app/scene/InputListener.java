/*
 * Key down and key up handlers; a true result stops Scene's dispatch.
 */
package app.scene;

import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;

public interface InputListener extends Layer {
	boolean handlePointerEvent(KeyDownEvent event);
	boolean handleScrollEvent(KeyUpEvent event);
}
