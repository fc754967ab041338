package com.evnoza.battery.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import java.util.HashMap;
import java.util.Map;

public class FSCursorAdapter extends CursorAdapter {
    /**
     * Looked up by the exact MIME string; an unlisted or null type falls back to ic_file_default.
     */
    static final Map<String, Integer> mimeTypeIcons = new HashMap<String, Integer>();
    
    static {
    	mimeTypeIcons.put("text/plain", R.drawable.ic_file_txt);
    	mimeTypeIcons.put("image/jpeg", R.drawable.ic_file_jpeg);
    	mimeTypeIcons.put("image/png", R.drawable.ic_file_png);
    	mimeTypeIcons.put("audio/mp3", R.drawable.ic_file_mp3);
    	mimeTypeIcons.put("video/mp4", R.drawable.ic_file_mp4);
    	mimeTypeIcons.put("application/pdf", R.drawable.ic_file_pdf);
    	mimeTypeIcons.put("application/zip", R.drawable.ic_file_zip);
    }

	public FSCursorAdapter(Context context, Cursor c) {
		// Flags 0 means the adapter registers no content observer and does no automatic requery.
		super(context, c, 0);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_fs, parent, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Grab the column indexes
		final int idIndex = cursor.getColumnIndex("_id");
		final int typeIndex = cursor.getColumnIndex("type");
		final int nameIndex = cursor.getColumnIndex("name");
		final int itemTypeIndex = cursor.getColumnIndex("item_type");
		
		// Grab the field values
		final long id = cursor.getLong(idIndex);
		final int type = cursor.getInt(typeIndex);
		
		// Set the icon based on type; get the remaining details if necessary
		switch (type) {
		case 1:
			((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_folder);
			break;
			
		case 2:
			// Use a thumbnail for images, otherwise look up the icon by MIME type
			String itemType = cursor.getString(itemTypeIndex);
			// Image files get a decoded thumbnail; all other files get an icon chosen by MIME
			// type.
			if (isImage(itemType)) {
				System.out.println(Environment.getExternalStorageState());
				Bitmap thumb = getThumbnail(context, id);
				if (thumb != null) {
					((ImageView)view.findViewById(R.id.icon)).setImageBitmap(thumb);
				}
				else {
					// A missing thumbnail with storage mounted is taken to mean the file is gone,
					// so its row is deleted. With storage unmounted, the row is kept. Either way a
					// default icon is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						System.out.println("Deleting: " + id);
						deleteMissingFile(context, id);
					}
					((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_file_default);
				}
			}
			else {
				Integer icon = mimeTypeIcons.get(itemType);
				if (icon != null) {
					((ImageView)view.findViewById(R.id.icon)).setImageResource(icon);
				}
				else {
					((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_file_default);
				}
			}
			break;
		}
		
		// Now set the name
		((TextView)view.findViewById(R.id.name)).setText(cursor.getString(nameIndex));
	}
	
	/**
	 * A null MIME type counts as not an image.
	 */
	public boolean isImage(final String mimeType) {
		return (mimeType != null && mimeType.startsWith("image/"));
	}
	
	/**
	 * Returns null when the Files row, the referenced Paths row, or the decode is missing. Every
	 * cursor opened here is closed before returning.
	 */
	public Bitmap getThumbnail(Context context, final Long id) {
		ContentResolver resolver = context.getContentResolver();
		
		// Try to open the file and return it as a bitmap; return null if not found
		Cursor cursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Grab the column indexes
				final int pathIndex = cursor.getColumnIndex("path");
				final int fileIndex = cursor.getColumnIndex("file");
				
				// Grab the values
				String path = cursor.getString(pathIndex);
				String file = cursor.getString(fileIndex);
				
				// Read the bitmap and size down substantially
				Bitmap bitmap;
				// A null path means the file name alone resolves the file. Otherwise path holds
				// the id of a Paths row whose "path" column is the folder.
				if (path == null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at 1/8 width and height (1/64 of the pixels), e.g. 4000x3000 becomes
					// 500x375.
					opts.inSampleSize = 8;
					bitmap = BitmapFactory.decodeFile(FileSystemHelper.getAbsolutePath(file), opts);
					
					cursor.close();
					return bitmap;
				}
				else {
					// Long.parseLong throws NumberFormatException if path is not a numeric id.
					Cursor pathCursor = resolver.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, Long.parseLong(path)), null, null, null, null);
					if (pathCursor != null) {
						if (pathCursor.moveToFirst()) {
							// Grab the column indexes
							final int pathIndexFK = pathCursor.getColumnIndex("path");
							
							// Grab the values
							String pathFK = pathCursor.getString(pathIndexFK);
							
							// Now do the file shit
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 8;
							bitmap = BitmapFactory.decodeFile(FileSystemHelper.getAbsolutePath(pathFK, file), opts);
							
							pathCursor.close();
							cursor.close();
							return bitmap;
						}
						
						pathCursor.close();
					}
				}
			}
			
			cursor.close();
		}
		
		return null;
	}
	
	private void deleteMissingFile(Context context, Long id) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null);
	}

}
