/*
 * Shows a web page in a WebView created at runtime, loading the address from the URL_KEY extra or
 * a fixed fallback address. A cancellable loading dialog opens right after the load starts and is
 * dismissed when a page finishes loading. Cancelling it stops loading and closes the activity.
 * Back walks the WebView history before closing, and the page closing its window or hiding a
 * custom view also closes the activity.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatro.goalus.R;

public class BetfredActivity extends Activity{
	private WebView webview;
	public static final String URL_KEY = "URL_KEY";
	/**
	 * Only the presence of this extra key is checked; its value is ignored.
	 */
	public static final String NEAD_HOME_BUTTON = "NEAD_HOME_BUTTON";
	private String url;
	private Dialog dialogLoading;
	private Activity self;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back steps through pages visited in the WebView and only finishes the activity once
			// there is no history left.
			if(webview.canGoBack()){
				webview.goBack();
			}else{	
				finish();
			}
			return true;
		}
		// Only Back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_betfred);
		// Kept so the anonymous WebChromeClient below can finish this activity.
		self = this;
	
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if(extras.containsKey(NEAD_HOME_BUTTON)){
				
				ImageView btnhome = (ImageView) findViewById(R.id.btn_title_home);
				btnhome.setVisibility(View.INVISIBLE);
			}
		}
		
		
		// The WebView is built in code and added to the layout container rather than declared in
		// the layout.
		webview = new WebView(this);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.browser_webview_container);
		linearLayout.addView(webview);
		
		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.setWebViewClient(new WebViewClient() {
			
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
					
				    
							  // "tel:" links open the dialer with the number filled in, without
							  // placing a call; every other link loads in this same WebView, and
							  // returning true stops the WebView from handling it again.
							  if (urlString.startsWith("tel:")) { 

								   Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(urlString)); 
								   startActivity(intent);
							  }
							  else {
								   
								   webview.loadUrl(urlString);
							  }

				    return true;
				}
				
				@Override
			    public void onPageFinished(WebView view, String url) {
					// Runs after each page load. The dialog exists by then because
					// showProgressDialog runs at the end of onCreate on the main thread, before
					// this callback can be delivered.
					dialogLoading.dismiss();
				}
				
				
				
		});
		
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onHideCustomView() {
				self.finish();
			}
			
			@Override
			public void onCloseWindow(WebView w) {
				self.finish();
			};
		});
		
		Bundle extrasUrl = getIntent().getExtras();
		if (extrasUrl != null && extrasUrl.containsKey(URL_KEY)) {
			url = extrasUrl.getString(BetfredActivity.URL_KEY);
			// Passing a URL also hides the home button, whether or not NEAD_HOME_BUTTON was given.
			findViewById(R.id.btn_title_home).setVisibility(View.INVISIBLE);
			
		}else{
			url = "http://partner.adsrv.example/C.ashx?btag=BTAG_PLACEHOLDER&affid=AFFID_PLACEHOLDER&siteid=SITEID_PLACEHOLDER&adid=ADID_PLACEHOLDER&c=";
		}
		webview.loadUrl(url);
		
		
		showProgressDialog();
	}
	
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Frees the WebView created in onCreate.
		webview.destroy();
	}

	public void onHomeClick(View v){
		finish();
		
	}
	

 	public void showProgressDialog(){
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View dialogLoadingView = LayoutInflater.from(this).inflate(R.layout.dialog_alertbox_loading, null);
		dialogLoading.setContentView(dialogLoadingView);
		dialogLoading.setCancelable(true);
		// Cancelling the dialog, for example with Back while loading, stops the page load and
		// closes the activity.
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				webview.stopLoading();
				dialogLoading.dismiss();
				finish();
			}
		});
		
		dialogLoading.show();
	}
}
