/*
 * Shows the making-transfers help overlay and fades its three sections in sequence: think ahead,
 * then tactics, then scheduled transfers together with a show-me-more button. onCreateView
 * inflates the layout, binds the views into fields, wires both buttons and starts the first fade.
 * onAnimationEnd starts each following stage when the previous one ends, telling the stages apart
 * by reference. The show-me-more button opens FiTHelpOverlayActivity with the scheduled-help
 * overlay type.
 */
package com.bridatro.goalus.helpOverlayFragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.FiTHelpOverlayActivity;

public class TransfersOverlay extends Fragment implements AlphaAnimation.AnimationListener
{
	private String TAG = TransfersOverlay.class.getCanonicalName();
	/**
	 * View references are kept as fields because onAnimationEnd, not onCreateView, starts the
	 * later stages on them.
	 */
	private ImageButton closeBtn = null;
	private TextView titleLbl = null;

	private ImageView thinkAheadImg = null;
	private TextView thinkAheadTitle = null;
	private TextView thinkAheadMsg = null;
	private ImageView thinkAheadDiv = null;
	
	private ImageView tacticsImg = null;
	private TextView tacticsTitle = null;
	private TextView tacticsMsg = null;	
	private ImageView tacticsDiv = null;
	
	private ImageView scheduledImg = null;
	private TextView scheduledTitle = null;
	private TextView scheduledMsg = null;
	private Button showMeMoreBtn = null;
	
	/**
	 * There is one instance per section so that onAnimationEnd can identify the finished stage by
	 * reference.
	 */
	private final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
	private final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
	private final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.l_helpoverlay_transfers, container, false);
		
		Log.v(TAG, "On Create");
		
		closeBtn = (ImageButton)rootView.findViewById(R.id.makingTransfersHelpCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				// Closing is delegated to the host activity's back handling instead of the
				// fragment removing itself.
				getActivity().onBackPressed();
			}
		});
		
		titleLbl = (TextView)rootView.findViewById(R.id.makingTransfersHelpTitle);

		thinkAheadImg = (ImageView)rootView.findViewById(R.id.thinkahead_help);
		thinkAheadTitle = (TextView)rootView.findViewById(R.id.thinkaheadTitle);
		thinkAheadMsg = (TextView)rootView.findViewById(R.id.thinkaheadMsg);
		thinkAheadDiv = (ImageView)rootView.findViewById(R.id.thinkaheadDiv);
		
		tacticsImg = (ImageView)rootView.findViewById(R.id.tacticsImg);
		tacticsTitle = (TextView)rootView.findViewById(R.id.tacticsTitle);
		tacticsMsg = (TextView)rootView.findViewById(R.id.tacticsMsg);
		tacticsDiv = (ImageView)rootView.findViewById(R.id.tacticsDiv);
		
		scheduledImg = (ImageView)rootView.findViewById(R.id.scheduledImg);
		scheduledTitle = (TextView)rootView.findViewById(R.id.scheduledTitle);
		scheduledMsg = (TextView)rootView.findViewById(R.id.scheduledMsg);
		showMeMoreBtn = (Button)rootView.findViewById(R.id.showMeMoreBtn);
		showMeMoreBtn.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				Intent activityIntent = new Intent(TransfersOverlay.this.getActivity(), FiTHelpOverlayActivity.class);
				// The overlay kind is sent as the enum's int ordinal under "overlayType", so
				// reordering FiTHelpOverlayTypes changes which value this extra carries.
				activityIntent.putExtra("overlayType", FiTHelpOverlayActivity.FiTHelpOverlayTypes.eScheduledHelp.ordinal());
				TransfersOverlay.this.getActivity().startActivity(activityIntent);
			}
		});
		
		// Each stage lasts 1000 ms with no offset, and fillAfter leaves the views at full opacity,
		// so the three sections fade in over about three seconds in total.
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
        
        // The first stage covers the close button, the title and the think-ahead section; the
        // tactics and scheduled views wait for the chain.
        closeBtn.startAnimation(animation1);
		titleLbl.startAnimation(animation1);
		thinkAheadImg.startAnimation(animation1);
		thinkAheadTitle.startAnimation(animation1);
		thinkAheadMsg.startAnimation(animation1);
		thinkAheadDiv.startAnimation(animation1);
		
		return rootView;
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Reference checks choose the next stage; the third stage only logs, which ends the chain.
		if (animation == animation1)
		{
			tacticsImg.startAnimation(animation2);
			tacticsTitle.startAnimation(animation2);
			tacticsMsg.startAnimation(animation2);
			tacticsDiv.startAnimation(animation2);
		}
		else if (animation == animation2)
		{
			scheduledImg.startAnimation(animation3); 
			scheduledTitle.startAnimation(animation3);
			scheduledMsg.startAnimation(animation3);
			// The show-me-more button fades in together with the last section, so it becomes
			// visible only after the other two stages have run.
			showMeMoreBtn.startAnimation(animation3);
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
