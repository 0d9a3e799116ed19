/*
 * Shows the special features help as a fixed layout of collapsible sections that sectionPressed
 * toggles. onCreate hides the credits header, body and table when FiTConfig.kCreditsDisabled()
 * returns true, sets the header title and caches the seven section bodies. sectionPressed maps a
 * tapped header's numeric tag to one of those bodies and flips its visibility.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;

public class HelpV2SpecialFeatures extends Activity {

	private View creditsInfo;
	private View h2hChallengeInfo;
	private View h2hBonusInfo;
	private View miniLeaguesInfo;
	private View playerDaqInfo;
	private View managerReputationInfo;
	private View formationTreeInfo;
	
	/**
	 * Ordinals must match the String tags on the section header views, so the tag "4" selects
	 * ePlayerDaqSf; eMaxSpecialFeaturesSections marks the count and maps to no view.
	 */
	private enum SpecialFeatureSections {
		eCreditsSf
		, eH2hChallengeSf
		, eBonusH2hSf
		, eMiniLeaguesSf
		, ePlayerDaqSf
		, eManagerReputationSf
		, eFormationTreePlayerIconsSf
		
		, eMaxSpecialFeaturesSections
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_v2_special_features);
		
		if (FiTConfig.kCreditsDisabled()) {
			findViewById(R.id.help_sf_credits_header).setVisibility(View.GONE);
			findViewById(R.id.help_sf_credits).setVisibility(View.GONE);
			findViewById(R.id.helpCreditsTable).setVisibility(View.GONE);
		}
		
		TextView title = (TextView)findViewById(R.id.help_header_title);
		title.setText(getString(R.string.tvc_help_tle_special_features));
		
		creditsInfo = findViewById(R.id.help_sf_credits);
		h2hChallengeInfo = findViewById(R.id.help_sf_h2hchallenge);
			
		h2hBonusInfo = findViewById(R.id.help_sf_bonush2h);
		miniLeaguesInfo = findViewById(R.id.help_sf_minileagues);
		playerDaqInfo = findViewById(R.id.help_sf_playerdaq);
		managerReputationInfo = findViewById(R.id.help_sf_managerreputation);
		formationTreeInfo = findViewById(R.id.help_sf_formationtreeandplayericons);
	}
	
	public void helpCloseBtnPressed(View sender) {
		finish();
	}
	
	public void sectionPressed(View sender) {
		
		// Toggle the selected status for the sender
		sender.setSelected(sender.isSelected() == false);
		
		// A tag that is not a decimal string throws NumberFormatException, "7" reaches the count
		// marker and leaves vV null, and anything above 7 is out of range for values().
		SpecialFeatureSections section = SpecialFeatureSections.values()[Integer.parseInt((String)sender.getTag())];
		
		View vV = null;
		
		switch (section) {
			case eCreditsSf:
				vV = creditsInfo;
				break;
			case eH2hChallengeSf:
				vV = h2hChallengeInfo;
				break;
			case eBonusH2hSf:
				vV = h2hBonusInfo;
				break;
			case eMiniLeaguesSf:
				vV = miniLeaguesInfo;
				break;
			case ePlayerDaqSf:
				vV = playerDaqInfo;
				break;
			case eManagerReputationSf:
				vV = managerReputationInfo;
				break;
			case eFormationTreePlayerIconsSf:
				vV = formationTreeInfo;
				break;
		}
		
		if (vV != null) {
			// A body that is GONE becomes VISIBLE and any other state becomes GONE, so a second
			// tap restores the first state.
			vV.setVisibility(vV.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
		
	}
}
