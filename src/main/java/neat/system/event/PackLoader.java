/*
 * Downloads a resource archive, decrypts it if it is not a plain zip, and unpacks its entries into
 * a map of entry name to ByteBlock while reporting progress from 0 to 100. load() claims the
 * object under the lock and copies the paths. It then runs fetch() on the calling thread, or
 * starts a TaskRunner thread that enters run(). fetch() tries a class loader resource, then a URL,
 * then a local file, and hands the first stream it opens to readStream() and unpack(). The flags,
 * progress and entries are shared with polling threads through the lock, and instances come from a
 * ManagedPool.
 */
package neat.system.event;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import neat.pool.BlockCipher;
import neat.pool.CharBuilder;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.pool.TaskRunner;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A resource file downloader and decompressor.
 */
public class PackLoader implements PoolableObject, Runnable {

    /**
     * Pool shared by every PackLoader; getInstance() takes from it, and delete() returns to it,
     * which triggers recycle().
     */
    private static ManagedPool factory =
            new ManagedPool(PackLoader.class);

    /**
     * Set once per pool cycle by load(); a second load() before reuse() throws.
     */
    private volatile boolean started;
    /**
     * Only one of finished or failed is set, by whichever thread ran fetch().
     */
    private volatile boolean finished;
    private volatile boolean failed;
    /**
     * Set by delete() when a load is still running, so that run() releases the object once it
     * ends.
     */
    private volatile boolean deferred;
    private PooledString sourcePath = null;
    private PooledString fallbackPath = null;
    private URL baseUrl = null;
    /**
     * When present, this prefix goes before sourcePath for the class loader and file sources, but
     * not for the URL source.
     */
    private PooledString overridePath = null;
    private TaskRunner callback = null;
    private Object lock = new Object();
    /**
     * Download phase covers 0 to 90; later steps set 90, 95, 98 and 100.
     */
    private int progress;
    /**
     * Maps entry names to ByteBlocks; filled by unpack() under the lock and handed out by
     * swapEntries().
     */
    private PooledHashMap entries = null;
    /**
     * Working buffers grow in 50000-byte steps and are kept across pool cycles, so later loads can
     * reuse their capacity.
     */
    private byte[] data = new byte[0];
    private byte[] altData = new byte[0];
    private byte[] entryBuffer = new byte[0];

