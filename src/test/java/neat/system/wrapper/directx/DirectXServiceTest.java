package neat.system.wrapper.directx;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/// The DirectX host hands the engine a native pointer; the service around it is pooled, so a
/// deleted service comes back for the next start (on the stand-in library, stubs/directx.c).
public class DirectXServiceTest {

	@Test
	public void aDeletedServiceCanBeObtainedAgain() {
		DirectXService first = DirectXService.newDirectXService(1L);
		first.delete();
		DirectXService again = DirectXService.newDirectXService(1L);
		assertNotNull(again.getDxControl());
		again.dispatchEvents();
		again.delete();
	}
}
