/*
 * Feeds AWT mouse and key events straight into the listeners ResourceHost registered on a bare
 * component. It then pumps ResourceHost's queue and checks what a subscribed probe receives: event
 * class, position or key code, and button flags or modifiers. A second press then shows that the
 * delivered events went back to their pool.
 */
package neat.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import neat.system.event.KeyDownEvent;
import neat.system.event.KeyEventBase;
import neat.system.event.KeyUpEvent;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseEventBase;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;
import neat.system.event.ResourceHost;
import neat.system.event3.ReferenceCounted;
import neat.system.wrapper.component.ComponentWrapper;

/// AWT input given to the listeners that ResourceHost registers on its host component comes
/// out of ResourceHost's event sink as the pooled engine events.
public class ResourceHostInputTest {

	/// A component that records what it receives from the components it listens to.
	public static class Probe extends ComponentBase {
		/**
		 * seen holds one line per event for the order check; events holds the objects themselves
		 * for the identity check on reuse.
		 */
		final List<String> seen = new ArrayList<String>();
		final List<Object> events = new ArrayList<Object>();

		public void receiveEvent(ReferenceCounted event) {
			events.add(event);
			if (event instanceof MouseEventBase) {
				MouseEventBase m = (MouseEventBase) event;
				// The three flags run together as true or false text, in the order left, middle,
				// right.
				seen.add(event.getClass().getSimpleName() + " " + m.x + "," + m.y + " "
						+ m.leftButton + m.middleButton + m.rightButton);
			} else if (event instanceof KeyEventBase) {
				KeyEventBase k = (KeyEventBase) event;
				seen.add(event.getClass().getSimpleName() + " " + k.keyCode + " " + k.modifiers);
			}
		}
	}

	/**
	 * Component is abstract in AWT, hence the empty anonymous subclass.
	 */
	private final Component canvas = new Component() {};

	private MouseEvent mouse(int id, int x, int y, int mask, int button) {
		// Every event carries the same time, one click and no popup.
		return new MouseEvent(canvas, id, 1000L, mask, x, y, 1, false, button);
	}

	private KeyEvent key(int id, int code, int mask) {
		return new KeyEvent(canvas, id, 1000L, mask, code, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	public void awtInputBecomesPooledEvents() {
		Probe probe = new Probe();
		// The probe is reset and attached before ResourceHost is created with it, and subscribes
		// to ResourceHost's context key afterwards.
		probe.reuse();
		probe.attach(Probe.class);

		ComponentWrapper host = ComponentWrapper.obtain(canvas, null, 100, 100);
		ResourceHost resources = ResourceHost.create(probe, host);
		probe.listenTo(ResourceHost.contextKey);

		// ResourceHost is the AWT listener of the host component
		MouseListener mouseListener = canvas.getMouseListeners()[0];
		MouseMotionListener motionListener = canvas.getMouseMotionListeners()[0];
		KeyListener keyListener = canvas.getKeyListeners()[0];
		assertSame(resources, mouseListener);
		assertSame(resources, motionListener);
		assertSame(resources, keyListener);

		mouseListener.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 10, 20, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1));
		motionListener.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 11, 21, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON));
		mouseListener.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 12, 22, 0, MouseEvent.BUTTON1));
		motionListener.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 13, 23, 0, MouseEvent.NOBUTTON));
		mouseListener.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 6, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3));
		mouseListener.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, 5, 6, 0, MouseEvent.BUTTON3));
		keyListener.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK));
		// A typed key carries only its character, no key code.
		keyListener.keyTyped(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 1000L, 0, KeyEvent.VK_UNDEFINED, 'a'));
		keyListener.keyReleased(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT, 0));

		// Nothing reaches the probe until the queue is pumped.
		resources.pumpEvents(10);

		// Nine AWT calls give seven events: the click and the typed key give none, and every other
		// call gives one, in call order. The right press at 5, 6 sets only the third flag.
		List<String> expected = new ArrayList<String>();
		expected.add("MouseDragEvent 10,20 truefalsefalse");
		expected.add("MouseDownEvent 11,21 truefalsefalse");
		// AWT gives a release the modifier of the button released
		expected.add("MouseMoveEvent 12,22 truefalsefalse");
		expected.add("MouseUpEvent 13,23 falsefalsefalse");
		expected.add("MouseDragEvent 5,6 falsefalsetrue");
		// The SHIFT_DOWN_MASK passed in comes out as the older SHIFT_MASK value.
		expected.add("KeyDownEvent " + KeyEvent.VK_LEFT + " " + InputEvent.SHIFT_MASK);
		expected.add("KeyUpEvent " + KeyEvent.VK_LEFT + " 0");
		assertEquals(expected, probe.seen);

		// the events went back to their pool once delivered: a new press reuses one of them
		mouseListener.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 1, 2, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1));
		resources.pumpEvents(1);
		// One more event on top of the seven.
		assertEquals(8, probe.events.size());
		// Indices 0 and 4 are the two earlier events of the class a press produces; the new press
		// gets one of those same objects back.
		assertTrue(probe.events.get(7) == probe.events.get(0) || probe.events.get(7) == probe.events.get(4));
		assertSame(MouseDragEvent.class, probe.events.get(0).getClass());
		assertSame(MouseDownEvent.class, probe.events.get(1).getClass());
		assertSame(MouseMoveEvent.class, probe.events.get(2).getClass());
		assertSame(MouseUpEvent.class, probe.events.get(3).getClass());
		assertSame(KeyDownEvent.class, probe.events.get(5).getClass());
		assertSame(KeyUpEvent.class, probe.events.get(6).getClass());
	}
}
