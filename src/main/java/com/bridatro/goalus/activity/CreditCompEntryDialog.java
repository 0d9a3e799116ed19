/*
 * Shows a credit competition's entry fee, its pot and a live countdown to its deadline, with
 * buttons to cancel or enter. A Timer fires FireTask once a second on its own thread. FireTask
 * only posts a message to mHandler, which rewrites closeDate on the thread that built the dialog.
 * The timer starts in the constructor, and onStart starts a new one only after onStop has cleared
 * it. Enter passes the competition id to the hosting context, then stops the timer and dismisses.
 */
package com.bridatro.goalus.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.CreditCompsPageData;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class CreditCompEntryDialog extends Dialog {

	private Timer timer;
    protected static final String CreditCompetitionsActivity = null;
	/** Handler from main thread. */
    private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // show the time left until the deadline
        closeDate.setText(timeUntilDeadline());
      }
    };
	
	private Context mContext;
	private CreditCompsPageData.CreditCompSummary comp;
	private TextView closeDate;
	private Date deadline;
	
	public CreditCompEntryDialog(final Context context, CreditCompsPageData.CreditCompSummary comp) {
		super(context, R.style.NewDialog);
		mContext = context;
		this.comp = comp;
		setContentView(R.layout.dialog_alertbox_base_enter_creditcomp);
		TextView entry = (TextView)findViewById(R.id.text_cc_entry_fee);
    	entry.setText(String.format(Locale.getDefault(), "%d %s", this.comp.entry, mContext.getString(R.string.fitcredit_label)));
		TextView pot = (TextView)findViewById(R.id.text_cc_pot);
		// The pot shown is the larger of pot and minPot; for example, pot 40 with minPot 100 shows
		// 100.
		Integer pot_sum = (this.comp.pot > this.comp.minPot ? this.comp.pot : this.comp.minPot);
    	pot.setText(String.format(Locale.getDefault(), "%d %s", pot_sum, mContext.getString(R.string.fitcredit_label)));
    	closeDate = (TextView)findViewById(R.id.text_cc_close_date);
    	// Parsed once; every tick of the countdown measures against this date.
    	deadline = Utils.convertStringLocalTime(this.comp.deadline);
    	startTimer();
    	Button no_button = (Button) findViewById(R.id.btn_dialog_alertbox_base_cancel);
        no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTimer();
				dismiss();
			}
		});
        Button yes_button = (Button) findViewById(R.id.btn_dialog_alertbox_base_enternow);
        yes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CreditCompetitionsActivity)context).enterCreditComp(CreditCompEntryDialog.this.comp.creditCompId);
				stopTimer();
				dismiss();
			}
		});
	}
	
	//#####################################################################
	
	private void startTimer(){
		// стартуем таймер
		timer = new Timer();
		// Zero delay shows the countdown at once, then refreshes every 1000 ms.
		timer.scheduleAtFixedRate(new FireTask(), 0, 1000);
	}
	
	//#####################################################################
	
	private String timeUntilDeadline(){
		String closed = mContext.getString(R.string.closed).toUpperCase();
		Date curDate = new Date();
		// Once the deadline passes, the upper-cased closed label replaces the countdown.
		if(curDate.after(deadline))
			return closed;
		else{
		 	long millisec = deadline.getTime() - curDate.getTime();
		 	// Example: 90061 seconds gives d=1, h=1, m=1 and s=1, so the text is "1 : 01 : 01 :
		 	// 01".
		 	long seconds = millisec / 1000;
		 	long d = seconds / 86400;
		 	long h = seconds % 86400 / 3600;
		 	long m = seconds % 3600 / 60;
		 	long s = seconds % 60;
			return String.format(Locale.getDefault(), "%d : %02d : %02d : %02d", d, h, m, s);
		}
	}
	
	private void stopTimer() {
        timer.cancel();
        timer.purge();
    }

	@Override
	protected void onStart() {
		super.onStart();
		if (timer == null)
			startTimer();
	}

	@Override
	protected void onStop() {
		stopTimer();
		// Cleared so that onStart builds a fresh timer if the dialog is shown again.
		timer = null;
		super.onStop();
	}
	
	//#####################################################################
	
	// Fire thread class
	private class FireTask extends TimerTask {

      @Override
      public void run() {
        // сообщаем, что пора выводить строку
        mHandler.obtainMessage(1).sendToTarget();
      }
    }
	
	//#####################################################################
	
 }
