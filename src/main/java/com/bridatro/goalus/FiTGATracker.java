/*
 * Sends Google Analytics events through the application's shared tracker. The static strings are
 * the event names and parameter values callers pass as category and action. Each event is labelled
 * with LoadManager's current app name and carries the app language as custom dimension 1.
 */
package com.bridatro.goalus;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FiTGATracker {

    //Key messages
    public static String kGAH2HLobbyChallengeInvite = "H2H Lobby Invite";
    public static String kGAH2HLobbyChallengeAccept = "H2H Lobby Accept";
    public static String kGAFriendInvite = "Friend Invite";
    public static String kGAPartnerClick = "Partner Click";
    public static String kGAMadeTransfer = "Made Transfer";
    public static String kGAConfirmedTeam = "Confirmed Team";
    public static String kGAH2HChallengeInvited = "H2H Invite";
    public static String kGAH2HChallengeAccepted = "H2H Accept";
    public static String kGARegistration = "Registration";
    public static String kGAEmergencyTransferSpend = "Emergency Transfer Spend";
    public static String kGAExtraTeamSpend = "Extra Team Spend";
    public static String kGACreditCompSpend = "Credit Comp Spend";
    public static String kGAStoreSpend = "Store Spend";

    //Paramaters
    public static String kGAParamH2HLobby = "h2hlobby";
    public static String kGAParamH2H = "h2h";
    public static String kGAParamSpend = "spend";

    public static String kGAParamEmail = "email";
    public static String kGAParamFacebook = "facebook";
    public static String kGAParamPitch = "pitch";
    public static String kGAParamConfirm = "confirm";
    public static String kGAParamMake = "make";
    public static String kGAParamClick = "click";

    public static void trackEvent(String category, String action, String value) {
        String currentApp = "";
        // When no current app is set, the label is an empty string and the event is still sent.
        if (LoadManager.getInstance().currentApp != null && LoadManager.getInstance().currentApp.length() > 0) {
            currentApp = LoadManager.getInstance().currentApp;
        }

        int intValue = 0;
        // value becomes the event's numeric value. Anything that is not a whole number, such as
        // "abc", "1.5" or null, counts as 0.
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            intValue = 0;
        }

        // Uses the tracker that FiTApplication creates lazily from the GoogleAnalytics instance
        // set in its onCreate, so that setup must already have run.
        Tracker mTracker = FiTApplication.getDefaultTracker(ApplicationContext.get());
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(currentApp).setValue(intValue).setCustomDimension(1, Utils.getAppLanguage(ApplicationContext.get())).build());
    }
}
