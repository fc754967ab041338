package com.evnoza.battery.helpers;

import com.evnoza.battery.App;
import com.evnoza.utilities.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

/**
 * Vault files live under base/root, where base is the base file path setting and root the decoy
 * folder picked at the first start.
 */
public class FileSystemHelper {
	private static Random random = new Random();
	
	/**
	 * Makes count folders with random names under dir, a few of them with folders of their own,
	 * and adds every folder made to made.
	 */
	public static void generateFileSystem(File dir, int count, ArrayList<File> made) {
		for (int i = 0; i < count; i++) {
			File folder = new File(dir, UUID.randomUUID().toString().substring(0, 8));
			
			if (folder.mkdirs()) {
				made.add(folder);
				
				if (random.nextInt(3) == 0) {
					generateFileSystem(folder, 1 + random.nextInt(2), made);
				}
			}
		}
	}
	
	public static File getAbsoluteFile(String file) {
		return new File(new File(App.Settings.getBaseFilePath(), App.Settings.getRootFilePath()), file);
	}
	
	public static String getAbsolutePath(String file) {
		return getAbsoluteFile(file).getAbsolutePath();
	}
	
	public static File getAbsoluteFile(String path, String file) {
		return new File(getAbsoluteFile(path), file);
	}
	
	public static String getAbsolutePath(String path, String file) {
		return getAbsoluteFile(path, file).getAbsolutePath();
	}
	
	/**
	 * Copies the whole tree of from to to.
	 */
	public static void copyDirectory(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.isDirectory() && !to.mkdirs()) {
				throw new IOException("Unable to create " + to);
			}
			
			for (String child : from.list()) {
				copyDirectory(new File(from, child), new File(to, child));
			}
		} else if (!StreamUtils.copyStream(new FileInputStream(from), new FileOutputStream(to))) {
			throw new IOException("Unable to copy " + from);
		}
	}
	
	public static void deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		
		dir.delete();
	}
}
