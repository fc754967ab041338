package com.evnoza.battery.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backup format: a random 12 byte IV, then the file encrypted with AES/GCM under a key made
 * from the password. GCM checks the key on decrypt, so a wrong password throws.
 */
public class EncryptionHelper
{
	private static final int IV_LENGTH = 12;
	
	public static void encrypt(File from, File to, String password) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(read(from));
		
		FileOutputStream fos = new FileOutputStream(to);
		fos.write(iv);
		fos.write(data);
		fos.close();
	}
	
	public static void decrypt(File from, File to, String password) throws Exception
	{
		byte[] input = read(from);
		byte[] iv = Arrays.copyOf(input, IV_LENGTH);
		
		byte[] data = getCipher(Cipher.DECRYPT_MODE, password, iv).doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
		
		FileOutputStream fos = new FileOutputStream(to);
		fos.write(data);
		fos.close();
	}
	
	private static Cipher getCipher(int mode, String password, byte[] iv) throws Exception
	{
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
		
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		
		return cipher;
	}
	
	private static byte[] read(File file) throws Exception
	{
		byte[] buffer = new byte[(int) file.length()];
		
		FileInputStream fis = new FileInputStream(file);
		int offset = 0, read;
		while(offset < buffer.length && (read = fis.read(buffer, offset, buffer.length - offset)) != -1)
		{
			offset += read;
		}
		fis.close();
		
		return buffer;
	}
}
