/*
 * Shows a web page in a web view built in code and added to a layout container, with a cancelable
 * loading dialog on top until a page finishes loading. The address comes from the URL_KEY extra;
 * without it a fixed default address is used. The home button is hidden only when an address is
 * passed in. While the dialog is up, Back cancels it, which stops loading and finishes the
 * activity. After that, Back steps through the web view's history. A page that closes its window
 * or hides a custom view also ends the activity.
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
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bridatro.goalus.R;

public class ManagerOfTheMonthActivity extends Activity
{
	/**
	 * Holds the activity so the anonymous WebChromeClient can finish it.
	 */
	private Activity    self;
	/**
	 * Extra key under which callers pass the address to open.
	 */
	public static final String URL_KEY = "URL_KEY";
	private String url;
	private WebView webview;
	/**
	 * Created in showProgressDialog, which onCreate calls after loadUrl; onPageFinished runs on
	 * the main thread only after onCreate returns, so the field is set by then.
	 */
	private Dialog dialogLoading;
	
	/**
	 * Back walks back through the web view's history and finishes the activity only when there is
	 * no earlier page. Back is reported as handled; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webview.canGoBack() == true) {
                webview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    @Override
	public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        self = this;
        
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature( Window.FEATURE_PROGRESS );
        
        setContentView( R.layout.l_manager_of_the_month_banner );

        webview = new WebView(this);
        LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.browser_webview_container);  
        webViewLayout.addView(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        
        // Keep tapped links inside the web view; tel: links open the dialer
        webview.setWebViewClient(new WebViewClient() {
          // Returns true in both branches, so the WebView never loads a link on its own; non-tel
          // addresses are loaded explicitly into the same view.
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              if (url.startsWith("tel:")) {
                  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                  startActivity(intent);
              } else {
                  // load the url
                  webview.loadUrl(url);
              }
              return true;
          }
          // Runs for every finished page, so later pages call dismiss on a dialog that is already
          // gone.
          public void onPageFinished(WebView view, String url) {
              dialogLoading.dismiss();
          }
      });
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onCloseWindow(WebView window) {
            	self.finish();
            }
            
            public void onHideCustomView() {
            	self.finish();
            }
        });
        
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and a bundle without URL_KEY both fall back to the default
        // address and leave the home button visible.
        if (bundle == null || !bundle.containsKey(URL_KEY)) {
        	url = "http://ads.example/C.ashx?btag=BTAG_PLACEHOLDER&affid=AFFILIATE_ID_PLACEHOLDER&siteid=SITE_ID_PLACEHOLDER&adid=AD_ID_PLACEHOLDER&c=";
        }else{
        	url = bundle.getString(URL_KEY);
        	View homeBtn = findViewById(R.id.btn_title_home);
            homeBtn.setVisibility(View.INVISIBLE);
        }
        
        webview.loadUrl(url);
        
        showProgressDialog();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view after the activity is destroyed.
        webview.destroy();
    }

    
    public void onHomeClick( View caller )
    {
        finish();
    }
    
    public void showProgressDialog()
	{
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_alertbox_loading, null);
		// set up the dialog
		dialogLoading.setContentView(view);
		// Cancelable, so Back while loading goes to the dialog rather than onKeyDown and ends the
		// activity through onCancel.
		dialogLoading.setCancelable(true);
		dialogLoading
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						webview.stopLoading();
						dialogLoading.dismiss();
						finish();
					}
				});

		dialogLoading.show();
	}
   
}
