/*
 * Holds the app's fixed settings as static members: squad and budget rules, keys for saved
 * settings, refresh intervals, status and error codes, request identifiers, brand switches and
 * server endpoint templates. Endpoint and brand links are built once, during class initialization,
 * by joining the base from WEB_SERVICE_URL_STR() with a path, and several also append kBrandId(),
 * which reads an Android string resource through ApplicationContext.get(). That call must
 * therefore work by the time any non-constant member is first touched. Compile-time constants such
 * as COUNT_OF_PLAYERS are inlined into callers and do not trigger that initialization. Strings
 * containing %s or %d are String.format templates whose arguments go in the order the specifiers
 * appear.
 */
package com.bridatro.goalus;

import java.util.LinkedHashMap;
import java.util.Locale;

public class FiTConfig
{
    /**
     * Not final, so any code can reassign it at run time and every later reader sees the new
     * value. It holds the same 4 as g_num_players_from_team, but the two are separate fields, so
     * changing one leaves the other unchanged.
     */
    public static int MAX_PLAYERS_FROM_ONE_CLUB = 4;

    /**
     * A compile-time constant, so its value is copied into each class that reads it. A change only
     * takes effect in callers that are recompiled. It duplicates g_num_players as a separate
     * field.
     */
    public static final int COUNT_OF_PLAYERS = 11;

    public static final int BUDGET_MILLIONS = 75;

    public static final String BUILD_NUMBER = "5082011";

    public static final String DEVICE_OS = "Android";

    public static final String ACTION_EDIT_POLL = "action_edit_poll";

    public static final int TEAM_BADGE_NUM = 72;

    /**
     * Carries no unit label; the next constant is labelled 10 seconds for 10000, which puts both
     * in milliseconds.
     */
    public static final int SERVER_DATA_REUPDATE_TIME = 1400;
    public static final int SERVER_DATA_REUPDATE_TIME_AFTER_JOIN = 10000; // 10 sec

    /**
     * "teambadge_" is itself a prefix of GOLD_BADGE_PREFIX, so any name starting with
     * "teambadge_gold_" also starts with this. A prefix test must check the gold prefix first to
     * tell the two apart.
     */
    public static final String BUDGE_PREFIX = "teambadge_";
    public static final String GOLD_BADGE_PREFIX = "teambadge_gold_";

    public static final String BUDGE_SUFFIX_30 = "_30px";
    public static final String BUDGE_SUFFIX_50 = "_50px";
    public static final String BUDGE_SUFFIX_105 = "_105px";

    /**
     * Four size suffixes, declared smallest first. Badge_Size below lists the same four words
     * largest first.
     */
    public static final String GOLD_BADGE_SUFFIX_TINY = "_tiny";
    public static final String GOLD_BADGE_SUFFIX_SMALL = "_small";
    public static final String GOLD_BADGE_SUFFIX_MEDIUM = "_medium";
    public static final String GOLD_BADGE_SUFFIX_LARGE = "_large";

    /**
     * BUDGET_MILLIONS times 1000, computed in int and then widened to long: 75 * 1000 = 75000.
     */
    public static final long INIT_MONEY_AMOUNT = BUDGET_MILLIONS * 1000;

    // Purchase product identifiers
    public static final String PURCHASE_iTEAM = "add_new_team_payment";
    public static final String PURCHASE_EMERG_TRANS = "emergency_transfer_payment";

    public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES";

    public static final int DOWNSAMPLING_WIDTH = 70;
    public static final int DELAY = 2000;

    /**
     * The two kinds of purchase; FiTCreditsMap below gives an integer for each.
     */
    public enum PurchaseType {
        kAdditionalTeam,
        kEmergencyTransfer
    }
    /**
     * Double-brace initialization creates an anonymous LinkedHashMap subclass, so iteration
     * follows insertion order: kAdditionalTeam (220) and then kEmergencyTransfer (100). The field
     * is public, static and not final, and the map stays mutable. Every caller shares this one
     * instance, and a put or a reassignment is visible everywhere.
     */
    public static LinkedHashMap<PurchaseType, Integer> FiTCreditsMap =
            new LinkedHashMap<PurchaseType, Integer>() {{
                put(PurchaseType.kAdditionalTeam, 220);
                put(PurchaseType.kEmergencyTransfer, 100);
            }};

    /**
     * Ends with "&c=", so a value is appended by plain concatenation rather than through a format
     * specifier.
     */
    public static final String BETFRED_GG_SITE_URL = "http://affiliates.bookmaker.example/C.ashx?btag=YOUR_GG_BTAG&affid=YOUR_AFFILIATE_ID&siteid=YOUR_SITE_ID&adid=YOUR_GG_AD_ID&c=";
    public static final String BETFRED_SITE_URL = "http://affiliates.bookmaker.example/C.ashx?btag=YOUR_BTAG&affid=YOUR_AFFILIATE_ID&siteid=YOUR_SITE_ID&adid=YOUR_AD_ID&c=";

    /**
     * Compile-time false. The compiler can drop code guarded by these flags, and ASSERT_ENABLED
     * below copies this one.
     */
    public static final boolean USE_UNCAUGHT_EXCEPTION_LOGGER = false;
    public static final boolean IS_NEED_INIT_VERSION = false;
    public static final boolean IS_NEED_INIT_FIX_NULLPOINTER = false;

