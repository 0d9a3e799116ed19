/*
 * Runs a three-step sign-up flow in which each step is a fragment stacked in one container, with a
 * single button that advances or confirms. The static fragmentStack mirrors the FragmentManager
 * back stack, and currentFragment names the step on top; together they decide which fields are
 * read, what the button says and where Back goes. Field values build up in the userDetails JSON,
 * which survives recreation through the saved state. On the last step that JSON is flattened to
 * strings and handed to RegistrationManager. Photo and favourite-team picking go through
 * permission requests and activity results, and their outcome is passed back to the fragment on
 * top.
 */
package com.bridatro.goalus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.RegistrationManager;
import com.bridatro.goalus.model.TeamSupportedModel;
import com.bridatro.goalus.regFragments.FiTRegAdditionalDetailsFrag;
import com.bridatro.goalus.regFragments.FiTRegEmailDetailsFrag;
import com.bridatro.goalus.regFragments.FiTRegPersonalDetailsFrag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {

    /**
     * Steps in order; onCreate relies on that order to rebuild the stack, and each constant's
     * name() doubles as the fragment tag. eMaxRegistrationFragments is never shown, because
     * switchToFragment rejects it.
     */
    public enum RegistrationFragments {
        ePersonalDetailsFragment,
        eEmailDetailsFragment,
        eAdditionalDetailsFragment,
        eMaxRegistrationFragments
    }

    /**
     * Request codes for startActivityForResult. They share values with the permission codes below,
     * but the two arrive in different callbacks, so they never clash.
     */
    private final int TAKE_PHOTO = 0;
    private final int SELECT_PHOTO = 1;
    private final int SELECT_SUPPORTS = 2;

    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult to resume the
     * action that needed the permission.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN = 2;


    /**
     * Static, so it outlives the activity instance; onCreate, switchToFragment and popFragment
     * keep it in step with the fragment on top of fragmentStack.
     */
    public static RegistrationFragments currentFragment = null;
    /**
     * Static list of the fragments on screen, oldest first; the last entry is always the visible
     * step. It is cleared in onCreate and rebuilt from the FragmentManager, so stale fragments
     * from a destroyed instance are dropped.
     */
    private static ArrayList<Fragment> fragmentStack = new ArrayList<Fragment>();
    public Uri profilePicUri;
    public Bitmap profileImg = null;
    /**
     * Team returned by TeamSupportedActivity; its uuid becomes "supportsid" and is passed back
     * when the picker is opened again.
     */
    private TeamSupportedModel favTeam;
    /**
     * Running record of everything entered, keyed by the names sent at registration. Later steps
     * add keys, and returning to a step overwrites its keys.
     */
    public JSONObject userDetails;
    private Button nextConfirmBtn;

    private Context mContext;

    private String TAG = RegistrationActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_registration_activity);
        mContext = this;
        userDetails = new JSONObject();
        nextConfirmBtn = (Button) findViewById(R.id.regNxtConfirmBtn);
        // Must run before any restore, or fragments from an earlier instance would remain in the
        // shared static list.
        fragmentStack.clear();
        if (savedInstanceState == null) {
            switchToFragment(RegistrationFragments.ePersonalDetailsFragment);
        } else {
            try {
                // Restores the fields collected on earlier steps, since the fragments only hold
                // their own current text.
                if (savedInstanceState.getString("userDetails") != null) userDetails = new JSONObject(savedInstanceState.getString("userDetails"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Screens are added in step order, so the restored ones are tracked in that order.
            for (RegistrationFragments type : RegistrationFragments.values()) {
                // The tag is the enum name given in switchToFragment, so this finds each step the
                // FragmentManager recreated.
                Fragment restored = getFragmentManager().findFragmentByTag(type.name());
                if (restored != null) fragmentStack.add(restored);
            }
            if (fragmentStack.size() > 0) {
                // The highest step found is the visible one. For example, if Personal and Email
                // were restored, the stack is [Personal, Email], so currentFragment becomes
                // eEmailDetailsFragment and the button reads "next".
                currentFragment = getFragmentType(fragmentStack.get(fragmentStack.size() - 1));
                setButtonForNewFragment();
            } else {
                // Nothing was restored, so the flow starts over at the first step.
                switchToFragment(RegistrationFragments.ePersonalDetailsFragment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the JSON is saved; fragments are restored by the framework, and favTeam and the
        // photo are not kept.
        outState.putString("userDetails", userDetails.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            storeDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous step rather than closing the activity, until only the first
        // step is left.
        popFragment();
    }

    /**
     * Saves the top fragment's fields without validating them, so leaving the screen does not lose
     * input. Unlike regNxtConfirmPressed, it stores the getText() objects themselves and not
     * String copies.
     */
    public void storeDetails() throws JSONException {
        // store what is currently typed in the visible fragment.
        if (fragmentStack == null || fragmentStack.size() == 0) {
            return;
        }

        // Only the visible step is read; earlier steps were already saved when the user moved past
        // them.
        switch (currentFragment) {
            case ePersonalDetailsFragment:
                // get the original and store
                FiTRegPersonalDetailsFrag frag = (FiTRegPersonalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                userDetails.put("firstname", frag.firstNameFld.getText());
                userDetails.put("lastname", frag.lastNameFld.getText());
                userDetails.put("dob", frag.dateOfBirthFld.getText());
                userDetails.put("country", frag.countryFld.getText());
                userDetails.put("servercountry", frag.selectedCountry);
                break;
            case eEmailDetailsFragment:
                // get the original and store
                FiTRegEmailDetailsFrag frag2 = (FiTRegEmailDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                userDetails.put("email", frag2.emailFld.getText());
                userDetails.put("password", frag2.passwordFld.getText());
                break;
            case eAdditionalDetailsFragment:
                FiTRegAdditionalDetailsFrag frag3 = (FiTRegAdditionalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                if (favTeam != null) userDetails.put("supportsid", favTeam.getUuid());
                userDetails.put("twitter", frag3.twitterUsernameFld.getText());
                userDetails.put("mobile", frag3.mobileNumberFld.getText());
                // opt-ins only apply to the dailymail build
                if ("goal".equalsIgnoreCase("dailymail")) {
                    userDetails.put("optin1", String.format("%s", (frag3.optIn1.isSelected() ? "1" : "0")));
                    userDetails.put("optin2", String.format("%s", (frag3.optIn2.isSelected() ? "1" : "0")));
                    userDetails.put("optin3", String.format("%s", (frag3.optIn3.isSelected() ? "1" : "0")));
                    userDetails.put("optin4", String.format("%s", (frag3.optIn4.isSelected() ? "1" : "0")));
                } else {
                    userDetails.put("sendemail", String.format("%s", (frag3.updatesBtn.isSelected() ? "1" : "0")));
                    userDetails.put("betfredcontact", String.format("%s", (frag3.offersBtn.isSelected() ? "1" : "0")));
                }
                break;
        }
    }

    /**
     * Builds a new instance of the requested step, adds it over the current one and records it
     * both in fragmentStack and on the back stack.
     */
    public void switchToFragment(RegistrationFragments newFragment) {
        Fragment frag = null;
        switch (newFragment) {
            case ePersonalDetailsFragment:
                frag = new FiTRegPersonalDetailsFrag();
                Log.v(TAG, "LOADING REG FRAGMENT: Personal Details");
                break;
            case eEmailDetailsFragment:
                frag = new FiTRegEmailDetailsFrag();
                Log.v(TAG, "LOADING REG FRAGMENT: Email Details");
                break;
            case eAdditionalDetailsFragment:
                frag = new FiTRegAdditionalDetailsFrag();
                Log.v(TAG, "LOADING REG FRAGMENT: Additional Details");
                break;
            // Falls through into default, leaving frag null so the method returns without changing
            // anything.
            case eMaxRegistrationFragments:
                Log.v(TAG, "LOADING REG FRAGMENT: Maxreg, wtf...");
            default:
                frag = null;
                break;
        }

        if (frag == null) {
            Log.v(TAG, "Something went wrong, fragment was null");
            return;
        }

        // Set before the commit so that setButtonForNewFragment, called by callers right after,
        // sees the new step.
        currentFragment = newFragment;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Added rather than replaced, so earlier steps stay in the container under the new one,
        // and the tag lets onCreate find it again after recreation.
        ft.add(R.id.regFragContainer, frag, newFragment.name());
        ft.addToBackStack(null);

        // pause previous frag
        if (fragmentStack.size() > 1) {
            Fragment prevFrag = fragmentStack.get(fragmentStack.size() - 1);
            prevFrag.onPause();
        }

        // track this new fragment
        fragmentStack.add(frag);
        // Allows the commit even after state was saved, so switching steps never throws; a switch
        // at that point may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Undoes one switchToFragment. Example: with [Personal, Email, Additional], Back leaves
     * [Personal, Email], pops the Additional transaction and sets the button to "next". With one
     * step left, it finishes the activity.
     */
    public void popFragment() {
        if (fragmentStack.size() > 1) {
            fragmentStack.remove(fragmentStack.size() - 1);
            getFragmentManager().popBackStack();
            currentFragment = getFragmentType(fragmentStack.get(fragmentStack.size() - 1));
            setButtonForNewFragment();
        } else {
            fragmentStack.clear();
            RegistrationActivity.this.finish();
        }
    }

    /**
     * Compares exact classes, so a subclass of one of these fragments maps to null.
     */
    private RegistrationFragments getFragmentType(Fragment frag) {
        if (frag.getClass() == FiTRegPersonalDetailsFrag.class) {
            return RegistrationFragments.ePersonalDetailsFragment;
        } else if(frag.getClass() == FiTRegEmailDetailsFrag.class) {
            return RegistrationFragments.eEmailDetailsFragment;
        } else if(frag.getClass() == FiTRegAdditionalDetailsFrag.class) {
            return RegistrationFragments.eAdditionalDetailsFragment;
        } else {
            return null;
        }
    }

    /**
     * Button handler: validates the visible step, copies its fields as Strings into userDetails
     * and moves on, or registers on the last step. When validation fails, nothing is stored or
     * switched.
     */
    public void regNxtConfirmPressed(View v) {
        switch (currentFragment) {
            case ePersonalDetailsFragment:
                // Checks that the top fragment really is this step before casting, so a mismatch
                // with currentFragment does nothing instead of throwing.
                if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) instanceof FiTRegPersonalDetailsFrag) {
                    FiTRegPersonalDetailsFrag frag = (FiTRegPersonalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                    boolean bool = frag.validateFragment();
                    if (bool) {
                        try {
                            userDetails.put("firstname", frag.firstNameFld.getText().toString());
                            userDetails.put("lastname", frag.lastNameFld.getText().toString());
                            userDetails.put("dob", frag.dateOfBirthFld.getText().toString());
                            userDetails.put("country", frag.countryFld.getText().toString());
                            userDetails.put("servercountry", frag.selectedCountry);
                            // The switch sits inside the try, so a JSONException from put stops
                            // the flow on this step.
                            switchToFragment(RegistrationFragments.eEmailDetailsFragment);
                            setButtonForNewFragment();
                        } catch (JSONException e) {
                            Log.v(TAG,e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case eEmailDetailsFragment:
                if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) instanceof FiTRegEmailDetailsFrag) {
                    FiTRegEmailDetailsFrag frag2 = (FiTRegEmailDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                    boolean bool = frag2.validateFragment();
                    if (bool) {
                        try {
                            userDetails.put("email", frag2.emailFld.getText().toString());
                            userDetails.put("password", frag2.passwordFld.getText().toString());
                            switchToFragment(RegistrationFragments.eAdditionalDetailsFragment);
                            setButtonForNewFragment();
                        } catch (JSONException e) {
                            Log.v(TAG,e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case eAdditionalDetailsFragment:
                if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) instanceof FiTRegAdditionalDetailsFrag) {
                    FiTRegAdditionalDetailsFrag frag3 = (FiTRegAdditionalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1);
                    boolean bool = frag3.validateFragment();
                    if (bool) {
                        try
                        {
                            if (favTeam != null) userDetails.put("supportsid", favTeam.getUuid());
                            userDetails.put("twitter", frag3.twitterUsernameFld.getText().toString());
                            userDetails.put("mobile", frag3.mobileNumberFld.getText().toString());
                            if ("goal".equalsIgnoreCase("dailymail")) {
                                userDetails.put("optin1", String.format("%s", (frag3.optIn1.isSelected() ? "1" : "0")));
                                userDetails.put("optin2", String.format("%s", (frag3.optIn2.isSelected() ? "1" : "0")));
                                userDetails.put("optin3", String.format("%s", (frag3.optIn3.isSelected() ? "1" : "0")));
                                userDetails.put("optin4", String.format("%s", (frag3.optIn4.isSelected() ? "1" : "0")));
                                // In this branch "sendemail" is always "1".
                                userDetails.put("sendemail", "1");
                            } else {
                                userDetails.put("sendemail", String.format("%s", (frag3.updatesBtn.isSelected() ? "1" : "0")));
                                userDetails.put("betfredcontact", String.format("%s", (frag3.offersBtn.isSelected() ? "1" : "0")));
                            }

                            // Flattens userDetails into String pairs. A value that is not a
                            // String, such as one stored as an Editable by storeDetails and never
                            // overwritten, is sent as an empty string.
                            HashMap<String, String> map = new HashMap<>();
                            Iterator<String> keysItr = userDetails.keys();
                            while(keysItr.hasNext()) {
                                String key = keysItr.next();
                                String value = "";
                                if (userDetails.get(key) instanceof String) {
                                    value = userDetails.getString(key);
                                }
                                map.put(key, value);
                            }
                            // Replaces the typed country text with the selected country value, so
                            // the server gets servercountry under "country". If servercountry is
                            // missing, get throws JSONException and registration is not sent.
                            if (userDetails.get("servercountry") instanceof String) map.put("country", userDetails.getString("servercountry"));

                            RegistrationManager manager = RegistrationManager.getInstance(mContext);
                            manager.nativeRegistration(map);

                        }
                        catch(JSONException e){
                            Log.v(TAG,e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Only the last step shows the confirm label; the first two show next.
     */
    private void setButtonForNewFragment() {
        switch (currentFragment) {
            case ePersonalDetailsFragment:
                nextConfirmBtn.setText(getString(R.string.nextUpperTitle));
                break;
            case eEmailDetailsFragment:
                nextConfirmBtn.setText(getString(R.string.nextUpperTitle));
                break;
            case eAdditionalDetailsFragment:
                nextConfirmBtn.setText(getString(R.string.confirmUpper));
                break;
        }
    }

    /**
     * Without a camera the user gets an alert; without permission the request result resumes at
     * startCamera in onRequestPermissionsResult.
     */
    public void takePhoto(View view) {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                startCamera();
            }
        } else {
            Utils.simpleAlert(this,getString(R.string.noCameraTitle));
        }
    }

    /**
     * Needs read access to storage; once granted, onRequestPermissionsResult opens the picker.
     */
    public void chooseExisting(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
        } else {
            startPhotoPicker();
        }
    }

    /**
     * Opens any app that can pick an image; the chosen URI comes back in onActivityResult as
     * SELECT_PHOTO.
     */
    private void startPhotoPicker() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");

        startActivityForResult(i, SELECT_PHOTO);
    }

    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a picture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The camera writes the full photo to this new file, and onActivityResult reads it back.
            profilePicUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getCacheDir(), "camera" + System.currentTimeMillis() + ".jpeg"));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, profilePicUri);
            // Lets the camera app write to the content URI, which it could not do otherwise.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // A capture may return no data: its photo is at the profilePicUri that
                    // startCamera handed the camera. A pick's URI can be null, in which case
                    // processSelectedImg does nothing.
                    if (data != null || requestCode == TAKE_PHOTO) {
                        // For a capture, profilePicUri was already set in startCamera, so only a
                        // pick replaces it.
                        if (requestCode == SELECT_PHOTO) {
                            profilePicUri = data.getData();
                        }
                        // Reading the image needs storage access; if it is still missing,
                        // processing resumes after the permission result.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN);
                        } else {
                            processSelectedImg();
                        }
                    } else {
                        Log.v(TAG, "No image data returned");
                    }
                }
                break;
            case SELECT_SUPPORTS:
                if (resultCode == RESULT_OK) {
                    // Assumes the top fragment is the Additional Details step, since the cast and
                    // updateTeamSupported below use it.
                    if (data.hasExtra("favTeam")) {
                        favTeam = (TeamSupportedModel) data.getSerializableExtra("favTeam");
                        if (favTeam != null) {
                            ((FiTRegAdditionalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1)).updateTeamSupported(favTeam.getName());
                            try {
                                // Stored right away as well, so the team is kept even if the user
                                // goes back before confirming.
                                userDetails.put("supportsid", favTeam.getUuid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Loads the image at profilePicUri through Utils, writes it as JPEG at quality 90 to
     * image.jpeg in the public DCIM folder, replacing any earlier file, and then shows the URI in
     * the Personal Details fragment.
     */
    private void processSelectedImg() {
        if (profilePicUri != null) {
            File dcimFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            try {
                // A read failure is caught by the outer catch; the fragment below is still updated
                // with the URI.
                Bitmap bitmap = Utils.getCorrectlyOrientedImage(mContext, profilePicUri);
                File jpg = new File(dcimFolderPath, "image.jpeg");
                try {
                    FileOutputStream fos = new FileOutputStream(jpg);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    profileImg = bitmap;
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    Log.v(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.v(TAG, e.getLocalizedMessage());
                e.printStackTrace();
            }

            // The picture is only shown when Personal Details is on top; otherwise the result is
            // dropped.
            if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) instanceof FiTRegPersonalDetailsFrag) {
                // set profile pic.
                ((FiTRegPersonalDetailsFrag) fragmentStack.get(fragmentStack.size() - 1)).updateProfilePic(profilePicUri);
            }
        }
    }

    /**
     * Passes the current team's uuid so the picker can show it; the choice returns as
     * SELECT_SUPPORTS.
     */
    public void startSupportedTeamActivity() {
        Intent intent = new Intent(mContext, TeamSupportedActivity.class);
        if (favTeam != null) intent.putExtra("favTeamId", favTeam.getUuid());
        startActivityForResult(intent, SELECT_SUPPORTS);
    }

    /**
     * Resumes the action that asked for the permission. Only the first result is checked, since
     * each request asks for a single permission; an empty result, as when the request is
     * cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableCameraInSettings));
                }
                break;
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhotoPicker();
                } else {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableStorageInSettings));
                }
                break;
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processSelectedImg();
                } else {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableStorageInSettings));
                }
                break;
        }
    }
}
