/*
 * Hosts one help overlay fragment, chosen by the integer "overlayType" extra, which is read as an
 * ordinal of FiTHelpOverlayTypes. Without that extra the activity finishes at once. With it,
 * loadFragment builds the matching fragment and adds it into helpOverlayContainer.
 */
package com.bridatro.goalus.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bridatro.goalus.R;
import com.bridatro.goalus.helpOverlayFragments.PickIteamOverlay;
import com.bridatro.goalus.helpOverlayFragments.ScheduledTransfersOverlay;
import com.bridatro.goalus.helpOverlayFragments.TransfersOverlay;

public class FiTHelpOverlayActivity extends FragmentActivity {
    private String TAG = FiTHelpOverlayActivity.class.getCanonicalName();

    public enum FiTHelpOverlayTypes {
        ePickIteamHelp,
        eTransfersHelp,
        eScheduledHelp,
        /**
         * Marks the end of the real overlay types and maps to no fragment.
         */
        eMaxFiTHelpOverlayTypes,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_helpoverlay_activity);

        if (getIntent().hasExtra("overlayType")) {
            // The value is an ordinal: 0 picks ePickIteamHelp, 1 picks eTransfersHelp and 2 picks
            // eScheduledHelp.
            int overlayType = getIntent().getIntExtra("overlayType", 0);

            // When the activity is restored from saved state, the fragment manager brings the
            // fragment back itself, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                loadFragment(FiTHelpOverlayTypes.values()[overlayType]);
            }
        }
        else {
            // No type, no point in being here!
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public void loadFragment(FiTHelpOverlayTypes overlayType) {
        Fragment fragment = null;
        switch(overlayType) {
            case ePickIteamHelp: {

                fragment = new PickIteamOverlay();

                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Pick iTeam");
                break;
            }

            case eTransfersHelp: {

                fragment = new TransfersOverlay();

                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Transfers");
                break;
            }

            case eScheduledHelp: {

                fragment = new ScheduledTransfersOverlay();

                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Scheduled Transfers");
                break;
            }

            // No fragment is set in this case, so the null check below logs and finishes the
            // activity.
            case eMaxFiTHelpOverlayTypes: {
                Log.v(TAG, "LOADING HELP OVERLAY FRAGMENT: Errr... somethings gone wrong");
            }
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.helpOverlayContainer, fragment);
            // Adding the transaction to the back stack lets super.onBackPressed pop the overlay,
            // and the override then finishes the activity as well.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else {
            Log.v(TAG, "Something went wrong, fragment was null");
            finish();
        }
    }
}
