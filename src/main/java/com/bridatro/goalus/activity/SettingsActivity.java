package com.bridatro.goalus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.FacebookController;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.ModelReseter;
import com.bridatro.goalus.model.TeamSupportedModel;
import com.bridatro.goalus.model.UserModel;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class SettingsActivity
 * @description Class listed as a Settings Activity
 */
public class SettingsActivity extends Activity {

    private String TAG = SettingsActivity.class.getCanonicalName();

    private Context mContext;

    /** UI Elements */
    private InputMethodManager imm;

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailAddressEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText dateOfBirthEdit;
    private EditText mobileNumberEdit;
    private EditText supportsEdit;
    private EditText twitterEdit;
    private ImageView imageTeam;

    private EditText teamNameEdit;
    private ImageView imageBadge;

    private View fbStatusContainer;
    private TextView emailAlerts;
    private TextView pushNotifications;

    /** Dialogs */
    private Dialog dialogTakeProfilePhoto;

    /** Web data */
    private UserModel mUser;
    /**
     * Empty until dataLoaded copies the model's id. update() compares it with the model to detect
     * a new pick.
     */
    private String supportsTeamId = "";
    private boolean updatedEmailSetting;
    private boolean updatedPushSetting;

    /** Constants */
    private final int TAKE_PHOTO = 0, SELECT_PHOTO = 1, RESULT_BADGE = 2, SELECT_SUPPORTS = 3;
    /**
     * Permission request codes. They reuse the values of the result codes above but arrive in a
     * different callback.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 0, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE=1,
            MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN=2;

    private String requestUrl = "";
    /**
     * -1 marks no badge chosen. A pick stays set for later taps of update.
     */
    private int badgeId = -1;
    /**
     * Stays null until processSelectedImg runs.
     */
    private File mImageFile = null;

    // Bitmap of current profile picture
    public Bitmap profileImg = null;

    // Store URI of Profile pic
    public Uri profilePicUri;

