/*
 * Wraps a few Facebook SDK calls: a login check, logout, a friends query and a link share dialog.
 * The friends query gives no return value. Instead its result is delivered as a local broadcast,
 * so listeners register for the "facebookfriends" action.
 */
package com.bridatro.goalus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookController {

    private static final String TAG = FacebookController.class.getCanonicalName();

    private static FacebookController instance;
    private static Context context;

//region Object Lifecycle Management

    private static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new FacebookController();
        }
    }

    /**
     * Synchronized so that two threads can't both create an instance. The context argument
     * replaces the stored one on every call.
     */
    public static synchronized FacebookController getInstance(Context _context) {
        // Return the instance
        context = _context;

        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private FacebookController() {
        // Constructor hidden because this is a singleton
    }
    //endregion

//region Private API

    private void notifyObservers(String code, GraphResponse response) {
        // Builds an Intent whose action is the given code and carries the error plus the JSON
        // object and/or array as strings under "object" and "array". Extras the response lacks are
        // left out, and a null response sends nothing.
        if (response != null) {
            Intent intent = new Intent(code);
            intent.putExtra("error", response.getError());
            if (response.getJSONObject() != null) {
                intent.putExtra("object", response.getJSONObject().toString());
            }
            if (response.getJSONArray() != null) {
                intent.putExtra("array", response.getJSONArray().toString());
            }
            // LocalBroadcastManager delivers only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);
        }
    }
//endregion

//region Public API
    public boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }


    /**
     * Runs asynchronously and the callback fires later. Only a response without an error is
     * broadcast, so on failure listeners receive nothing.
     */
    public void getAppFriends() {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                "me/friends", new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            notifyObservers("facebookfriends", response);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for up to 1000 friends, with the installed, id and name fields for each.
        parameters.putString("fields", "installed,id,name");
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The hashtag is passed without its leading "#", which is added here, so "goal" becomes
     * "#goal". AUTOMATIC mode lets the SDK pick how the dialog is shown.
     */
    public void shareLink(String link, String partnerHashtag, Activity activity) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#"+partnerHashtag).build())
                .build();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
    //endregion
}
