/*
 * Shows a dialog that asks the user to opt in or out of marketing and sends the choice to the
 * server. The dialog cannot be cancelled. Picking either tick enables the confirm button, and the
 * two ticks act as a pair where selecting one clears the other. Three message views open the
 * privacy, third-party and terms links. On confirm, the opt-in flag is posted with the session id.
 * Only a zero response code records the check on the device; otherwise an alert is shown. The
 * dialog closes either way.
 */
package com.bridatro.goalus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.manager.LinkManager;
import com.bridatro.goalus.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FiTGdprAlert extends Dialog implements View.OnClickListener {

    private TextView msgA;
    private TextView msgB;
    private TextView msgC;
    private TextView yesTick;
    private TextView noTick;
    private Button confirmBtn;

    public FiTGdprAlert(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gdpr);
        // 0x00000000 is fully transparent ARGB, so only the layout's own content is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Back presses and outside taps don't close the dialog. It closes only after the server
        // reply is handled.
        setCancelable(false);

        msgA = findViewById(R.id.gdprMsgA);
        msgA.setOnClickListener(this);
        msgB = findViewById(R.id.gdprMsgB);
        msgB.setOnClickListener(this);
        msgC = findViewById(R.id.gdprMsgC);
        msgC.setOnClickListener(this);
        yesTick = findViewById(R.id.gdprYesTick);
        yesTick.setOnClickListener(this);
        noTick = findViewById(R.id.gdprNoTick);
        noTick.setOnClickListener(this);
        confirmBtn = findViewById(R.id.gdprConfirmBtn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // confirmGdprPressed later reads the selected state of the ticks to decide the opt-in
        // value.
        if (view == yesTick) {
            confirmBtn.setEnabled(true);
            yesTick.setSelected(true);
            noTick.setSelected(false);
        } else if (view == noTick) {
            confirmBtn.setEnabled(true);
            yesTick.setSelected(false);
            noTick.setSelected(true);
        } else if (view == confirmBtn) {
            confirmGdprPressed();
        } else if (view == msgA) {
            LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink, false, false, true);
        } else if (view == msgB) {
            LinkManager.getInstance().openLink(FiTConfig.kThirdPartyLink, false, false, true);
        } else if (view == msgC) {
            // Opens a two-button chooser: the positive button leads to the terms link, and any
            // other button to the privacy link.
            try {
                Utils.customAlert(getContext(), getContext().getString(R.string.pleaseselect), getContext().getString(R.string.termsandconditions), getContext().getString(R.string.privacynotice),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int buttonIndex) {
                                if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                                    LinkManager.getInstance().openLink(FiTConfig.kTermsLink, false, false, true);
                                } else {
                                    LinkManager.getInstance().openLink(FiTConfig.kPrivacyLink, false, false, true);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void confirmGdprPressed(){
        LoadingView.showLoading(getContext(), false);
        RequestParams params = new RequestParams();
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        // Opt-in is sent as "1" when the yes tick is selected and as "0" otherwise.
        params.put("optin", yesTick.isSelected() ? "1" : "0");
        RequestManager.post(FiTConfig.g_setgdprstatus_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                handleSetGdprResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure passes null, so both outcomes share one handler, which also hides the
                // loading view.
                handleSetGdprResponse(null);
            }
        });
    }

    private void handleSetGdprResponse(byte[] response) {
        LoadingView.dismissLoading();

        boolean success = false;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(response));
                // A responsecode of 0 counts as success. A missing key or unparsable JSON throws
                // JSONException, which is caught and leaves success false.
                success = jsonObject.getInt("responsecode") == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (success){
            // The flag is written only on success, so a failed attempt leaves the stored value as
            // it was.
            Utils.setStoredBooleanKey(FiTConfig.kGdprChecked, true, getContext());
        } else {
            Utils.simpleAlert(getContext(), getContext().getString(R.string.failedtoupdatemarketingpreferences));
        }
        dismiss();
    }
}
