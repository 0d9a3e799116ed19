/*
 * A four-page swipeable tutorial. Its page count comes from the ordinal of the sentinel
 * eMaxTutorialSlides. Each page fragment receives its index as an argument, maps it to a slide and
 * inflates that slide's layout. The first slide fades its views in when it is created; other pages
 * do so when selected. The Next button moves forward, shows a different label on the last page,
 * and there closes the activity, as Skip does at any time.
 */
package com.bridatro.goalus.activity;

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
import android.widget.Button;

import com.bridatro.goalus.R;

public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * eMaxTutorialSlides is a sentinel, not a page: its ordinal, 4, is the page count. A slide
     * added before it raises the count.
     */
    public enum TutorialSlides {
        eTutorialSlide1,
        eTutorialSlide2,
        eTutorialSlide3,
        eTutorialSlide4,

        eMaxTutorialSlides
    }

    /**
     * Stagger per child in milliseconds: child i becomes visible after i*300 ms, so the third
     * child (i = 2) appears at 600 ms.
     */
    private static int kTutorialAnimDelay = 300;

    private Button mNxtBtn;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // setup next btn
        mNxtBtn = (Button)findViewById(R.id.nxtBtn);

        // create the slide pager and adapter
        mViewPager = (ViewPager)findViewById(R.id.tutorialPager);
        TutorialPagerAdapter mTutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTutorialPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new TutorialObjectFragment();
            Bundle args = new Bundle();
            args.putInt(TutorialObjectFragment.ARG_OBJECT, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 4, so page indexes run from 0 to 3.
            return TutorialSlides.eMaxTutorialSlides.ordinal();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position);
        }

    }

    public static class TutorialObjectFragment extends Fragment {

        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The index comes from the adapter and stays below 4, so it always maps to a real
            // slide.
            TutorialSlides tutorialSlide = TutorialSlides.values()[args.getInt(ARG_OBJECT)];

            View rootView = null;
            switch (tutorialSlide) {
                case eTutorialSlide1:
                    rootView = inflater.inflate(R.layout.fragment_tutorial1, container, false);
                    // Slide 1 is animated here because ViewPager does not call onPageSelected for
                    // the page shown first.
                    fadeInTutorialViewObjects(rootView);
                    break;

                case eTutorialSlide2:
                    rootView = inflater.inflate(R.layout.fragment_tutorial2, container, false);
                    break;

                case eTutorialSlide3:
                    rootView = inflater.inflate(R.layout.fragment_tutorial3, container, false);
                    break;

                case eTutorialSlide4:
                    rootView = inflater.inflate(R.layout.fragment_tutorial4, container, false);
                    break;
            }

            return rootView;
        }
    }

    /**
     * rootView must be a ViewGroup because of the cast. Each child is scheduled by its index
     * within its own parent, so nested children start again from 0 ms, and the method recurses
     * into child groups that have children. A null view is ignored.
     */
    public static void fadeInTutorialViewObjects(final View rootView) {
        if (rootView != null) {
            for (int i = 0; i < ((ViewGroup)rootView).getChildCount(); i++) {
                final View view = ((ViewGroup)rootView).getChildAt(i);

                // Each Handler posts to the looper of the calling thread, so the visibility
                // changes run on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, i * kTutorialAnimDelay);

                if (view instanceof ViewGroup && ((ViewGroup)view).getChildCount() > 0) {
                    fadeInTutorialViewObjects(view);
                }
            }
        }
    }

    private View getActiveView() {
        // instantiateItem hands back the fragment already made for the current position. Its view
        // may be null, which fadeInTutorialViewObjects accepts.
        return ((Fragment) ((TutorialPagerAdapter)mViewPager.getAdapter()).instantiateItem(mViewPager, mViewPager.getCurrentItem())).getView();
    }

    private void updateNextBtn() {
        // The last page is index 3, where the button reads as the create-team label.
        boolean lastPage = mViewPager.getCurrentItem() == (TutorialSlides.eMaxTutorialSlides.ordinal() - 1);
        String nxtBtnText = getString(lastPage ? R.string.xib_tutorial_tle_createyourteam : R.string.xib_tutorial_tle_next);

        mNxtBtn.setText(nxtBtnText);
    }

    public void tutorialNextBtnPressed(View view) {
        // Moves forward with a smooth scroll until index 3; pressing on the last page closes the
        // tutorial.
        if (mViewPager.getCurrentItem() < TutorialSlides.eMaxTutorialSlides.ordinal() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        } else {
            finish();
        }
    }

    public void tutorialSkipBtnPressed(View view) {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs on every page change, which updates the button label and replays the fade on the new
     * page's views.
     */
    @Override
    public void onPageSelected(int position) {
        // update next btn text
        updateNextBtn();

        // anim in tutorial items on page load
        fadeInTutorialViewObjects(getActiveView());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
