package com.evnoza.battery.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptionHelperTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void decryptGivesTheBytesBackOnlyWithTheSamePassword() throws Exception
	{
		byte[] data = new byte[20000];
		for(int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		File plain = folder.newFile(), backup = folder.newFile(), restored = folder.newFile();
		Files.write(plain.toPath(), data);
		
		EncryptionHelper.encrypt(plain, backup, "com.evnoza.battery");
		assertFalse(Arrays.equals(data, Arrays.copyOfRange(Files.readAllBytes(backup.toPath()), 12, 20012)));
		
		EncryptionHelper.decrypt(backup, restored, "com.evnoza.battery");
		assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
		
		try
		{
			EncryptionHelper.decrypt(backup, folder.newFile(), "com.evnoza.other");
			fail("a wrong password must not decrypt");
		}
		catch(Exception expected) { }
		
		try
		{
			EncryptionHelper.encrypt(new File(folder.getRoot(), "missing"), folder.newFile(), "com.evnoza.battery");
			fail("a missing file must not encrypt");
		}
		catch(Exception expected) { }
	}
}
