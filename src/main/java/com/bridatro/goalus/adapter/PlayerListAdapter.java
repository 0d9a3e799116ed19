/*
 * Binds PlayerModel items into rows shared by two screens, choosing the points column by the type
 * of the hosting activity. On PlayerListActivity the column shows points or form according to the
 * saved player sort. On CurrentTeamActivity it is hidden. The value label is coloured from the
 * player's value change through Utils.getValueColour when a change amount exists. Otherwise the
 * label gets back the colours captured when the row was first inflated.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.CurrentTeamActivity;
import com.bridatro.goalus.activity.PlayerListActivity;
import com.bridatro.goalus.model.PlayerModel;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<PlayerModel> {

	LayoutInflater inflater;
	Context context;

	public PlayerListAdapter(Activity context, ArrayList<PlayerModel> objects) {
		super(context, R.layout.item_of_player_list, objects);
		this.context = context;
		inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolderItem holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.item_of_player_list, parent,
					false);
			// configure view holder
			holder = new ViewHolderItem();

			holder.positionImg = (ImageView) view
					.findViewById(R.id.img_players_pos_iteam_summary);
			holder.statusImg = (ImageView) view
					.findViewById(R.id.img_players_pos_status_iteam_summary);
			holder.playerNameLbl = (TextView) view
					.findViewById(R.id.text_players_name_iteam_summary);
			holder.clubLbl = (TextView) view
					.findViewById(R.id.text_players_club_iteam_summary);
			holder.valueLbl = (TextView) view
					.findViewById(R.id.text_players_v_iteam_summary);
			// Captured once per inflated row so that a recycled row whose value was recoloured can
			// be restored to the layout's original colours.
			holder.valueDefaultColours = holder.valueLbl.getTextColors();
			holder.pointsLbl = (TextView) view
					.findViewById(R.id.text_players_points_iteam_summary);
			holder.posLbl = (TextView) view
					.findViewById(R.id.txt_players_pos_iteam_summary);

			view.setTag(holder);
		} else {
			holder = (ViewHolderItem) view.getTag();
		}

		PlayerModel item = getItem(position);

		if (item != null) {
			// populate view data
			holder.positionImg.setImageResource(getPositionImg(item
					.getPosition()));
			holder.statusImg.setImageResource(getStatusImg(item
					.getStatus()));

			holder.playerNameLbl.setText(item.getSurname());
			holder.clubLbl.setText(item.getTeamAbbr());
            // For any other host activity the points label is left untouched, keeping whatever
            // text and visibility a recycled row last had.
            if(context instanceof PlayerListActivity) {
                // Player Screen
                String pts = item.getPoints().isEmpty() ? "0" : item.getPoints();
                String form = item.getForm().isEmpty() ? "0" : item.getForm();
                String sortType = Utils.getPlayerSort(this.context);
                holder.pointsLbl.setText(sortType.equalsIgnoreCase("form") ? form : pts);
                holder.pointsLbl.setVisibility(View.VISIBLE);
            } else if(context instanceof CurrentTeamActivity){
                // Current Team Screen
                holder.pointsLbl.setVisibility(View.GONE);
            }
			holder.valueLbl.setText(item.getValue());
			holder.posLbl.setText(Utils.getPlayerPosTxt(context,
					item.getPosition(),
					Utils.PlayerPosImgSizes.eMediumPlayerPos));
			// An empty string or the literal text "null" means no value change, so the default
			// colours are restored. Any other amount is parsed as a float, which throws on
			// non-numeric text, and is passed with its direction to Utils.getValueColour.
			String valueChangeAmount = item.getValueChangeAmount();
			if (!valueChangeAmount.equalsIgnoreCase("")
					&& !valueChangeAmount.equalsIgnoreCase("null")) {
				holder.valueLbl.setTextColor(Utils.getValueColour(
						Float.parseFloat(item.getValueChangeAmount()),
						item.getValueChangeDirection(), this.context));
			} else {
				holder.valueLbl.setTextColor(holder.valueDefaultColours);
			}
		}

		return view;
	}

	/**
	 * Unlike the status mapping, there is no zero fallback: any code other than gk, def or mid,
	 * matched ignoring case, gets the forward drawable. A null code throws.
	 */
	private int getPositionImg(String pos) {

		if (pos.equalsIgnoreCase("gk")) {
			return R.drawable.playerpostype_gk;
		} else if (pos.equalsIgnoreCase("def")) {
			return R.drawable.playerpostype_def;
		} else if (pos.equalsIgnoreCase("mid")) {
			return R.drawable.playerpostype_mid;
		} else {
			return R.drawable.playerpostype_for;
		}

	}

	/**
	 * Unknown status codes return 0, so no status icon is intended, and a null status throws
	 * NullPointerException.
	 */
	private int getStatusImg(String status) {

		if (status.equalsIgnoreCase("i")) {
			// injured
			return R.drawable.playerstatus_injured;
		} else if (status.equalsIgnoreCase("s")) {
			// suspended
			return R.drawable.playerstatus_suspended;
		} else if (status.equalsIgnoreCase("d")) {
			// doubt
			return R.drawable.playerstatus_doubt;
		} else if (status.equalsIgnoreCase("m")) {
			return R.drawable.playerstatus_expremierleague;
		}

		return 0;
	}


	/**
	 * Stored in each row view's tag so later binds skip the findViewById lookups.
	 */
	static class ViewHolderItem {
		ImageView statusImg;
		ImageView positionImg;
		TextView playerNameLbl;
		TextView clubLbl;
		TextView pointsLbl;
		TextView posLbl;
		TextView valueLbl;
		ColorStateList valueDefaultColours;
	}
}