    /**
     * Each request action string is paired with the int code on the line after it, 100 and 101.
     */
    public static final String FilterH2HLobbyRequestAction = "filterh2hlobby";
    public static final int FilterH2HLobbyRequestCode = 100;
    public static final String AddChallengeH2HLobbyRequestAction = "addchallengeh2hlobby";
    public static final int AddChallengeH2HLobbyRequestCode = 101;
    /**
     * Hexadecimal 0x100 is 256 and 0x200 is 512. Each has a single, different bit set, so the two
     * tags never share a bit.
     */
    public static final int H2HLobbyActionBtnTakeChallengeTag = 0x100;
    public static final int H2HLobbyActionBtnWithdrawTag = 0x200;

    /**
     * Not final, unlike the link below it, so it can be replaced at run time.
     */
    public static String kThirdPartyLink = "https://secure.gamblingcommission.gov.uk/PublicRegister/Search/Detail/22201";

    public static final String kVoetbalzoneLink = "http://www.partnersite.example/";

    /**
     * Derived from USE_UNCAUGHT_EXCEPTION_LOGGER, so flipping that flag also flips this one.
     */
    public static final boolean ASSERT_ENABLED = USE_UNCAUGHT_EXCEPTION_LOGGER;

    /**
     * Locale.ENGLISH is fixed. Wherever it is passed to a formatter, month and day names stay
     * English whatever the device default.
     */
    public static final Locale DATE_LOCALE = Locale.ENGLISH;

    /**
     * Ends with "/", so each help page name below is appended directly without a separator.
     * Concatenating a constant with a literal is still a compile-time constant.
     */
    public static final String HELP_BASE = "http://content.sportsgame.example/helpimages/android/0/";

    public static final String WEB_SERVICE_ITEAM_SELECTION = HELP_BASE + "help_article_iteamselection.html";
    public static final String WEB_SERVICE_COMPETITION = HELP_BASE + "help_article_competitions.html";
    public static final String WEB_SERVICE_SCROLING_POINTS = HELP_BASE + "help_article_scoringpoints.html";
    public static final String WEB_SERVICE_PLAYERDAQ = HELP_BASE + "help_article_playerdaq.html";
    public static final String WEB_SERVICE_MANAGER = HELP_BASE + "help_article_manager.html";
    public static final String WEB_SERVICE_NEWSFEED = HELP_BASE + "help_article_newsfeed.html";
    public static final String WEB_SERVICE_ABOUT = HELP_BASE + "help_article_about.html";
    public static final String WEB_SERVICE_CREDITS = HELP_BASE + "help_article_credits.html";
    public static final String WEB_SERVICE_OVERVIEW = HELP_BASE + "help_article_overview.html";

    /**
     * Two %s slots filled in order: the first fills the folder segment and the second the file
     * name.
     */
    public static final String g_help_topic_picture_url = "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/helpimages/Android/%s/%s";
    public static final String g_teamshirt_url = "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/teamshirtimages/iPhone_v2/%s.png";
    public static final String g_trophyimage_url = "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/trophyimages/%s.png";

    /**
     * Two numeric flags kept as strings. The "android=1" parameter in the newsfeed URLs further
     * down is written out literally, so changing g_android does not change those URLs.
     */
    public static final String g_rowversion = "0";
    public static final String g_android = "1";

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Both are 20000. In milliseconds, as the refresh table labels its own values, that is 20
     * seconds each.
     */
    public static final int CLIENT_CONNECTION_TIMEOUT = 20000;
    public static final int CLIENT_SOCKET_TIMEOUT = 20000;

    public static final int FB_AUTHORIZE_REQUEST_CODE = 32665;

    /**
     * The per-position maxima add to 1 + 5 + 5 + 3 = 14, more than the 11 of g_num_players. They
     * are caps for each position, and no lineup can reach all four at once.
     */
    public static final int g_max_goalkeepers = 1;
    public static final int g_max_defenders = 5;
    public static final int g_max_midfielders = 5;
    public static final int g_max_forwards = 3;
    public static final int g_num_players_from_team = 4;
    public static final int g_num_players = 11;

    public static final String kGKIdentifier = "GK";
    public static final String kDefIdentifier = "DEF";
    public static final String kMidIdentifier = "MID";
    public static final String kForIdentifier = "FOR";

    /**
     * Event tags compared as exact strings. Mixed case such as "#KickOff" means a case-sensitive
     * equals must match every letter.
     */
    public static final String kInjuryHash = "#Injury";
    public static final String kChanceHash = "#Chance";
    public static final String kPenHash = "#Pen";
    public static final String kGoalHash = "#Goal";
    public static final String kSubHash = "#Sub";
    public static final String kKickoffHash = "#KickOff";
    public static final String kHalftimeHash = "#HT";
    public static final String kWoodworkHash = "#Woodwork";
    public static final String kSaveHash = "#Save";
    public static final String kSentoffHash = "#SentOff";
    public static final String kFulltimeHash = "#FT";
    public static final String kBookedHash = "#Booked";
    public static final String kAssistHash = "#Assist";

