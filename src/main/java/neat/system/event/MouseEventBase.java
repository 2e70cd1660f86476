/*
 * Base for pooled mouse events. Both load methods copy position and split the modifier bits into
 * three button flags, and the DirectX path sets time to 0.
 */
package neat.system.event;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import neat.system.event3.ReferenceCounted;
import neat.system.wrapper.directx.DxInputEvent;

public abstract class MouseEventBase extends ReferenceCounted {
	
	public long time;
	public int x;
	public int y;
	public boolean leftButton;
	public boolean middleButton;
	public boolean rightButton;
	
	public static boolean enabled;
	
	protected void load(MouseEvent evt) {
		time = evt.getWhen();
		x = evt.getX();
		y = evt.getY();
		int modifiers = evt.getModifiers();
		// Each flag tests one AWT mask; for example, modifiers holding BUTTON1_MASK and
		// BUTTON3_MASK give left and right true and middle false.
		leftButton = (modifiers & InputEvent.BUTTON1_MASK) != 0;
		middleButton = (modifiers & InputEvent.BUTTON2_MASK) != 0;
		rightButton = (modifiers & InputEvent.BUTTON3_MASK) != 0;
	}
	
	protected void load(DxInputEvent evt) {
		// DirectX events carry no timestamp
		time = 0;
		x = evt.getX();
		y = evt.getY();
		int modifiers = evt.getModifiers();
		// The DirectX modifiers are tested against the same AWT mask bits.
		leftButton = (modifiers & InputEvent.BUTTON1_MASK) != 0;
		middleButton = (modifiers & InputEvent.BUTTON2_MASK) != 0;
		rightButton = (modifiers & InputEvent.BUTTON3_MASK) != 0;
	}
}
