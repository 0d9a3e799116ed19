/*
 * Shows the page whose address arrives in the "url" String extra, in a WebView whose client only
 * logs when a load starts and finishes. Because a WebViewClient is set, followed links load inside
 * this WebView, and a missing or empty extra leaves the view blank. finish removes all views from
 * the window's decor view before closing, and onDestroy releases the WebView.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatro.goalus.R;

public class HelpV2Web extends Activity {
	private WebView mWebview;
	private static final String TAG = HelpV2Web.class.getCanonicalName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_v2_web);
		
		Intent lIntent = getIntent();
		String szUrl = lIntent.getStringExtra("url");
		
		mWebview  = (WebView)findViewById(R.id.helpWebview);
		
		WebSettings webSettings = mWebview.getSettings();
	    // LOAD_DEFAULT uses cached content while it is still valid and otherwise fetches from the
	    // network.
	    webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "Started loading page");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "Finished loading page");
			}
		});
		
		// only load the page if it's valid
		if (szUrl != null && szUrl.length() > 0) {
			mWebview .loadUrl(szUrl);
		}
	}
	
	public void helpCloseBtnPressed(View sender) {
		finish();
	}
	
	@Override
	public void finish() {
		((ViewGroup)this.getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and relies on onCreate having assigned mWebview; the WebView
		// must not be used after destroy.
		mWebview.destroy();
	}
}
