/*
 * Pooled wrapper around a SHA-256 digest that keeps no state between calls, so one instance can
 * hash any number of inputs.
 */
package neat.pool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import neat.system.ManagedPool;
import neat.system.Releasable;

/**
 * A pooled digest of a run of bytes; BlockCipher turns key data into its key with it.
 */
public class ByteTransform implements Releasable {
    private static ManagedPool pool = new ManagedPool(ByteTransform.class);

    /**
     * Returns the SHA-256 digest (32 bytes) of the first length bytes of the data.
     */
    public byte[] apply(byte[] data, int length) {
        try {
            // A new MessageDigest is made on every call. SHA-256 must exist on every Java
            // platform, so the catch below is not expected to run. length must not exceed
            // data.length.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data, 0, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static ByteTransform create() {
        return (ByteTransform) pool.acquireInstance();
    }

    public void delete() {
        pool.releaseInstance(this);
    }
}
