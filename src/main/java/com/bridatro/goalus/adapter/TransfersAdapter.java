/*
 * Binds each player transfer in the list to a row of the transfers layout. Each row shows a buy or
 * sell label, a position icon, the surname, the team abbreviation and the value. Rows are reused
 * when Android passes back an old view, and each child view is looked up again on every bind.
 */
package com.bridatro.goalus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.PlayerPosition;
import com.bridatro.goalus.model.PlayerTransfer;

import java.util.List;

/**
 * Adapter to manage the list of players to show for transfers.
 */
public class TransfersAdapter extends ArrayAdapter<PlayerTransfer>{
	/**
	 * Used both to inflate rows and to read string resources.
	 */
	private Activity context;
	/**
	 * Same list handed to the superclass; rows read items from it directly by position, so changes
	 * to it show on the next redraw.
	 */
	private List<PlayerTransfer> list;

	public TransfersAdapter(Activity context, List<PlayerTransfer> list) {
		super(context, R.layout.item_of_transfers_players, list);
		this.context = context;
		this.list = list;
	}

	/**
	 * Fills every field on each call, so a recycled row never shows stale text from its earlier
	 * item.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates only when Android has no old row to reuse; it passes a null parent, so the root
		// layout params from XML are not applied.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.item_of_transfers_players, null, true);
		}

		TextView text_transfers_player_sell_buy = (TextView) view.findViewById(R.id.text_transfers_player_sell_buy);
		// A transfer with isSell true shows the upper-cased "buy" string in green; any other
		// transfer shows "sell" in red.
		if (list.get(position).isSell) {
			text_transfers_player_sell_buy.setText(context.getString(R.string.buy).toUpperCase());
            text_transfers_player_sell_buy.setTextColor(Color.GREEN);
		}else{
			text_transfers_player_sell_buy.setText(context.getString(R.string.sell).toUpperCase());
            text_transfers_player_sell_buy.setTextColor(Color.RED);
		}

        ImageView img_transfers_player_pos = (ImageView) view.findViewById(R.id.img_transfers_player_pos);
        PlayerPosition playerPosition = list.get(position).player.position;
        // Positions outside these four cases leave the icon untouched, so a recycled row keeps its
        // earlier icon; a null position throws from the switch.
        switch (playerPosition) {
            case GK:
                img_transfers_player_pos.setImageResource(R.drawable.playerpostype_gk);
                break;
            case DEF:
                img_transfers_player_pos.setImageResource(R.drawable.playerpostype_def);
                break;
            case MID:
                img_transfers_player_pos.setImageResource(R.drawable.playerpostype_mid);
                break;
            case FOR:
                img_transfers_player_pos.setImageResource(R.drawable.playerpostype_for);
                break;
        }

        TextView text_transfers_player_name = (TextView) view.findViewById(R.id.text_transfers_player_name);
        text_transfers_player_name.setText(list.get(position).player.surname);

        TextView text_transfers_player_club = (TextView) view.findViewById(R.id.text_transfers_player_club);
        text_transfers_player_club.setText(list.get(position).player.teamAbbreviation);

        TextView text_transfers_player_points = (TextView) view.findViewById(R.id.text_transfers_player_points);
        // The numeric value is turned into text before display, so setText is not given a number
        // that Android would read as a resource id.
        text_transfers_player_points.setText(String.valueOf(list.get(position).player.value));

		return view;
	}

}
