package neat.system.event;

import java.awt.event.KeyEvent;

import neat.system.event3.ReferenceCounted;
import neat.system.wrapper.directx.DxInputEvent;

/** Base event type for key input events. */
public class KeyEventBase extends ReferenceCounted {
	
	public long time;
	public int modifiers;
	public int keyCode;
	
	protected void load(KeyEvent evt) {
		time = evt.getWhen();
		modifiers = evt.getModifiers();
		keyCode = evt.getKeyCode();
	}
	protected void load(DxInputEvent evt) {
		// DirectX events carry no timestamp
		time = 0;
		modifiers = evt.getModifiers();
		keyCode = evt.getKeyCode();
	}
}
