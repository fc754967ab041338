package com.evnoza.battery.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;

/**
 * One button per area; each button's id is the area's id.
 */
public class AreasFragment extends Fragment {
	public interface OnAreaSelectedCallback {
		void onAreaSelected(int area);
	}
	
	private static final int[] AREAS = { R.id.logs, R.id.files, R.id.people, R.id.camera, R.id.browser, R.id.tour };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_areas, container, false);
		AppTheme.apply(view);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnAreaSelectedCallback) getActivity()).onAreaSelected(v.getId());
			}
		};
		
		for (int area : AREAS) {
			view.findViewById(area).setOnClickListener(listener);
		}
		
		return view;
	}
}
