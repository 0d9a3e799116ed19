/*
 * Fetches banner ads and builds their views. One shared instance keeps a list of active requests.
 * requestBannerWithDetails builds the URL from a BannerModel, registers a BannerItem under a new
 * id and starts an async GET. handleBannerResponse then inflates a common banner layout and fills
 * it by the reply's "bannertype": an in-house WebView, a MoPub view or a Google ad view. Each path
 * reports success through BannerManagerDelegate.bannerLoaded, while a missing or unparsable reply
 * reports bannerError. Callers keep the returned id and pass it to removeBanner, which destroys
 * the ad views and drops the item.
 */
package com.bridatro.goalus.bannermanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTApplication;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTGATracker;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.LinkManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
    private static final String TAG = BannerManager.class.getCanonicalName();

    /**
     * Created lazily on the first getInstance call.
     */
    private static BannerManager instance;
    /**
     * Incremented before each use, so the first banner gets id 2; ids are not reused while the
     * process lives.
     */
    private int bannerid = 1;
    /**
     * Gets one item per request and loses it only through removeBanner.
     */
    private ArrayList<BannerItem> activeBanners = new ArrayList<BannerItem>();

    private BannerManager() {
        /* do nothing */
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    /**
     * Called only from getInstance while it holds the class lock.
     */
    private static void initInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
    }

    /**
     * Returns the new id at once, before any reply. The observer later receives that same id, so
     * callers can match callbacks to requests.
     */
    public int requestBannerWithDetails(final BannerModel bmodel, final BannerManagerDelegate observer, Context context) {
        final String reqUrl = bmodel.getRequestUrlForBanner(context);
        bannerid++;
        final BannerItem bannerItem = new BannerItem();
        bannerItem.setBannerId(bannerid);
        bannerItem.setObserver(observer);
        bannerItem.setRequestUrl(reqUrl);
        // The item is listed before the request starts, so removeBanner can find it while it is
        // pending. Removing it does not cancel the request, and the observer can still be called
        // afterwards.
        activeBanners.add(bannerItem);

        RequestManager.get(reqUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // If the body is not valid JSON, the response stays null and the finally block
                    // reports it as an error.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    bannerItem.setResponse(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not parsing succeeded, so a successful HTTP reply always
                    // leads to a loaded or error path.
                    handleBannerResponse(bannerItem);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The response was never set, so this always reaches the bannerError branch.
                handleBannerResponse(bannerItem);
            }
        });

        return bannerid;
    }

    /**
     * Searches by id; an id that is unknown or already removed does nothing. The MoPub view and
     * WebView are destroyed only if a banner view was inflated.
     */
    public void removeBanner(int aBannerId) {

        for (BannerItem banner : activeBanners) {
            if (banner.getBannerId() == aBannerId) {
                if (banner.getBanner() != null) {
                    MoPubView mpView = (MoPubView) banner.getBanner().findViewById(R.id.mopubView);
                    if (mpView != null) {
                        mpView.destroy();
                    }
                    WebView wView = (WebView) banner.getBanner().findViewById(R.id.bannerWebView);
                    if (wView != null) {
                        wView.destroy();
                    }
                }
                activeBanners.remove(banner);
                // Leaving the loop right after removing avoids the ConcurrentModificationException
                // that the next for-each step would throw.
                break;
            }
        }
    }

    /**
     * Runs from the HTTP callbacks; a non-null response means the body parsed as JSON.
     */
    private void handleBannerResponse(final BannerItem aBannerItem) {
        if (aBannerItem.getResponse() != null) {
            // success
            JSONObject response = aBannerItem.getResponse();
            View bannerView = this.inflateBannerView();
            aBannerItem.setBanner(bannerView);

            // The match ignores case, for example "mopub" or "AERSERVE" both go to MoPub. A
            // missing or other type still inflates and stores the view, but the observer is never
            // notified.
            String type = response.optString("bannertype", "");

            if (type.equalsIgnoreCase("Betfred")) {
                this.createInhouseBanner(bannerView, aBannerItem);
            } else if (type.equalsIgnoreCase("AerServe") || type.equalsIgnoreCase("MoPub")) {
                this.createMoPubBanner(bannerView, aBannerItem);
            } else if (type.equalsIgnoreCase("GoogleDFP")) {
                this.createGoogleBanner(bannerView, aBannerItem);
            }

        } else {
            Log.v(TAG, "Banner request failed for banner " + aBannerItem.getRequestUrl());
            // The observer must be non-null here, or this call throws.
            aBannerItem.getObserver().bannerError(aBannerItem.getBannerId());
        }
    }

    /**
     * Acts only when the reply's "type" is "st". A non-empty "html" is wrapped in a minimal page
     * with a device-width viewport and black body and loaded as data, and links tapped in it are
     * opened through LinkManager. Otherwise the "android_image" address is loaded directly, and a
     * tap opens the reply's "url". Both paths notify the observer when a page finishes loading.
     */
    private void createInhouseBanner(final View bannerView, final BannerItem aBannerItem) {
        // A one-element array is used so the anonymous WebViewClient can flip the flag after the
        // first page finishes.
        final boolean[] didLoad={false};
        final JSONObject response = aBannerItem.getResponse();
        if(null!=response && null!=response.optString("type","")){
            if (response.optString("type","").equalsIgnoreCase("st")) {
                final WebView webView = (WebView) bannerView.findViewById(R.id.bannerWebView);
                String base=response.optString("android_image","");
                final String url;
                if(response.optString("html", "").length()>0) {
                    // In this branch the variable holds HTML markup to load as data, not an
                    // address.
                    url="<head>"
                            +"<meta name=\"viewport\" content=\"width=device-width\">"
                            +"</head>"
                            +"<body style=\"background:black; margin:0; padding:0;\">" +
                            "<div align=\"center\">"+response.optString("html", "")+"</div>"
                            +"</body>";
                    webView.setInitialScale(1);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                    webView.setWebViewClient(new WebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }else{
                    url=base;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAppCacheEnabled(false);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }
                if(response.optString("html", "").length()>0) {
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Log.v(TAG, "Webview started loading url for banner");
                        }
                        public void onPageFinished(WebView view, String urlStr) {
                            didLoad[0] =true;
                            webView.setVisibility(View.VISIBLE);
                            aBannerItem.getObserver().bannerLoaded(aBannerItem.getBannerId(), bannerView);
                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                            // links clicked after the first load open through the link manager
                            if(didLoad[0]) {
                                Activity act = null;
                                try {
                                    act = Utils.getTopActivity();
                                    boolean external = response.optString("external", "0").equalsIgnoreCase("1");
                                    if (null != act) {
                                        LinkManager.getInstance().openLink(urlStr, true, false, external);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }else{
                                return false;
                            }
                        }
                    });
                    webView.loadData(url, "text/html", null);
                } else {
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Log.v(TAG, "Webview started loading url for banner");
                        }
                        public void onPageFinished(WebView view, String url) {
                            webView.setVisibility(View.VISIBLE);
                            aBannerItem.getObserver().bannerLoaded(aBannerItem.getBannerId(), bannerView);
                        }
                    });
                    // Loads the image address straight into the WebView.
                    webView.loadUrl(url);

                    // Always returns false, so the WebView still gets every touch. Only a finger
                    // lift with a non-empty "url" counts as a click.
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                                return false;
                            }else if(motionEvent.getAction()==MotionEvent.ACTION_UP) {
                                String url = response.optString("url", "");
                                if (url.length() > 0) {
                                    Activity act = null;
                                    try {
                                        act = Utils.getTopActivity();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (null != act) {
                                        try {
                                            // If the application is not a FiTApplication, this
                                            // cast throws and the catch skips both tracking and
                                            // opening the link.
                                            FiTApplication application = (FiTApplication) act.getApplication();
                                            // Get tracker.
                                            Tracker t = FiTApplication.getDefaultTracker(act);
                                            // Set screen name.
                                            t.setScreenName("Betfred Banner");
                                            // Send a screen view.
                                            t.send(new HitBuilders.ScreenViewBuilder().build());
                                            // Logs a Banner/Click event labelled with the reply's
                                            // "bannerid" and a value of 1.
                                            t.send(new HitBuilders.EventBuilder().setCategory("Banner").setAction("Click").setLabel(response.optString("bannerid", "")).setValue(1).build());
                                            FiTGATracker.trackEvent(FiTGATracker.kGAPartnerClick, FiTGATracker.kGAParamClick, "1");
                                            boolean external = response.optString("external", "0").equalsIgnoreCase("1");
                                            LinkManager.getInstance().openLink(url, true, false, external);
                                        } catch (ClassCastException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs a non-empty Google banner id from FiTConfig, or it does nothing. Success makes the ad
     * view visible and calls bannerLoaded; a failed load only hides it, without calling
     * bannerError.
     */
    private void createGoogleBanner(final View bannerView, final BannerItem aBannerItem) {

        try {

            String id = FiTConfig.kGoogleBannerAdId();

            if (id != null && id.length() > 0) {

                PublisherAdRequest adRequest;

                String target = "release";

                if (!target.equalsIgnoreCase("debug")) {
                    // live mode
                    adRequest = new PublisherAdRequest.Builder().build();
                } else {
                    String deviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
                    adRequest = new PublisherAdRequest.Builder().addTestDevice(deviceId).build();
                }

                final PublisherAdView picksAdView = (PublisherAdView) bannerView.findViewById(R.id.googleAdView);

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        picksAdView.setVisibility(View.VISIBLE);
                        aBannerItem.getObserver().bannerLoaded(aBannerItem.getBannerId(), bannerView);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        picksAdView.setVisibility(View.GONE);
                    }
                };
                picksAdView.setAdListener(adListener);
                picksAdView.loadAd(adRequest);
            }

        } catch (IllegalStateException e) {

            e.printStackTrace();

        }
    }

    /**
     * Needs a non-empty MoPub ad unit id, or nothing loads and the observer is never called.
     * Keywords come from Utils.constructKeywords. A failed load hides the view without calling
     * bannerError. A click is tracked with an empty value, where the in-house banner passes "1".
     */
    private void createMoPubBanner(final View bannerView, final BannerItem aBannerItem) {
        String id = FiTConfig.MoPubAdUnitId();

        if (id != null && id.length() > 0) {

            MoPubView mopubView = (MoPubView) bannerView.findViewById(R.id.mopubView);
            mopubView.setAdUnitId(id);
            mopubView.setKeywords(Utils.constructKeywords());
            mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    moPubView.setVisibility(View.VISIBLE);
                    aBannerItem.getObserver().bannerLoaded(aBannerItem.getBannerId(), bannerView);
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                    moPubView.setVisibility(View.GONE);
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    FiTGATracker.trackEvent(FiTGATracker.kGAPartnerClick, FiTGATracker.kGAParamClick, "");
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {

                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {

                }
            });

            mopubView.loadAd();
        }
    }

    /**
     * Inflates with the application context and no parent, so the view is tied to no activity and
     * the observer must attach it. The layout must contain the bannerWebView, mopubView and
     * googleAdView ids that the builders look up.
     */
    private View inflateBannerView() {
        Context ctx = ApplicationContext.get();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View bannerView = inflater.inflate(ctx.getResources().getLayout(R.layout.banner_view), null);
        return bannerView;
    }

    /**
     * bannerLoaded hands over the view to show; bannerError is sent only when the reply is missing
     * or not JSON.
     */
    public interface BannerManagerDelegate {
        public void bannerLoaded(int bannerId, View bannerView);

        public void bannerError(int bannerId);
    }
}
