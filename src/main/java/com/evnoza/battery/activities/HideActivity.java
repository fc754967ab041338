package com.evnoza.battery.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.helpers.FlurryHelper;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.utilities.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Takes the files shared to the app into the vault root, then removes the originals where the
 * sender allows it. The origin is kept as a plain path or a content URI, the two forms Unhide
 * writes back to.
 */
public class HideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<Uri> streams = new ArrayList<Uri>();
		if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
			ArrayList<Uri> shared = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (shared != null) {
				streams = shared;
			}
		} else if (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
			streams.add((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		}

		if (streams.isEmpty()) {
			Toast.makeText(this, "Nothing to hide.", Toast.LENGTH_SHORT).show();
		}

		int hidden = 0;
		for (Uri stream : streams) {
			if (hide(stream)) {
				hidden++;
			} else {
				Toast.makeText(this, "Unable to hide " + stream.getLastPathSegment(), Toast.LENGTH_SHORT).show();
			}
		}

		if (hidden == 1) {
			FlurryHelper.logHidFile();
		} else if (hidden > 1) {
			FlurryHelper.logHidFiles();
		}
		Toast.makeText(this, hidden + (hidden == 1 ? " file" : " files") + " hidden.", Toast.LENGTH_SHORT).show();

		finish();
	}

	private boolean hide(Uri stream) {
		ContentResolver resolver = getContentResolver();
		boolean content = ContentResolver.SCHEME_CONTENT.equals(stream.getScheme());
		File file = FileSystemHelper.getAbsoluteFile(UUID.randomUUID().toString());

		try {
			if (!StreamUtils.copyStream(resolver.openInputStream(stream), new FileOutputStream(file))) {
				file.delete();
				return false;
			}
		} catch (FileNotFoundException e) {
			return false;
		}

		String name = stream.getLastPathSegment();
		if (content) {
			Cursor cursor = resolver.query(stream, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		String type = resolver.getType(stream);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type != null ? type : getIntent().getType());
		values.put("file", file.getName());
		values.put("origin", content ? stream.toString() : stream.getPath());
		values.put("encrypted", 0);
		resolver.insert(HiddenData.Tables.Files.CONTENT_URI, values);

		if (content) {
			try {
				resolver.delete(stream, null, null);
			} catch (Exception e) {
				// The sender keeps its copy.
			}
		} else {
			new File(stream.getPath()).delete();
		}

		return true;
	}
}