    public static final String PAGE_MANAGER = "Manager";
    public static final String PAGE_COMPETITIONS = "Competitions";
    public static final String PAGE_PLAYERLIST = "PlayerList";
    public static final String PAGE_MINILEAGUE = "Minileague";
    public static final String PAGE_MATCHINFO = "MatchInfo";
    public static final String PAGE_LIVESCORES = "LiveScores";
    public static final String PAGE_RESULTS = "ResultsAndFixtures";

    /**
     * Held as literal text, so any equals comparison against it must match character for
     * character, including case.
     */
    public static final String kNoSession = "No such session found";

    /**
     * Takes an int through %d. For example, String.format(kCompCurrentWeek, 3) gives
     * "comp_3_current_week", while passing a String throws IllegalFormatConversionException.
     */
    public static final String kCompCurrentWeek = "comp_%d_current_week";

    // Competition status codes
    public static final String kCompActiveStatus = "a";
    /**
     * One-letter codes. "p" is also the value of kNoMoreMatches further down, so one string alone
     * cannot say which set it came from.
     */
    public static final String kCompCompletedStatus = "c";
    public static final String kCompHiddenStatus = "h";
    public static final String kCompPromoStatus = "p";

    /**
     * Key strings whose literal values, not the constant names, are what get stored. Renaming a
     * constant is harmless, but changing a value means data written under the old key is no longer
     * found under this name.
     */
    public static final String kScheduledTransfersHelpSeen = "scheduledtransfershelpseen";
    public static final String kSessionID = "sessionid";
    public static final String kPostedIDFA = "postedidfa";
    public static final String kActiveUserId = "activeuserid";
    public static final String kActiveTeamId = "activeteamid";
    public static final String kSupportsTeamId = "supportsteamid";
    public static final String kAdmin = "isadmin";
    public static final String kCoach = "iscoach";
    public static final String kAge = "age";
    public static final String kPickedTeamId = "pickedteam";
    public static final String kTransfersTeamId = "transfersteam";
    public static final String kPremierLeagueTeamId = "premierleague";
    public static final String kNoBetting = "nobetting";
    /**
     * The stored key is the literal "notepl1314firstrun", whatever the constant name says.
     */
    public static final String kNotEPL1213FirstRun = "notepl1314firstrun";

    // Refresh intervals in milliseconds
    public static final int kLastSeasonRefresh = 900000;
    public static final int kPlayersRefresh = 900000;
    public static final int kFixturesRefresh = 120000;
    public static final int kFixturesWeeksRefresh = 900000;
    public static final int kTeamRefresh = 120000;
    public static final int kMiniLeagueRefresh = 0;
    public static final int kUserteamsRefresh = 120000;
    public static final int kCompetitionsRefresh = 0;
    public static final int kUserRefresh = 900000;
    public static final int kTeamSupportedTeamRefresh = 3600000;
    public static final int kTeamSupportedCompRefresh = 3600000;
    public static final int kWeblinksRefresh = 3600000;
    public static final int kNewsRefresh = 300000;
    public static final int kH2HRefresh = 0;
    public static final int kManagerRefresh = 300000;
    public static final int kTransfersRefresh = 900000;
    public static final int kLiveScoresRefresh = 120000;
    public static final int kFixtureRefresh = 120000;
    public static final int kScheduledTimesRefresh = 300000;
    public static final int kQuizStandingsRefresh = 300000;
    public static final int kQuizRefresh = 300000;
    public static final int kPitchesRefresh = 0;
    public static final int kBadgesRefresh = 0;
    public static final int kPlayerDaqRefresh = 600000;
    public static final int kPlayerFormRefresh = 600000;
    public static final int kWorldChampRefresh = 600000;

    /**
     * kLastCloseTime is a key string. The rest are player status codes: all are one letter except
     * "np", which has two.
     */
    public static final String kLastCloseTime = "lastclosetime";
    public static final String kSuspended = "s";
    public static final String kInjured = "i";
    public static final String kPlayingNow = "l";
    public static final String kToPlay = "np";
    public static final String kMoved = "m";
    public static final String kDoubt = "d";
    public static final String kNoMoreMatches = "p";

    public static final String kNewsfeedCommentsSortOrder = "newsfeedcommentssortorder";

    public static final String kPurchaseManager = "purchasemanagerupdated";
    /**
     * News types held as strings, not ints. String order puts "10" before "2", and
     * "10".startsWith("1") is true, so sort and prefix code treats them differently from numbers.
     * Only equals separates them exactly.
     */
    public static final String kNewsArticleType = "1";
    public static final String kNewsH2hType = "2";
    public static final String kNewsTransferType = "3";
    public static final String kNewsTeamStatusType = "4";
    public static final String kNewsHelpType = "5";
    public static final String kNewsTopicType = "6";
    public static final String kNewsPollType = "7";
    public static final String kNewsTwitterType = "8";
    public static final String kNewsMLTopicType = "9";
    public static final String kNewsMLPollType = "10";

    /**
     * Int codes, unlike the string news types above. kNewsfeedTwitterType (8) and kNewsTwitterType
     * ("8") are never equal under equals, because one is an Integer and the other a String.
     */
    public static final int kNewsfeedRssType = 1;
    public static final int kNewsfeedFeatureType = 3;
    public static final int kNewsfeedBannerType = 4;
    public static final int kNewsfeedImageType = 5;
    public static final int kNewsfeedVideoType = 6;
    public static final int kNewsfeedMoPubType = 7;
    public static final int kNewsfeedTwitterType = 8;

