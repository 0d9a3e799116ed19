/*
 * Describes one banner placement by player id, fixture id, page id and size. It turns them into a
 * banner request URL. Session id, app version, language and country are read at the moment the URL
 * is built, so each call reflects current state.
 */
package com.bridatro.goalus.bannermanager;

import android.content.Context;

import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.FiTLocationManager;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.Locale;

public class BannerModel {

    /**
     * Empty defaults mean a null constructor argument puts an empty string in the URL instead of
     * "null".
     */
    private String playerId = "";
    private String fixtureId = "";
    private String pageId = "";
    /**
     * Stored but not used in building the URL.
     */
    private BannerManagerConstants.BannerSizes size = BannerManagerConstants.BannerSizes.EBanner53;

    /**
     * Country is the last known address's country code, or empty when there is none, and age is
     * always empty. Values go in through String.format without URL encoding. For example, pageId
     * "Standings" with no address gives "pageid=Standings&country=&...".
     */
    public String getRequestUrlForBanner(Context context) {
        String str = SessionManager.getInstance().getDefaultSessionID();
        String ver = Utils.getAppVersion();
        String lang = Utils.getAppLanguage(context);
        String country="";
        if(null!=FiTLocationManager.getInstance().getLastAddress())
            country=FiTLocationManager.getInstance().getLastAddress().getCountryCode();

        String url= String.format(Locale.getDefault(), BannerManagerConstants.g_getbanner_url
                , str, pageId, country, ver, lang, playerId, fixtureId, "");

        return url;
    }

    /**
     * Each null argument keeps that field's default, and a null size keeps EBanner53.
     */
    public BannerModel(String playerId, String fixtureId, String pageId, BannerManagerConstants.BannerSizes size) {

        if (playerId != null) {
            this.setPlayerId(playerId);
        }

        if (fixtureId != null) {
            this.setFixtureId(fixtureId);
        }

        if (pageId != null) {
            this.setPageId(pageId);
        }
        if (size != null) {
            this.setSize(size);
        }

    }

    private void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    private void setFixtureId(String fixtureId) {
        this.fixtureId = fixtureId;
    }

    private void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * The only public setter; the id setters are private, so those fields are fixed after
     * construction.
     */
    public void setSize(BannerManagerConstants.BannerSizes size) {
        this.size = size;
    }

}
