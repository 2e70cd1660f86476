package neat.system.wrapper.directx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import neat.pool.PooledString;
import neat.system.graphics.DxMusicRenderer;
import neat.system.graphics.renderer.ShadowRegion;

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

	/// A track made for a level (DirectXRenderer.obtainMusic) keeps the name it was loaded under.
	@Test
	public void musicKeepsItsKey() {
		DirectXService service = DirectXService.newDirectXService(1L);
		DxMusicRenderer music = DxMusicRenderer.obtain(service.getDxControl());
		ShadowRegion track = ShadowRegion.obtain();
		track.texture = PooledString.of("music.au");
		music.initWithOptions(null, track, null);
		assertEquals("music.au", String.valueOf(music.getKey()));
		music.delete();
		service.delete();
	}
}