    /**
     * Negative, so it cannot equal any badge number from 0 upwards.
     */
    public static final int kInvalidBadgeId = -1;

    /**
     * Ordinals follow declaration order, with kNoRequest at 0. Inserting a constant anywhere but
     * the end shifts the ordinal of every later one, which matters wherever ordinal() values are
     * stored or compared. The trailing comma after the last constant is legal Java.
     */
    public enum REQUEST_ID
    {
        kNoRequest,
        kPostVote,
        kAddPoll,
        kEditPoll,
        kDeleteNewsItem,
        kGetNewsItem,
        kAddCredits,
        kGetCommentsForItem,
        kSetLogin,
        kSetExistingUserInfo,
        kAddUser,
        kAddPromoCode,
        kFacebookMLeagues,
        kFacebookStandings,
        kH2HOptions,
        kGetUserPitches,
        kSetUserPitch,
        kGetUserBadges,
        kSetUserBadge,
        kGetPriceInformation,
        kReportNewsItem,
        kGetTime,
        kGetFixtures,
        kSetApp,
        kBroadcast,
        kResumeMinileague,
        kAddCreditCompTeam,
    }

    /**
     * Competition type ids run from 1 to 7 with no gaps.
     */
    public static final int kEPLType = 1;
    public static final int kCLType = 2;
    public static final int kWCType = 3;
    public static final int kECType = 4;
    public static final int kESLType = 5;
    public static final int kMLSType = 6;
    public static final int kEREType = 7;

    /**
     * Zero is the only success code; 1 to 9 each name one kind of error.
     */
    public static final int kResponseOK = 0;
    public static final int kErrorNoSession = 1;
    public static final int kErrorNotFound = 2;
    public static final int kErrorMissingParam = 3;
    public static final int kErrorPermissionDenied = 4;
    public static final int kErrorGeneral = 5;
    public static final int kErrorNotEnoughCredits = 6;
    public static final int kErrorValidation = 7;
    public static final int kErrorEmailExists = 8;
    public static final int kErrorIncorrectPassword = 9;

    /**
     * First a string argument, then a float shown with one decimal. String.format(kBudgetFormat,
     * "-", 75.0f) gives "-£75.0m". Without an explicit Locale, %.1f uses the default locale's
     * decimal separator, so some locales print "75,0".
     */
    public static final String kBudgetFormat = "%s£%.1fm";

    // ACHIEVEMENTS
    public static final  String kLeagueWeekTrophyType = "lge_wk";
    public static final  String kLeagueMonthTrophyType = "lge_mon";
    public static final  String kQuizTrophyType = "quiz";
    public static final  String kLeagueBetfredTrophyType = "betfred";
    public static final  String kLevel10TrophyType = "l10";
    public static final  String kLevel9TrophyType = "l9";
    public static final  String kLevel8TrophyType = "l8";
    public static final  String kLevel7TrophyType = "l7";
    public static final  String kLevel6TrophyType = "l6";
    public static final  String kLevel5TrophyType = "l5";
    public static final  String kLevel4TrophyType = "l4";
    public static final  String kLevel3TrophyType = "l3";
    public static final  String kLevel2TrophyType = "l2";
    public static final  String kLevel1TrophyType = "l1";
    public static final  String kMiniMonthTrophyType = "mini_mon";
    public static final  String kMiniWeekTrophyType = "mini_wk";
    public static final  String kMiniTrophyType = "mini";
    public static final  String kFcTrophyType = "fc";
    public static final  String kFacebookTrophyType = "fb";
    public static final  String kParticipationTrophyType = "part";
    public static final  String kTwitterTrophyType = "twit";

    public static final String kCreditBalance = "creditbalance";
    public static final String kFacebookLogin = "facebooklogin";
    public static final String kFacebookFriends = "facebookfriends";
    public static final String kFacebookInvitableFriends = "facebookfriendsinvitable";
    public static final String kFacebookBusinessIds = "facebookbusinessids";
    public static final String kMiniLeagueId = "minileagueid";
    public static final String kLastPurchaseDate = "lastpurchasedate";
    public static final String kLastPurchaseTime = "lastpurchasetime";

    public static final String kH2HHelpSeenOnChallenge = "h2hhelpseenonchallenge";
    public static final String kTransfersHelpSeen = "transfershelpseen";

    public static final String kPlayerListSortOption = "playerlistsortoption";
    public static final String kFollowsFiT = "userfollowsfitontwitter";
    public static final String kLikesFiT = "userlikesfitonfacebook";

    /**
     * Same 75 as BUDGET_MILLIONS, but a separate float field, so the two can drift apart.
     */
    public static final float kInitialTeamBudget = 75.f;
    /**
     * 21 days × 86400 seconds = 1814400. Multiplied by 1000 for milliseconds that is 1814400000,
     * still below Integer.MAX_VALUE (2147483647).
     */
    public static final int kSecsIn21Days = 1814400;

