/*
 * Checks that ZipTools unpacks archives only into the target directory, skipping entries whose
 * paths climb out of it. It also checks that a cancel set before the call stops unzipStream, and
 * that unzipFile starts again after a cancel.
 */
package com.ixleria.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.tools.sys.FileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unzipping stays inside the target folder and stops on cancel. */
@RunWith(RobolectricTestRunner.class)
public class ZipToolsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Builds an in-memory zip. Names ending in "/" become directory entries with no data, and each
	 * file holds its own name as UTF-8, so reading a file back confirms where it landed.
	 */
	private static byte[] zip(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			for (String name : entries) {
				zos.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					zos.write(name.getBytes("UTF-8"));
				}
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void unzipStaysInsideTargetAndStopsOnCancel() throws Exception {
		File root = mTmp.newFolder("root");
		// The target directory sits inside root, so an entry that climbs one level out would land
		// in root, where the asserts below look for it.
		String dst = root + "/data";
		File archive = new File(root, "a.zip");
		try (FileOutputStream fos = new FileOutputStream(archive)) {
			// "x/../../evil2.txt" resolves from data to root/evil2.txt, just like "../evil.txt".
			fos.write(zip("voice/", "voice/a.dat", "../evil.txt", "x/../../evil2.txt", "top.txt", "d/e/f.txt"));
		}
		// The cancel flag is static and stays set, so this unzipStream call returns false and
		// writes nothing.
		ZipTools.cancelUnzip();
		assertFalse(ZipTools.unzipStream(new ByteArrayInputStream(zip("top.txt")), dst));
		assertFalse(new File(dst, "top.txt").exists());

		// unzipFile clears the earlier cancel.
		assertTrue(ZipTools.unzipFile(archive, dst));
		assertEquals("voice/a.dat", FileTools.readFileContent(dst + "/voice/a.dat"));
		assertEquals("top.txt", FileTools.readFileContent(dst + "/top.txt"));
		assertEquals("d/e/f.txt", FileTools.readFileContent(dst + "/d/e/f.txt"));
		// Both climbing entries are skipped, yet unzipFile still returns true for the rest of the
		// archive.
		assertFalse(new File(root, "evil.txt").exists());
		assertFalse(new File(root, "evil2.txt").exists());
	}
}
