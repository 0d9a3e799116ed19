package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;

/**
 * Shows a mini-league's name and PIN (the "mlname" and "mlpin" extras; a missing one shows empty)
 * and shares them, with the app's link, so that others can join the league.
 */
public class Share_ML_Activity extends Activity {

    /**
     * What a share screen is showing: a league just created or joined, or the user's iTeam.
     */
    public enum ShareMode {
        EShareMinileagueCreated,
        EShareMinileagueJoined,
        EShareRateMyiTeam
    }

    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_share_minileague);

        String mlName = getIntent().hasExtra("mlname") ? getIntent().getStringExtra("mlname") : "";
        String mlPin = getIntent().hasExtra("mlpin") ? getIntent().getStringExtra("mlpin") : "";
        shareText = getString(R.string.share_ml_share_text, mlName, mlPin, FiTConfig.kShareLink());

        ((TextView) findViewById(R.id.share_ml_name)).setText(mlName);
        ((TextView) findViewById(R.id.share_ml_pin)).setText(getString(R.string.share_ml_pin_text, mlPin));
    }

    //any app that takes text
    public void onShare(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.chooseanapplication)));
    }

    //Sms
    public void onShareWithSms(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // "sms:" carries no number, so the user picks recipients.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", shareText);
        startActivity(sendIntent);
    }

    //email
    public void onShareWithEmail(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // This type offers only e-mail apps; the To field is left for the user.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.goalfantasyfootball));
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.chooseanapplication)));
    }
}