    // TrophyRoom & BadgeRoom images
    public final static int kNumBadges = 72;
    /**
     * 300000 ms is 5 minutes.
     */
    public final static int kAppsRefresh = 300000;
    public final static int kNumGoldBadges = 20;
    /**
     * Declared largest first, so kLarge has ordinal 0 and kTiny ordinal 3.
     */
    public enum Badge_Size{
        kLarge,
        kMedium,
        kSmall,
        kTiny
    }
    /**
     * Four sizes, ordered largest first like Badge_Size, but with kMediumLarge in place of a tiny
     * size.
     */
    public enum Trophy_Size{
        kLarge,
        kMediumLarge,
        kMedium,
        kSmall
    }
    public static final String k_contenttype = "application/json";

    // Brand-specific features
    public static boolean kExtendedNewsfeed()
    {
        // Comparing the literal "brandone" with itself ignoring case is true, so the method
        // returns true from this line on every call.
        if ("brandone".equalsIgnoreCase("brandone")) return true;
        else if ("brandone".equalsIgnoreCase("brandtwo")) return true;

        return false;
    }

    /**
     * Reads the string resource on every call, with no caching. Like the other resource getters
     * here, it depends on ApplicationContext.get() at the moment it is called.
     */
    public static String kRegSource()
    {
        return ApplicationContext.get().getString(R.string.regSource);
    }

    public static String kBrandId()
    {
        return ApplicationContext.get().getString(R.string.brand_id);
    }
    /**
     * Evaluated once during class initialization, and it calls kBrandId() at that time. Field
     * initializers run in textual order, while methods such as kBrandId() can be called from any
     * initializer wherever they are declared.
     */
    public static final String g_appicon_url = "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/brands/" + kBrandId() + "/Icon.png";

    public static int kMinPasswordLength()
    {
        // "brandone" and "brandthree" differ, so this test is false and every call returns 6.
        if ("brandone".equalsIgnoreCase("brandthree")) return 4;
        return 6;
    }

    public static String kShareLink()
    {
        return ApplicationContext.get().getString(R.string.share_link);
    }

    public static String kGigyaApiKey()
    {
        return ApplicationContext.get().getString(R.string.gigya_key_live);
    }

    public static String kGigyaDataCentre()
    {
        return ApplicationContext.get().getString(R.string.gigya_data_centre);
    }

    public static String kExtraPrivacyLink()
    {
        return ApplicationContext.get().getString(R.string.extra_privacy_link);
    }

    /**
     * These three brand links are fixed when the class initializes. A brand_id resource that
     * resolves differently later does not change them.
     */
    public static final String kTermsLink =
    "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/brands/" + kBrandId() + "/termsofservice.html";
    public static final String kPrivacyLink =
    "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/brands/" + kBrandId() + "/privacypolicy.html";
    public static final String kCookiesLink =
            "https://s3-eu-west-1.amazonaws.com/content.sportsgame.example/brands/" + kBrandId() + "/cookiesuse.html";

    /**
     * Constant results. Callers cannot switch these flags at run time without a code change.
     */
    public static boolean kCreditsDisabled() { return true; }

    public static boolean kFacebookLoginEnabled()
    {
        return true;
    }

    public static boolean kGoogleLoginEnabled()
    {
        return false;
    }
    public static boolean kTwitterLoginEnabled()
    {
        // The literals differ, so the test is false and the method returns true.
        if ("brandone".equalsIgnoreCase("brandthree")) return false;
        return true;
    }
    public static boolean kScheduledEnabled()
    {
        return true;
    }

	/**
	 * Fixed, distinct index values: 1 here and 2 in kGAUserIdIdx.
	 */
	public static int kGALangIdx()
	{
        return 1;
	}

	public static int kGAUserIdIdx()
	{
		return 2;
	}

    /**
     * Each of these getters reads its own string resource on every call through
     * ApplicationContext.get().
     */
    public static String kTapJoyToken()
    {
        return ApplicationContext.get().getString(R.string.kTapJoyToken);
    }
    public static String kTapJoyPlacement()
    {
        return ApplicationContext.get().getString(R.string.kTapJoyPlacement);
    }

    public static String kGoogleBannerAdId()
    {
        return ApplicationContext.get().getString(R.string.kGoogleBannerAdId);
    }
    public static String kGoogleNewsfeedAdId()
    {
        return ApplicationContext.get().getString(R.string.kGoogleNewsfeedAdId);
    }
    public static String MoPubAdUnitId()
    {
        return ApplicationContext.get().getString(R.string.MoPubAdUnitId);
    }

    public static String kMoPubHomeAdUnitId()
    {
        return ApplicationContext.get().getString(R.string.kMoPubHomeAdUnitId);
    }
    public static String kMoPubMatchCentreAdUnitId()
    {
        return ApplicationContext.get().getString(R.string.kMoPubMatchCentreAdUnitId);
    }
    public static String kMoPubTeamSummaryAdUnitId()
    {
        return ApplicationContext.get().getString(R.string.kMoPubTeamSummaryAdUnitId);
    }
    public static String kMoPubNewsfeedAdUnitId()
    {
        return ApplicationContext.get().getString(R.string.kMoPubNewsfeedAdUnitId);
    }

