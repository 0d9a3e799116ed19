/*
 * Shows head-to-head lobby challenges, one row each with the challenge name, manager name, fixture
 * week and wager, the team badge and an action button. Rows reuse child views through a ViewHolder
 * kept in the row's tag. The current user's team is read once in the constructor. When that team
 * is present, Utils.getH2HLobbyActionBtnType compares each challenge with it to pick the action
 * button's look, and the challenge is placed in the button's tag for the click handler.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.H2HLobbyChallenge;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;

import java.util.ArrayList;
import java.util.List;

public class LobbyListAdapter extends ArrayAdapter<H2HLobbyChallenge> {
	
	private Activity mContext;
	/**
	 * Set only if the team manager has a current team when the adapter is created. It stays null
	 * otherwise, which makes getView skip the whole action-button setup.
	 */
	private Team mCurrentTeam;
    /**
     * Holds the caller's list by reference; getItem reads it directly.
     */
    private List<H2HLobbyChallenge> mObjects = new ArrayList<>();

	private static class ViewHolder {
		public String actionBtnType;
		
		public TextView name;
		public TextView manager;
		public TextView gw_and_wager;
		public Button actionBtn;
	    public ImageView badge;
	}
	
	public LobbyListAdapter(Activity context, List<H2HLobbyChallenge> objects) {
		super(context, R.layout.l_h2h_lobby, objects);
        this.mObjects = objects;
        this.mContext = context;
        
        if (TeamManager.getInstance().getCurrentUserTeam() != null) {
        this.mCurrentTeam = TeamManager.getInstance().getCurrentUserTeam();
        }
	}

	/**
	 * Returns the element from the held list, which is the same list handed to the superclass.
	 */
	@Override
	public H2HLobbyChallenge getItem(int position) {
		return mObjects.get(position);
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Rows are inflated from h2h_lobby_row; this getView does not use the layout passed to
			// the superclass.
			convertView = mContext.getLayoutInflater().inflate(R.layout.h2h_lobby_row, null, true);

			viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.h2h_lobby_name);
            viewHolder.manager = (TextView) convertView.findViewById(R.id.h2h_lobby_mngr_name);
            viewHolder.badge = (ImageView) convertView.findViewById(R.id.h2h_lobby_badge);
            viewHolder.gw_and_wager = (TextView) convertView.findViewById(R.id.h2h_lobby_gw_and_wager_display);
            viewHolder.actionBtn = (Button) convertView.findViewById(R.id.h2h_lobby_action_button);

			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

            	H2HLobbyChallenge item = getItem(position);
            if (item != null) {
	            viewHolder.name.setText(item.getName());
	            viewHolder.manager.setText(item.getMngFirstName() + " " + item.getMngLastName());

		        // With credits disabled, only the money wager is shown. Otherwise the credit wager
		        // and label follow: fixture week 5, wager 2 and credit wager 10 give the gw
		        // string, then "5 - £2m + 10 " and the credit label.
		        if (FiTConfig.kCreditsDisabled()) {
			        viewHolder.gw_and_wager.setText(mContext.getString(R.string.gw) + item.getH2HFixtureWeekId() + " - £" + item.getWager() + "m");
		        } else {
			        viewHolder.gw_and_wager.setText(mContext.getString(R.string.gw) + item.getH2HFixtureWeekId() + " - £" + item.getWager() + "m + " + item.getFitCreditsWager() + " " + mContext.getString(R.string.fitcredit_label));
		        }

	            // The badge id arrives as a string and is parsed to an int before the small-size
	            // badge name is built.
	            String badgeName = Utils.generateBadgeName(Integer.parseInt(item.getBadgeId()), FiTConfig.Badge_Size.kSmall);
	            try {
	                // Finds the drawable by field name through reflection on R.drawable. A missing
	                // name lands in the catch, which clears the row's badge image.
	                int resID = R.drawable.class.getField(badgeName).getInt(null);
	                Drawable img = mContext.getResources().getDrawable(resID);
	                viewHolder.badge.setImageDrawable(img);
	            } catch (Exception e) {
	                // Clearing the image keeps a recycled row from showing the previous
	                // challenge's badge.
	                viewHolder.badge.setImageDrawable(null);
	                e.printStackTrace();
	            }
            }
            
            // -- get actionBTn
            if (mCurrentTeam != null) {
	            // The returned type picks the button: 256 gives green with the take-challenge
	            // label, 512 gives red with the withdraw label, and any other value hides it.
	            int actBtnType = Utils.getH2HLobbyActionBtnType(item, mCurrentTeam);
		
	            // 256: take challenge, 512: withdraw
	            switch (actBtnType) {
	            case 256:
	            	viewHolder.actionBtn.setBackgroundResource(R.drawable.floating_btn_green);
	            	viewHolder.actionBtn.setTextColor(mContext.getResources().getColor(R.color.kOctonaryColourOFF));
	            	viewHolder.actionBtn.setText(mContext.getString(R.string.takeChallengeTitle));
	            	viewHolder.actionBtn.setVisibility(View.VISIBLE);
	            	break;

	            case 512:
	            	viewHolder.actionBtn.setBackgroundResource(R.drawable.floating_btn_red);
	            	viewHolder.actionBtn.setTextColor(mContext.getResources().getColor(R.color.kOctonaryColourOFF));
	            	viewHolder.actionBtn.setText(mContext.getString(R.string.withdrawTitle));
	            	viewHolder.actionBtn.setVisibility(View.VISIBLE);
	            	break;

					default:
						// INVISIBLE keeps the button's space in the row, so rows without an action
						// keep the same layout.
						viewHolder.actionBtn.setVisibility(View.INVISIBLE);
						break;
					}
	            // The challenge is set as the tag whatever the type, so the click handler can read
	            // which challenge the row shows.
	            viewHolder.actionBtn.setTag(item);
            }
		return convertView;
	}

}
