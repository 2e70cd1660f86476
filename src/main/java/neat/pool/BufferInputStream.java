/*
 * Reads the bytes held by a ByteBuffer owner without copying them out first. Every position here
 * is counted from the owner's head offset, so byte pos sits at data[head + pos]. All public
 * methods lock the owner's lock, which keeps reads consistent with other code using that lock. The
 * mark is kept as markPos and markLimit, with markPos -1 meaning no mark; currentPos and advance
 * let the owning buffer see the earliest byte it must keep and shift every position together.
 */
package neat.pool;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Input stream over the contents of a {@link ByteBuffer}; access is
 * synchronized on the buffer's lock.
 */
class BufferInputStream
extends InputStream
implements Serializable {
    /**
     * Returns the earliest position still needed: the mark while it is valid, else pos. A mark
     * stops being valid once pos reaches markLimit, and it is dropped here as a side effect.
     */
    private int currentPos() {
        if (markPos >= 0) {
            if (pos < markLimit) {
                return markPos;
            }
            markPos = -1;
        }
        return pos;
    }
    /**
     * Moves pos, and any live mark together with its limit, by the same n, so that mark-relative
     * distances stay the same.
     */
    private void advance(int n) {
        pos += n;
        if (markPos >= 0) {
            markPos += n;
            markLimit += n;
        }
    }
    private final ByteBuffer owner;
    private int pos;
    /**
     * -1 means no mark; it is set in the constructor and by reset and currentPos.
     */
    private int markPos;
    private int markLimit;
    public int available() {
        synchronized (ByteBuffer.getLock(owner)) {
            // Unread bytes are the owner's count minus what this stream has consumed.
            return ByteBuffer.getCount(owner) - pos;
        }
    }

    public void close() {
        synchronized (ByteBuffer.getLock(owner)) {
            // Compacts the owner, then sets pos back to 0 and detaches this stream from the owner.
            ByteBuffer.compactOf(owner);
            pos = 0;
            ByteBuffer.setInputStream(owner, null);
        }
    }
    public void mark(int readLimit) {
        synchronized (ByteBuffer.getLock(owner)) {
            markPos = pos;
            // The limit is absolute. For example, mark(4) at pos 2 gives markLimit 6.
            markLimit = pos + readLimit;
        }
    }
    public boolean markSupported() {
        return true;
    }
    public int read() {
        synchronized (ByteBuffer.getLock(owner)) {
            if (pos < ByteBuffer.getCount(owner)) {
                // The mask returns the byte as 0 to 255, so a stored 0xFF is not confused with the
                // -1 end marker.
                return ByteBuffer.dataOf(owner)[
                    ByteBuffer.headOf(owner) + pos ++
                ] & 0xff;
            }
            return -1;
        }
    }

    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    /***************************************************************************
     * As {@link InputStream#read(byte[], int, int)}.
     */
    public int read(byte[] b, int off, int len) {
        synchronized (ByteBuffer.getLock(owner)) {
            if (pos < ByteBuffer.getCount(owner)) {
                // Clips the request to the bytes left. With count 10, pos 7 and len 5, len becomes
                // 3 and pos ends at 10, so the next call returns -1.
                if ((pos + len) >= ByteBuffer.getCount(owner)) {
                    len = ByteBuffer.getCount(owner) - pos;
                }
                // A zero or negative len returns 0 without copying.
                if (len <= 0) {
                    return 0;
                }
                System.arraycopy(
                    ByteBuffer.dataOf(owner), ByteBuffer.headOf(owner) + pos, b,
                    off, len
                );
                pos += len;
                return len;
            }
            return -1;
        }
    }

    public void reset() {
        synchronized (ByteBuffer.getLock(owner)) {
            // With mark(4) at pos 2, reading 3 bytes leaves pos 5, below 6, so reset returns to 2.
            // Reading 4 bytes leaves pos at 6, which drops the mark and rewinds to the start of
            // the content.
            if (markPos >= 0 && pos < markLimit) {
                pos = markPos;
            }
            else {
                markPos = -1;
                pos = 0;
            }
        }
    }

    /***************************************************************************
     * As {@link InputStream#skip}
     */
    public long skip(long len) {
        synchronized (ByteBuffer.getLock(owner)) {
            // Clips like read. Skipping 100 with count 10 and pos 4 skips 6, and a negative len
            // skips nothing and returns 0.
            if ((pos + len) >= ByteBuffer.getCount(owner)) {
                len = ByteBuffer.getCount(owner) - pos;
            }
            if (len > 0) {
                pos += len;
                return len;
            }
            return 0;
        }
    }

    /***************************************************************************
     * Package access for the owning buffer.
     */
    static int currentPosOf(BufferInputStream a) {
        return a.currentPos();
    }
    static void advanceOf(BufferInputStream a, int n) {
        a.advance(n);
    }
    static int posOf(BufferInputStream a) {
        return a.pos;
    }
    static int markPosOf(BufferInputStream a) {
        return a.markPos;
    }
    static int markLimitOf(BufferInputStream a) {
        return a.markLimit;
    }
    public BufferInputStream(ByteBuffer owner) {
        this.owner = owner;
        pos = 0;
        // A new stream starts at the first byte with no mark.
        markPos = -1;
    }
}