    /**
     * Reads the system property "goalus.server" on each call and falls back to the built-in
     * address. Endpoint names are appended directly, so the value must end with "/"; a base ending
     * in "v1.4" would yield "v1.4getApps". The fields below call this once, at class
     * initialization, so the property has to be set before the class first initializes.
     */
    public static String WEB_SERVICE_URL_STR() {
        return System.getProperty("goalus.server", "https://api.sportsgame.example/public/v1.4/");
    }

    /**
     * Unlike most endpoints, these two are not final and can be reassigned. They still start from
     * the base read at initialization.
     */
    public static String g_getgdprstatus_url = WEB_SERVICE_URL_STR() + "getGdprStatus?sessionid=%s";
    public static String g_setgdprstatus_url = WEB_SERVICE_URL_STR() + "setGdprStatus";

    public static String kGdprChecked = "gdprhasbeenchecked";
    public static String kNotificationChannelId = "default";

    /**
     * Shared class-level state, false until some code assigns it; one value serves every caller.
     */
    public static boolean newPromoState;
    public static boolean oldPromoState;

    public static final String g_getapps_url = WEB_SERVICE_URL_STR() + "getApps?sessionid=%s";
    public static final String g_setapp_url = WEB_SERVICE_URL_STR() + "setCurrentApp";
    public static final String g_getsupportedleagues_url = WEB_SERVICE_URL_STR() + "getSupportLeagues";
    public static final String g_getsupportedteams_url = WEB_SERVICE_URL_STR() + "getSupportTeams?uuid=%s";
    public static final String g_getweeklysummary_url = WEB_SERVICE_URL_STR() + "getWeeklySummary?sessionid=%s&teamid=%s&compid=%s";
    /**
     * Four %s slots in order: version, session id, language and country. The brand is appended at
     * initialization, not formatted.
     */
    public static final String g_appupdate_url = WEB_SERVICE_URL_STR() + "getAppUpdate?version=%s&sessionid=%s&plfm=Android&lang=%s&country=%s&brand=" + kBrandId();

    public static final String g_add_user_url = WEB_SERVICE_URL_STR() + "addUser";
    public static final String g_social_login_url = WEB_SERVICE_URL_STR() + "setSocialLogin";
    public static final String g_minileaguestandings_url = WEB_SERVICE_URL_STR() + "getMinileagueStandings?sessionid=%s&minileagueid=%s&type=%s&page=%s";

    public static final String g_setheadtoheadrequest_url = WEB_SERVICE_URL_STR() + "setHeadtoheadRequest";
    public static final String g_setheadtoheadreminder_url = WEB_SERVICE_URL_STR() + "setHeadtoheadReminder";
    public static final String g_getlastseasonleagues_url = WEB_SERVICE_URL_STR() + "getLastSeasonsMinileagues?sessionid=%s";
    /**
     * Same endpoint as the next line, but with page instead of search. String.format inserts the
     * search text unchanged, so any URL encoding of spaces or "&" has to happen before it is
     * passed in.
     */
    public static final String g_getminileagues_url = WEB_SERVICE_URL_STR() + "getMinileagues?sessionid=%s&page=%s";
    public static final String g_getminileaguessearch_url = WEB_SERVICE_URL_STR() + "getMinileagues?sessionid=%s&search=%s";
    public static final String g_getcompetitions_url = WEB_SERVICE_URL_STR() + "getCompetitions?sessionid=%s";
    public static final String g_setminileaguejoin_url = WEB_SERVICE_URL_STR() + "setMinileagueJoinRequest";
    public static final String g_setuserteam_url = WEB_SERVICE_URL_STR() + "setUserTeam";

    public static final String g_getuserteams_url = WEB_SERVICE_URL_STR() + "getUserTeams?sessionid=%s";
    /**
     * Ends with "version=" and has no specifier, so a version value is appended after formatting.
     */
    public static final String g_getstandings_url = WEB_SERVICE_URL_STR() + "getStandings?sessionid=%s&competitionid=%s&version=";

    public static final String g_passwordreminder_url = WEB_SERVICE_URL_STR() + "addPasswordReminder";
    public static final String g_login_url = WEB_SERVICE_URL_STR() + "setLogin";
    /**
     * teamid is %d and needs an integer argument; a String there throws
     * IllegalFormatConversionException.
     */
    public static final String g_getteamtransfers_url = WEB_SERVICE_URL_STR() + "getTransfers?sessionid=%s&teamid=%d";
    public static final String g_setcaptain_url = WEB_SERVICE_URL_STR() + "setCaptain";
    public static final String g_getmanagers_url = WEB_SERVICE_URL_STR() + "getManagers?sessionid=%s&search=%s";
    public static final String g_setmessagesread_url = WEB_SERVICE_URL_STR() + "setUserMessagesRead";
    public static final String g_getuserbadges_url = WEB_SERVICE_URL_STR() + "getUserBadges?sessionid=%s";

    public static final String g_editcommentstatement_url = WEB_SERVICE_URL_STR() + "updateCommentStatement";
    public static final String g_getfacebookstandings_url = WEB_SERVICE_URL_STR() + "getFacebookStandings";
    public static final String g_getfixture_url = WEB_SERVICE_URL_STR() + "getFixture?sessionid=%s&fixtureid=%s";
    public static final String g_getteamheader_url = WEB_SERVICE_URL_STR() + "getTeamHeader?sessionid=%s";

