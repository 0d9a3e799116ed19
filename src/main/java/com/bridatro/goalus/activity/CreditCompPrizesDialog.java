/*
 * Fills a dialog with one inflated row per prize, in the order of the given list. Each row shows
 * the position with a localized ordinal suffix and the prize in credits. The OK button dismisses
 * it.
 */
package com.bridatro.goalus.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.CreditComp;

import java.util.ArrayList;

public class CreditCompPrizesDialog extends Dialog {

	private Context mContext;

	public CreditCompPrizesDialog(Context context, ArrayList<CreditComp.PrizeBrief> prizes) {
		super(context, R.style.NewDialog);
		mContext = context;
		setContentView(R.layout.dialog_alertbox_base_creditcomp_prizes);
		Button ok_button = (Button) findViewById(R.id.btn_dialog_alertbox_base_ok);
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LinearLayout listLayout = (LinearLayout) findViewById(R.id.alert_cc_prizes_layout);
		// Removes any rows the layout already holds, so only the given prizes are listed.
		if (listLayout.getChildCount() > 0)
			listLayout.removeAllViews();

		LayoutInflater li = getLayoutInflater();
		for (int i = 0; i < prizes.size(); i++) {
			CreditComp.PrizeBrief brief = prizes.get(i);
			// One row per PrizeBrief; an empty list leaves the layout empty.
			View view = li.inflate(R.layout.item_of_alert_cc_prizes, null, true);
	        TextView position = (TextView) view.findViewById(R.id.text_cc_position);
	        // positionprizeformat receives the position number first, then its suffix.
	        position.setText(String.format(mContext.getString(R.string.positionprizeformat), brief.position, ordinalSuffixForNumber(brief.position)));                      
	        TextView prize = (TextView) view.findViewById(R.id.text_cc_prize);
	        prize.setText(String.format("%d %s", brief.prize, mContext.getString(R.string.fitcredit_label)));
			listLayout.addView(view);
		}
	}
	
	//####################################################################
	
	private String ordinalSuffixForNumber(int n){
		
		// Numbers ending in 1, 2 or 3 get their own suffix, except those ending in 11, 12 or 13;
		// every other number uses ordinalsuffixn.
		int lastTwo = n % 100;
		// Examples: 112 has lastTwo 12 and gets ordinalsuffixn; 22 gets ordinalsuffix2; 101 gets
		// ordinalsuffix1.
		if (lastTwo >= 11 && lastTwo <= 13)
			return mContext.getString(R.string.ordinalsuffixn);
		else if (n % 10 == 1)
			return mContext.getString(R.string.ordinalsuffix1);
		else if (n % 10 == 2)
			return mContext.getString(R.string.ordinalsuffix2);
		else if (n % 10 == 3)
			return mContext.getString(R.string.ordinalsuffix3);
		else
			return mContext.getString(R.string.ordinalsuffixn);
	}
	
	//####################################################################

}
