/*
 * Asks the server for one pending message and shows it, either as a dialog or as a full-screen
 * promo image laid over the given activity. The response's link, type, external flag and id are
 * stored in fields that the click handlers read later. The handlers mark that id as seen in shared
 * preferences and may open the link through LinkManager. Seen ids suppress the same message on
 * later checks, except forced updates, which appear every time. The activity passed to
 * checkForUpdates is kept by the callbacks and used once the response arrives.
 */
package com.bridatro.goalus.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements DialogInterface.OnClickListener {
    private static final String TAG = UpdateChecker.class.getCanonicalName();

    private static UpdateChecker instance;

    /**
     * These four fields hold the most recent response and are read by the click handlers after an
     * alert is shown, so a newer response replaces what an older alert that is still open will
     * use.
     */
    private String link;
    private boolean external;
    /**
     * Set to -1 when the response has no "id".
     */
    private int updateId;
    private String type;

    // Types

    private String kSeenAlerts = "seenalerts";
    private String kUpdateType = "update";
    private String kForceUpdateType = "forceupdate";
    private String kPromoType = "promo";
    private String kRateType = "rate";
    private String kMessageType = "message";
    private String kFullScreenType = "fullscreen";


    private UpdateChecker() {
        Log.v(TAG, "UpdateChecker created");
    }

    public static synchronized UpdateChecker getInstance() {
        if(instance == null)
            initInstance();
        return instance;
    }

    /**
     * Does nothing when there is no default session id. The request URL is filled with the app
     * version, the session id, the fixed language "EN" and the device country code, in that order.
     */
    public void checkForUpdates(final Activity activity) {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        if (sessionId != null) {
            String urlString = String.format(Locale.getDefault(), FiTConfig.g_appupdate_url, Utils.getAppVersion(), sessionId, "EN", Locale.getDefault().getCountry() );
            RequestManager.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONObject jObject = new JSONObject(new String(response));

                        // Missing keys give an empty link, an empty type and external false;
                        // "external" counts as true only for the string "1".
                        link = jObject.optString("link", "");
                        type = jObject.optString("type", "");
                        external = jObject.optString("external", "0").equalsIgnoreCase("1");
                        updateId = jObject.optInt("id", -1);

                        // An empty type means there is nothing to show; any other type is shown
                        // unless its id has already been seen.
                        if (type.length() > 0 && needToDisplayAlertWithId(updateId, type)) {

                            if (type.equalsIgnoreCase(kFullScreenType)) // this is actually a image splashscreen/button/ permanent on page promo...
                            {

                                final String imageUrl = jObject.optString("image", "");
                                // A fullscreen message without an image shows nothing and is not
                                // marked seen, so it is offered again on the next check.
                                if (imageUrl.length() > 0) {

                                    // Inflated now but attached only once the image has loaded, so
                                    // the user never sees an empty overlay.
                                    final View fullScreenAlert = activity.getLayoutInflater().inflate(R.layout.alert_promo, new LinearLayout(activity));
                                    ImageButton closeButton = (ImageButton) fullScreenAlert.findViewById(R.id.promoCloseBtn);
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                                            rootView.removeView(fullScreenAlert);
                                            promoClosed(); // mark as seen

                                        }
                                    });

                                    final ImageView promoImage = (ImageView) fullScreenAlert.findViewById(R.id.promoImg);
                                    promoImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                                            rootView.removeView(fullScreenAlert);
                                            promoClicked(activity); // mark as seen and open the link
                                        }
                                    });
                                    // If loading fails, the overlay is never added and the id
                                    // stays unseen, so the promo is tried again on a later check.
                                    Picasso.with(activity).load(imageUrl).into(promoImage, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                            // The overlay is added over the activity's content at
                                            // full size; both click handlers remove it from
                                            // android.R.id.content, the container that
                                            // addContentView adds to.
                                            activity.addContentView(fullScreenAlert, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );

                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });

                                }
                            } else // this will show an alert box
                            {
                                showAlert(jObject, activity);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Error parsing update response - " + e.getLocalizedMessage());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Log.v(TAG, "Check for updates failed");
                }
            });
        }
    }

    // Private

    private static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new UpdateChecker();
        }
    }

    /**
     * Forced updates skip the seen check, so they appear on every check. Other ids are compared as
     * decimal strings; for example id 42 is looked up as "42". A response without an id uses -1,
     * so all such messages share one seen entry.
     */
    private boolean needToDisplayAlertWithId(int id, String type) {

        if (type.equalsIgnoreCase(kForceUpdateType))
            return true;

        String idString = String.format(Locale.getDefault(), "%d", id);
        SharedPreferences prefs = ApplicationContext.get().getSharedPreferences("SHARED_PREFERENCES", 0);
        Set<String> alreadySeenSet = prefs.getStringSet(kSeenAlerts, new HashSet<String>());

        return !alreadySeenSet.contains(idString);
    }

    /**
     * Records updateId, the id of the latest response, rather than an id passed in. apply writes
     * the set in the background and does not report failure.
     */
    private void markAlertAsSeen() {
        SharedPreferences prefs = ApplicationContext.get().getSharedPreferences("SHARED_PREFERENCES", 0);
        // Copy the stored set, since the instance returned by getStringSet must not be modified
        Set<String> alreadySeenSet = new HashSet<String>(prefs.getStringSet(kSeenAlerts, new HashSet<String>()));
        alreadySeenSet.add(String.format(Locale.getDefault(), "%d", updateId));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(kSeenAlerts, alreadySeenSet);
        editor.apply();
    }


    /**
     * The buttons depend on the type. Every button except the forced-update one uses this object's
     * onClick. Types not listed here, such as "update", get update and not-now buttons.
     */
    private void showAlert(JSONObject alertObject, Activity activity) {
        if (alertObject != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(alertObject.optString("title"));
            builder.setMessage(alertObject.optString("body"));

            // Can't be cancelled unless user clicks a button
            builder.setCancelable(false);

            String type = alertObject.optString("type");

            if (type.equalsIgnoreCase(kRateType)) {
                builder.setPositiveButton(activity.getString(R.string.v_updatealert_tle_rate), this);
                builder.setNegativeButton(activity.getString(R.string.v_updatealert_tle_nothanks), this);

            } else if (type.equalsIgnoreCase(kPromoType)) {
                builder.setPositiveButton(activity.getString(R.string.v_updatealert_tle_view), this);
                builder.setNegativeButton(activity.getString(R.string.v_updatealert_tle_nothanks), this);

            } else if (type.equalsIgnoreCase(kForceUpdateType)) {
                builder.setNeutralButton(activity.getString(R.string.v_updatealert_tle_update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (link.length() > 0) {
                            LinkManager.getInstance().openLink(link, false, false, external);
                        }
                    }
                });

            } else if (type.equalsIgnoreCase(kMessageType)) {
                builder.setNeutralButton(activity.getString(R.string.v_updatealert_tle_ok), this);
            } else {
                builder.setPositiveButton(activity.getString(R.string.v_updatealert_tle_update), this);
                builder.setNegativeButton(activity.getString(R.string.v_updatealert_tle_notnow), this);
            }

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Any button marks the id seen for promo, rate, update and message alerts. Other unrecognised
     * types reach the default dialog but are never marked, so they show again on each check. Only
     * the positive button opens the link; the other buttons just close the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (type.equalsIgnoreCase(kPromoType) || type.equalsIgnoreCase(kRateType) || type.equalsIgnoreCase(kUpdateType) || type.equalsIgnoreCase(kMessageType))
            markAlertAsSeen();

        if (which == -1) {
            // if positive
            if (link.length() > 0) {
                LinkManager.getInstance().openLink(link, false, false, external);
            }
        }
    }

    /**
     * On the promo path, a tap on the image both marks the id seen and opens the link when one was
     * given.
     */
    private void promoClicked(Activity activity) {
        markAlertAsSeen();

        if (link.length() > 0) {
            LinkManager.getInstance().openLink(link, false, false, external);
        }
    }


    /**
     * Closing the overlay only marks the id seen, so that promo is not shown again.
     */
    private void promoClosed() {
        markAlertAsSeen();
    }


}