    public static final String g_logout_url = WEB_SERVICE_URL_STR() + "setLogout";
    public static final String g_addminileagueinvites_url = WEB_SERVICE_URL_STR() + "addMinileagueInvites";
    public static final String g_adduserinvites_url = WEB_SERVICE_URL_STR() + "addUserInvites";
    public static final String g_addfbaccepts_url = WEB_SERVICE_URL_STR() + "addFacebookAccepts";
    public static final String g_update_user_team_url = WEB_SERVICE_URL_STR() + "updateUserTeam";
    public static final String g_add_user_team_url = WEB_SERVICE_URL_STR() + "addUserTeam";
    public static final String g_update_user_url = WEB_SERVICE_URL_STR() + "updateUser";
    public static final String g_add_verify_email_url = WEB_SERVICE_URL_STR() + "addVerifyEmail";
    public static final String g_getnewscomments_url = WEB_SERVICE_URL_STR() + "getComments?sessionid=%s&newsitemid=%s&sortorder=%s";
    /**
     * Same getComments endpoint as the line above, but with typeid and articleid in place of
     * newsitemid. It takes four arguments, and URL_GET_COMMENTS_FOR_ITEM further down holds an
     * identical string.
     */
    public static final String g_getcomments_url = WEB_SERVICE_URL_STR() + "getComments?sessionid=%s&typeid=%s&articleid=%s&sortorder=%s";
    public static final String g_setexistinguserinfo_url = WEB_SERVICE_URL_STR() + "setExistingUserInfo";
    /**
     * page is %d. The brand is fixed at initialization, and "android=1" is literal here.
     */
    public static final String g_getnewsfeed_url = WEB_SERVICE_URL_STR() + "getNewsfeed?sessionid=%s&page=%d&android=1&brand=" + kBrandId();
    public static final String g_getmatchdaynews_url = WEB_SERVICE_URL_STR() + "getMatchdayNews?sessionid=%s&page=%d&android=1";
    public static final String g_getforumnews_url = WEB_SERVICE_URL_STR() + "getForumNews?sessionid=%s";

    public static final String g_emergencytransfer_url = WEB_SERVICE_URL_STR() + "addEmergencyTransfer";
    public static final String g_getscheduledtimes_url = WEB_SERVICE_URL_STR() + "getScheduledTimes?sessionid=%s";
    public static final String g_addtransfers_url = WEB_SERVICE_URL_STR() + "addTransfers";

    public static final String g_getplayerform_url = WEB_SERVICE_URL_STR() + "getPlayerForm?sessionid=%s&playerid=%s";
    public static final String g_getmanager_url = WEB_SERVICE_URL_STR() + "getManagerDetails?sessionid=%s&managerid=%s";
    public static final String g_getpriceinformation_url = WEB_SERVICE_URL_STR() + "getPriceInformation?brand=" + kBrandId();
    public static final String g_addcredits_url = WEB_SERVICE_URL_STR() + "addCredits";

    public static final String g_getuser_url = WEB_SERVICE_URL_STR() + "getUser?sessionid=%s";
    public static final String g_getplayers_url = WEB_SERVICE_URL_STR() + "getPlayers?sessionid=%s";
    public static final String g_getfixtureweeks_url = WEB_SERVICE_URL_STR() + "getFixtureWeeks?sessionid=%s";
    public static final String g_getactiveuserteam_url = WEB_SERVICE_URL_STR() + "getUserTeam?sessionid=%s";

    /**
     * Joined from two literals. It takes three arguments: session id (%s), fixture week id (%d)
     * and the nobet value (%s). URL_GET_FIXTURES further down is the same request without nobet.
     */
    public static final String g_getfixtures_url = WEB_SERVICE_URL_STR() + "getFixtures?sessionid=%s&fixtureweekid=%d" +
                                                   "&nobet=%s";
    public static final String g_getheadtoheadcurrents_url = WEB_SERVICE_URL_STR() + "getHeadtoheadCurrents?sessionid=%s";
    public static final String g_getminileaguebanter_url = WEB_SERVICE_URL_STR() + "getMinileagueBanter?sessionid=%s";
    public static final String g_addcommentstatement_url = WEB_SERVICE_URL_STR() + "addCommentStatement";
    public static final String g_getinbox_url = WEB_SERVICE_URL_STR() + "getUserMessageInbox?sessionid=%s";
    public static final String g_getconversation_url = WEB_SERVICE_URL_STR() + "getUserMessage?sessionid=%s&conversationid=%s";
    public static final String g_addusermessage_url = WEB_SERVICE_URL_STR() + "addUserMessage";
    public static final String g_deletemessage_url = WEB_SERVICE_URL_STR() + "deleteUserMessage";
    /**
     * Two %s slots: session id, then mini league id.
     */
    public static final String g_getminileague_url = WEB_SERVICE_URL_STR() + "getMinileague?sessionid=%s&minileagueid=%s";

    public static final String g_addminileaguejoin_url = WEB_SERVICE_URL_STR() + "addMinileagueJoinRequest";
    public static final String g_setminileagueteam_url = WEB_SERVICE_URL_STR() + "setMinileagueTeam";
    public static final String g_getminileaguesummary_url = WEB_SERVICE_URL_STR() + "getMinileagueSummary?sessionid=%s";

