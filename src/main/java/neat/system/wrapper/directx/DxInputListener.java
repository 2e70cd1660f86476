package neat.system.wrapper.directx;

import java.util.EventListener;

// A listener for the user input events that a DirectXService forwards from DirectX.

public interface DxInputListener extends EventListener {

 // Called for every input event polled from the native layer.

  public void dxEventHappened(DxInputEvent e);
}
