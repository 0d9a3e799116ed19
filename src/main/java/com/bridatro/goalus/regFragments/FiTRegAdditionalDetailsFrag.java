/*
 * Registration step that collects optional extra details (Twitter handle, mobile number and
 * supported team), along with marketing opt-in toggles and labels that open legal pages.
 * onCreateView inflates the layout, wires the click listeners and prefills the text fields from
 * the hosting RegistrationActivity's userDetails. That same activity starts the team picker, and
 * the picked name comes back through updateTeamSupported. onClick flips the selected state of a
 * toggle or opens a link through LinkManager, and validateFragment checks the typed values and
 * alerts the first problem it finds. The host must be a RegistrationActivity, since several
 * methods cast getActivity() to it.
 */
package com.bridatro.goalus.regFragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.RegistrationActivity;
import com.bridatro.goalus.manager.LinkManager;

import java.util.ArrayList;
import java.util.Locale;

public class FiTRegAdditionalDetailsFrag extends Fragment implements View.OnClickListener {
    private String TAG = FiTRegAdditionalDetailsFrag.class.getCanonicalName();

    /**
     * These inputs and toggles are assigned only in onCreateView, so they stay null until the view
     * exists; validateFragment guards the two text fields against that.
     */
    public EditText twitterUsernameFld;
    public EditText mobileNumberFld;
    public EditText teamSupportedFld;
    public ImageButton updatesBtn;
    public ImageButton offersBtn;
    public ImageButton optIn1;
    public ImageButton optIn2;
    public ImageButton optIn3;
    public ImageButton optIn4;

    private TextView mTermsConditionsLbl;
    private TextView mPrivacyPolicyLbl;
    private TextView mCookiesUseLbl;

