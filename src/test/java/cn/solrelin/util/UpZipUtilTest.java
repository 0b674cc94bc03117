/*
 * Plain JUnit tests of UpZipUtil.upZipFile. A helper writes small zip archives into a temporary
 * folder; one test checks that files and nested folders are extracted under the target, and the
 * other checks that an entry pointing outside the target is refused.
 */
package cn.solrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class UpZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a zip of the given entries: name, content (null for a folder), name, content... */
	private File zip(String... entries) throws Exception {
		File file = tmp.newFile();
		// Closing the stream writes the zip's central directory, which must happen before the file
		// is read back.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// The entries come in name/content pairs. An odd count throws an
			// ArrayIndexOutOfBoundsException on the missing content.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				if (entries[i + 1] != null) {
					out.write(entries[i + 1].getBytes("UTF-8"));
				}
			}
		}
		return file;
	}

	@Test
	public void unzipsFilesAndFoldersUnderTheTarget() throws Exception {
		File target = tmp.newFolder("target");
		// No entry exists for dir/sub, so the extraction must create missing parent folders
		// itself.
		UpZipUtil.upZipFile(zip("top.txt", "top", "dir/", null, "dir/sub/in.txt", "in"), target.getPath());
		assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath()), "UTF-8"));
		assertTrue(new File(target, "dir").isDirectory());
		assertEquals("in", new String(Files.readAllBytes(new File(target, "dir/sub/in.txt").toPath()), "UTF-8"));
	}

	@Test
	public void refusesEntriesOutsideTheTarget() throws Exception {
		File target = tmp.newFolder("target");
		try {
			// "../x" would resolve to a sibling of the target inside the temporary root.
			UpZipUtil.upZipFile(zip("../x", "escaped"), target.getPath());
			fail("an entry outside the target was accepted");
		} catch (ZipException expected) {
		}
		// Besides the exception, nothing may have been written. The refusal must therefore come
		// before any bytes reach the disk.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
