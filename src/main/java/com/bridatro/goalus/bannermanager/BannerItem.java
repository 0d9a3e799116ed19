/*
 * Mutable record for one banner request handled by BannerManager. It holds the request's id, its
 * URL and the observer to notify. Once a reply arrives, it also holds the parsed JSON and the
 * inflated banner view.
 */
package com.bridatro.goalus.bannermanager;

import android.view.View;

import org.json.JSONObject;

public class BannerItem {

    /**
     * Issued by BannerManager and used to match callbacks and removeBanner calls.
     */
    private int bannerId;
    /**
     * Told when the banner loads or fails; it must be non-null when the request fails.
     */
    private BannerManager.BannerManagerDelegate observer;
    private String type;
    private BannerModel bannerModel;
    /**
     * Kept so a failed request can be logged with its URL.
     */
    private String requestUrl;
    /**
     * Set only after a parsed reply; removeBanner destroys the ad views found inside it.
     */
    private View banner;
    /**
     * Stays null when the request fails or the body is not valid JSON, which BannerManager treats
     * as an error.
     */
    private JSONObject response;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public BannerManager.BannerManagerDelegate getObserver() {
        return observer;
    }

    public void setObserver(BannerManager.BannerManagerDelegate observer) {
        this.observer = observer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    public void setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public View getBanner() {
        return banner;
    }

    public void setBanner(View banner) {
        this.banner = banner;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
    
}
