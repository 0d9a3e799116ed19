/*
 * Shows mini-leagues, each a JSONObject with name, minileagueid and an fbusers array of user ids.
 * Each row of item_of_facebook_friends_minileagues shows a friend count, one avatar per user, and
 * View and Join buttons. View stores the league id in the static FiTState and opens
 * MiniLeagueActivity. Join goes through joinMlPressed, which posts a join request; on success it
 * finishes the host activity and opens the sharing screen, casting the constructor's Activity
 * context back to Activity to do so.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.MiniLeagueActivity;
import com.bridatro.goalus.activity.Share_ML_Activity;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMinileaguesAdapter extends ArrayAdapter<JSONObject> {
    private static final String TAG = FacebookMinileaguesAdapter.class.getCanonicalName();
    /**
     * Profile picture URL format; its single %s takes one entry of the fbusers array.
     */
    private static final String imageUrlBase = "https://graph.facebook.com/%s/picture?type=large";

    private Context c;
    private LayoutInflater li;

    public FacebookMinileaguesAdapter(Activity context, List<JSONObject> minileagues) {
        super(context, R.layout.item_of_facebook_friends_minileagues, minileagues);
        this.c = context;
        this.li = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = li.inflate(R.layout.item_of_facebook_friends_minileagues, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameV = (TextView) convertView.findViewById(R.id.ml_name);
            viewHolder.numOfFriendsV = (TextView) convertView.findViewById(R.id.num_of_friends);
            viewHolder.btnView = (Button) convertView.findViewById(R.id.view_ml);
            viewHolder.btnJoin = (Button) convertView.findViewById(R.id.join_ml);
            viewHolder.fbImagesContainer = (LinearLayout) convertView.findViewById(R.id.fb_images_container);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Avatar views are added on every bind, so a recycled row must be emptied first;
            // otherwise the previous league's pictures would remain beside the new ones.
            viewHolder.fbImagesContainer.removeAllViews();
        }


        final JSONObject obj = getItem(position);
        if (obj != null) {
            try {
                viewHolder.nameV.setText(obj.optString("name", ""));
                // The format gets the user count and a plural suffix that appears only above one.
                // 1 user gives an empty suffix, 3 users give the plural string, and 0 users also
                // give none.
                viewHolder.numOfFriendsV.setText(String.format(Locale.getDefault(),
                        c.getString(R.string.friendsFormat),
                        obj.getJSONArray("fbusers").length(),
                        obj.getJSONArray("fbusers").length() > 1 ? c.getString(R.string.plural) : ""));
                // The id must be a numeric string for parseInt. A missing minileagueid or fbusers
                // throws JSONException, which the catch below logs, leaving the buttons and
                // avatars of this row unbound.
                final int mlId = Integer.parseInt(obj.getString("minileagueid"));
                viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The league id travels in the static FiTState.ID_MINILEAGUE field, set
                        // here before the activity starts; the intent carries only
                        // isCurrentMiniLeague set to false.
                        FiTState.IS_CREATING_MINILEAGUE = false;
                        FiTState.JUST_GO_BACK = true;
                        Intent intent = new Intent(c, MiniLeagueActivity.class);
                        FiTState.ID_MINILEAGUE = mlId;
                        intent.putExtra("isCurrentMiniLeague", false);
                        c.startActivity(intent);
                    }
                });

                // Join visibility follows the global FiTState.IS_JOIN_TO_MINILEAGUE flag as read
                // at bind time, so a change to the flag shows only when rows are rebound.
                viewHolder.btnJoin.setVisibility(FiTState.IS_JOIN_TO_MINILEAGUE ? View.VISIBLE : View.GONE);
                viewHolder.btnJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinMlPressed(obj);
                    }
                });

                // Each fbusers id becomes one image view, inflated without a parent and appended
                // to the container, which Picasso fills at 180 by 180 pixels.
                for (int i = 0; i < obj.getJSONArray("fbusers").length(); i++) {
                    String imgUrl = String.format(imageUrlBase, obj.getJSONArray("fbusers").getString(i));
                    ImageView fbPlayerImage = (ImageView) li.inflate(R.layout.l_simple_imageview, null);
                    viewHolder.fbImagesContainer.addView(fbPlayerImage);
                    Picasso.with(c).load(imgUrl).resize(180, 180).into(fbPlayerImage);
                }
            } catch (JSONException jE) {
                jE.printStackTrace();
                Log.v(TAG, jE.getLocalizedMessage());
            }
        }
        return convertView;
    }

    /**
     * Joins the given mini-league on the server. With no data connection it alerts and returns
     * before any loading indicator appears. Otherwise it shows the indicator, and both response
     * callbacks dismiss it.
     */
    private void joinMlPressed(final JSONObject miniLeague) {
        if (!Utils.dataConnection(c)) {
            Utils.simpleAlert(c, c.getString(R.string.offlineerror));
            return;
        }

        LoadingView.showLoading(c, true);

        try {
            RequestParams params = new RequestParams();
            String sessionID = SessionManager.getInstance().getDefaultSessionID();
            params.put("sessionid", sessionID);
            params.put("minileagueid", miniLeague.getString("minileagueid"));

            // The request sends the default session id and the league's minileagueid as form
            // parameters.
            RequestManager.post(FiTConfig.g_addminileaguejoin_url,
                    params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LoadingView.dismissLoading();

                            try {
                                JSONObject jser = new JSONObject(new String(responseBody));
                                // Only a "response" of "ok", in any case, counts as success. Any
                                // other value shows the server's "description" text, and
                                // unparsable JSON shows a generic parse-error alert.
                                if (jser.getString("response").equalsIgnoreCase("ok")) {

                                    ((Activity) c).finish();

                                    // On the first mini-league run the home screen is started once
                                    // and the flag is cleared, so later joins skip it.
                                    if (FiTState.IS_MINI_LEAGUE_FIRST_RUN) {
                                        Intent i = new Intent(c, FiTHomeScreen.class);
                                        c.startActivity(i);

                                        FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
                                    }

                                    String mlName = miniLeague.getString("name");
                                    String mlPin = miniLeague.getString("minileagueid");

                                    // The sharing screen gets the league name, and the
                                    // minileagueid as the pin extra.
                                    Intent intent = new Intent(c, Share_ML_Activity.class).putExtra("mlname", mlName).putExtra("mlpin", mlPin);
                                    c.startActivity(intent);
                                } else {
                                    Utils.simpleAlert(c, jser.getString("description"));
                                }
                            } catch (JSONException jE) {
                                Utils.simpleAlert(c, c.getString(R.string.couldntparseserverresponse));
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LoadingView.dismissLoading();
                            Utils.simpleAlert(c, c.getString(R.string.joinMiniLeagueFail));
                        }
                    }
            );
        } catch (JSONException jE) {
            jE.printStackTrace();
            Utils.simpleAlert(c, jE.getLocalizedMessage());
        }
    }

    private static class ViewHolder {
        TextView nameV;
        TextView numOfFriendsV;
        Button btnView;
        Button btnJoin;
        LinearLayout fbImagesContainer;
    }

}
