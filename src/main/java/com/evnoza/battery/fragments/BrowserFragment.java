package com.evnoza.battery.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evnoza.battery.AppTheme;
import com.evnoza.battery.R;

/**
 * A private browser: links open inside its WebView.
 */
public class BrowserFragment extends Fragment {
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container, false);
		AppTheme.apply(view);
		
		final TextView address = (TextView) view.findViewById(R.id.address);
		webView = (WebView) view.findViewById(R.id.web);
		webView.setWebViewClient(new WebViewClient());
		
		view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = address.getText().toString().trim();
				
				if (Uri.parse(url).getScheme() == null) {
					url = "http://" + url;
				}
				
				webView.loadUrl(url);
			}
		});
		
		return view;
	}
	
	/**
	 * Goes back in the page history; false when there is nothing to go back to.
	 */
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		return false;
	}
}
