/*
 * Checks RC4.encryptFile and decryptFile, which work in place on a card file, for random files of
 * 100 and 3000 bytes. Encryption prepends a fixed 16-byte header and scrambles the body. A second
 * encryption leaves an already encrypted file unchanged, and decryption restores the original
 * bytes. A second test deletes mobisafe/temp and expects encryption to leave the file as it was.
 */
package com.dortarex.MobiInfoSafe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RC4Test {
	@Test
	public void filesUnderAndOver272BytesComeBackAndScrambledOnesAreLeftAlone() throws Exception {
		TestSupport.mountSafe();
		byte[] key = "RC4_KEY_PLACEHOLDER".getBytes();
		for (int size : new int[] {100, 3000}) {
			byte[] plain = new byte[size];
			// Seeding Random with the size makes each run produce the same data.
			new Random(size).nextBytes(plain);
			File file = TestSupport.sd("mobisafe/image/" + size + ".mob");
			Files.write(file.toPath(), plain);
			RC4.encryptFile(file.getPath(), key);
			byte[] scrambled = Files.readAllBytes(file.toPath());
			assertEquals(size + 16, scrambled.length);
			assertEquals("1234567890987654", new String(scrambled, 0, 16));
			// The first 16 body bytes after the header must differ from the plain text.
			assertFalse(Arrays.equals(Arrays.copyOf(plain, 16), Arrays.copyOfRange(scrambled, 16, 32)));
			// The header marks the file as already encrypted, so a second pass must not change it.
			RC4.encryptFile(file.getPath(), key);
			assertArrayEquals(scrambled, Files.readAllBytes(file.toPath()));
			assertTrue(RC4.decryptFile(file.getPath(), key));
			assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void withNoTempFolderTheFileStaysAsItWas() throws Exception {
		TestSupport.mountSafe();
		File file = TestSupport.sd("mobisafe/image/1.mob");
		Files.write(file.toPath(), "photo".getBytes());
		// File.delete() only succeeds on an empty directory, so the assertion also checks that the
		// folder is gone.
		assertTrue(TestSupport.sd("mobisafe/temp").delete());
		RC4.encryptFile(file.getPath(), "RC4_KEY_PLACEHOLDER".getBytes());
		assertEquals("photo", new String(Files.readAllBytes(file.toPath())));
	}
}
