package neat.pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A pooled byte buffer backed by an array. The stored bytes start at the head
 * and span count bytes; written bytes are appended after them. When the array
 * runs out of space, the bytes already read are dropped and the rest is moved
 * to the start of the array, or a larger array is taken from the pool.
 */
public class ByteBuffer implements PoolableObject {

	/**
	 * Initial size of the buffer.
	 */
	public static int INITIAL_SIZE = 1024;

	/**
	 * The extra size added to the needed capacity when the buffer is enlarged.
	 */
	public static int GROWTH_SIZE = 1024;

	/**
	 * The array the buffer is stored in.
	 */
	private byte[] data = pool.newByteArray(INITIAL_SIZE);
	
	/**
	 * Index of the first stored byte.
	 */
	private int head = 0;
	
	/**
	 * Number of bytes stored after the head.
	 */
	private int count = 0;
	
	/**
	 * Lock used for thread safety. Recreated after deserialization.
	 */
	transient private Object lock = new Object();

	/**
	 * Input stream instance for reading from this buffer.
	 */
	transient private BufferInputStream inputStream = null;

	/**
	 * Output stream instance for writing into this buffer.
	 */
	transient private BufferOutputStream outputStream = null;

	/**
	 * Clears the buffer removing all its elements.
	 */
	public void reset() {
		synchronized (lock) {
			head = 0;
			count = 0;
			clearStream();
		}
	}
	
	/**
	 * Appends the unread data of the other buffer to the end of this buffer.
	 */
	public void append(ByteBuffer other) {
		synchronized (lock) {
			synchronized (other.lock) {
				writeBytes(other.getData(), other.readIndex(), other.size());
			}
		}
	}

	/**
	 * Moves the unread data of the other buffer to the end of this buffer
	 * and resets the other buffer.
	 */
	public void transferFrom(ByteBuffer other) {
		synchronized (lock) {
			synchronized (other.lock) {
				writeBytes(other.getData(), other.readIndex(), other.size());
				other.reset();
			}
		}
	}
	
	/**
	 * Swaps the buffer with another buffer instance. After this call returns,
	 * the buffer stores the data that was in other buffer, and vice versa.
	 * Resets the streams both on this buffer and on the other buffer.
	 */
	public void swap(ByteBuffer other) {
		synchronized (lock) {
			byte[] data = this.data;
			int head = this.head;
			int count = this.count;
			synchronized (other.lock) {
				this.data = other.data;
				this.head = other.head;
				this.count = other.count;
				other.data = data;
				other.head = head;
				other.count = count;
				other.clearStream();
			}
			clearStream();
		}
	}

	/**
	 * Writes the bytes to the buffer, enlarging the array if necessary.
	 */
	private void writeBytes(byte[] bytes, int off, int len) {
		ensureCapacity(count + len);
		System.arraycopy(bytes, off, data, writeIndex(), len);
		count += len;
	}

	/**
	 * Makes room for minCapacity bytes, moving the data to the start of the array
	 * or into a larger array from the pool.
	 */
	private void ensureCapacity(int minCapacity) {
		if (head + minCapacity < data.length) {
			return;
		}
		compact();
		if (minCapacity < data.length) {
			for (int i = 0; i < count; i++) {
				data[i] = data[head + i];
			}
		} else {
			byte[] newData = pool.newByteArray(minCapacity + GROWTH_SIZE);
			System.arraycopy(data, head, newData, 0, count);
			pool.recycleByteArray(data);
			data = newData;
		}
		head = 0;
	}

	/**
	 * Drops the bytes already read by moving the head to the read index, and
	 * shifts the input stream position accordingly (does not touch the output stream).
	 */
	private void compact() {
		int read = readIndex();
		int size = size();
		int diff = -(read - head);
		head = read;
		count = size;
		adjustStream(diff);
	}

	/**
	 * Returns an array with data, used by the buffer.
	 */
	private byte[] getData() {
		return data;
	}

	/**
	 * Returns the index of the first valid position to read data from.
	 */
	private int readIndex() {
		if (inputStream != null) {
			return head + BufferInputStream.currentPosOf(inputStream);
		}
		return head;
	}

	/**
	 * Returns the index of the first valid position to write data to.
	 */
	private int writeIndex() {
		return head + count;
	}
	
