/*
 * Checks that readUUID gives 96 lowercase hex characters, repeats the same id while its file in
 * external storage exists, and gives a new one once that file is deleted.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UUIDLibTest {
	@Test
	public void idIsKeptInExternalStorage() {
		String id = UUIDLib.readUUID();
		assertTrue(id.matches("[0-9a-f]{96}"));
		assertEquals(id, UUIDLib.readUUID());

		assertTrue(new File(Environment.getExternalStorageDirectory(), "Z65LEPR9U5.DAT").delete());
		assertNotEquals(id, UUIDLib.readUUID());
	}
}
