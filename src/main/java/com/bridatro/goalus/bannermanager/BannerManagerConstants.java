/*
 * Holds the banner service URL template, the banner size enum and a set of fixed banner names.
 * BannerModel fills the template to build each request URL.
 */
package com.bridatro.goalus.bannermanager;

import com.bridatro.goalus.FiTConfig;

public class BannerManagerConstants {

    /**
     * Built once when the class loads. Its eight %s slots are filled in order with session id,
     * page id, country, version, language, player id, fixture id and age.
     */
    public final static String g_getbanner_url=FiTConfig.WEB_SERVICE_URL_STR()
            +"getBanner?sessionid=%s&pageid=%s&country=%s&version=%s&plfm=Android&lang=%s&playerid=%s&fixtureid=%s&age=%s";

    /**
     * EBanner53 is the only size and the default in BannerModel.
     */
    public enum BannerSizes {
        EBanner53,
    };

    /**
     * Equals the "st" value that createInhouseBanner checks in a reply's "type" field.
     */
    public static final String kStaticBannter = "st";

    public static final String kQuizBanner = "Quiz";
    public static final String kManagerBanner = "Manager";
    public static final String kMinileagueBanner = "Minileague";
    public static final String kMiniLeagueBanterBanner = "MiniLeagueBanter";
    public static final String kBanterBanner = "Banter";
    public static final String kInboxBanner = "Inbox";
    public static final String kFacebookBanner = "Facebook";
    public static final String kTwitterBanner = "Twitter";
    public static final String kCompetitionsBanner = "Competitions";
    public static final String kStandingsBanner = "Standings";
    public static final String kNewsArticleBanner = "NewsArticle";
    public static final String kiTeamSummaryBanner = "iTeamSummary";
    public static final String kMatchCentreBanner = "MatchCentre";
    public static final String kMatchInfoBanner = "MatchInfo";

}
