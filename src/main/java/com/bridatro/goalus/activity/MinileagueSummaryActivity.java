/*
 * Shows the user's mini-league summary screen. It asks LoadManager for the session's summary JSON
 * and handles the reply in one of two ways: if JSON comes back at once it is handled straight
 * away, and otherwise it arrives later through a local broadcast matched against requestUrl. The
 * JSON goes into the MiniLeagueManager singleton, and the parsed data it returns is drawn as a
 * team block plus one of three sections: no team, create or join, or in a league with standings.
 * The receiver is registered in onResume and unregistered in onPause, and the banner requested in
 * onCreate is released in onDestroy. A broadcast comment comes back from CommentActivity and is
 * posted through ClientOperation, whose reply lands in setResponse.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.bannermanager.BannerManager;
import com.bridatro.goalus.bannermanager.BannerManagerConstants;
import com.bridatro.goalus.bannermanager.BannerModel;
import com.bridatro.goalus.model.MiniLeagueManager;
import com.bridatro.goalus.model.MinileagueSummaryData;
import com.bridatro.goalus.webClient.AQueryResponseListener;
import com.bridatro.goalus.webClient.ClientOperation;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.bridatro.goalus.webClient.SessionManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueSummaryActivity extends Activity
        implements
        AQueryResponseListener,BannerManager.BannerManagerDelegate
{
    
    /**
     * Loading dialog shown while a broadcast comment is posted; it is created in onActivityResult
     * and dismissed in setResponse(JSONObject).
     */
    private Dialog dialogLoading;
    /**
     * Latest rendered summary, or null until the first load succeeds; the click handlers read the
     * minileague id from it.
     */
    private MinileagueSummaryData data;
    private final String TAG = MinileagueSummaryActivity.class.getCanonicalName();
    /**
     * URL of the pending summary request, empty until getActivityData runs; the receiver uses it
     * to ignore broadcasts for other URLs.
     */
    private String requestUrl = "";
    private Button mRequestsBtn;
    private LinearLayout bannerLayout;
    /**
     * Id that BannerManager returned for this screen's request, used to pick out our banner in
     * bannerLoaded and to release it in onDestroy.
     */
    private int bannerId;
    
    /**
     * Handles "loadmanagerloadeddata" broadcasts from LoadManager for data that was not returned
     * at once.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The loading view is dismissed for every broadcast, including ones for other URLs,
            // before the URL check below.
            LoadingView.dismissLoading();
            if (intent.getStringExtra("url").equals(requestUrl) == true) {
                String data = intent.getStringExtra("data");
                if (null != data) {
                    try {
                        // On a parse failure the errors are only printed, and the screen keeps
                        // whatever it showed before.
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    } catch (FiTWrongServerResponce e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_minileague_summary);
        ((ImageView) findViewById(R.id.joinArrow)).setColorFilter(getResources().getColor(R.color.kOctonaryColourOFF));
        ((ImageView) findViewById(R.id.createArrow)).setColorFilter(getResources().getColor(R.color.kOctonaryColourOFF));
        // Kept in a field because onResume clears its icon and updateMinileagueDisplay sets it
        // again.
        mRequestsBtn = (Button) findViewById(R.id.ml_chairman_requests_btn);
        bannerLayout=(LinearLayout)findViewById(R.id.bannerManagerView);
        // The banner view comes back through bannerLoaded or bannerError on this activity as the
        // delegate.
        BannerModel bannerModel = new BannerModel(null,null,"Minileague", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this,this);
    }
    
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Pairing this with the unregister in onPause ties the receiver to the visible lifetime,
        // so a load that finishes while paused is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
        
        // Clears the join-request icon and padding so a marker from an earlier load does not stay
        // until the new data decides it.
        mRequestsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mRequestsBtn.setPadding(0, 0, 0, 0);
        
        // Runs on every resume, so the summary is requested again each time the screen comes back.
        getActivityData(true);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageReceiver);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	 BannerManager.getInstance().removeBanner(bannerId);
    	
    }
    
    /**
     * Builds the session-specific summary URL and shows the loading view. A non-null cached reply
     * is rendered straight away; on a null reply the loading view stays up until the receiver gets
     * a broadcast.
     */
    private void getActivityData(boolean refresh)
    {
        // call the web service to gather data for this activity
        requestUrl = String
                .format(FiTConfig.g_getminileaguesummary_url, SessionManager
                        .getInstance().getDefaultSessionID());
        LoadingView.showLoading(this, true);
        String json = LoadManager.getInstance().dataForURLString(requestUrl,
                refresh, 0);
        if (null != json) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(json);
            } catch (JSONException e) {
                Log.v(TAG,
                        "JSON error when parsing server response for Minileague summary: "
                                + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (FiTWrongServerResponce e) {
                Log.v(TAG, "FiTWrongServerResponse : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * MiniLeagueManager parses and holds the raw JSON, and the activity then renders the object
     * the manager hands back rather than parsing the JSON itself.
     */
    private void dataLoaded(String data) throws JSONException,
            FiTWrongServerResponce
    {
        if (null != data) {
            MiniLeagueManager.getInsatnce().updateMinileagueSummaryData(data);
            MinileagueSummaryData summaryData = MiniLeagueManager
                    .getInsatnce().getMinileagueSummaryData();
            updateDisplay(summaryData);
        }
    }
    
    /**
     * Stores summaryData in the data field for the click handlers, sets the colour strip and fills
     * the team block. It then leaves the league section to updateMinileagueDisplay, which reads
     * the same field.
     */
    private void updateDisplay(MinileagueSummaryData summaryData)
    {
        this.data = summaryData;
        
        ImageView colourSlice = (ImageView) findViewById(R.id.img_slice);
        // appType is a numeric string; values 1 to 7 each pick a strip, 1 and 7 share the same
        // drawable, and any other number leaves the image as it was. A non-numeric value throws
        // NumberFormatException out of this method.
        if (Integer.parseInt(data.appType) == 1) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_englishpremierleague);
        } else if (Integer.parseInt(data.appType) == 2) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_championsleague);
        } else if (Integer.parseInt(data.appType) == 3) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_worldcup);
        } else if (Integer.parseInt(data.appType) == 4) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_euros);
        } else if (Integer.parseInt(data.appType) == 5) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_esl);
        } else if (Integer.parseInt(data.appType) == 6) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_majorleaguesoccer);
        } else if (Integer.parseInt(data.appType) == 7) {
            colourSlice
                    .setImageResource(R.drawable.main_nav_bar_colourstrip_englishpremierleague);
        }
        
        // With no team these views keep their previous content, and updateMinileagueDisplay shows
        // the no-team section instead.
        if (null != data.team) {
            // iTeam is valid
            
            ImageView iTeamBadge = (ImageView) findViewById(R.id.img_iteam_badge);
            TextView iTeamName = (TextView) findViewById(R.id.text_iteam_name);
            TextView iTeamMgrName = (TextView) findViewById(R.id.text_mgr_name);
            TextView totalPoints = (TextView) findViewById(R.id.text_total_points);
            TextView pointsThisWeek = (TextView) findViewById(R.id.text_points_this_week);
            TextView iTeamTransUsed = (TextView) findViewById(R.id.text_iteam_trans_used);
            TextView teamBank = (TextView) findViewById(R.id.text_bank);
            
            // The generated badge name is turned into a drawable id by reflection on R.drawable;
            // if no field has that name, the exception is printed and the badge keeps its previous
            // image.
            String badgeImageName = Utils.generateBadgeName(data.team.badgeId,
                    FiTConfig.Badge_Size.kMedium);
            try {
                Class<?> res = R.drawable.class;
                Field field = res.getField(badgeImageName);
                int drawableId = field.getInt(null);
                iTeamBadge.setImageDrawable(getResources().getDrawable(
                        drawableId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iTeamName.setText(data.team.teamName);
            iTeamMgrName.setText(data.team.managerFirstName + " "
                    + data.team.managerLastName);
            totalPoints.setText(String.valueOf(data.team.points));
            pointsThisWeek.setText(String.valueOf(data.team.pointsThisWeek));
            // Shows the transfers still available, maxTransfers minus the parsed transfersUsed
            // string; for example, max 5 with "2" used shows 3.
            iTeamTransUsed
                    .setText(String.format(
                            Locale.getDefault(),
                            "%d",
                            (data.team.maxTransfers - Integer
                                    .parseInt(data.team.transfersUsed))));
            // Shows the pound string, then the bank to one decimal place, then the value_sufix
            // string; a bank of 12.34 shows as 12.3. The default locale decides the decimal
            // separator.
            teamBank.setText(String.format(Locale.getDefault(), "%s%.1f%s",
                    getString(R.string.pound), data.team.bank,
                    getString(R.string.value_sufix)));
            
        }
        updateMinileagueDisplay();
    }
    
    /**
     * Hides all three sections first and then shows exactly one: no team, team with no league, or
     * team in a league. The reset matters because the method runs again on every load.
     */
    private void updateMinileagueDisplay()
    {
        LinearLayout noiTeam = (LinearLayout) findViewById(R.id.noiTeamLayout);
        if (null != noiTeam) {
            noiTeam.setVisibility(View.GONE);
        }
        LinearLayout createJoinMinileague = (LinearLayout) findViewById(R.id.createJoinMinileagueLayout);
        if (null != createJoinMinileague) {
            createJoinMinileague.setVisibility(View.GONE);
        }
        LinearLayout inMinileague = (LinearLayout) findViewById(R.id.inMinileagueLayout);
        if (null != inMinileague) {
            inMinileague.setVisibility(View.GONE);
        }
        // The null checks above only guard the hiding; the section chosen here is used without a
        // check.
        if (null == data.team) {
            // iTEAM not created yet
            noiTeam.setVisibility(View.VISIBLE);
            
        } else {
            if (null == data.minileague) {
                createJoinMinileague.setVisibility(View.VISIBLE);
            } else {
                inMinileague.setVisibility(View.VISIBLE);
                // The chairman buttons appear whenever the summary has a joinRequests list, even
                // an empty one, but the notification icon appears only when the list has entries.
                if (null != data.joinRequests) {
                    boolean hasJoinRequests = false;
                    int resId = 0;
                    LinearLayout chairmanButtons = ((LinearLayout) findViewById(R.id.ml_chairman_buttons));
                    chairmanButtons.setVisibility(View.VISIBLE);
                    // initialize the chairman buttons
                    if (data.joinRequests.size() > 0) {
                        hasJoinRequests = true;
                    }
                    if (hasJoinRequests) {
                        resId = R.drawable.home_manager_notification;
                    }
                    // resId stays 0 when there are no requests, which clears the right-hand
                    // drawable; the 30-pixel right padding is applied either way.
                    mRequestsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            resId, 0);
                    mRequestsBtn.setPadding(0, 0, 30, 0);
                }
                ((TextView) findViewById(R.id.text_ml_name))
                        .setText(data.minileague.name);
                ((TextView) findViewById(R.id.text_ml_chairman))
                        .setText(String.format("%s %s",
                                data.minileague.chairmanFirstname,
                                data.minileague.chairmanLastname));
                ImageView mliTeamBadge = (ImageView) findViewById(R.id.img_ml_trophy);
                // The league's own trophy always uses the "mini" type, in medium size and themed
                // by appType.
                String trophyName = "mini";
                String badgeImageName = Utils.generateTrophyName(trophyName,
                        FiTConfig.Trophy_Size.kMedium, data.appType);
                try {
                    Class<?> res = R.drawable.class;
                    Field field = res.getField(badgeImageName);
                    int drawableId = field.getInt(null);
                    mliTeamBadge.setImageDrawable(getResources().getDrawable(
                            drawableId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (data.minileague.official) {
                    LinearLayout img = (LinearLayout) findViewById(R.id.img_ml_banner);
                    img.setBackgroundResource(R.drawable.minileague_official_banner);
                    ((TextView) findViewById(R.id.text_official))
                            .setVisibility(View.VISIBLE);
                }
                // display the standings in the given are
                LinearLayout standingsLayout = (LinearLayout) findViewById(R.id.linear_ml_standings);
                // Removes rows from an earlier load so that a repeated update does not duplicate
                // the standings.
                if (standingsLayout.getChildCount() > 0) {
                    standingsLayout.removeAllViews();
                }
                // inflate the view for each standing entry and populate it
                LayoutInflater li = getLayoutInflater();
                // Adds one row per standing. Each row carries its MLStanding as the view tag,
                // which selectStanding reads back when the row is clicked.
                for (int x = 0; x < data.standings.size(); x++) {
                    MinileagueSummaryData.MLStanding standing = data.standings.get(x);
                    View standingsView = li.inflate(
                            R.layout.l_item_of_standings, null, true);
                    standingsView.setTag(standing);
                    ImageView standingIcon = (ImageView) standingsView
                            .findViewById(R.id.img_standing_trophy);
                    String trophyTypeName = "";
                    // Type "s", "m" and "w" select mini, mini_mon and mini_wk; any other type
                    // passes an empty name to generateTrophyName.
                    if (standing.type.equals("s")) {
                        trophyTypeName = "mini";
                    } else if (standing.type.equals("m")) {
                        trophyTypeName = "mini_mon";
                    } else if (standing.type.equals("w")) {
                        trophyTypeName = "mini_wk";
                    }
                    String standingIconName = Utils.generateTrophyName(
                            trophyTypeName, FiTConfig.Trophy_Size.kMedium, data.appType);
                    try {
                        Class<?> res = R.drawable.class;
                        Field field = res.getField(standingIconName);
                        int drawableId = field.getInt(null);
                        standingIcon.setImageDrawable(getResources()
                                .getDrawable(drawableId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    TextView name = (TextView) standingsView
                            .findViewById(R.id.text_standing_name);
                    name.setText(standing.name);
                    TextView position = (TextView) standingsView
                            .findViewById(R.id.text_standing_position);
                    position.setText(standing.position);
                    standingsLayout.addView(standingsView);
                    
                }
                
            }
        }
    }
    
    /*****************************************************************
     * 
     * View button handlers
     * 
     *****************************************************************/
    public void home(View v)
    {
        finish();
    }
    
    public void joinMinileague(View v)
    {
        // Sets the shared FiTState flag before opening ViewMiniLeaguesActivity; viewAllMinileagues
        // opens the same screen with the flag set to false.
        FiTState.IS_JOIN_TO_MINILEAGUE=true;
        // finish only marks the activity to close, so the startActivity call after it still runs.
        finish();
        startActivity(new Intent(this, ViewMiniLeaguesActivity.class));
    }
    
    public void createMinileague(View v)
    {
        // Sets the shared creating flag before this screen closes and CreateMiniLeagueActivity
        // opens.
        FiTState.IS_CREATING_MINILEAGUE=true;
        finish();
        startActivity(new Intent(this, CreateMiniLeagueActivity.class));
       
    }
    
    /**
     * If no summary has loaded yet, or the user is in no league, the NullPointerException is
     * caught and nothing opens.
     */
    public void viewMinileague(View v)
    {
        // start view Minileague
        try {
            Intent view = new Intent(this, MiniLeagueActivity.class);
            // The league id goes through static FiTState, not the intent; only the
            // isCurrentMiniLeague flag travels as an extra.
            FiTState.ID_MINILEAGUE = data.minileague.minileagueId;
            view.putExtra("isCurrentMiniLeague", true);
            startActivity(view);
        } catch (NullPointerException e) {
            // minileague is null
            e.printStackTrace();
        }
    }
    
    public void viewRequests(View v)
    {
        // Opens the join-request list; its button's icon was set from joinRequests in
        // updateMinileagueDisplay.
        startActivity(new Intent(this, JoinRequestActivity.class));
        
    }
    
    public void broadcast(View v)
    {
        Intent intent = new Intent(MinileagueSummaryActivity.this,
                CommentActivity.class);
        // The typed comment comes back in onActivityResult, where it is posted.
        startActivityForResult(intent, 0);
    }
    
    public void viewBanter(View v)
    {
        startActivity(new Intent(this, MinileagueBanterActivity.class));
    }
    
    public void viewAllMinileagues(View v)
    {
        FiTState.IS_JOIN_TO_MINILEAGUE=false;
        finish();
        startActivity(new Intent(this, ViewMiniLeaguesActivity.class));
    }
    
    public void selectStanding(View v)
    {
        // Reads the standing that updateMinileagueDisplay attached to the row, and opens the
        // league screen on that standing's type through the "initialview" extra.
        MinileagueSummaryData.MLStanding standing = (MinileagueSummaryData.MLStanding) v.getTag();
        Intent view = new Intent(this, MiniLeagueActivity.class);
        FiTState.ID_MINILEAGUE = data.minileague.minileagueId;
        view.putExtra("isCurrentMiniLeague", true);
        view.putExtra("initialview", standing.type);
        startActivity(view);
        
    }
    
    /**
     * Shows the given text in the general dialog with a dismissing OK button; showOkDialog builds
     * the same dialog for the broadcast reply.
     */
    public void showDialog(String did)
    {
        
        final Dialog d = new Dialog(this, R.style.NewDialog);
        
        final View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_general, null);
        
        TextView dialogText = (TextView) view
                .findViewById(R.id.general_dialog_text);
        dialogText.setText(did);
        
        Button buttonOK = (Button) view
                .findViewById(R.id.btn_dialog_alertbox_base_ok);
        
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                d.dismiss();
            }
        });
        
        d.setContentView(view);
        d.setCancelable(true);
        
        d.show();
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK return reads COMMENT_KEY, and an empty comment posts nothing.
        if (RESULT_OK == resultCode) {
            // create map of data to post to server
            Bundle bundle = data.getExtras();
            String comment = bundle.getString("COMMENT_KEY");
            if (comment.length() > 0) {
                HashMap<String, Object> postData = new HashMap<String, Object>();
                postData.put("sessionid", SessionManager.getInstance()
                        .getDefaultSessionID());
                postData.put("message", String.valueOf(comment));
                // Kept in the field so that setResponse can dismiss it when the post returns.
                dialogLoading = Utils.ShowLoadingDialog(this);
                // The reply comes back to this activity's setResponse tagged kBroadcast.
                ClientOperation.getInstance()
                        .AQueryPostRequestForJSONObject(this,
                                this,
                                FiTConfig.URL_BROADCAST,
                                postData,
                                FiTConfig.REQUEST_ID.kBroadcast);
            }
        }
        // The superclass call runs whether or not a comment was posted.
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void showOkDialog(String str)
    {
        final Dialog d = new Dialog(this, R.style.NewDialog);
        
        View dialogview = LayoutInflater.from(this).inflate(
                R.layout.dialog_general, null);
        ((TextView) dialogview.findViewById(R.id.general_dialog_text))
                .setText(str);
        ((Button) dialogview.findViewById(R.id.btn_dialog_alertbox_base_ok))
                .setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        d.dismiss();
                        
                    }
                });
        d.setContentView(dialogview);
        d.setCancelable(true);
        d.show();
        
    }
    
    @Override
    public void setResponse(JSONObject newItemData, FiTConfig.REQUEST_ID requestId)
    {
    	
        // The only object request this screen sends is the broadcast post, so its dialog is
        // dismissed before the request id is checked.
        dialogLoading.dismiss();
        if ((null != newItemData)
                && (requestId == FiTConfig.REQUEST_ID.kBroadcast)) {
            try {
                // Shows the server's "description" text; if that key is missing, the JSONException
                // is printed and no dialog appears.
                showOkDialog(newItemData.getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    @Override
    public void setResponse(JSONArray newItemData, FiTConfig.REQUEST_ID requestId)
    {
        
    }



	@Override
	public void bannerLoaded(int reqId, View view) {
		// Ignores banners for other request ids and replaces any earlier banner view rather than
		// stacking a second one.
		if(reqId==bannerId && view !=null)
		{
			if (bannerLayout.getChildCount() > 0) {
				bannerLayout.removeAllViews();
			}
			bannerLayout.addView(view);
			bannerLayout.invalidate();
		}
	}



	/**
	 * A failed banner leaves the banner layout as it was.
	 */
	@Override
	public void bannerError(int reqId) {
		
	}
	
}
