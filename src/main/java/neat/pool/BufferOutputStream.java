/*
 * Appends bytes to a ByteBuffer owner while holding the owner's lock. Bulk writes are passed to
 * the owner's writeBytesOf. Single bytes are stored directly at data[head + count] once capacity
 * for count + 1 is ensured. Nothing is buffered here, so flush has nothing to do, and close only
 * detaches the stream from its owner.
 */
package neat.pool;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * Output stream that appends to a {@link ByteBuffer}; access is synchronized
 * on the buffer's lock.
 */
class BufferOutputStream
extends OutputStream
implements Serializable {
    private final ByteBuffer owner;
    public void close() {
        synchronized (ByteBuffer.getLock(owner)) {
            ByteBuffer.setOutputStream(owner, null);
        }
    }
    public void flush() {
    }
    public void write(byte[] b) {
        write(b, 0, b.length);
    }
    public void write(byte[] b, int off, int len) {
        synchronized (ByteBuffer.getLock(owner)) {
            ByteBuffer.writeBytesOf(owner, b, off, len);
        }
    }
    public void write(int b) {
        synchronized (ByteBuffer.getLock(owner)) {
            ByteBuffer.ensureCapacityOf(owner,
                ByteBuffer.getCount(owner) + 1
            );
            // The data array and head are fetched only after ensureCapacityOf, so they refer to
            // whatever array the owner holds after any growth.
            byte[] data = ByteBuffer.dataOf(owner);
            int head = ByteBuffer.headOf(owner);
            int count = ByteBuffer.getCount(owner);
            ByteBuffer.setCount(owner, count + 1);
            // The cast keeps the low 8 bits of b, as OutputStream.write(int) specifies.
            data[head + count] = (byte)b;
        }
    }
    BufferOutputStream(ByteBuffer owner) {
        this.owner = owner;
    }
}
