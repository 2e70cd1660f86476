/*
 * Collects named text resources through addEntry() and saves them in one write as a deflated zip
 * archive, encrypted with BlockCipher when fallbackPath is given. The output takes one of the two
 * forms that PackLoader.readStream accepts. save() copies the paths and calls writeFile(), which
 * opens the file and passes it to writeArchive(). Instances come from a ManagedPool: reuse()
 * creates the entry map, and recycle() frees the map and the paths.
 */
package neat.system.event;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import neat.pool.BlockCipher;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A resource file encrypter and compressor.
 */
public class PackWriter implements PoolableObject {

    /**
     * Pool shared by every PackWriter; getInstance() and delete() go through it.
     */
    private static ManagedPool factory =
            new ManagedPool(PackWriter.class);

    private PooledString sourcePath = null;
    private PooledString fallbackPath = null;
    private PooledString overridePath = null;
    /**
     * Maps entry names to PooledString values; addEntry() fills it, and writeArchive() rejects any
     * value of another type.
     */
    private PooledHashMap entries = null;
    /**
     * entryBuffer holds one value's bytes and grows to the longest value seen; compressedBuffer
     * receives the cipher output.
     */
    private byte[] entryBuffer = new byte[0];
    private byte[] compressedBuffer = new byte[0];
    private byte[] spareBuffer = new byte[0];

    /**
     * Saves the resources to the specified file.
     */
    public boolean save(
            PooledString sourcePath,
            PooledString fallbackPath,
            PooledString overridePath) {
        // Any failure while writing is absorbed and reported only as a false return.
        this.sourcePath = sourcePath.duplicate();
        if (fallbackPath != null) {
            this.fallbackPath = fallbackPath.duplicate();
        }
        if (overridePath != null) {
            this.overridePath = overridePath.duplicate();
        }
        try {
            writeFile();
		}
		catch (Throwable t) {
		    return false;
		}
        return true;
    }

    /**
     * Runs during the save operation.
     */
    private void writeFile() throws EventIOException {
        PooledString resolvedPath = null;
        // The override prefix goes directly before the source path, as in PackLoader.
        if (overridePath != null) {
            CharBuilder pathBuilder = CharBuilder.obtain();
            pathBuilder.append(overridePath);
            pathBuilder.append(sourcePath);
            resolvedPath = pathBuilder.asText();
        } else {
            resolvedPath = sourcePath.duplicate();
        }
        try {
            // FileOutputStream creates or truncates the file. Failures from it or from
            // writeArchive are wrapped in a RuntimeException naming the source path.
            FileOutputStream out0 = new FileOutputStream(
                resolvedPath.toString());
            if (out0 != null) {
                writeArchive(out0);
            }
        } catch (EventIOException ex) {
            throw new RuntimeException(
                decode("") +
                sourcePath.toString() +
                decode("") +
                ex.toString());
        } catch (Throwable t0) {
            throw new RuntimeException(
                decode("") +
                sourcePath.toString() +
                decode("") +
                t0.toString());
        }
        resolvedPath.delete();
    }

    /**
     * Runs during the save operation.
     */
    private void writeArchive(OutputStream out) throws IOException {
        if (out == null) throw new IOException(
                decode(""));
        PooledString name = null;
        PooledString value = null;
        // The whole archive is built in memory first, because the cipher works on the complete
        // byte array and its length.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(byteOut);
        Cursor iter = entries.keyIterator();
        while (iter.hasNext()) {
            name = (PooledString) iter.next();
            value = null;
            Object entry = entries.get(name);
            // A non-PooledString value aborts the whole save, and the file stays partly or wholly
            // unwritten.
            if (!(entry instanceof PooledString)) {
                throw new RuntimeException(
                    decode("") + entry);
            }
            value = (PooledString) entry;
            int length = value.length();
            // The buffer is replaced only when too small, so it is reused for shorter values.
            if (entryBuffer.length < length) {
                entryBuffer = new byte[length];
            }
            value.getBytes(0, length, entryBuffer, 0);
            byte[] data = entryBuffer;
            ZipEntry zipEntry = new ZipEntry(name.toString());
            // Every entry is deflated.
            zipEntry.setMethod(ZipEntry.DEFLATED);
            zipOut.putNextEntry(zipEntry);
            zipOut.write(data, 0, length);
            zipOut.flush();
            zipOut.closeEntry();
        }
        iter.delete();
        // Closing the zip stream writes the archive's trailing records, so byteOut holds the
        // complete archive only after this call.
        zipOut.close();
        byte[] data =  byteOut.toByteArray();
        int count = data.length;
        if (fallbackPath != null) {
            BlockCipher cipher = BlockCipher.obtain(500);
            // paddedLength() reports the encrypted size; a negative value rejects the data.
            int newCount = cipher.paddedLength(data, count);
            if (newCount < 0) {
                throw new EventIOException(
                    decode(""));
            }
            if (newCount >= compressedBuffer.length) {
                compressedBuffer = new byte[newCount + 50000];
            }
            boolean done = cipher.encrypt(
                    fallbackPath, data, count, compressedBuffer);
            if (!done) {
                throw new EventIOException(
                    decode(""));
            }
            // Pointing data and count at the encrypted output lets one write below serve both the
            // plain and the encrypted case.
            data = compressedBuffer;
            count = newCount;
        }
        BufferedOutputStream bfOut = new BufferedOutputStream(out);
        bfOut.write(data, 0, count);
        bfOut.flush();
        // Closing the buffered stream also closes the file stream passed in.
        bfOut.close();
    }

    /**
     * Adds the specified resource to the collection.
     */
    public void addEntry(PooledString name, PooledString value) {
        // The name is duplicated and the value is stored as given. A non-null result from put,
        // meaning an earlier value had that name, aborts with an exception.
        if (entries.put(name.duplicate(), value) != null) {
            throw new RuntimeException(
                decode("") + name);
        }
    }

    /**
     * Discards the collected resources.
     */
    private void releaseEntries() {
        entries.deleteAllEntries();
    }

    /**
     * Obtains a pooled resource encrypter.
     */
    public static PackWriter getInstance() {
        return (PackWriter) factory.acquireInstance();
    }

    /**
     * Relinquishes the resource encrypter.
     */
    public void delete() {
        // No background work exists here, so the release is always immediate.
        factory.releaseInstance(this);
    }

    /**
     * Readies the object for further use.
     */
    public void reuse() {
        entries = PooledHashMap.obtain();
    }

    /**
     * Discards the object's dynamic state and resources.
     */
    public void recycle() {
        // Deletes the collected entries and the map, then the path copies; the buffers are kept.
        releaseEntries();
        entries.delete();
        entries = null;
        if (sourcePath != null) { sourcePath.delete(); sourcePath = null; }
        if (fallbackPath != null) { fallbackPath.delete(); fallbackPath = null; }
        if (overridePath != null) { overridePath.delete(); overridePath = null; }
    }

    private static Class cachedClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class lookupClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String s) {
        // Same self-inverse XOR scheme as in PackLoader, with a different five-position key cycle.
        char[] b = s.toCharArray();
        int j = b.length;
        int k = 0;
        while (k < j) {
            int k0;
            switch(k % 5) {
            case 0: k0 = 51; break;
            case 1: k0 = 65; break;
            case 2: k0 = 127; break;
            case 3: k0 = 36; break;
            default: k0 = 5; break;
            }
            b[k] = (char)(b[k] ^ k0);
            k++;
        }
        return new String(b);
    }

}
