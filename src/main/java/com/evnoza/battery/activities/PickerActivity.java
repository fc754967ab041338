/*
 * Lets another app pick one stored entry. It lists rows of the hidden file-system view whose
 * item_type matches the MIME type of the starting intent, and shows each with a thumbnail, a type
 * icon or a folder icon. A click returns a content URI for that row with read permission granted.
 * The adapter owns the query's cursor, which is closed in onDestroy by swapping in null.
 */
package com.evnoza.battery.activities;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.battery.R;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import java.util.HashMap;
import java.util.Map;

public class PickerActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A * in getType() is the % wildcard, and a trailing % follows, so "image/*" and "image/"
		// match both "image/jpeg" and "image/png", and "*/*" matches every file.
		Cursor cursor = this.getContentResolver().query(HiddenData.Views.FS.CONTENT_URI, null, "item_type LIKE ?", new String[] { String.valueOf(getIntent().getType()).replace('*', '%') + "%" }, null);

		// An intent with no type gives the pattern "null%", since String.valueOf turns null into
		// "null".
		setListAdapter(new PickerCursorAdapter(this, cursor));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the list's cursor.
		((CursorAdapter) getListAdapter()).changeCursor(null);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// id is the row _id supplied by the CursorAdapter. The caller gets a read grant, as a viewer does.
		Uri uri = ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id);
		// The MIME type returned to the caller comes from the provider's getType for that URI.
		setResult(RESULT_OK, new Intent().setDataAndType(uri, getContentResolver().getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		
		finish();
	}

	private static class PickerCursorAdapter extends CursorAdapter {

		/**
		 * Keys are exact MIME strings; any other non-image type gets the default file icon.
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

		public PickerCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.item_picker, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int indexId = cursor.getColumnIndex("_id");
			int indexType = cursor.getColumnIndex("type");
			int indexName = cursor.getColumnIndex("name");
			int indexItemType = cursor.getColumnIndex("item_type");

			long id = cursor.getLong(indexId);
			int type = cursor.getInt(indexType);

			// 1 marks a folder and 2 a file. Any other value leaves the icon as it is, so a
			// recycled view keeps its previous image.
			switch (type) {
			// If it's a folder, set the folder icon.
			case 1: {
				((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_folder);
				break;
			}
			// If it's a file, set the icon based on the mimetype.
			case 2:
				String mimeType = cursor.getString(indexItemType);
				// It's an image, display the image thumbnail.
				if (isImage(mimeType)) {
					System.out.println(Environment.getExternalStorageState());
					// The thumbnail is decoded here, during binding, for each image row.
					Bitmap image = getThumbnail(context, id);

					if (image != null) {
						((ImageView) view.findViewById(R.id.icon)).setImageBitmap(image);
					} else {
						((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_file_default);
					}

				} else {
					Integer mimeIcon = mimeTypeIcons.get(mimeType);

					if (mimeIcon != null) {
						((ImageView) view.findViewById(R.id.icon)).setImageResource(mimeIcon);
					} else {
						((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_file_default);
					}
				}
				break;
			}

			((TextView) view.findViewById(R.id.name)).setText(cursor.getString(indexName));
		}

		public boolean isImage(String mimetype) {
			return mimetype != null && mimetype.startsWith("image/");
		}

		/**
		 * Looks up the file row by id. A null path column means the file name is resolved on its
		 * own; otherwise path is the row id of a Paths entry whose path is joined with the file
		 * name. inSampleSize 2 halves each side, so a 2000x1000 image decodes to 1000x500. Null is
		 * returned when a row is missing or decoding fails.
		 */
		public Bitmap getThumbnail(Context context, Long id) {
			Bitmap image = null;
			ContentResolver cr = context.getContentResolver();
			Cursor c = cr.query(ContentUris.withAppendedId(HiddenData.Tables.Files.CONTENT_ID_URI_BASE, id), null, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					int indexPath = c.getColumnIndex("path");
					int indexFile = c.getColumnIndex("file");

					String path = c.getString(indexPath);
					String file = c.getString(indexFile);

					// No path entry, resolve the file on its own.
					if (path == null) {

						BitmapFactory.Options opts = new BitmapFactory.Options();

						// Sample size of / 2
						opts.inSampleSize = 2;

						image = BitmapFactory.decodeFile(FileSystemHelper.getAbsolutePath(file), opts);

					} else {
						// Get from database path.
						Cursor pathCursor = cr.query(ContentUris.withAppendedId(HiddenData.Tables.Paths.CONTENT_ID_URI_BASE, Long.parseLong(path)), null, null, null, null);

						if (pathCursor != null) {
							if (pathCursor.moveToFirst()) {
								int indexPath2 = pathCursor.getColumnIndex("path");

								String path2 = pathCursor.getString(indexPath2);

								// Sample size of / 2
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inSampleSize = 2;

								image = BitmapFactory.decodeFile(FileSystemHelper.getAbsolutePath(path2, file), opts);
							}
							pathCursor.close();
						}
					}
				}
				c.close();
			}

			return image;
		}
	}
}
