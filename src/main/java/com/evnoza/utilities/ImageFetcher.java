package com.evnoza.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageFetcher
{
	/**
	 * Looks in the memory cache, then the disk cache, then downloads. Returns null if the URL is
	 * malformed or the read fails.
	 */
	public static Bitmap fetchImage(ImageCache imageCache, String stringUrl)
	{
		Bitmap foundImage = imageCache.getBitmapFromMemCache(stringUrl);
		if(foundImage == null)
		{	
			//check on disk cache
			foundImage = imageCache.getBitmapFromDiskCache(stringUrl);

			if(foundImage != null)
			{
				//Add this image to the cache
				imageCache.addBitmapToCache(stringUrl, foundImage);
			}
			else
			{
				//Fetch image from URL
				try
				{
					URL imageURL = new URL(stringUrl);
					// Blocks the calling thread on network I/O.
					InputStream is = imageURL.openStream();
					foundImage = BitmapFactory.decodeStream(is);
					is.close();
					
					//Add this image to the cache
					imageCache.addBitmapToCache(stringUrl, foundImage);
				}
				catch (MalformedURLException e)
				{
					// Errors are only logged, so the caller receives null.
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return foundImage;
	}
}
