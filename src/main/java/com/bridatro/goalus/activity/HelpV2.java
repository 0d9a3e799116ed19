/*
 * Shows the top-level help menu as a list with one row per HelpTopics value, and sends a tapped
 * row to the screen for that topic. onCreate builds the row titles by walking the enum ordinals up
 * to eMaxHelpTopics and asking getTitleForHelpTopic for each, so a row's list position equals its
 * enum ordinal. onListItemClick relies on that match. It turns the tapped position back into a
 * HelpTopics value, then starts HelpV2Pager with the ordinal as the "topic" extra, a section
 * activity, HelpV2Web with a "url" extra, or an email chooser.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.HelpV2Adapter;

import java.util.ArrayList;
import java.util.Locale;

public class HelpV2 extends ListActivity {
	/**
	 * Set to this activity in onCreate and used for string lookups in onListItemClick; it is null
	 * until onCreate runs.
	 */
	private Context mContext;
	
	// This is a master list of all the help topics...
	// If it's changed here then corresponding changes must be made where the pages are navigated (i.e. title/page)
	public enum HelpTopics {
		/**
		 * Declaration order matters: each ordinal is both a list position here and the "topic"
		 * extra that HelpV2Pager reads, so reordering or inserting a value changes which screen
		 * each row opens.
		 */
		eWelcomeTopic 			// 0
		, eChoosingTeamTopic
		, eScoringPointsTopic
		, eTransfersTopic
		, eCompetitionsTopic
		, eSpecialFeaturesTopic
		, eFaqTopic
		, eTermsConditionsTopic
		, ePrivacyPolicyTopic
		, eContactUsTopic		// 9

		, eMaxHelpTopics
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_v2);
		
		mContext = this;
		
		TextView lbl = (TextView)findViewById(R.id.poweredByLbl);
		// The powered-by label is a format string filled with the value from Utils.getVersion,
		// formatted in the device's default locale.
		lbl.setText(String.format(Locale.getDefault(), getString(R.string.xib_help_txt_powered_by), Utils.getVersion(this)));
		
		ArrayList<String> topics = new ArrayList<String>();
		
		// Stops before eMaxHelpTopics so the count marker never becomes a row; with ten real
		// topics this adds titles for ordinals 0 to 9.
		for (int i = 0; i < HelpTopics.eMaxHelpTopics.ordinal(); i++) {
			topics.add(getTitleForHelpTopic(HelpTopics.values()[i]));
		}
		
		// The adapter gets the titles in ordinal order, which the position-to-topic lookup in
		// onListItemClick depends on.
		HelpV2Adapter adapter = new HelpV2Adapter(this, topics);

        setListAdapter(adapter);
	}
	
	/**
	 * Closes this screen; the View argument is not used.
	 */
	public void helpCloseBtnPressed(View sender) {
		finish();
	}
	
	/**
	 * Maps a topic to its localized title; a value with no case, such as eMaxHelpTopics, falls
	 * through to an empty string.
	 */
	private String getTitleForHelpTopic(HelpTopics topic) {
		
		switch (topic) {
			case eWelcomeTopic:
				return getString(R.string.tvc_help_tle_welcome);
			case eChoosingTeamTopic:
				return getString(R.string.tvc_help_tle_choosing_your_team);
			case eScoringPointsTopic:
				return getString(R.string.tvc_help_tle_scoring_points);
			case eTransfersTopic:
				return getString(R.string.tvc_help_tle_transfers);
			case eCompetitionsTopic:
				return getString(R.string.tvc_help_tle_competitions);
			case eSpecialFeaturesTopic:
				return getString(R.string.tvc_help_tle_special_features);
			case eFaqTopic:
				return getString(R.string.tvc_help_tle_frequently_asked_questions);
			case eTermsConditionsTopic:
				return getString(R.string.tvc_help_tle_terms_and_conditions);
			case ePrivacyPolicyTopic:
				return getString(R.string.tvc_help_tle_privacy_policy);
			case eContactUsTopic:
				return getString(R.string.tvc_help_tle_contact_us);
		}

		return "";
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		// Converts the row position back to a topic, which only lines up because onCreate added
		// rows in ordinal order; position 2, for example, becomes eScoringPointsTopic.
		HelpTopics topic = HelpTopics.values()[position];
		
		switch (topic) {
			case eWelcomeTopic:
				// The first five topics all open HelpV2Pager with the topic ordinal under "topic",
				// which the pager uses to choose its title, dot count and slides; eTransfersTopic,
				// for example, sends 3.
				Intent helpIntent = new Intent(this, HelpV2Pager.class);
				helpIntent.putExtra("topic", topic.ordinal());
				startActivity(helpIntent);
				break;
			case eChoosingTeamTopic:
				helpIntent = new Intent(this, HelpV2Pager.class);
				helpIntent.putExtra("topic", topic.ordinal());
				startActivity(helpIntent);				
				break;
			case eScoringPointsTopic:
				helpIntent = new Intent(this, HelpV2Pager.class);
				helpIntent.putExtra("topic", topic.ordinal());
				startActivity(helpIntent);				
				break;
			case eTransfersTopic:
				helpIntent = new Intent(this, HelpV2Pager.class);
				helpIntent.putExtra("topic", topic.ordinal());
				startActivity(helpIntent);				
				break;
			case eCompetitionsTopic:
				helpIntent = new Intent(this, HelpV2Pager.class);
				helpIntent.putExtra("topic", topic.ordinal());
				startActivity(helpIntent);				
				break;
			case eSpecialFeaturesTopic:
				// Special features and FAQ each have their own activity with expandable sections
				// and need no extras.
				startActivity(new Intent(this, HelpV2SpecialFeatures.class));
				break;
			case eFaqTopic:
				startActivity(new Intent(this, HelpV2Faq.class));
				break;
			case eTermsConditionsTopic:
				// The legal pages reuse HelpV2Web, which loads whatever address arrives in the
				// "url" extra, here taken from FiTConfig.
				helpIntent = new Intent(this, HelpV2Web.class);
				helpIntent.putExtra("url", FiTConfig.kTermsLink);
				startActivity(helpIntent);
				break;
			case ePrivacyPolicyTopic:
				helpIntent = new Intent(this, HelpV2Web.class);
				helpIntent.putExtra("url", FiTConfig.kPrivacyLink);
				startActivity(helpIntent);
				break;
			case eContactUsTopic:
				// Contact builds a plain-text ACTION_SEND with the help address as the only
				// recipient and a subject made of the app name string, a space and the version.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mContext.getString(R.string.help_email) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), "%s %s", getString(R.string.goalfantasyfootball), Utils.getVersion(this)));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sendfrommyandroid));
				try {
					// The chooser lets the user pick the sending app; if no app can handle the
					// intent, startActivity throws ActivityNotFoundException and a short toast is
					// shown instead.
					startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.chooseanapplication)));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(this, mContext.getString(R.string.therearenoemailclientsinstalled), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