    /**
     * Loads the resources from the specified file, either immediately
     * or in a dedicated thread.
     */
    public void load(
            PooledString sourcePath, boolean immediately,
            PooledString fallbackPath,
            URL baseUrl, PooledString overridePath) {
        // The check and the set happen in one lock block, so two concurrent load() calls cannot
        // both pass.
        synchronized (lock) {
            if (started) throw new RuntimeException(
                            decode(""));
            started = true;
            progress = 0;
        }
        // The caller's strings are duplicated; recycle() deletes these copies.
        this.sourcePath = sourcePath.duplicate();
        if (fallbackPath != null) {
            this.fallbackPath = fallbackPath.duplicate();
        }
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        }
        if (overridePath != null) {
            this.overridePath = overridePath.duplicate();
        }
        // On the immediate path every Throwable is absorbed into the failed flag, so callers learn
        // the outcome from isFailed() and not from an exception.
        if (immediately) {
            try {
                fetch();
                synchronized (lock) {
                    finished = true;
                }
            }
            catch (Throwable t) {
                synchronized (lock) {
                    failed = true;
                }
            }
        }
        else {
            // The background path returns at once; run() later sets finished or failed.
            CharBuilder nameBuilder = CharBuilder.obtain();
            nameBuilder.append(decode(""));
            nameBuilder.append(this.sourcePath);
            PooledString threadName = nameBuilder.asText();
            TaskRunner taskRunner = TaskRunner.obtainWith(threadName);
            threadName.delete();
            taskRunner.start(this);
        }
    }

    /**
     * Whether loading has been initiated.
     */
    public boolean isStarted() {
        synchronized (lock) { return started; }
    }

    /**
     * Whether loading has completed successfully.
     */
    public boolean isFinished() {
        synchronized (lock) { return finished; }
    }

    /**
     * Goes from 0 to 100 as the resource file is downloaded and
     * unpacked; 0 if loading has not started; 100 when it has finished.
     */
    public int getProgress() {
        // isStarted() and isFinished() take the same lock again, which Java's reentrant monitors
        // allow. After a failure, this returns the last progress value reached, for example 95 if
        // decryption was rejected.
        synchronized (lock) {
            if (!isStarted()) return 0;
            if (isFinished()) return 100;
            return progress;
        }
    }

    /**
     * Whether the download was unsuccessful.
     */
    public boolean isFailed() {
        synchronized (lock) { return failed; }
    }

    /**
     * Runs inside the dedicated thread, if applicable.
     */
    private void fetch() throws EventIOException {
        // The override prefix is joined directly onto the source path; for example "res/" plus
        // "a.pak" gives "res/a.pak".
        PooledString resolvedPath = null;
        if (overridePath != null) {
            CharBuilder pathBuilder = CharBuilder.obtain();
            pathBuilder.append(overridePath);
            pathBuilder.append(sourcePath);
            resolvedPath = pathBuilder.asText();
        } else {
            resolvedPath = sourcePath.duplicate();
        }
        // A source that succeeds breaks out of this block and skips the remaining sources; only
        // the last source throws when nothing worked.
        labeledScope: {

        try {
            // First source: the class loader's resource at the resolved path. A null loader or a
            // missing resource falls through to the next source.
            ClassLoader appletClassLoader = getClass().getClassLoader();
            if (appletClassLoader != null) {
                InputStream in0 = appletClassLoader.getResourceAsStream(
                    resolvedPath.toString());
                if (in0 != null) {
                    readStream(in0, 0);
                    break labeledScope;
                }
            }
        }
        catch (EventIOException ex) {
            // An EventIOException means data was found but could not be unpacked or decrypted, so
            // it ends the fetch instead of trying another source.
            throw new RuntimeException(
                decode("") +
                sourcePath.toString() + decode("") + ex.toString());
        }
        catch (Throwable t1) {
            // Try the next source
        }

        try {
            if (baseUrl != null) {
                // Second source: sourcePath resolved against baseUrl, without the override prefix.
                URL url = new URL(baseUrl, sourcePath.toString());
                URLConnection urlCon = url.openConnection();
                urlCon.setUseCaches(true);
                // getContentLength() returns -1 when the size is unknown; readStream treats any
                // value not above zero as unknown.
                int size = urlCon.getContentLength();
                InputStream in0 = url.openStream();
                if (in0 != null) {
                    readStream(in0, size);
                    break labeledScope;
                }
            }
        }
        catch (EventIOException ex) {
            throw new RuntimeException(
                decode("") +
                sourcePath.toString() + decode("") + ex.toString());
        }
        catch (Throwable t2) {
            // Try the next source
        }

        // Last source: the local file at the resolved path; any other failure here becomes an
        // EventIOException naming the source path.
        try {
            FileInputStream in0 = new FileInputStream(
                    resolvedPath.toString());
            if (in0 != null) {
                readStream(in0, 0);
            }
        } catch (EventIOException ex) {
            throw new RuntimeException(
                decode("") +
                sourcePath.toString() + decode("") + ex.toString());
        } catch (Throwable t3) {
            // No source left to try
            throw new EventIOException(sourcePath.toString());
        }

        } // End labeledScope

        resolvedPath.delete();

        synchronized (lock) { progress = 100; }
        if (callback != null) { Thread.yield(); }
    }

    /**
     * Runs inside the dedicated thread, if applicable.
     */
    private void readStream(InputStream in, int loadSize) throws IOException {
        if (in == null) throw new IOException(
                decode(""));
        // Reads at most 10000 bytes per call and enlarges data whenever it is full. For example,
        // count 50000 in a 50000-byte array yields a new 100000-byte array holding the first 50000
        // bytes.
        int count = 0;
        BufferedInputStream bfIn = new BufferedInputStream(in);
        while (true) {
            if (count >= data.length) {
                byte[] newData = new byte[count + 50000];
                System.arraycopy(data, 0, newData, 0, count);
                data = newData;
            }
            int bufSize = data.length - count;
            if (bufSize >= 10000) bufSize = 10000;
            int num = bfIn.read(data, count, bufSize);
            if (num < 0) break;
            count += num;

            int percent;
            // With a known size, progress scales to 90; 250000 of 500000 bytes gives 45. Without
            // one, it is measured against 1000000 bytes, and this value is not capped.
            if (loadSize > 0) {
                percent = 90 * count / loadSize;
            } else {
                percent = 90 * count / 1000000;
            }

            synchronized (lock) { progress = percent; }
            if (callback != null) { Thread.yield(); }
        }

        synchronized (lock) { progress = 90; }
        if (callback != null) { Thread.yield(); }

        // First try the data as a plain archive.
        try {
            // The raw bytes are tried as a zip first. A ZipException, or an archive with no
            // entries, falls through to decryption.
            if (unpack(data, count)) {
                synchronized (lock) { progress = 100; }
                return;
            }
        } catch (ZipException ex) { }

        synchronized (lock) { progress = 95; }
        if (callback != null) { Thread.yield(); }

        // Otherwise decrypt it and unpack the result.
        if (fallbackPath == null) {
            throw new EventIOException(
                decode(""));
        }
        BlockCipher cipher = BlockCipher.obtain(500);
        // readLength() reports the output size; a negative value rejects the data.
        int newCount = cipher.readLength(data);
        if (newCount < 0) {
            throw new EventIOException(
                decode(""));
        }
        // altData grows only when it is too small, with 50000 bytes of headroom.
        if (newCount >= altData.length) {
            altData = new byte[newCount + 50000];
        }
        boolean done = cipher.decrypt(fallbackPath, data, altData);
        if (!done) {
            throw new EventIOException(
                decode(""));
        }
        bfIn.close();
        cipher.delete();

        synchronized (lock) { progress = 98; }
        if (callback != null) { Thread.yield(); }

        // Decrypted data must form a zip with at least one entry; otherwise the load fails with
        // EventIOException.
        try {
            done = unpack(altData, newCount);
            if (!done) {
                throw new EventIOException(
                    decode(""));
            }
        } catch (ZipException ex) {
            throw new EventIOException(
                decode(""));
        }

        synchronized (lock) { progress = 100; }
    }

    /**
     * Runs inside the dedicated thread, if applicable.
     * Returns whether the archive held at least one entry.
     */
    private boolean unpack(byte[] data, int size)
            throws ZipException, IOException {
        // Each entry is read fully into entryBuffer, which grows by 50000 bytes when full. The
        // buffer is then wrapped as a ByteBlock of the bytes read and stored under the entry name.
        PooledString name = null;
        ZipInputStream zipIn = new ZipInputStream(
                new ByteArrayInputStream(data, 0, size));
        boolean empty = true;
        while (true) {
            ZipEntry zipEntry = zipIn.getNextEntry();
            if (zipEntry == null) break;
            name = PooledString.of(zipEntry.getName());
            int count = 0;
            while (true) {
                if (count >= entryBuffer.length) {
                    byte[] newBuffer = new byte[count + 50000];
                    System.arraycopy(entryBuffer, 0, newBuffer, 0, count);
                    entryBuffer = newBuffer;
                }
                int bufSize = entryBuffer.length - count;
                int num = zipIn.read(entryBuffer, count, bufSize);
                if (num < 0) break;
                count += num;
            }
            ByteBlock blk = ByteBlock.obtain(entryBuffer, count);
            // The put is locked because swapEntries() may run on another thread during a
            // background load.
            synchronized (lock) { entries.put(name, blk); }
            if (callback != null) { Thread.yield(); }
            zipIn.closeEntry();
            empty = false;
        }
        return !empty;
    }

    /**
     * Obtains the entries of the resource file.
     */
    public PooledHashMap swapEntries() {
        // Hands the current map to the caller and installs an empty one, so the caller gets
        // entries added so far. Entries unpacked later go into the new map.
        synchronized (lock) {
            PooledHashMap entries0 = entries;
            entries = PooledHashMap.obtain();
            return entries0;
        }
    }

    /**
     * Discards the obtained entries.
     */
    private void commitEntries() {
        // Deletes the contents of the map still held by the loader; used by recycle().
        synchronized (lock) { entries.deleteAllEntries(); }
    }

    /**
     * Runs the dedicated thread.
     */
    public void run() {
        // Body of the background thread; it records the outcome in the same way as the immediate
        // path in load().
        try {
            fetch();
            synchronized (lock) { finished = true; }
        }
        catch (Throwable t) {
            synchronized (lock) { failed = true; }
        }
        boolean release;
        // By now finished or failed is set, so a deferred delete() releases the object.
        synchronized (lock) { release = deferred; }
        // A delete() requested while loading takes effect now.
        if (release) delete();
    }

    /**
     * Obtains a pooled resource downloader.
     */
    public static PackLoader getInstance() {
        return (PackLoader) factory.acquireInstance();
    }

    /**
     * Relinquishes the resource downloader.
     */
    public void delete() {
        // A background load that is still running defers the release. An unstarted loader, or a
        // finished or failed one, is released at once; an immediate load has always set finished
        // or failed before load() returns.
        boolean discard;
        synchronized (lock) {
            // While loading is in progress, release is left to run().
            discard = started && !failed && !finished;
            if (discard) deferred = true;
        }
        if (!discard) factory.releaseInstance(this);
    }

    /**
     * Readies the object for further use.
     */
    public void reuse() {
        // The pool calls this when handing the object out; load() resets progress, and
        // getProgress() reports 0 until the object is started.
        started = false;
        finished = false;
        failed = false;
        deferred = false;
        entries = PooledHashMap.obtain();
    }

    /**
     * Discards the object's dynamic state and resources.
     */
    public void recycle() {
        // Frees the entry map with its contents and the path copies; the byte buffers are kept for
        // the next cycle.
        if (callback != null) { callback.delete(); callback = null; }
        commitEntries();
        entries.delete();
        entries = null;
        if (sourcePath != null) { sourcePath.delete(); sourcePath = null; }
        if (fallbackPath != null) { fallbackPath.delete(); fallbackPath = null; }
        baseUrl = null;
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
        // XORs each character with a key that repeats every five positions; XOR undoes itself, so
        // the same routine maps text both ways.
        char[] b = s.toCharArray();
        int j = b.length;
        int k = 0;
        while (k < j) {
            int k0;
            switch(k % 5) {
            case 0: k0 = 110; break;
            case 1: k0 = 64; break;
            case 2: k0 = 98; break;
            case 3: k0 = 57; break;
            default: k0 = 33; break;
            }
            b[k] = (char)(b[k] ^ k0);
            k++;
        }
        return new String(b);
    }

}
