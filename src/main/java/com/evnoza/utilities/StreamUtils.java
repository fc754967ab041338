package com.evnoza.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
	/**
	 * Copies everything from in to out and closes both. Returns false when an IOException ends
	 * the copy, so the caller keeps its source.
	 */
	public static boolean copyStream(InputStream in, OutputStream out)
	{
		boolean result = true;
		byte[] buffer = new byte[8192];
		
		try
		{
			int read;
			while((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch(IOException e)
		{
			result = false;
		}
		
		try { in.close(); } catch(IOException e) { }
		try { out.close(); } catch(IOException e) { result = false; }
		
		return result;
	}
}