    /**
     * Function to map UI objects from the XML layout file to program code
     * objects. The UI is set within the function
     * @param savedInstanceState Standard Android API override
     * @return no return type
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_settings);
        //get base context
        mContext = this;
        // UI Elements
        imm = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);
        firstNameEdit = (EditText)findViewById(R.id.edit_settings_first_name);
        lastNameEdit = (EditText)findViewById(R.id.edit_settings_last_name);
        emailAddressEdit = (EditText)findViewById(R.id.edit_settings_email_address);
        oldPasswordEdit = (EditText)findViewById(R.id.edit_settings_password_old);
        newPasswordEdit = (EditText)findViewById(R.id.edit_settings_password_new);
        dateOfBirthEdit = (EditText)findViewById(R.id.edit_settings_date_of_birth);
        mobileNumberEdit = (EditText)findViewById(R.id.edit_settings_mobile_number);
        supportsEdit = (EditText)findViewById(R.id.edit_settings_supports);
        twitterEdit = (EditText)findViewById(R.id.edit_settings_twitter);
        imageTeam = (ImageView) findViewById(R.id.img_settings_profile_picture);
        teamNameEdit = (EditText) findViewById(R.id.edit_settings_team_name);
        imageBadge=(ImageView) findViewById(R.id.img_settings_team_badge);
        fbStatusContainer = findViewById(R.id.fb_status_container);
        emailAlerts = (TextView) findViewById(R.id.text_settings_email_alerts);
        pushNotifications = (TextView) findViewById(R.id.text_settings_push_notifications);
        // Get data for activity and display
        getActivityData(false);
    }

    /**
     * When the view has been resumed, register for load manager broadcasts
     * and refresh the facebook status box
     * @param none
     * @return no return type
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver hears only broadcasts with the action "loadmanagerloadeddata". It is
        // unregistered again in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
        updateFbStatusBox();
    }

    /**
     * Hides the soft keyboard and stops listening for load manager broadcasts
     * @param none
     * @return no return type
     */
    @Override
    protected void onPause() {
        super.onPause();
        // firstNameEdit only supplies the window token, so the keyboard is hidden whichever field
        // has focus.
        imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Function to build and execute a request GetUser from the webserver
     * and call dataLoaded on completion
     * @param forceRefresh If true, force a data request, otherwise use the most recent saved data
     * @return no return type
     */
    private void getActivityData(boolean forceRefresh) {
        // requestUrl is kept in a field because mMessageReceiver matches incoming broadcasts
        // against it.
        LoadingView.showLoading(this, true);
        //build request url and launch download
        requestUrl = String.format(com.bridatro.goalus.FiTConfig.g_getuser_url ,SessionManager.getInstance().getDefaultSessionID());
        //return from datastore if available;
        String PhotoResponse =LoadManager.getInstance().dataForURLString(requestUrl,forceRefresh,900000);
        // A non-null result is used at once. With null the spinner stays up until mMessageReceiver
        // handles a broadcast.
        if(PhotoResponse!=null)
        {
            LoadingView.dismissLoading();
            try {
                dataLoaded(PhotoResponse);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for GetUser: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }
    /**
     * Registered only between onResume and onPause. A reply broadcast while the screen is paused
     * is not seen here, so the fields are not refreshed by it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();
            // The spinner is dismissed for every load manager broadcast, before the URL is
            // compared. Only a reply for requestUrl refills the fields, and a null data extra
            // leaves them as they were.
            if ((intent.getStringExtra("url")).equals(requestUrl)) {
                String response = intent.getStringExtra("data");
                if (response != null) {
                    try {
                        dataLoaded(response);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Receives the results from the data request, parses the JSONData and
     * updates the corresponding display data and images
     * @param data The server response resulting from the data request
     * @return no return type
     */
    private void dataLoaded(String data) throws JSONException {
        /** Parse the data into model and fill the UI fields */
        mUser = new UserModel(new JSONObject(data));

        // Reloading overwrites supportsTeamId, so a team picked in TeamSupportedActivity but not
        // yet sent is dropped. Both password fields are also blanked on every load.
        supportsTeamId = mUser.getSupportsId();
        // Until a toggle, each flag holds the opposite of the model so update() sends nothing.
        updatedEmailSetting = !mUser.getSendemail().equalsIgnoreCase("1");
        updatedPushSetting = !mUser.getSendpush().equalsIgnoreCase("1");

        firstNameEdit.setText(mUser.getFirstname());
        lastNameEdit.setText(mUser.getLastname());
        emailAddressEdit.setText(mUser.getEmail());
        oldPasswordEdit.setText("");
        newPasswordEdit.setText("");
        dateOfBirthEdit.setText(mUser.getDob());
        mobileNumberEdit.setText(mUser.getMobile());
        supportsEdit.setText(mUser.getSupportsTeam());
        twitterEdit.setText(mUser.getTwitter());

        // The memory policy flags make Picasso neither read this image from its memory cache nor
        // store it there.
        if (!mUser.getImage().isEmpty()) {
            Picasso.with(this).load(mUser.getImage())
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .into(imageTeam);
        }

        teamNameEdit.setText(mUser.getTeamname());
        //Try and get int from badge string
        try
        {
            // A badge id that is not a whole number is only logged. The badge view keeps whatever
            // it showed before.
            int tempBadgeId = Integer.parseInt(mUser.getBadgeid());
            Picasso.with(this).load(Utils.getResId(Utils.generateBadgeName(tempBadgeId, FiTConfig.Badge_Size.kLarge))).into(imageBadge);
        }
        catch(NumberFormatException ex){
            ex.printStackTrace();
        }
        // Only "1", in any case, shows as on. Every other value, including empty, shows as off.
        emailAlerts.setBackgroundResource(mUser.getSendemail().equalsIgnoreCase("1") ? R.drawable.cell_pt_check_on : R.drawable.cell_pt_check_off);
        pushNotifications.setBackgroundResource(mUser.getSendpush().equalsIgnoreCase("1") ? R.drawable.cell_pt_check_on : R.drawable.cell_pt_check_off);
    }

    /**
     * Function to update the facebook status box when the status changes
     * @param none
     * @return no return type
     */
    private void updateFbStatusBox() {
        //check facebook login status
        boolean fbLoggedIn = FacebookController.getInstance(mContext).isFacebookLoggedIn();
        // update the status box displayed
        fbStatusContainer.setVisibility(fbLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Function states that the users wishes to return to the home activity
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void home(View view) {
        finish();
    }

    /**
     * Collects all the input data and adds a request to server to update the user model
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void update(View view) {
        // sessionid is always put, so params is never empty. changesMade alone decides whether a
        // request goes out.
        boolean changesMade = false;
        RequestParams params = new RequestParams();
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        /*
        if there is an image selected and current profile is not null then mImageFile is set
         */
        if (badgeId!=-1){
            // -1 means no badge was picked on this screen. The id is sent without comparing it
            // against the model.
            params.put("badgeid", String.format(Locale.getDefault(),"%d",badgeId)); // not requiring check against model as user is confident of change intent
            changesMade = true;
        }
        // If the file can't be opened, the image is left out but the other changes are still sent.
        if (mImageFile != null) {
            try {
                params.put("image", mImageFile, "image/jpg");  // not requiring check against model as user is confident of change intent
                changesMade = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        //check if there are any model elements which need updating
        if (mUser != null) {
            // Each field is sent only when its text differs from the loaded model. This whole
            // block is skipped while mUser is null, which leaves only the badge and the image to
            // send.
            if (!firstNameEdit.getText().toString().equals(mUser.getFirstname())) {
                params.put("firstname", firstNameEdit.getText().toString());
                changesMade = true;
            }
            if (!lastNameEdit.getText().toString().equals(mUser.getLastname())) {
                params.put("lastname", lastNameEdit.getText().toString());
                changesMade = true;
            }
            if (!emailAddressEdit.getText().toString().equals(mUser.getEmail())) {
                if (Utils.isEmailValid(emailAddressEdit.getText().toString())){
                    params.put("email", emailAddressEdit.getText().toString());
                    changesMade = true;
                }else{
                    // Returning here abandons every change already collected. Nothing is sent and
                    // the screen stays open.
                    Utils.simpleAlert(this, getString(R.string.emailaddressappearstobeinvalid));
                    return;
                }
            }
            // Both password fields must be non-empty. Filling only one is ignored without a
            // message.
            if (oldPasswordEdit.getText().toString().length()>0 && newPasswordEdit.getText().toString().length()>0){
                params.put("oldpassword", oldPasswordEdit.getText().toString());
                params.put("newpassword", newPasswordEdit.getText().toString());
                changesMade = true;
            }
            if (!teamNameEdit.getText().toString().equals(mUser.getTeamname())) {
                params.put("teamname", teamNameEdit.getText().toString());
                changesMade = true;
            }
            // supportsTeamId changes through the SELECT_SUPPORTS result, and dataLoaded resets it
            // to the model's value.
            if (supportsTeamId.equals(mUser.getSupportsId())==false){
                params.put("supportsid", supportsTeamId);
                changesMade = true;
            }
            if (!twitterEdit.getText().toString().equals(mUser.getTwitter())) {
                params.put("twitter", twitterEdit.getText().toString());
                changesMade = true;
            }
            if (!mobileNumberEdit.getText().toString().equals(mUser.getMobile())) {
                params.put("mobile", mobileNumberEdit.getText().toString());
                changesMade = true;
            }
            // Toggling twice brings both the model value and the flag back to where they started,
            // so they still match and the original value is sent again.
            String updatedPush = updatedPushSetting ? "1" : "0";
            if (updatedPush.equalsIgnoreCase(mUser.getSendpush())) {
                // the model already holds the toggled value, so a match means the choice is sent
                params.put("sendpush", updatedPush);
                changesMade = true;
            }
            String updatedEmail = updatedEmailSetting ? "1" : "0";
            if (updatedEmail.equalsIgnoreCase(mUser.getSendemail())) {
                // the model already holds the toggled value, so a match means the choice is sent
                params.put("sendemail", updatedEmail);
                changesMade = true;
            }
        }

        //check for any changes to be made
        if (changesMade)
        {
            sendNewSettings(params);
        }
        else //if none return home without making request
        {
            // With nothing changed the screen closes without a request.
            home(null);
        }
    }

    /**
     * Function to update current users details
     * @param parameters Standard Android parameters, to be passed in the update request
     * @return no return type
     */
    private void sendNewSettings(RequestParams parameters) {
        // When offline nothing is posted, and the entered values stay on screen.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(mContext, true);
            RequestManager.post(com.bridatro.goalus.FiTConfig.g_update_user_url, parameters, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    // on success get response
                    String res = new String(responseBody);
                    // responseBody is decoded with the platform default charset. A missing
                    // "response" key throws JSONException and shows the parse alert, not the
                    // failure alert.
                    try {
                        JSONObject postResponse = new JSONObject(res);
                        // Only "ok", in any case, counts as success. Any other value shows the
                        // failure alert and keeps the screen open.
                        if (postResponse.getString("response").equalsIgnoreCase("ok")) {
                            //Tell the load manager used by other activities that this users team specific data needs to be refreshed.
                            LoadManager.getInstance().refreshActiveTeamSpecificData();
                            // Runs only after the server confirmed the change and before the
                            // forced manager reload below. home() comes last, so the screen closes
                            // only on success.
                            ModelReseter.reset();

                            // The second format argument is an empty string. The reload uses
                            // forceRefresh true and 0, where GetUser uses 900000.
                            String url = String.format(
                                    Locale.getDefault(),
                                    com.bridatro.goalus.FiTConfig.g_getmanager_url,
                                    SessionManager.getInstance().getDefaultSessionID(), "");
                            // get the data to update the local model objects
                            LoadManager.getInstance().dataForURLString(url, true, 0);
                            //Leave the page
                            home(null);
                        } else {
                            Utils.simpleAlert(mContext, mContext.getString(R.string.updateSettingsFailed));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any HTTP failure shows the same alert as a non-"ok" response. The entered
                    // values stay on screen for another try.
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.updateSettingsFailed));
                }
            });

        } else {
            //Tell the user that they need a network connection
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Function to open the add new iTeam activity, when the user presses the 'create iTeam' button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void addNewITeam(View view) {
        startActivity(new Intent(this,CreateNewiTeamActivity.class));
    }

    /**
     * Function to sign out the user from their account
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void signOut(View view) {
        Utils.logout(this, false);
    }

    /**
     * Function to enable the user to edit the first name field, when the user presses the first name
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editFirstName(View view) {
        firstNameEdit.requestFocus();
        // The flag 1 is InputMethodManager.SHOW_IMPLICIT. The other edit handlers pass the same
        // value.
        imm.showSoftInput(firstNameEdit, 1);
    }

    /**
     * Function to enable the user to edit the last name field, when the user presses the last name
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editLastName(View view) {
        lastNameEdit.requestFocus();
        imm.showSoftInput(lastNameEdit, 1);
    }

    /**
     * Function to enable the user to edit the email address field, when the user presses the email address
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editEmailAddress(View view) {
        emailAddressEdit.requestFocus();
        imm.showSoftInput(emailAddressEdit, 1);
    }

    /**
     * Function to enable the user to edit the old password field, when the user presses the old password
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editOldPassword(View view) {
        oldPasswordEdit.requestFocus();
        imm.showSoftInput(oldPasswordEdit, 1);
    }

    /**
     * Function to enable the user to edit the new password field, when the user presses the new password
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editNewPassword(View view) {
        newPasswordEdit.requestFocus();
        imm.showSoftInput(newPasswordEdit, 1);
    }

    /**
     * Function to enable the user to edit the mobile number field, when the user presses the mobile number
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editMobileNumber(View view) {
        mobileNumberEdit.requestFocus();
        imm.showSoftInput(mobileNumberEdit, 1);
    }

    /**
     * Function to enable the user to edit their selection of supported teams, when the user presses the
     * supports favourite team UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editSupports(View view) {
        // creating an intent to move to a requested activity
        Intent teamSelection = new Intent(mContext, TeamSupportedActivity.class);
        // passing in the current value of supports
        teamSelection.putExtra("favTeamId", supportsTeamId);
        // calling the activity with an optional return value
        startActivityForResult(teamSelection, SELECT_SUPPORTS);
    }

    /**
     * Function to enable the user to edit the twitter field, when the user presses the twitter
     * UI element
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editTwitter(View view) {
        twitterEdit.requestFocus();
        imm.showSoftInput(twitterEdit, 1);
    }

    /**
     * Function to enable the user to edit their profile picture, when the user presses the profile
     * picture image
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editProfilePicture(View view) {

        // A new dialog is built on each tap. takePhoto, chooseExisting and cancel dismiss
        // whichever one was built last.
        dialogTakeProfilePhoto=new Dialog(this, R.style.NewDialog);
        View dialogview = LayoutInflater.from(this)
                .inflate(R.layout.dialog_alertbox_take_photo, null);
        dialogTakeProfilePhoto.setContentView(dialogview);
        dialogTakeProfilePhoto.show();
    }

    /**
     * Function to enable the user to edit their teams name, when the user presses the team name box
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editTeamName(View view) {
        teamNameEdit.requestFocus();
        imm.showSoftInput(teamNameEdit, 1);
    }

    /**
     * Function to enable the user to edit their team badge, when the user presses the team badge image
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void editTeamBadge(View view) {
        Intent goToImageView=new Intent(this, com.bridatro.goalus.activity.BadgeActivity.class);
        startActivityForResult(goToImageView, RESULT_BADGE);
    }

    /**
     * Function to enable the user to edit their email alert selection, when the user presses
     * the email alert button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void selectEmailAlerts(View view) {
        // While mUser is still null the getter throws. The catch swallows it and the tap does
        // nothing.
        try {
            boolean currentSetting=mUser.getSendemail().equalsIgnoreCase("1");
            mUser.setSendemail(currentSetting?"0":"1");
            emailAlerts.setBackgroundResource(mUser.getSendemail().equalsIgnoreCase("1") ? R.drawable.cell_pt_check_on : R.drawable.cell_pt_check_off);
            // The flag holds the value just written to the model. update() compares the two to
            // decide whether to send sendemail.
            updatedEmailSetting=!currentSetting;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to enable the user to edit their push notification selection, when the user presses
     * the push notification button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void selectPushNotification(View view) {
        try {
            boolean currentSetting=mUser.getSendpush().equalsIgnoreCase("1");
            mUser.setSendpush(currentSetting?"0":"1");
            pushNotifications.setBackgroundResource(mUser.getSendpush().equalsIgnoreCase("1") ? R.drawable.cell_pt_check_on : R.drawable.cell_pt_check_off);
            // Same pairing as in selectEmailAlerts, used by update() for sendpush.
            updatedPushSetting=!currentSetting;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to enable the user to unlink their facebook account, when the user presses
     * the unlink button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void onFbLogout(View view) {
        //check facebook login status
        boolean fbLoggedIn = FacebookController.getInstance(mContext).isFacebookLoggedIn();
        if (fbLoggedIn) {
            // launch logout
            FacebookController.getInstance(mContext).facebookLogout();
            // update the status box displayed
            updateFbStatusBox();
        }
    }

    /**
     * Function to allow the user to take a new profile photo with the camera, when the user presses
     * the 'Take Photo' button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void takePhoto(View view) {
        // The chooser dialog closes before any permission prompt or camera launch.
        dialogTakeProfilePhoto.dismiss();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Without the grant, the camera is started later from onRequestPermissionsResult under
            // MY_PERMISSIONS_REQUEST_CAMERA.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request permission.
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
            }
            else
            {
                startCamera();
            }
        }
        else{
            Utils.simpleAlert(this, getString(R.string.noCameraTitle));
        }
    }

    /**
     * Function to allow the user to edit their profile photo, when the user presses the 'Choose Existing'
     * Photo button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void chooseExisting(View view) {
        dialogTakeProfilePhoto.dismiss();
        // Without the grant, the picker is opened later from onRequestPermissionsResult under
        // MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request permission.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
        }
        else {
            startPhotoPicker();
        }
    }

    private void startPhotoPicker() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, SELECT_PHOTO);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles image capture, nothing starts and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The camera writes the full photo to this new file, and onActivityResult reads it back.
            profilePicUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getCacheDir(), "camera" + System.currentTimeMillis() + ".jpeg"));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, profilePicUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, TAKE_PHOTO);
        }
    }

    /**
     * These permission codes live apart from the startActivityForResult codes, so sharing the
     * values 0 to 2 causes no clash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty grantResults, as when the prompt is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableCameraInSettings));
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhotoPicker();
                } else {
                    //permission denied
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableStorageInSettings));
                }
            }
            break;
            // Reached only from onActivityResult, when a picked or captured image arrives without
            // storage permission. profilePicUri is already set by then.
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    processSelectedImg();
                } else {
                    Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseEnableStorageInSettings));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored and leaves the earlier image in place.
        if(requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO)
        {
            if(resultCode == RESULT_OK)
            {
                // A capture may return no data: its photo is at the profilePicUri that startCamera
                // handed the camera.
                if (data != null || requestCode == TAKE_PHOTO) {
                    if (requestCode == SELECT_PHOTO) {
                        profilePicUri = data.getData();
                    }

                    //Check if we have permission and alert the user if we do not
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request permission.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE_PIC_TAKEN);
                    } else {
                        processSelectedImg();
                    }
                } else {
                    Log.v(TAG, "No image data returned");
                }
            }
        }
        else if (requestCode==RESULT_BADGE){
            if (resultCode == RESULT_OK) {
                ImageView imgConfirm=(ImageView)findViewById(R.id.img_settings_team_badge);
                // "returnId" is parsed as is, and this raw value is what update() sends as
                // badgeid. Values above 1000 pick the gold artwork with 1000 removed: 1007 loads
                // teambadge_gold_7_large, while 7 loads teambadge_7_105px.
                badgeId=Integer.parseInt(data.getStringExtra("returnId"));
                if (badgeId > 1000) {
                    int newId=badgeId - 1000;
                    Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_gold_%d_large", newId))).into(imgConfirm);
                } else {
                    Picasso.with(this).load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_105px", badgeId))).into(imgConfirm);
                }
            }
        } else if (requestCode == SELECT_SUPPORTS) {
            if (resultCode == RESULT_OK) {
                // The supported team is replaced only when a non-null TeamSupportedModel comes
                // back. The name is shown, and the id is held for update().
                if (data.hasExtra("favTeam")) {
                    TeamSupportedModel selectedTeam =(TeamSupportedModel)data.getSerializableExtra("favTeam");
                    if (selectedTeam != null) {
                        supportsEdit.setText(selectedTeam.getName());
                        supportsTeamId=selectedTeam.getUuid();
                    }
                }
            }
        }
    }

    /**
     * Writes the correctly oriented image to a fixed image.jpeg in the public DCIM folder,
     * replacing any earlier one, and points mImageFile at it for update(). The preview is loaded
     * from profilePicUri, not from the saved file. Does nothing when profilePicUri is null.
     */
    private void processSelectedImg() {
        try {
            if (profilePicUri != null) {
                try {
                    //Saves a copy of captured (rotated) image in the DCIM folder:
                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    Bitmap rotateImage = null;
                    try {
                        rotateImage= Utils.getCorrectlyOrientedImage(mContext,profilePicUri);
                        mImageFile=new File(destinationDirectory, "image" + ".jpeg");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(mImageFile);
                            // JPEG quality 90 out of 100.
                            rotateImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            profileImg = rotateImage;
                            fos.flush();
                            fos.close();
                            rotateImage.recycle();
                        } catch (Exception e) {
                            Log.v(TAG, e.getLocalizedMessage());
                            e.printStackTrace();
                            mImageFile = null;
                            return;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.v(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                    // The preview is cropped to a square whose side is the value
                    // Utils.convertToDisplayMetrics returns for 102.
                    int imageSize = Utils.convertToDisplayMetrics(102, mContext);
                    Picasso.with(mContext).load(profilePicUri).resize(imageSize, imageSize).centerCrop().into(imageTeam);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Function to dismiss the profile photo dialog, when the user presses its cancel button
     * @param view Standard Android View argument, associated with the UI widget that triggers this function
     * @return no return type
     */
    public void cancel(View view) {
        dialogTakeProfilePhoto.dismiss();
    }
}
