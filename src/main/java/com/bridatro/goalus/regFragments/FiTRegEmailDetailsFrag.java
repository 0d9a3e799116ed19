/*
 * Registration step for the account's email address and password, each typed twice for
 * confirmation. onCreateView inflates the layout, shows the minimum password length from
 * FiTConfig, prefills all four fields from the hosting RegistrationActivity's userDetails and
 * masks both password fields. onResume refills them from the same source. validateFragment checks
 * the entries in a fixed order and alerts only the first problem, and the host must be a
 * RegistrationActivity because userDetails is read through a cast of getActivity().
 */
package com.bridatro.goalus.regFragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.RegistrationActivity;

import java.util.Locale;

public class FiTRegEmailDetailsFrag extends Fragment {
    private String TAG = FiTRegEmailDetailsFrag.class.getCanonicalName();

    /**
     * These fields are assigned only in onCreateView, and validateFragment returns false without
     * any alert if one is still null.
     */
    public EditText emailFld;
    private EditText confirmEmailFld;
    public EditText passwordFld;
    private EditText confirmPasswordFld;
    private Context mContext;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.l_reg_email_details, container, false);

        mContext = getActivity();

        emailFld = (EditText)view.findViewById(R.id.regEmailAddressFld);
        confirmEmailFld = (EditText)view.findViewById(R.id.regConfirmEmailFld);
        passwordFld = (EditText)view.findViewById(R.id.regPasswordFld);
        confirmPasswordFld = (EditText)view.findViewById(R.id.regConfirmPasswordFld);
        TextView pwMinEntryLbl = (TextView)view.findViewById(R.id.regPasswordInfoLbl);
        // The hint inserts FiTConfig's minimum length into a localized template, so the label and
        // the check in validateFragment use the same number.
        String passwordRequiredMsg = String.format(Locale.getDefault(), getString(R.string.passwordmustbeatleastcharacterslong), FiTConfig.kMinPasswordLength());
        pwMinEntryLbl.setText(passwordRequiredMsg);

        // Both email fields get the same stored email and both password fields the same stored
        // password, so prefilled pairs already pass the confirmation checks.
        emailFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("email") );
        confirmEmailFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("email") );
        passwordFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("password") );
        // Sets the default typeface and a PasswordTransformationMethod so the stored password
        // shows as masked characters in a normal font.
        passwordFld.setTypeface(Typeface.DEFAULT);
        passwordFld.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("password") );
        confirmPasswordFld.setTypeface(Typeface.DEFAULT);
        confirmPasswordFld.setTransformationMethod(new PasswordTransformationMethod());

        Log.v(TAG, "Loaded...");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills all four fields on every resume, replacing anything typed since then with the
        // values in userDetails; unlike onCreateView, this path tolerates a null userDetails.
        if (((RegistrationActivity)(getActivity())).userDetails != null){
            emailFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("email") );
            confirmEmailFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("email") );
            passwordFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("password") );
            confirmPasswordFld.setText( ((RegistrationActivity)(getActivity())).userDetails.optString("password") );
        }
    }

    public void onPause(){
        super.onPause();

        dismissKeyboard();
    }

    /**
     * Hides the keyboard using the focused view's window token; exceptions such as a null current
     * focus are printed and ignored so onPause still completes.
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
     * Returns true only when every check passes. The nested else chain tests email missing, email
     * format, email match, password missing, password length and password match in that order, and
     * it stops at the first failure so only one alert appears.
     */
    public boolean validateFragment(){
        boolean responseValue = true;
        try {

            if (emailFld == null || confirmEmailFld == null || passwordFld == null || confirmPasswordFld == null){
                return false;
            }
            String emailValue = emailFld.getText().toString();
            String confirmEmailValue = confirmEmailFld.getText().toString();
            String passwordValue = passwordFld.getText().toString();
            String confirmPasswordValue = confirmPasswordFld.getText().toString();

            if (emailValue.equals("")) {
                Utils.simpleAlert(getActivity(), mContext.getString(R.string.emailaddressismissing));
                responseValue = false;
                String msg = "Email address missing";
                Log.v(TAG, msg);
            } else {
                // Format checking is delegated to Utils.isEmailValid and runs only on a non-empty
                // address.
                if (!Utils.isEmailValid(emailValue)) {
                    Utils.simpleAlert(getActivity(), mContext.getString(R.string.emailaddressappearstobeinvalid));
                    responseValue = false;
                    String msg = "Email address invalid";
                    Log.v(TAG, msg);
                } else {
                    if (!emailValue.equals(confirmEmailValue)) {
                        Utils.simpleAlert(getActivity(), mContext.getString(R.string.emailaddressesdonotmatch));
                        responseValue = false;
                        String msg = "Email addresses do no match";
                        Log.v(TAG, msg);
                    } else {

                        if (passwordValue.equals("")) {
                            Utils.simpleAlert(getActivity(), mContext.getString(R.string.passwordismissing));
                            responseValue = false;
                            String msg = "Password is missing";
                            Log.v(TAG, msg);
                        } else {

                            // With a minimum of 8, for example, 'abc1234' (7 characters) fails and
                            // 'abc12345' passes; the alert text is built from the same minimum.
                            if (passwordValue.length() < FiTConfig.kMinPasswordLength()) {
                                responseValue = false;
                                String passwordRequiredMsg = String.format(Locale.getDefault(), getString(R.string.passwordmustbeatleast), FiTConfig.kMinPasswordLength());
                                Utils.simpleAlert(mContext, passwordRequiredMsg);
                            }else {
                                // This check comes last, so a mismatch is reported only once the
                                // first password is non-empty and long enough.
                                if (!passwordValue.equals(confirmPasswordValue)) {
                                    Utils.simpleAlert(getActivity(), mContext.getString(R.string.passwordsdonotmatch));
                                    responseValue = false;
                                    String msg = "Passwords do not match";
                                    Log.v(TAG, msg);
                                }
                            }


                        }
                    }
                }
            }
        }
        catch (Exception e){
            // Any exception during the checks makes validation fail instead of propagating to the
            // caller.
            e.printStackTrace();
            responseValue = false;
        }
        return responseValue;
    }
}
