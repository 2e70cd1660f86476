// Stands in for the native DirectX host, the program that starts the game on its own
// window: it calls Main.main(long) with a non-zero handle of its native service, so the
// engine runs through DirectXService on the natives of neat.system.wrapper.directx
// (stubs/directx.c, loaded from java.library.path). Nothing more.
public class NativeHost {
	public static void main(String[] args) {
		Main.main(1L);
	}
}
