/*
 * Shows the FAQ as a fixed layout of collapsible sections whose bodies are shown or hidden by
 * sectionPressed. onCreate must run first: it hides the credits question and answer when
 * FiTConfig.kCreditsDisabled() returns true, sets the header title, and caches the five section
 * body views that sectionPressed later toggles.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;

public class HelpV2Faq extends Activity {

	private View generalInfo;
	private View scoringInfo;
	private View choosingTeamInfo;
	private View transfersInfo;
	private View miniLeaguesInfo;
	
	/**
	 * Ordinals must match the numeric String tags on the section header views, because
	 * sectionPressed parses the tag into an index into values(); eMaxFaqSections only marks the
	 * count and maps to no view.
	 */
	private enum FaqSections {
		eChoosingYouriTeam
		, eMiniLeagues
		, eTransfers
		, eScoring
		, eGeneral
		
		, eMaxFaqSections
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_v2_faq);
		
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.help_faq_credits_q).setVisibility(View.GONE);
			findViewById(R.id.help_faq_credits_a).setVisibility(View.GONE);
		}

		TextView title = (TextView)findViewById(R.id.help_header_title);
		title.setText(getString(R.string.tvc_help_tle_frequently_asked_questions));
		
		choosingTeamInfo = findViewById(R.id.help_faq_choosingyourteam);
		miniLeaguesInfo = findViewById(R.id.help_faq_minileagues);
		transfersInfo = findViewById(R.id.help_faq_transfers);
		scoringInfo = findViewById(R.id.help_faq_scoring);
		generalInfo = findViewById(R.id.help_faq_general);
	}
	
	public void helpCloseBtnPressed(View sender) {
		finish();
	}

	public void sectionPressed(View sender) {
		
		// Toggle the selected status for the sender
		sender.setSelected(sender.isSelected() == false);
		
		// The sender's tag must be a String holding a decimal ordinal, so "3" selects eScoring. A
		// non-numeric tag throws NumberFormatException, "5" reaches eMaxFaqSections and leaves vV
		// null, and 6 or more is out of range.
		FaqSections section = FaqSections.values()[Integer.parseInt((String)sender.getTag())];
		
		View vV = null;
		
		switch (section) {
			case eChoosingYouriTeam:
				vV = choosingTeamInfo;
				break;
			case eMiniLeagues:
				vV = miniLeaguesInfo;
				break;
			case eTransfers:
				vV = transfersInfo;
				break;
			case eScoring:
				vV = scoringInfo;
				break;
			case eGeneral:
				vV = generalInfo;
				break;
		}
		
		if (vV != null) {
			// A body that is GONE becomes VISIBLE and any other state becomes GONE, so two taps
			// bring the body back to where it started.
			vV.setVisibility(vV.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
		
	}
}