    /**
     * The hosting activity, captured in onCreateView and used later for string lookups when
     * validateFragment builds its alerts.
     */
    public Context mContext;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.l_reg_additional_details, container, false);

        mContext = getActivity();


        twitterUsernameFld = (EditText)view.findViewById(R.id.twitterUsernameFld);
        mobileNumberFld = (EditText)view.findViewById(R.id.mobileNumberFld);

        teamSupportedFld = (EditText)view.findViewById(R.id.teamSupportedFld);
        // Tapping the team field doesn't edit its text; it asks the host activity to open its team
        // chooser, and the chosen name is written back through updateTeamSupported.
        teamSupportedFld.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                ((RegistrationActivity)(getActivity())).startSupportedTeamActivity();

            }
        });

        // Prefills each field from the activity's userDetails under the keys supports, twitter and
        // mobile.
        teamSupportedFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("supports") );
        twitterUsernameFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("twitter") );
        mobileNumberFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("mobile") );

        if ("goal".equalsIgnoreCase("dailymail")) {
            optIn1 = (ImageButton)view.findViewById(R.id.optIn1Btn);
            optIn1.setOnClickListener(this);

            optIn2 = (ImageButton)view.findViewById(R.id.optIn2Btn);
            optIn2.setOnClickListener(this);

            optIn3 = (ImageButton)view.findViewById(R.id.optIn3Btn);
            optIn3.setOnClickListener(this);

            optIn4 = (ImageButton)view.findViewById(R.id.optIn4Btn);
            optIn4.setOnClickListener(this);

            mPrivacyPolicyLbl = (TextView)view.findViewById(R.id.dm_PpCp);

            String privacyMessage = String.format(Locale.getDefault(),mContext.getString(R.string.vc_additionaldetails_txt_registrationuse), mContext.getString(R.string.privacypolicy), mContext.getString(R.string.vc_additionaldetails_txt_privacyandcookies));

            ArrayList<String> boldWords = new ArrayList<String>();
            boldWords.add(mContext.getString(R.string.privacypolicy));
            boldWords.add(mContext.getString(R.string.vc_additionaldetails_txt_privacyandcookies));


            mPrivacyPolicyLbl.setText(Utils.stringWithBoldWords(privacyMessage, boldWords));

            mTermsConditionsLbl = (TextView)view.findViewById(R.id.dm_TsCs);

            String termsMessage = String.format(Locale.getDefault(),mContext.getString(R.string.vc_additionaldetails_txt_confirmtotandcs), mContext.getString(R.string.termsandconditions));

            ArrayList<String> termsBoldWords = new ArrayList<String>();
            termsBoldWords.add(mContext.getString(R.string.termsandconditions));

            mTermsConditionsLbl.setText(Utils.stringWithBoldWords(termsMessage, termsBoldWords));


        }else{
            // Updates and offers are toggle buttons; within this class their choice lives only in
            // each button's selected flag, which onClick flips.
            updatesBtn = (ImageButton)view.findViewById(R.id.regUpdatesBtn);
            updatesBtn.setOnClickListener(this);

            offersBtn = (ImageButton)view.findViewById(R.id.regOffersBtn);
            offersBtn.setOnClickListener(this);

            mTermsConditionsLbl = (TextView)view.findViewById(R.id.tcLbl);
            mPrivacyPolicyLbl = (TextView)view.findViewById(R.id.ppLbl);
            mCookiesUseLbl = (TextView)view.findViewById(R.id.cuLbl);

            // Only the cookies label gets its listener here, because it is looked up only in this
            // branch.
            mCookiesUseLbl.setOnClickListener(this);
        }



        // Both branches assign these two labels, so their listeners are set once after the branch.
        mTermsConditionsLbl.setOnClickListener(this);
        mPrivacyPolicyLbl.setOnClickListener(this);

        Log.v(TAG, "Loaded...");

        return view;
    }

    /**
     * Hides the soft keyboard whenever the fragment pauses, so it doesn't stay open over whatever
     * is shown next.
     */
    public void onPause(){
        super.onPause();

        dismissKeyboard();
    }

    /**
     * Hides the keyboard using the window token of the activity's focused view; getCurrentFocus
     * returns null when nothing has focus, and any such exception is printed and swallowed so
     * onPause still completes.
     */
    private void dismissKeyboard(){
        try {
            InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if(im.isAcceptingText()){
                im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the optional fields are acceptable, and empty fields always pass. Twitter
     * is checked first and the mobile number only if Twitter passed, so each call shows at most
     * one alert.
     */
    public boolean validateFragment(){
        boolean responseValue = true;
        String twitterHandle = "";
        if (twitterUsernameFld != null){
            twitterHandle = twitterUsernameFld.getText().toString();
        }
        String mobileNumber = "";
        if (mobileNumberFld != null){
            mobileNumber = mobileNumberFld.getText().toString();
        }
        // The handle may be up to 16 characters including the leading @: '@' plus 15 letters (16)
        // passes, while '@' plus 16 letters (17) is rejected.
        if (twitterHandle.length() > 16)
        {
            Utils.simpleAlert(getActivity(), mContext.getString(R.string.twitterhandleinvalid));
            responseValue = false;
            String msg = "Twitter handle invalid - must be less than 16 characters";
            Log.v(TAG, msg);
        }else if (twitterHandle.length() > 0){
            // A non-empty handle of 16 or fewer characters must begin with @; 'goalus' is rejected
            // and '@goalus' passes.
            if (!twitterHandle.substring(0,1).equals("@")){
                Utils.simpleAlert(getActivity(), mContext.getString(R.string.twitterhandlemuststartwith));
                responseValue = false;
                String msg = "Twitter handle must start with the @ symbol";
                Log.v(TAG, msg);
            }
        }
        // matches needs the whole string to be digits, so '07700900123' passes while '+44 7700' or
        // '0770-0900' fail; an empty number is allowed by the length test.
        if (responseValue && !mobileNumber.matches("[0-9]+") && mobileNumber.length() > 0) //digits only
        {
            Utils.simpleAlert(getActivity(), mContext.getString(R.string.mobilenumberisinvalid));
            responseValue = false;
            String msg = "Mobile number is invalid";
            Log.v(TAG, msg);
        }
        return responseValue;
    }

    /**
     * Writes the chosen team into the field; teamSupportedFld is set only in onCreateView, so this
     * must run after the view has been created.
     */
    public void updateTeamSupported(String teamName)
    {
        teamSupportedFld.setText(teamName);
    }

    @Override
    public void onClick(View view) {
        if ("goal".equalsIgnoreCase("dailymail")) {
            if (view == optIn1){
                optIn1.setSelected(!optIn1.isSelected());
            }
            else if (view == optIn2){
                optIn2.setSelected(!optIn2.isSelected());
            }
            else if (view == optIn3){
                optIn3.setSelected(!optIn3.isSelected());
            }
            else if (view == optIn4){
                optIn4.setSelected(!optIn4.isSelected());
            }
            else if (view == mPrivacyPolicyLbl) {
                DialogInterface.OnClickListener dialogLinkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                LinkManager.getInstance().openLink(FiTConfig.kExtraPrivacyLink(),true, false, false);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink,true, false, false);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true);

                builder.setNeutralButton(getString(R.string.privacypolicy), dialogLinkClick);
                builder.setPositiveButton(getString(R.string.vc_additionaldetails_txt_privacyandcookies), dialogLinkClick);
                builder.setNegativeButton(mContext.getString(R.string.cancel), dialogLinkClick);
                builder.create();
                builder.show();
            }
            else if (view == mTermsConditionsLbl) {
                LinkManager.getInstance().openLink(FiTConfig.kTermsLink,true, false, false);
            }
        }
        else {
            // Each tap flips the selection, so two taps return a toggle to its starting state; the
            // labels open their configured links with the same three flags each time.
            if (view == updatesBtn) {
                updatesBtn.setSelected(!updatesBtn.isSelected());
            } else if (view == offersBtn) {
                offersBtn.setSelected(!offersBtn.isSelected());
            } else if (view == mTermsConditionsLbl) {
                LinkManager.getInstance().openLink(FiTConfig.kTermsLink,true, false, false);
            } else if (view == mPrivacyPolicyLbl) {
                LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink,true, false, false);
            } else if (view == mCookiesUseLbl) {
                LinkManager.getInstance().openLink(FiTConfig.kCookiesLink,true, false, false);
            }
        }

    }
}
