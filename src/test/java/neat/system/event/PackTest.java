/*
 * Writes a two-entry pack into a JUnit temporary directory with PackWriter and checks that the
 * file is a zip of two entries. It then loads the pack through ResourceHost, using a minimal host
 * with no page and a bare owner component. The two read-back tests share writeAndLoad and differ
 * only in the flag passed to loadResource; a third test checks that a pack absent from the root
 * fails.
 */
package neat.system.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.EventListener;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neat.pool.PooledString;
import neat.system.ComponentBase;

/// A pack that PackWriter writes (a zip archive, not encrypted) is read back through
/// ResourceHost.loadResource, both in the calling thread and in PackLoader's own thread.
public class PackTest {

	@TempDir
	File dir;

	/// A host with no page: packs are files under its root path.
	static class Host implements AppletHost {
		final PooledString root;

		Host(File dir) {
			// The root ends in a separator, so cubes.pack saved under it is the same file the test
			// later opens in dir.
			root = PooledString.of(dir.getPath() + File.separator);
		}

		public void addListener(EventListener listener) {
		}

		public void removeListener(EventListener listener) {
		}

		public Component getComponent() {
			return null;
		}

		public PageHost getAppletService() {
			return null;
		}

		public URL getRootURL() {
			return null;
		}

		public PooledString getRootPath() {
			return root;
		}
	}

	static class Owner extends ComponentBase {
		Owner() {
			reuse();
			attach(Owner.class);
		}
	}

	private ResourceHost writeAndLoad(boolean gzipped) throws Exception {
		Host host = new Host(dir);
		PackWriter writer = PackWriter.getInstance();
		writer.addEntry(PooledString.of("levels/one.txt"), PooledString.of("8x8 grid, 5 colours"));
		// a name hidden in the code decodes to ""
		writer.addEntry(PooledString.of(""), PooledString.of("unnamed"));
		assertTrue(writer.save(PooledString.of("cubes.pack"), null, host.getRootPath()));
		writer.delete();
		try (ZipFile zip = new ZipFile(new File(dir, "cubes.pack"))) {
			// There is one zip entry per addEntry call, the empty-named one included.
			assertEquals(2, zip.size());
		}

		ResourceHost resources = ResourceHost.create(new Owner(), host);
		resources.loadResource(PooledString.of("cubes.pack"), gzipped);
		// Polls every 10 ms for at most 500 rounds, about 5 seconds, so that a load finished on
		// another thread is seen before the asserts.
		for (int i = 0; i < 500 && resources.isLoadPending(); i++)
			Thread.sleep(10);
		assertFalse(resources.isLoadPending());
		assertFalse(resources.isLoadFailed());
		return resources;
	}

	private void assertEntries(ResourceHost resources) {
		assertEquals("8x8 grid, 5 colours", resources.getText(PooledString.of("levels/one.txt")).toString());
		assertEquals("unnamed", resources.getText(PooledString.of("")).toString());
		// A name the pack does not contain gives null.
		assertEquals(null, resources.loadResource(PooledString.of("levels/two.txt")));
	}

	@Test
	public void readsBackAPackInTheCallingThread() throws Exception {
		assertEntries(writeAndLoad(true));
	}

	@Test
	public void readsBackAPackInALoaderThread() throws Exception {
		assertEntries(writeAndLoad(false));
	}

	@Test
	public void aPackFoundNowhereFailsToLoad() {
		ResourceHost resources = ResourceHost.create(new Owner(), new Host(dir));
		resources.loadResource(PooledString.of("missing.pack"), true);
		// This is checked right after the call with no polling, so the failure is already set when
		// loadResource returns.
		assertTrue(resources.isLoadFailed());
	}
}
