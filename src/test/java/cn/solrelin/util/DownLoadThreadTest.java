/*
 * Tests DownLoadThread against a local HTTP server that serves a small zip. Recorder subclasses
 * the thread and keeps each report it makes. run starts the thread, waits up to 10 s, then runs
 * the main looper so that reports posted there arrive. The cases are a fresh download and unzip,
 * resuming a partial file with a Range header, a server that ignores the range, a file already
 * whole, a finishing activity and a port with nothing listening.
 */
package cn.solrelin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownLoadThreadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The 5000 'x' bytes stored as dir/a.txt in the zip and compared after unzipping.
	 */
	private final byte[] text = new byte[5000];
	private byte[] zip;
	private HttpServer server;
	/**
	 * Each request's Range header, or null when none was sent.
	 */
	private final List<String> ranges = new ArrayList<String>();
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/** Records what the thread reports, and whether each report came on the main thread. */
	static class Recorder extends DownLoadThread {
		final List<Float> progress = new ArrayList<Float>();
		Boolean finished;
		Float paused;
		boolean onMain = true;

		Recorder(Activity activity, String url, File folder) {
			super(activity, url, folder.getPath(), "scene.zip");
		}

		private void onMain() {
			// The &= keeps the flag false once any report arrives off the main thread.
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}

		public void downLoadFinish(boolean bDownLoadFinish) {
			finished = bDownLoadFinish;
			onMain();
		}

		public void downLoadPause(float fMax) {
			paused = fMax;
			onMain();
		}

		public void onProgess(float fMax) {
			progress.add(fMax);
			onMain();
		}
	}

	@Before
	public void serveZip() throws Exception {
		Arrays.fill(text, (byte) 'x');
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Level 0 stores the data uncompressed; the archive holds the directory entry "dir/"
			// and then a file inside it.
			out.setLevel(0);
			out.putNextEntry(new ZipEntry("dir/"));
			out.putNextEntry(new ZipEntry("dir/a.txt"));
			out.write(text);
		}
		zip = bytes.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/scene.zip", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Strips every non-digit, so "bytes=1000-" gives 1000, and a missing header gives 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A start at or past the end, as when the whole file is already on disk, gets 416 and
			// no body.
			if (from >= zip.length) {
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			// Sends 200 for the whole file, or 206 with the remaining length for a partial one.
			ex.sendResponseHeaders(from == 0 ? 200 : 206, zip.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(zip, from, zip.length - from);
			}
		});
		// Always sends the whole file with 200, ignoring any Range.
		server.createContext("/whole.zip", ex -> {
			ex.sendResponseHeaders(200, zip.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(zip);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/scene.zip";
	}

	private Recorder run(String url, File folder) throws InterruptedException {
		Recorder recorder = new Recorder(activity, url, folder);
		recorder.start();
		recorder.join(10000);
		// Reports that reach the main thread wait in its queue, so the queue is run after the join
		// and before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return recorder;
	}

	@Test
	public void downloadsAndUnzipsReportingOnTheMainThread() throws Exception {
		File folder = new File(tmp.getRoot(), "scene");
		Recorder r = run(url(), folder);
		assertEquals(Boolean.TRUE, r.finished);
		// The last progress value is 1, and more than one value was reported.
		assertEquals(1f, r.progress.get(r.progress.size() - 1), 0f);
		assertTrue(r.progress.size() > 1 && r.onMain);
		assertArrayEquals(text, Files.readAllBytes(new File(folder, "dir/a.txt").toPath()));
	}

	@Test
	public void resumesFromWhatIsOnDisk() throws Exception {
		File folder = tmp.newFolder("scene");
		// With the zip's first 1000 bytes on disk, the thread asks for "bytes=1000-" and adds the
		// rest.
		Files.write(new File(folder, "scene.zip").toPath(), Arrays.copyOf(zip, 1000));
		Recorder r = run(url(), folder);
		assertEquals(Arrays.asList("bytes=1000-"), ranges);
		assertEquals(Boolean.TRUE, r.finished);
		assertArrayEquals(zip, Files.readAllBytes(new File(folder, "scene.zip").toPath()));
		assertArrayEquals(text, Files.readAllBytes(new File(folder, "dir/a.txt").toPath()));
	}

	@Test
	public void aServerIgnoringTheRangeStartsTheFileAgain() throws Exception {
		File folder = tmp.newFolder("scene");
		Files.write(new File(folder, "scene.zip").toPath(), Arrays.copyOf(zip, 1000));
		// /whole.zip answers the range with the full file, which must replace the partial file
		// rather than be appended to it.
		Recorder r = run(url().replace("scene.zip", "whole.zip"), folder);
		assertEquals(Boolean.TRUE, r.finished);
		assertArrayEquals(zip, Files.readAllBytes(new File(folder, "scene.zip").toPath()));
	}

	@Test
	public void aFileAlreadyWholeIsUnzippedWhenTheServerHasNothingLeft() throws Exception {
		File folder = tmp.newFolder("scene");
		Files.write(new File(folder, "scene.zip").toPath(), zip);
		Recorder r = run(url(), folder);
		// The range starts at the zip's length and the server answers 416, yet the thread still
		// unzips the file.
		assertEquals(Arrays.asList("bytes=" + zip.length + "-"), ranges);
		assertEquals(Boolean.TRUE, r.finished);
		assertArrayEquals(text, Files.readAllBytes(new File(folder, "dir/a.txt").toPath()));
	}

	@Test
	public void aFinishingActivityMakesItPause() throws Exception {
		// With the activity already finishing, the thread reports a pause at 0 and never reports a
		// finish.
		activity.finish();
		Recorder r = run(url(), tmp.newFolder("scene"));
		assertEquals(0f, r.paused, 0f);
		assertNull(r.finished);
	}

	@Test
	public void anUnreachableUrlFinishesFalse() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Nothing listens on the freed port, so the thread finishes with false and no unzipped
		// folder appears.
		Recorder r = run("http://127.0.0.1:" + port + "/scene.zip", tmp.newFolder("scene"));
		assertEquals(Boolean.FALSE, r.finished);
		assertFalse(new File(tmp.getRoot(), "scene/dir").exists());
	}
}
