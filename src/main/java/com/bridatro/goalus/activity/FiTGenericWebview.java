/*
 * Shows one web page in a WebView, with a banner beneath it. The page address comes from the
 * launching intent's "url" extra. A custom WebViewClient stops that page from reloading itself,
 * passes links in the app's own URL scheme to LinkManager, and drives the shared loading
 * indicator. The banner is requested from BannerManager under an id that bannerLoaded checks, and
 * onDestroy releases both the banner and the WebView.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.manager.LinkManager;

public class FiTGenericWebview extends Activity implements BannerManager.BannerManagerDelegate {
    private String TAG = FiTGenericWebview.class.getCanonicalName();

    private WebView mWebview;
    private String mMainUrl;
    private Context mContext;

    private LinearLayout bannerLayout;
    private int bannerId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_fit_webview);

        this.mContext = this;

        // Grab url from trackingExtras
        Bundle trackingExtras = getIntent().getExtras();
        // The URL is kept in a field because every client callback compares the current URL
        // against it, ignoring case.
        mMainUrl = trackingExtras.getString("url");

        mWebview = (WebView) findViewById(R.id.fitwebview);
        WebSettings settings = mWebview.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigating again to the main page is consumed by returning true, so it is not
                // loaded a second time. App-scheme links go to LinkManager, and returning false
                // lets any other URL load in this WebView.
                if (url.equalsIgnoreCase(mMainUrl)) {
                    return true;
                } else if (url.startsWith(mContext.getString(R.string.url_scheme))) {
                    LinkManager.getInstance().openLink(url, false, false, false);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the main page raises the loading indicator, but onPageFinished dismisses it
                // for every page, so it does not stay up after a load.
                if (url.equalsIgnoreCase(mMainUrl)) {
                    Log.v(TAG, "Started loading page: " + url);
                    LoadingView.showLoading(mContext, true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equalsIgnoreCase(mMainUrl)) {
                    Log.v(TAG, "Finished loading page: " + url);
                    LoadingView.dismissLoading();
                } else {
                    LoadingView.dismissLoading();
                }
            }
        });

        mWebview.loadUrl(mMainUrl);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
        BannerModel model = new BannerModel(null, null, "NewsArticle", BannerManagerConstants.BannerSizes.EBanner53);
        // bannerLoaded compares its argument with this returned id, so callbacks for other banners
        // are ignored.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(model, this, mContext);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // Removing every view from the decor view detaches the WebView and the banner from the
        // window before the activity closes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The id saved in onCreate tells BannerManager which banner request to drop.
        BannerManager.getInstance().removeBanner(bannerId);
        mWebview.destroy();
    }


    @Override
    public void bannerLoaded(int bannerId, View view) {
        // Any earlier banner is cleared first, so the layout holds at most one banner view.
        if (bannerId == this.bannerId && view != null) {
            if (bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }

            bannerLayout.addView(view);
            bannerLayout.invalidate();
        }
    }

    @Override
    public void bannerError(int bannerId) {

    }
}
