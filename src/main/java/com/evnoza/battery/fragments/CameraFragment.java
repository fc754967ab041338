package com.evnoza.battery.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evnoza.battery.activities.MainActivity;
import com.evnoza.battery.helpers.FileSystemHelper;
import com.evnoza.battery.providers.HiddenData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Has the camera app write a photo straight into the vault root, then keeps it as a Files row.
 * It has no view and pops itself once it resumes after the camera returns: the result can come
 * while the activity is still stopped, when the back stack can't change.
 */
public class CameraFragment extends Fragment {
	private File photo;
	private boolean returned;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MainActivity) getActivity()).setAllowKill(false);
		
		photo = FileSystemHelper.getAbsoluteFile(UUID.randomUUID().toString());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(), "No camera app found.", Toast.LENGTH_SHORT).show();
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && photo.length() > 0) {
			ContentValues values = new ContentValues();
			values.put("name", "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
			values.put("type", "image/jpeg");
			values.put("file", photo.getName());
			getActivity().getContentResolver().insert(HiddenData.Tables.Files.CONTENT_URI, values);
		} else {
			photo.delete();
		}
		
		returned = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (returned) {
			getFragmentManager().popBackStack();
		}
	}
}