	/**
	 * Returns the number of elements stored in the buffer that can be removed.
	 */
	private int size() {
		return writeIndex() - readIndex();
	}

	/**
	 * Resets the input stream, if it was created, to the start; its mark is dropped
	 * with the data.
	 */
	private void clearStream() {
		if (inputStream != null) {
			inputStream.mark(0);
			inputStream.reset();
		}
	}
	
	/**
	 * Adjusts the input stream by a given amount, so that the stream still points
	 * to the same data after the head is moved.
	 */
	private void adjustStream(int adjust) {
		if (inputStream != null) {
			BufferInputStream.advanceOf(inputStream, adjust);
		}
	}
	
	/**
	 * Gets the stream to read data from this buffer. The instance is created
	 * once and reused.
	 */
	public InputStream getInputStream() {
		if (inputStream == null) {
			inputStream = new BufferInputStream(this);
		}
		return inputStream;
	}

	/**
	 * Gets output stream to write data to this buffer.
	 */
	public OutputStream getOutputStream() {
		if (outputStream == null) {
			outputStream = new BufferOutputStream(this);
		}
		return outputStream;
	}
	
	/**
	 * Describes the state of the buffer: the head, the count and, if the input
	 * stream exists, its positions.
	 */
	public String describe() {
		synchronized (lock) {
			String str = unscramble("") + unscramble("") + head + unscramble("") + count;
			if (inputStream != null) {
				str += unscramble("") + BufferInputStream.posOf(inputStream) + unscramble("") + BufferInputStream.markPosOf(inputStream)
						+ unscramble("") + BufferInputStream.markLimitOf(inputStream);
			}
			str += "";
			return str;
		}
	}


	private void writeObject(ObjectOutputStream out) throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
		if (outputStream != null) {
			outputStream.close();
		}
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		lock = new Object();
	}

	private static final char[] KEY_TABLE = { 34,121,11,70,101 };

	private static Class cachedClass;

	/**
	* The pool that manages all instances of ByteBuffer.
	*/
	private static ManagedPool pool = new ManagedPool(ByteBuffer.class);

	/**
	* Obtains a new ByteBuffer instance from the global pool.
	*/
	public static ByteBuffer obtain() {
		ByteBuffer result = (ByteBuffer) pool.acquireInstance();
		return result;
	}

	/**
	* Returns this ByteBuffer instance to the pool.
	*/
	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	* Empties the buffer for reuse.
	*/
	public void reuse() {
		head = 0;
		count = 0;
	}

	/**
	* Drops the stream instances.
	*/
	public void recycle() {
		inputStream = null;
		outputStream = null;
	}

	// Accessors used by BufferInputStream and BufferOutputStream.
	static Object getLock(ByteBuffer buffer) {
		return buffer.lock;
	}

	static int getCount(ByteBuffer buffer) {
		return buffer.count;
	}

	static void compactOf(ByteBuffer buffer) {
		buffer.compact();
	}

	static BufferInputStream inputStreamOf(ByteBuffer buffer) {
		return buffer.inputStream;
	}

	static void setInputStream(ByteBuffer buffer, BufferInputStream stream) {
		buffer.inputStream = stream;
	}

	static byte[] dataOf(ByteBuffer buffer) {
		return buffer.data;
	}

	static int headOf(ByteBuffer buffer) {
		return buffer.head;
	}

	static BufferOutputStream outputStreamOf(ByteBuffer buffer) {
		return buffer.outputStream;
	}

	static void setOutputStream(ByteBuffer buffer, BufferOutputStream stream) {
		buffer.outputStream = stream;
	}

	static void writeBytesOf(ByteBuffer buffer, byte[] bytes, int off, int len) {
		buffer.writeBytes(bytes, off, len);
	}

	static void ensureCapacityOf(ByteBuffer buffer, int minCapacity) {
		buffer.ensureCapacity(minCapacity);
	}

	static void setCount(ByteBuffer buffer, int count) {
		buffer.count = count;
	}
	
	// Called to load classes from qualified names using reflection.
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Called to unscramble strings in code.
	private static String unscramble(String text) {
		char[] buffer = text.toCharArray();
		int last = buffer.length;
		int i = 0;
		while (i < last) {
			buffer[i] ^= KEY_TABLE[i % KEY_TABLE.length];
			i++;
		}
		return new String(buffer);
	}
}
