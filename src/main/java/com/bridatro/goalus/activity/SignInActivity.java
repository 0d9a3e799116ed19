/*
 * Sign-in screen that checks the entered email and password locally and, only if both pass, hands
 * them to RegistrationManager.nativeLogin; the login result is handled there, not here. If the
 * launching intent carries a "gigyaObject" JSON string, its "email" value pre-fills the email
 * field. The same screen offers a help email through a chooser and a password-reminder dialog. The
 * reminder posts the email and brand id and shows either the server's "description" text or a
 * generic failure alert.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.RequestManager;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.manager.RegistrationManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity{
    private Context mContext;
    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * Parsed from the "gigyaObject" extra; stays null when the extra is absent or is not valid
     * JSON, and then the email field is left empty.
     */
    private JSONObject gigyaUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_sign_in_screen);
        if (getIntent().hasExtra("gigyaObject")) {
            // A parse failure is only logged, so the screen still opens normally without a
            // pre-filled email.
            try {
                gigyaUser = new JSONObject(getIntent().getStringExtra("gigyaObject"));
            } catch (JSONException e) {
                Log.v(SignInActivity.class.getCanonicalName(), e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        mContext = this;
        emailEdit = (EditText) findViewById(R.id.edit_email);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // optString with an empty fallback leaves the field blank rather than filling it with
        // other text when the object has no "email" key.
        if(gigyaUser != null)
            emailEdit.setText(gigyaUser.optString("email",""));
    }

    /**
     * The subject is the app name resource followed by the value of Utils.getVersion, joined by
     * one space.
     */
    public void help(View view) {
        String to = mContext.getString(R.string.help_email);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                String.format(Locale.getDefault(), "%s %s", getString(R.string.goalfantasyfootball), Utils.getVersion(this)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sendfrommyandroid));
        // ActivityNotFoundException is caught here and becomes a short toast, so the screen keeps
        // running when no app can take the message.
        try {
            startActivity(Intent.createChooser(emailIntent,
                    mContext.getString(R.string.chooseanapplication)));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, mContext.getString(R.string.therearenoemailclientsinstalled), Toast.LENGTH_SHORT).show();
        }
    }

    public void cancel(View view) {
        this.onBackPressed();
    }

    /**
     * The dialog's own EditText is used rather than emailEdit, so the reminder can target any
     * address; Send passes its raw text on for checking, and Cancel only closes the dialog.
     */
    public void passwordReminder (View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_password_reminder_request_title));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.sendTitle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPasswordReminder(input.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancelTitle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Nothing is sent when validation fails, because validateUserInput has already shown an alert
     * explaining why.
     */
    public void signIn(View view) {
        if (validateUserInput()) {
            RegistrationManager.getInstance(this).nativeLogin(emailEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }

    /**
     * Email is checked before password length, so at most one alert appears per attempt. For
     * example, if kMinPasswordLength returned 6, a five-character password would fail, and that
     * number is formatted into the message.
     */
    private boolean validateUserInput () {
        if (!Utils.isEmailValid(emailEdit.getText().toString())) {
            Utils.simpleAlert(mContext, getString(R.string.emailaddressappearstobeinvalid));
            return false;
        } else if (passwordEdit.getText().toString().length() < FiTConfig.kMinPasswordLength()) {
            String message = String.format(Locale.getDefault(),
                    getString(R.string.passwordmustbeatleast),
                    FiTConfig.kMinPasswordLength());
            Utils.simpleAlert(mContext, message);
            return false;
        }
        return true;
    }

    /**
     * Each guard shows an alert and returns before any request is made, so an invalid address or a
     * missing connection never reaches the server.
     */
    private void sendPasswordReminder(String email) {
        if (!Utils.isEmailValid(email)) {
            Utils.simpleAlert(mContext, getString(R.string.emailaddressappearstobeinvalid));
            return;
        }
        if(!Utils.dataConnection(mContext)){
            Utils.simpleAlert(mContext, getString(R.string.offlineerror));
            return;
        }
        // The loading view is shown before the POST, and both response callbacks dismiss it first.
        LoadingView.showLoading(mContext, true);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("brand", FiTConfig.kBrandId());
        RequestManager.post(FiTConfig.g_passwordreminder_url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LoadingView.dismissLoading();
                        try {
                            // The body is expected to be a JSON object with a "description"
                            // string; a non-JSON body or a missing key falls through to the
                            // generic request-failed alert.
                            JSONObject jData = new JSONObject(new String(responseBody));
                            String description = jData.getString("description");
                            Utils.simpleAlert(mContext, description);
                        } catch (JSONException e) {
                            Utils.simpleAlert(mContext, mContext.getString(R.string.requestFailed));
                            e.printStackTrace();
                        }


                    }

                    // Every failure gets the same generic alert, whatever the status code or body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.requestFailed));
                    }
                }
        );
    }
}
