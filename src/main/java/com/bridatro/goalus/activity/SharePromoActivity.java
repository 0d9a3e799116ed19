/*
 * Shows a promo code passed in by the launching intent and lets the user share it by Twitter,
 * Facebook, SMS or email. onCreate reads the "promocode" extra, builds the share message from a
 * string resource and shows the code on screen. Each share handler then sends that message, or for
 * Facebook the code itself with a share link, through an intent or the Facebook controller, so
 * onCreate must run before any handler.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridatro.goalus.FacebookController;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;

public class SharePromoActivity extends Activity {
    private static final String TAG = SharePromoActivity.class.getCanonicalName();
    //Reference to the base context
    private Context mContext;
    private String shareText;
    /**
     * Kept as an Object, so String.format and String.valueOf print it through its toString.
     */
    private Object promoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_share_promocode);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        promoCode = extras.get("promocode");

        // The resource string is used as a format pattern, with the promo code as its argument.
        shareText = String.format(getResources().getString(R.string.share_promo_share_text),promoCode);

        TextView myText = (TextView) findViewById(R.id.promocode_value);
        myText.setText(getResources().getString(R.string.share_promo_promocode_text) + " " + promoCode);


    }


    //twitter
    public void onShareWithTwitter(View v){
        // Tries the Twitter app's own post screen first; if starting it throws, the catch opens
        // the web compose page instead, with the message passed as the "text" query parameter.
        try{
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(tweetIntent);
        }catch(Exception e){
            Log.e("In Exception", "Comes here");
            Intent tweetIntent = new Intent();
            tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            tweetIntent.setAction(Intent.ACTION_VIEW);
            tweetIntent.setData(Uri.parse("https://mobile.twitter.com/compose/tweet").buildUpon().appendQueryParameter("text", shareText).build());
            startActivity(tweetIntent);
        }
    }

    //facebook
    public void onShareWithFacebook(View v){
        FacebookController.getInstance(mContext).shareLink(FiTConfig.kShareLink(), String.valueOf(promoCode), this);
    }

    //Sms
    public void onShareWithSms(View v){
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An "sms:" URI with no number leaves the recipient to the user, while sms_body prefills
        // the message.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", shareText);
        startActivity(sendIntent);
    }

    //email
    public void onShareWithEmail(View v){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // An empty recipient array leaves the To field blank, and the chooser lets the user pick
        // which app sends the mail.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.goalfantasyfootball));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.chooseanapplication)));
    }
}
