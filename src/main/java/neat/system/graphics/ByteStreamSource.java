/*
 * Serves a byte payload from a loaded resource as an InputStream, with instances reused through a
 * ManagedPool. load reads the resource, takes the payload start from its header and clears any
 * cached stream. getInputStream then wraps the payload in a ByteArrayInputStream on its first call
 * and returns that same stream after that. copy gives out a pooled instance that shares the array,
 * the bounds and the current stream.
 */
package neat.system.graphics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.ByteBlock;
import neat.system.event.ResourceProvider;

public class ByteStreamSource implements StreamSource {
    private byte[] data = null;
    private int offset;
    private int length;
	/**
	 * Shared by all instances; reuse installs it, so a reused object hands out this stream rather
	 * than building one until load runs.
	 */
	static EmptyInputStream emptyStream = new EmptyInputStream();
    private InputStream stream = null;

    /**
     * Returns null for looping requests, and when no payload is loaded or it has zero length; the
     * stream is created once and cached, so every caller shares one read position.
     */
    InputStream getInputStream(boolean looping) {
		if (looping)
			return null;
		
        if (this.stream == null) {
            if ((this.data == null) || (this.length == 0))
                return null;
            this.stream = new ByteArrayInputStream(this.data, this.offset, this.length);
            // ByteArrayInputStream ignores the limit; the mark sits at the payload start, so
            // reset() rewinds to the first payload byte.
            this.stream.mark(0);
        }
        return this.stream;
    }

    public void load(ResourceProvider dataProvider, PooledString provider) {
        ByteBlock resource = dataProvider.readData(provider);
        if (resource == null)
            return;
        // Fewer than 8 bytes cannot hold the header read below, so the call returns and leaves the
        // previous state untouched.
        if (resource.getLength() < 8)
            return;
        this.data = resource.getBytes();
        // bytes 4..7 hold the big-endian offset of the payload
        this.offset = ((this.data[4] & 0xFF) << 24 | (this.data[5] & 0xFF) << 16 | (this.data[6] & 0xFF) << 8 | this.data[7] & 0xFF);
        // Example: header bytes 00 00 00 10 give offset 16, and a 100-byte resource then yields
        // length 84, covering bytes 16 to 99.
        this.length = (resource.getLength() - this.offset);
        // Drops any cached stream so the next getInputStream wraps the new payload.
        this.stream = null;
    }

    public StreamSource copy() {
        ByteStreamSource clone = obtain();
        clone.data = this.data;
        clone.offset = this.offset;
        clone.length = this.length;
        // When the source has already built its stream, both objects hold the same stream object,
        // so reading through either one advances the other.
        clone.stream = this.stream;
        return clone;
    }

    public static ByteStreamSource obtain() {
        return (ByteStreamSource)pool.acquireInstance();
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    public void reuse() {
        // Clears the bounds but keeps the array.
        this.length = 0;
        this.offset = 0;
        this.stream = emptyStream;
    }

    public void recycle() {
        this.data = null;
        this.stream = null;
    }

    private static ManagedPool pool = new ManagedPool(ByteStreamSource.class);
    private static Class cachedClass;

	/**
	 * Turns a failed lookup into NoClassDefFoundError, keeping only the message.
	 */
	static Class loadClass(String className) {
		Class class1 = null;
		try {
			class1 = Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

	// decodes an encoded string literal by XOR with a five-value key
	private static String xorString(String initialString) {
		// Each pass of the outer loop XORs one character, picking its key by index modulo 5, so
		// the key repeats every five characters. Empty input returns an empty string, and because
		// XOR undoes itself, running the method twice gives back the input.
		char[] keyChars = initialString.toCharArray();
		int length = keyChars.length;
		int keyIndex = 0;
		int charIndex;
		if (length == 1) {
			charIndex = 0;
		} else {
			charIndex = 1;
		}
		while (true) {
			if (charIndex != 0) {
				if (keyIndex >= length) {
					return new String(keyChars);
				}
				charIndex = 0;
				continue;
			}
			char[] characters = keyChars;
			int currentIndex = keyIndex;
			while (true) {
				char characterValue = characters[currentIndex];
				int keyValue;
				switch (keyIndex % 5) {
				case 0:
					keyValue = 103;
					break;
				case 1:
					keyValue = 110;
					break;
				case 2:
					keyValue = 102;
					break;
				case 3:
					keyValue = 12;
					break;
				default:
					keyValue = 28;
					break;
				}
				characters[currentIndex] = (char) (characterValue ^ keyValue);
				keyIndex++;
				if (length != 0) {
					charIndex = 1;
					break;
				}
				characters = keyChars;
				currentIndex = length;
			}
		}
	}

}
