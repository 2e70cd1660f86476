package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

/// A ByteBuffer is written through its output stream and read through its input stream,
/// which keeps a mark as InputStream does: reset returns to it while no more than its
/// limit was read, else to the start.
public class ByteBufferTest {

	private static ByteBuffer filled() throws Exception {
		ByteBuffer buffer = ByteBuffer.obtain();
		buffer.getOutputStream().write(new byte[] { 10, 11, 12, 13, 14 });
		return buffer;
	}

	@Test
	public void resetHonoursTheMarkLimit() throws Exception {
		ByteBuffer buffer = filled();
		InputStream in = buffer.getInputStream();
		assertEquals(10, in.read());
		in.mark(1);
		assertEquals(11, in.read());
		assertEquals(12, in.read());
		in.reset();
		assertEquals(10, in.read());

		in.mark(5);
		in.read();
		in.reset();
		assertEquals(11, in.read());

		// the buffer's own reset drops the data and the mark with it
		in.mark(5);
		in.read();
		buffer.reset();
		assertEquals(0, in.available());
		assertEquals(-1, in.read());
		buffer.delete();
	}
}
