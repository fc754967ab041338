package com.evnoza.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StreamUtilsTest
{
	int closed;
	
	class ClosingOutput extends ByteArrayOutputStream
	{
		@Override
		public void close() { closed++; }
	}
	
	@Test
	public void copiesEverythingAndClosesBothStreams()
	{
		byte[] data = new byte[50000];
		for(int i = 0; i < data.length; i++) data[i] = (byte) i;
		ClosingOutput out = new ClosingOutput();
		
		assertTrue(StreamUtils.copyStream(new ByteArrayInputStream(data)
		{
			@Override
			public void close() { closed++; }
		}, out));
		
		assertArrayEquals(data, out.toByteArray());
		assertEquals(2, closed);
	}
	
	@Test
	public void aFailedReadReportsFalseAndStillCloses()
	{
		assertFalse(StreamUtils.copyStream(new InputStream()
		{
			@Override
			public int read() throws IOException { throw new IOException("gone"); }
			
			@Override
			public void close() { closed++; }
		}, new ClosingOutput()));
		
		assertEquals(2, closed);
	}
}
