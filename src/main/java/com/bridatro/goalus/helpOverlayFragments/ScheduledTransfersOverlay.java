/*
 * Shows the scheduled-transfers help as a swipeable pager of six slides, with a row of six
 * indicator dots. LandingPagerAdapter builds one LandingObjectFragment per position and passes the
 * position as an argument; that fragment maps it back through ScheduledTransfersPages to a slide
 * layout. onAttach keeps the host activity, and onCreateView needs it to be a FragmentActivity to
 * get the support fragment manager. onPageSelected keeps exactly one dot selected to match the
 * visible slide, so the enum order ties together the page count, the slide layouts and the dot
 * indices.
 */
package com.bridatro.goalus.helpOverlayFragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bridatro.goalus.R;

public class ScheduledTransfersOverlay extends Fragment implements ViewPager.OnPageChangeListener
{
	/**
	 * Pages are listed in display order; the last constant is not a slide, and its ordinal (6)
	 * serves as the page count.
	 */
	private enum ScheduledTransfersPages
	{
		ePage1,
		ePage2,
		ePage3,
		ePage4,
		ePage5,
		ePage6,
		
		eMaxScheduledTransfersPages,
	}
	
	private String TAG = PickIteamOverlay.class.getCanonicalName();
	private Context mContext = null;
	
	private ImageView mDot1 = null;
	private ImageView mDot2 = null;
	private ImageView mDot3 = null;
	private ImageView mDot4 = null;
	private ImageView mDot5 = null;
	private ImageView mDot6 = null;

	/**
	 * Creates a fresh slide fragment whenever the pager asks for a position; because
	 * FragmentStatePagerAdapter can destroy slides and request them again during swiping, the
	 * position argument is the only state a slide carries.
	 */
	public class LandingPagerAdapter extends FragmentStatePagerAdapter 
	{
		public LandingPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}
	
		@Override
		public android.support.v4.app.Fragment getItem(int i) 
		{
			android.support.v4.app.Fragment fragment = new LandingObjectFragment();
			Bundle args = new Bundle();
			args.putInt(LandingObjectFragment.ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}
	
		@Override
		public int getCount() 
		{
			// Returns 6, so pager positions stay within 0..5 and never reach the last constant.
			return ScheduledTransfersPages.eMaxScheduledTransfersPages.ordinal();
		}
	
		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Titles are "OBJECT " plus the zero-based position; for example, the third slide is
			// "OBJECT 2".
			return "OBJECT " + (position);
		}
	}

    public static class LandingObjectFragment extends android.support.v4.app.Fragment 
    {
    	public static final String ARG_OBJECT = "object";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			Bundle args = getArguments();
			// Maps the stored position back to an enum constant; an index outside 0..6 would throw
			// ArrayIndexOutOfBoundsException here.
			ScheduledTransfersPages page = ScheduledTransfersPages.values()[args.getInt(ARG_OBJECT)];
			
			View rootView = null;
			switch(page)
			{
				case ePage1:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide1, container, false);
					break;
					
				case ePage2:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide2, container, false);
					break;
					
				case ePage3:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide3, container, false);
					break;
					
				case ePage4:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide4, container, false);
					break;
					
				case ePage5:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide5, container, false);
					break;
					
				case ePage6:
					rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide6, container, false);
					break;
					
				// Reached only for the last constant, which leaves rootView null.
				default:
					break;
			}
			return rootView;
		}
    }
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// Kept so that onCreateView can reach the host's support fragment manager; onAttach runs
		// before onCreateView in the fragment lifecycle.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.l_helpoverlay_scheduledtransfers, container, false);
		
		Log.v(TAG, "On Create");
		
		ImageButton closeBtn = (ImageButton)rootView.findViewById(R.id.scheduledHelpCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				getActivity().onBackPressed();
			}
		});

		mDot1 = (ImageView)rootView.findViewById(R.id.pagerDot1);
		// The pager opens on position 0, so the first dot is marked as selected up front.
		mDot1.setSelected(true);
		mDot2 = (ImageView)rootView.findViewById(R.id.pagerDot2);
		mDot3 = (ImageView)rootView.findViewById(R.id.pagerDot3);
		mDot4 = (ImageView)rootView.findViewById(R.id.pagerDot4);
		mDot5 = (ImageView)rootView.findViewById(R.id.pagerDot5);
		mDot6 = (ImageView)rootView.findViewById(R.id.pagerDot6);
		
		ViewPager pager = (ViewPager)rootView.findViewById(R.id.pager);
		// The cast requires the host activity to be a FragmentActivity; with any other host it
		// throws ClassCastException at this point.
		pager.setAdapter(new LandingPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager()));
		pager.setOnPageChangeListener(this);

		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
	}

	@Override
	public void onPageSelected(int i) 
	{
		// Each dot is set from its own comparison; for example, moving to index 2 (ePage3) selects
		// mDot3 and clears the other five.
		ScheduledTransfersPages page = ScheduledTransfersPages.values()[i];
		
		mDot1.setSelected(page == ScheduledTransfersPages.ePage1);
		mDot2.setSelected(page == ScheduledTransfersPages.ePage2);
		mDot3.setSelected(page == ScheduledTransfersPages.ePage3);
		mDot4.setSelected(page == ScheduledTransfersPages.ePage4);
		mDot5.setSelected(page == ScheduledTransfersPages.ePage5);
		mDot6.setSelected(page == ScheduledTransfersPages.ePage6);
	}
}
