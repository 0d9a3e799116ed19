/*
 * Landing screen shown before sign-in. It offers a five-page slide ViewPager with dot indicators,
 * buttons for sign-in and registration, optional social sign-in and a coarse location permission
 * request. A Handler loop ticks once a second from onResume until onPause. Every second tick it
 * advances the slides, jumping back to the first page without animation after the last. A user
 * swipe stops the loop until the next resume. Permission results go to GSAPI first. If GSAPI does
 * not handle them, a result for the location request code then creates FiTLocationManager.
 */
package com.bridatro.goalus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.FiTLocationManager;
import com.bridatro.goalus.manager.RegistrationManager;
import com.bridatro.goalus.webClient.ClientError;
import com.gigya.socialize.android.GSAPI;

public class LandingPageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Number of one-second ticks per slide change, so slides advance every two seconds.
     */
    private static final int kSlideSwitchFreq = 2;

    /**
     * Declaration order sets page positions. eMaxLandingPages is not a page; its ordinal, 5, is
     * the page count.
     */
    private enum LandingPages {
        ePage1,
        ePage2,
        ePage3,
        ePage4,
        ePage5,
        eMaxLandingPages
    }

    /**
     * Counts timer ticks since the last start; cancelTimer resets it.
     */
    private int count;

    private ViewPager mViewPager;
    private ImageView mDot1;
    private ImageView mDot2;
    private ImageView mDot3;
    private ImageView mDot4;
    private ImageView mDot5;

    private Context mContext;
    ClientError err;
    /**
     * Static, so one handler is shared by every instance of this activity. startTimer and
     * cancelTimer each remove only the current instance's timerRunnable.
     */
    private static Handler timerHandler = new Handler();




    /**
     * Request code passed with the location permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int kLocationRequest = 9999;

    @Override
    protected void onResume() {
        super.onResume();

        // The "launchFB" extra starts Facebook sign-in once. The extra is then removed so later
        // resumes do not repeat it.
        if (getIntent().hasExtra("launchFB")) {
            onFacebookSignin(null);
            getIntent().removeExtra("launchFB");
        }
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        cancelTimer();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // GSAPI gets the result first; if it reports the result as handled, nothing else runs.
        if(GSAPI.getInstance().handleAndroidPermissionsResult(requestCode, permissions, grantResults))
            return;

        if(requestCode == kLocationRequest) {
            // The first result must be granted and coarse location is checked again. The instance
            // returned by FiTLocationManager.getInstance() is not kept.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION))
                    == PackageManager.PERMISSION_GRANTED) {
                FiTLocationManager.getInstance();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_landingpage);


        mContext = this;

        // Each social sign-in button is visible only when its provider is enabled in FiTConfig.
        findViewById(R.id.btnFacebook).setVisibility(FiTConfig.kFacebookLoginEnabled()?View.VISIBLE:View.GONE);
        findViewById(R.id.btnTwitter).setVisibility(FiTConfig.kTwitterLoginEnabled()?View.VISIBLE:View.GONE);
        findViewById(R.id.btnGoogle).setVisibility(FiTConfig.kGoogleLoginEnabled()?View.VISIBLE:View.GONE);
        mDot1 = (ImageView) findViewById(R.id.pagerDot1);
        // The first dot is selected by hand because ViewPager does not call onPageSelected for the
        // initial page.
        mDot1.setSelected(true);
        mDot2 = (ImageView) findViewById(R.id.pagerDot2);
        mDot3 = (ImageView) findViewById(R.id.pagerDot3);
        mDot4 = (ImageView) findViewById(R.id.pagerDot4);
        mDot5 = (ImageView) findViewById(R.id.pagerDot5);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter mPagerAdapter =
                new LandingPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        checkLocationPermission();
     }


    /**
     * Returns true when permission is already held. Otherwise it starts the prompt and returns
     * false before the user answers, and the outcome arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if(!Utils.checkLocationPermission(mContext)) {

            // When Android says a rationale should be shown, the explanation dialog comes first
            // and the permission is requested only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.location))
                        .setMessage(mContext.getString(R.string.locationexp))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        kLocationRequest);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        kLocationRequest);
            }
            return false;
        }
        return true;
    }
    public static class LandingObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated
            // properly.


            Bundle args = getArguments();
            // The adapter passes positions 0 to 4, which map to ePage1 to ePage5. eMaxLandingPages
            // has no case and would leave rootView null.
            LandingPages page =  LandingPages.values()[args.getInt(ARG_OBJECT)];

            View rootView = null;

            switch (page) {
                case ePage1:
                    rootView = inflater.inflate(R.layout.l_landing_1, container, false);
                    break;
                case ePage2:
                    rootView = inflater.inflate(R.layout.l_landing_2, container, false);
                    break;
                case ePage3:
                    rootView = inflater.inflate(R.layout.l_landing_3, container, false);
                    break;
                case ePage4:
                    rootView = inflater.inflate(R.layout.l_landing_4, container, false);
                    break;
                case ePage5:
                    rootView = inflater.inflate(R.layout.l_landing_5, container, false);
                    break;

            }

            return rootView;
        }
    }

    /**
     * For example, ticks 1 to 4 advance the page only on 2 and 4. From ePage5 (position 4), the
     * next position is 5, which equals the page count, so the pager jumps back to position 0
     * without animation.
     */
    private void timerFired() {
        count++;
        if (count % kSlideSwitchFreq == 0) {
            int newPage = mViewPager.getCurrentItem() + 1;
            boolean animate = true;
            if (newPage == LandingPages.eMaxLandingPages.ordinal()) {
                newPage = LandingPages.ePage1.ordinal();
                animate = false;
            }
            mViewPager.setCurrentItem(newPage, animate);
        }
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerFired();
            // Reposts itself every 1000 ms until its callbacks are removed.
            timerHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Start the slide timer loop
     */
    public void startTimer() {
        // Removing pending callbacks first keeps repeated resumes from starting a second loop for
        // this runnable.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Cancel the slide timer loop
     */
    public void cancelTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        // Resetting count means the next start waits two full ticks before the first slide change.
        count = 0;
    }

    /**
     * Creates a new LandingObjectFragment for each position and stores the position as its
     * ARG_OBJECT argument.
     */
    public class LandingPagerAdapter extends FragmentStatePagerAdapter {

        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new LandingObjectFragment();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt(LandingObjectFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return LandingPages.eMaxLandingPages.ordinal();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles take the form "OBJECT 0" through "OBJECT 4".
            return "OBJECT " + (position);
        }
    }


    public void onExistingUser(View v) {
        Intent openSignIn = new Intent(this, SignInActivity.class);
        startActivity(openSignIn);
    }

    public void onNewUser(View v) {
        Intent openReg = new Intent(this, RegistrationActivity.class);
        startActivity(openReg);
    }

    public void onFacebookSignin(View v) {
        // The provider name is passed to RegistrationManager as "facebook"; Twitter and Google use
        // "twitter" and "googleplus".
        RegistrationManager.getInstance(mContext).loginWithProvider("facebook");
    }

    public void onTwitterSignin(View v) {
        RegistrationManager.getInstance(mContext).loginWithProvider("twitter");
    }

    public void onGoogleSignin(View v) {
        RegistrationManager.getInstance(mContext).loginWithProvider("googleplus");
    }

    /**
     * Set once the user drags a page into settling, and never cleared in this class. After the
     * first swipe, any later page change, including one driven by the restarted timer, cancels the
     * timer.
     */
    private boolean userScrollChange;
    private int previousState;



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LandingPages selectedPage  =  LandingPages.values()[position];

        mDot1.setSelected(selectedPage == LandingPages.ePage1);
        mDot2.setSelected(selectedPage == LandingPages.ePage2);
        mDot3.setSelected(selectedPage == LandingPages.ePage3);
        mDot4.setSelected(selectedPage == LandingPages.ePage4);
        mDot5.setSelected(selectedPage == LandingPages.ePage5);

        // The timer is stopped here and only restarted by the next onResume.
        if (userScrollChange) {
            cancelTimer();

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a drag followed by settling marks a user swipe. Page changes made through
        // setCurrentItem do not pass through the dragging state.
        if (previousState == ViewPager.SCROLL_STATE_DRAGGING &&
                state == ViewPager.SCROLL_STATE_SETTLING) {
            // user scrolled
            userScrollChange = true;
        }

        previousState = state;
    }
}
