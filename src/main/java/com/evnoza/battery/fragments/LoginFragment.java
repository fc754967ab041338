package com.evnoza.battery.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.battery.App;
import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;

/**
 * Asks for the PIN; the right one calls the activity's onLoginSuccess.
 */
public class LoginFragment extends Fragment {
	public interface OnLoginCallback {
		void onLoginSuccess();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		AppTheme.apply(view);
		
		final TextView pin = (TextView) view.findViewById(R.id.pin);
		
		view.findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pin.getText().toString().equals(App.Settings.getPin())) {
					((OnLoginCallback) getActivity()).onLoginSuccess();
				} else {
					Toast.makeText(getActivity(), "Wrong PIN.", Toast.LENGTH_SHORT).show();
					pin.setText("");
				}
			}
		});
		
		return view;
	}
}