    public static final String URL_GET_H2H_OPTIONS = WEB_SERVICE_URL_STR() + "getHeadtoheadOptions?sessionid=%s";
    public static final String URL_GET_H2H_LOBBY = WEB_SERVICE_URL_STR() + "getHeadtoheadLobby?sessionid=%s";
    public static final String URL_ADD_H2H_LOBBY_REQUEST = WEB_SERVICE_URL_STR() + "addHeadtoheadLobbyRequest";
    public static final String URL_POST_H2H_LOBBY_WITHDRAW_REQUEST = WEB_SERVICE_URL_STR() + "setHeadtoheadLobbyRequest";

    public static final String URL_POST_VOTE = WEB_SERVICE_URL_STR() + "addNewsPollVote";
    public static final String URL_ADD_POLL = WEB_SERVICE_URL_STR() + "addNewsPoll";
    public static final String URL_EDIT_POLL = WEB_SERVICE_URL_STR() + "editNewsPoll";
    public static final String URL_DELETE_NEWS_ITEM = WEB_SERVICE_URL_STR() + "deleteNewsItem";
    public static final String URL_GET_NEWSITEM = WEB_SERVICE_URL_STR() + "getNewsItem?sessionid=%s&typeid=%s&articleid=%s";

    /**
     * Same string as g_login_url. Several URL_ constants below also repeat g_ constants, such as
     * URL_ADD_USER and g_add_user_url, yet each is its own field, so editing one copy leaves the
     * other as it was.
     */
    public static final String URL_SET_LOGIN = WEB_SERVICE_URL_STR() + "setLogin";
    public static final String URL_SET_EXISTING_USER = WEB_SERVICE_URL_STR() + "setExistingUserInfo";

    public static final String URL_ADD_PROMOCODE = WEB_SERVICE_URL_STR() + "addPromoCode";
    public static final String URL_FACEBOOK_MINILEAUGES = WEB_SERVICE_URL_STR() + "getFacebookLeagues";

    public static final String URL_GET_USER_PITCHES = WEB_SERVICE_URL_STR() + "getUserPitches?sessionid=%s";
    public static final String URL_GET_USER_BADGES = WEB_SERVICE_URL_STR() + "getUserBadges?sessionid=%s";
    public static final String URL_SET_USER_PITCH = WEB_SERVICE_URL_STR() + "setUserPitch";
    public static final String URL_SET_USER_BADGE = WEB_SERVICE_URL_STR() + "setUserBadge";
    public static final String URL_REPORT_NEWS_ITEM = WEB_SERVICE_URL_STR() + "addReportNewsItem";

    /**
     * fixtureweekid is %d, so it needs an integer.
     */
    public static final String URL_GET_FIXTURES = WEB_SERVICE_URL_STR() + "getFixtures?sessionid=%s&fixtureweekid=%d";
    public static final String URL_GET_TIME = WEB_SERVICE_URL_STR() + "getTime";
    public static final String URL_BROADCAST = WEB_SERVICE_URL_STR() + "addBroadcastMessage";
    public static final String URL_RESUME_MINILEAGUE = WEB_SERVICE_URL_STR() + "setMinileagueResumed";
    public static final String URL_ADD_CREDIT_COMP_TEAM = WEB_SERVICE_URL_STR() + "addCreditCompTeam";
    public static final String URL_SET_DEVICE_SETTINGS = WEB_SERVICE_URL_STR() + "setDeviceSettings";
    public static final String URL_SET_APP = WEB_SERVICE_URL_STR() + "setCurrentApp";

    public static final String URL_GET_PRICE_INFORMATION = WEB_SERVICE_URL_STR() + "getPriceInformation";
    public static final String URL_FACEBOOK_STANDINGS = WEB_SERVICE_URL_STR() + "getFacebookStandings";
    public static final String URL_ADD_CREDITS = WEB_SERVICE_URL_STR() + "addCredits";

    public static final String URL_ADD_USER = WEB_SERVICE_URL_STR() + "addUser";
    public static final String URL_GET_COMMENTS_FOR_ITEM = WEB_SERVICE_URL_STR() + "getComments?sessionid=%s&typeid=%s&articleid=%s&sortorder=%s";

    public static final String g_getuserteamnews_url = WEB_SERVICE_URL_STR() + "getUserTeamNews?sessionid=%s";
    /**
     * Three %s slots: session id, challenger team id and opponent team id, in that order.
     */
    public static final String g_getheadtoheadavail_url = WEB_SERVICE_URL_STR() + "getHeadtoheadAvailable?sessionid=%s&challengerteamid=%s&opponentteamid=%s";
    /**
     * Same endpoint as URL_POST_H2H_LOBBY_WITHDRAW_REQUEST, kept as a separate field.
     */
    public static final String g_seth2hlobbyrequest_url = WEB_SERVICE_URL_STR() + "setHeadtoheadLobbyRequest";

    /**
     * Posts to setGigyaLogin with no query template, so any parameters go elsewhere than in the
     * URL.
     */
    public static final String g_gigya_login_url = WEB_SERVICE_URL_STR() + "setGigyaLogin";
}
