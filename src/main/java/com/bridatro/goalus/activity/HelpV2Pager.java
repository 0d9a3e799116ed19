/*
 * Pages through the slides of one help topic, chosen by the "topic" int extra, with a row of dots
 * that follows the current slide. onCreate reads the topic first because setTitleForTopic,
 * drawPagingDots and HelpPagerAdapter all branch on the topic field, and each topic's slide count
 * is the ordinal of the eMax value in its slide enum. HelpPagerAdapter creates a
 * HelpObjectFragment for each position, carrying the topic and slide ordinals as arguments, and
 * the fragment inflates the matching layout. The static fadeInTutorialViewObjects reveals a view's
 * descendants one after another using delayed Handler posts. It runs on each topic's first slide
 * when that slide is created, and on the current page whenever the scroll state changes.
 */
package com.bridatro.goalus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;

public class HelpV2Pager extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Assigned once in onCreate; the adapter and the dot code read it, so it must be set before
	 * setAdapter is called.
	 */
	public HelpV2.HelpTopics topic;
	private ViewPager mViewPager;
	private LinearLayout dotHolder;
	private Context mContext;
	/**
	 * Gap in milliseconds between sibling views turning visible in fadeInTutorialViewObjects.
	 */
	private static int kHelpAnimDelay = 300;
	
	// These are the sub pages within each topic
	public enum WelcomeSlides {
		/**
		 * In each slide enum, a value's ordinal is that slide's pager position and the eMax
		 * value's ordinal is the slide count; eMaxWelcomeSlides, for example, gives 4.
		 */
		eWelcomeSlide1
		, eWelcomeSlide2
		, eWelcomeSlide3
		, eWelcomeSlide4
		, eMaxWelcomeSlides
	}
	
	public enum ChooseTeamSlides {
		eChooseTeamSlide1
		, eChooseTeamSlide2
		, eChooseTeamSlide3
		, eChooseTeamSlide4
		, eMaxChooseTeamSlides
	}
	
	public enum ScoringPointsSlides {
		eScoringPointsSlide1
		, eScoringPointsSlide2
		, eMaxScoringPointsSlides
	}
	
	public enum TransfersSlides {
		eTransfersSlide1
		, eTransfersSlide2
		, eTransfersSlide3
		, eMaxTransfersSlides
	}
	
	public enum CompetitionSlides {
		eCompetitionSlide1
		, eMaxCompetitionSlides
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help_v2_pager);

		mContext = this;
		
		// A missing "topic" key falls back to 0, eWelcomeTopic. A topic after eCompetitionsTopic
		// gets an empty title, no dots and zero pages.
		topic = HelpV2.HelpTopics.values()[getIntent().getExtras().getInt("topic", 0)];

		setTitleForTopic(topic);
		
		dotHolder = (LinearLayout)findViewById(R.id.dotHolder);
		// The dots are drawn before the pager is created, and the first dot starts selected to
		// match the pager's initial position 0.
		drawPagingDots();
		
		mViewPager = (ViewPager)findViewById(R.id.helpPager);
		mViewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
		
		mViewPager.addOnPageChangeListener(this);
	
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	
	}
	
	@Override
	public void onPageSelected(int position) {
		
    	// Selects only the dot whose index equals the new page, so moving to page 2 selects the
    	// third dot and clears the rest; with one slide there are no dots and the loop does
    	// nothing.
    	for (int i = 0; i < dotHolder.getChildCount(); i++) {
    		dotHolder.getChildAt(i).setSelected(position == i ? true : false);
    	}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Runs the staggered reveal again on the current page each time the scroll state changes,
		// which can happen more than once per swipe.
		fadeInTutorialViewObjects(getActiveView());
	}
	
	public void helpCloseBtnPressed(View sender) {
		finish();
	}

	/**
	 * Static so that it can be rebuilt from its arguments alone. ARG_TOPIC and ARG_SLIDE hold the
	 * HelpTopics and slide ordinals that HelpPagerAdapter.getItem sets.
	 */
	public static class HelpObjectFragment extends Fragment {
		public static final String ARG_TOPIC = "topic";
		public static final String ARG_SLIDE = "slide";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle fragmentArgs = getArguments();
			// Chooses the layout by topic and then by slide. Only each topic's first slide runs
			// the staggered reveal when created; later slides rely on onPageScrollStateChanged.
			HelpV2.HelpTopics topic = HelpV2.HelpTopics.values()[fragmentArgs.getInt(ARG_TOPIC)];
			
			switch (topic) {
				case eWelcomeTopic:
					WelcomeSlides slide = WelcomeSlides.values()[fragmentArgs.getInt(ARG_SLIDE)];
					switch (slide) {
					case eWelcomeSlide1:
						View oV = inflater.inflate(R.layout.fragment_help_welcome_1, container, false);
						fadeInTutorialViewObjects(oV);
						return oV;
					case eWelcomeSlide2:
						return inflater.inflate(R.layout.fragment_help_welcome_2, container, false);
					case eWelcomeSlide3:
						return inflater.inflate(R.layout.fragment_help_welcome_3, container, false);
					case eWelcomeSlide4:
						return inflater.inflate(R.layout.fragment_help_welcome_4, container, false);
					}
					break;
				case eChoosingTeamTopic:
					ChooseTeamSlides slides = ChooseTeamSlides.values()[fragmentArgs.getInt(ARG_SLIDE)];
					switch (slides) {
					case eChooseTeamSlide1:
						View oV = inflater.inflate(R.layout.fragment_help_chooseteam_1, container, false);
						fadeInTutorialViewObjects(oV);
						return oV;
					case eChooseTeamSlide2:
						return inflater.inflate(R.layout.fragment_help_chooseteam_2, container, false);
					case eChooseTeamSlide3:
						return inflater.inflate(R.layout.fragment_help_chooseteam_3, container, false);
					case eChooseTeamSlide4:
						return inflater.inflate(R.layout.fragment_help_chooseteam_4, container, false);
					}
					break;
				case eScoringPointsTopic:
					ScoringPointsSlides scoringpoints = ScoringPointsSlides.values()[fragmentArgs.getInt(ARG_SLIDE)];
					switch (scoringpoints) {
					case eScoringPointsSlide1:
						View oV = inflater.inflate(R.layout.fragment_help_scoringpoints_1, container, false);
						fadeInTutorialViewObjects(oV);
						return oV;
					case eScoringPointsSlide2:
						return inflater.inflate(R.layout.fragment_help_scoringpoints_2, container, false);
					}
					break;
				case eTransfersTopic:
					TransfersSlides transfers = TransfersSlides.values()[fragmentArgs.getInt(ARG_SLIDE)];
					switch (transfers) {
					case eTransfersSlide1:
						View oV = inflater.inflate(R.layout.fragment_help_transfers_1, container, false);
						fadeInTutorialViewObjects(oV);
						return oV;
					case eTransfersSlide2:
						return inflater.inflate(R.layout.fragment_help_transfers_2, container, false);
					case eTransfersSlide3:
						return inflater.inflate(R.layout.fragment_help_transfers_3, container, false);
					}
					break;
				case eCompetitionsTopic:
					CompetitionSlides competitions = CompetitionSlides.values()[fragmentArgs.getInt(ARG_SLIDE)];
					switch (competitions) {
					case eCompetitionSlide1:
						View oV = inflater.inflate(R.layout.fragment_help_competition_1, container, false);
						fadeInTutorialViewObjects(oV);
						return oV;
					}
					break;
				default:
					break;
			}
			
			// Reached for topics with no slides or for an unmatched slide, and leaves the page
			// without a view.
			return null;
		}
	}

	public class HelpPagerAdapter extends FragmentStatePagerAdapter {
		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new HelpObjectFragment();
			Bundle args = new Bundle();
			// Reads topic from the enclosing activity, which is why the adapter is an inner class
			// and not a static one.
			args.putInt(HelpObjectFragment.ARG_TOPIC, topic.ordinal());
			args.putInt(HelpObjectFragment.ARG_SLIDE, i);
			fragment.setArguments(args);
			
			return fragment;
		}

		@Override
		public int getCount() {
			// Must give the same counts as drawPagingDots so the dots and pages match;
			// eTransfersTopic, for example, yields 3.
			switch (topic) {
				case eWelcomeTopic:
					return WelcomeSlides.eMaxWelcomeSlides.ordinal();
				case eChoosingTeamTopic:
					return ChooseTeamSlides.eMaxChooseTeamSlides.ordinal();
				case eScoringPointsTopic:
					return ScoringPointsSlides.eMaxScoringPointsSlides.ordinal();
				case eTransfersTopic:
					return TransfersSlides.eMaxTransfersSlides.ordinal();
				case eCompetitionsTopic:
					return CompetitionSlides.eMaxCompetitionSlides.ordinal();
			}
			
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "OBJECT " + (position );
		}
	}
	
    private void setTitleForTopic(HelpV2.HelpTopics topic) {
    	String title = "";
    	
    	switch (topic) {
    		case eWelcomeTopic:
    			title = getString(R.string.tvc_help_tle_welcome);
    			break;
    		case eChoosingTeamTopic:
    			title = getString(R.string.tvc_help_tle_choosing_your_team);
    			break;
    		case eScoringPointsTopic:
    			title = getString(R.string.tvc_help_tle_scoring_points);
    			break;
    		case eTransfersTopic:
    			title = getString(R.string.tvc_help_tle_transfers);
    			break;
    		case eCompetitionsTopic:
    			title = getString(R.string.tvc_help_tle_competitions);
    			break;
    		default:
    			break;
    	}
    	
    	TextView lbl = (TextView)findViewById(R.id.help_header_title);
    	lbl.setText(title);
    }
    
    /**
     * Works out the slide count from the topic the same way getCount does, removes any earlier
     * dots, then adds one l_help_dot per slide with the first one selected.
     */
    private void drawPagingDots() {
    	int slides = 0;

    	switch (topic) {
    	case eWelcomeTopic:
    		slides = WelcomeSlides.eMaxWelcomeSlides.ordinal();
    		break;
    	case eChoosingTeamTopic:
    		slides = ChooseTeamSlides.eMaxChooseTeamSlides.ordinal();
    		break;
    	case eScoringPointsTopic:
    		slides = ScoringPointsSlides.eMaxScoringPointsSlides.ordinal();
    		break;
    	case eTransfersTopic:
    		slides = TransfersSlides.eMaxTransfersSlides.ordinal();
    		break;
    	case eCompetitionsTopic:
    		slides = CompetitionSlides.eMaxCompetitionSlides.ordinal();
    		break;
    	default:
    		break;
    	}
    	
    	dotHolder.removeAllViews();

    	// Don't draw dots if we only have 1 slide!
    	if (slides > 1) {
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		for (int i = 0; i < slides; i++) {
    			
    			// With a non-null root, inflate attaches the dot and returns that new LinearLayout
    			// wrapper. The wrapper is what gets selected and added, and setSelected passes
    			// down to the dot inside.
    			View dotsV = inflater.inflate(R.layout.l_help_dot, new LinearLayout(mContext));
    			
	    		if (i == 0) {
	    			dotsV.setSelected(true);
	    		}
	    			
    			dotHolder.addView(dotsV);
    		}
    	}

    }
    
    /**
     * Walks vV's children depth first and posts each to turn VISIBLE on the calling thread's
     * looper, with the delay growing by kHelpAnimDelay for each sibling; three children appear at
     * 0, 300 and 600 ms. Nested groups start their own delays at 0. A null view does nothing, and
     * a non-null vV must be a ViewGroup.
     */
    public static void fadeInTutorialViewObjects(View vV) {
		int msDelay = 0;

		if (vV != null) {
			View oV = null;

			for (int i = 0; i < ((ViewGroup)vV).getChildCount(); i++) {

				oV = ((ViewGroup)vV).getChildAt(i);
				// A final copy is needed so the anonymous Runnable can capture the current child.
				final View tmpV = oV;
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						tmpV.setVisibility(View.VISIBLE);
					}
				}, msDelay);
				
				msDelay += kHelpAnimDelay;

				if (oV instanceof ViewGroup && ((ViewGroup)oV).getChildCount() > 0) {
					fadeInTutorialViewObjects(oV);
				}
			}
		}
	}
   
    private View getActiveView() {
    	HelpPagerAdapter oA = (HelpPagerAdapter)mViewPager.getAdapter();
    	// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
    	// the current position when one exists. Its view may still be null, and
    	// fadeInTutorialViewObjects accepts null.
    	Fragment f = (Fragment)oA.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    	return f.getView();
    }
}
