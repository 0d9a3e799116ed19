/*
 * Shows a fixed remote help page about the app in a WebView, with JavaScript turned on and the app
 * cache turned off.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridatro.goalus.R;

public class AboutThisAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_about_this_app);
		WebView webview = (WebView) findViewById(R.id.web_help_about);
		// Scripts are enabled before loadUrl, so the page can run them on its first load.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(false);
		webview.loadUrl("http://content.sportsapp.example/helpimages/android/0/help_article_about.html");
	}

}
