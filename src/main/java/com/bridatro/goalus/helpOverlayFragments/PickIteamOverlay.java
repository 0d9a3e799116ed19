/*
 * Shows the pick-a-team help overlay and fades its three sections in one after another.
 * onCreateView inflates the layout and wires the close button to the host activity's back
 * handling. It then fills the players message from the app settings held by LoadManager and starts
 * the first fade. onAnimationEnd tells the three animations apart by reference and starts the next
 * one, so the order is players, then points, then transfers.
 */
package com.bridatro.goalus.helpOverlayFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements AnimationListener itself so that every fade stage reports back to the single
 * onAnimationEnd below, which drives the chain.
 */
public class PickIteamOverlay extends Fragment implements AlphaAnimation.AnimationListener
{
	private String TAG = PickIteamOverlay.class.getCanonicalName();
	
	private TextView pickiteamTitle = null;
	
	private ImageView playersImg = null;
	private TextView playersTitle = null;
	private TextView playersMsg = null;
	private ImageView playersDiv = null;
	
	private ImageView pointsImg = null;
	private TextView pointsTitle = null;
	private TextView pointsMsg = null;
	private ImageView pointsDiv = null;
	
	private ImageView transfersImg = null;
	private TextView transfersTitle = null;
	private TextView transfersMsg = null;	
	
	/**
	 * There is one instance per section so that onAnimationEnd can compare the finished animation
	 * against each field with == and know which stage has just completed.
	 */
	private final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
	private final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
	private final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.l_helpoverlay_pickiteam, container, false);
		
		Log.v(TAG, "On Create");
		
		ImageButton closeBtn = (ImageButton)rootView.findViewById(R.id.pickiteamHelpCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				getActivity().onBackPressed();
			}
		});
		
		pickiteamTitle = (TextView)rootView.findViewById(R.id.pickiteamHelpTitle);
		playersImg = (ImageView)rootView.findViewById(R.id.players_help);
		playersTitle = (TextView)rootView.findViewById(R.id.playersTitle);
		playersMsg = (TextView)rootView.findViewById(R.id.playersMsg);
		playersDiv = (ImageView)rootView.findViewById(R.id.playersDiv);
		
		pointsImg = (ImageView)rootView.findViewById(R.id.pointsImg);
		pointsTitle = (TextView)rootView.findViewById(R.id.pointsTitle);
		pointsMsg = (TextView)rootView.findViewById(R.id.pointsMsg);
		pointsDiv = (ImageView)rootView.findViewById(R.id.pointsDiv);
		
		transfersImg = (ImageView)rootView.findViewById(R.id.transfersImg);
		transfersTitle = (TextView)rootView.findViewById(R.id.transfersTitle);
		transfersMsg = (TextView)rootView.findViewById(R.id.transfersMsg);
		
		// These defaults apply when LoadManager returns no app settings: a limit of 4, app type
		// "1" and the club label.
		int maxClub = 4;
		String appType = String.format(Locale.getDefault(), "%d", 1);
		int club = R.string.club;
		
		JSONObject app = LoadManager.getInstance().app();
		if (app != null)
		{
			// optString falls back to "4" only when "sameteam" is absent, so a stored value must
			// be a decimal integer string for parseInt to accept it; for example "sameteam":"3"
			// gives maxClub 3.
			maxClub = Integer.parseInt(app.optString("sameteam", "4"));
			appType = app.optString("apptype", String.format(Locale.getDefault(), "%d", 1));
		}
		// App types 4 and 3 are country-based, so the limit applies per country rather than per club
		if (appType.equalsIgnoreCase(String.format(Locale.US, "%d", 4)) ||
			appType.equalsIgnoreCase(String.format(Locale.US, "%d", 3)))
		{
			club = R.string.countryTitle;
		}
		// The format resource receives the limit and then the label, in that order; for example,
		// sameteam "3" with apptype "4" passes 3 and the countryTitle string.
		playersMsg.setText(String.format(Locale.getDefault(), getString(R.string.pick11playerswithamaxof4perclub), maxClub, getString(club)));

		// Each stage lasts 1000 ms with no start offset and begins only when the previous one
		// ends, so the sections appear over roughly 0–1 s, 1–2 s and 2–3 s; fillAfter keeps the
		// final alpha of 1.0 applied once a fade finishes.
		animation1.setDuration(1000);
		animation1.setStartOffset(0);
        animation1.setFillAfter(true);
        animation1.setAnimationListener(this);
		animation2.setDuration(1000);
		animation2.setStartOffset(0);
        animation2.setFillAfter(true);
        animation2.setAnimationListener(this);
        animation3.setDuration(1000);
        animation3.setStartOffset(0);
        animation3.setFillAfter(true);
        animation3.setAnimationListener(this);        
        
        // Only the close button, the title and the players section get the first stage here; the
        // points and transfers views are animated later from onAnimationEnd.
        closeBtn.startAnimation(animation1);
        pickiteamTitle.startAnimation(animation1);
    	playersImg.startAnimation(animation1);
		playersTitle.startAnimation(animation1);
		playersMsg.startAnimation(animation1);
		playersDiv.startAnimation(animation1);
		
		return rootView;
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Reference comparison against the three fields picks the next section; the third stage
		// only logs, which ends the chain.
		if (animation == animation1)
		{
			pointsImg.startAnimation(animation2);
			pointsTitle.startAnimation(animation2);
			pointsMsg.startAnimation(animation2);
			pointsDiv.startAnimation(animation2);
		}
		else if (animation == animation2)
		{
			transfersImg.startAnimation(animation3); 
			transfersTitle.startAnimation(animation3);
			transfersMsg.startAnimation(animation3);
		}
		else if (animation == animation3)
		{
			Log.v(TAG, "All animation complete");
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		Log.v(TAG, "Animation Started!");
	}
}
