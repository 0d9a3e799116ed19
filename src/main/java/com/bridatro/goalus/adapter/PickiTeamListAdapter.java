/*
 * Feeds a sticky-header list of players on the PickiTeam screen, where every row shares one header
 * holding the position filter buttons and sort label. Each player row shows the player's name,
 * club, points, position icon and text, status icon and a price button. The adapter casts its
 * Context to PickiTeam and reads its currentPosition to mark the active filter button. It forwards
 * taps on a row's name area or price button to the activity's playerNamePressed and
 * buySellPressed, passing the row position read back from the tapped view's tag. The price
 * button's selected state and colour come from FiTGameEngine's purchase state for the player,
 * queried again on every bind.
 */
package com.bridatro.goalus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.PickiTeam;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.model.PlayerModel;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PickiTeamListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private ArrayList<PlayerModel> players;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Hosting activity. The constructor casts the Context to PickiTeam, so building this adapter
	 * from any other Context throws ClassCastException. It supplies currentPosition for the header
	 * and receives the row tap callbacks.
	 */
	private PickiTeam parent;

	public PickiTeamListAdapter(Context ctx, ArrayList<PlayerModel> players) {
		super();
		inflater = LayoutInflater.from(ctx);
		this.players = players;
		parent = (PickiTeam) ctx;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return this.players.size();
	}

	@Override
	public Object getItem(int position) {
		return this.players.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayerRowHolder holder;

		// Rows are recycled. A holder is built only when no convertView is given, and otherwise is
		// taken back from the view's tag, so every widget below must be set again on each bind or
		// a recycled row shows stale data.
		if (convertView == null) {
			holder = new PlayerRowHolder();
			convertView = inflater.inflate(R.layout.item_of_pick_iteam_list, parent,
					false);
			holder.playerName = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_player);
			holder.club = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_club);
			holder.positionImg = (ImageView) convertView
					.findViewById(R.id.img_pick_iteam_pos);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.img_pick_iteam_pos_status);
			holder.buySellBtn = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_price);
			holder.playerNameLayout = (LinearLayout) convertView.findViewById(R.id.playerNameLayout);
			holder.points = (TextView)  convertView.findViewById(R.id.text_pick_iteam_points);
			holder.positionTxt = (TextView)  convertView.findViewById(R.id.txt_pick_iteam_pos);
			convertView.setTag(holder);

		} else {
			holder = (PlayerRowHolder) convertView.getTag();
		}

		final PlayerModel player = players.get(position);
		if (player != null && holder != null) {
            // The listener does not capture the position. It reads it back from this tag in
            // playerNamePressedInter, so resetting the tag on each bind keeps a recycled view
            // reporting its current row.
            holder.playerNameLayout.setTag(position);
            holder.playerNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerNamePressedInter(v);
                }
            });
			holder.playerName.setText(player.getSurname());
			holder.club.setText(player.getTeamAbbr());
			holder.points.setText(player.getPoints());
			holder.positionImg.setImageResource(getPositionImg(player.getPosition()));
			holder.positionTxt.setText(Utils.getPlayerPosTxt(context, player.getPosition(), Utils.PlayerPosImgSizes.eSmallPlayerPos));
			holder.statusImg.setImageResource(getStatusImg(player.getStatus()));
			// Builds currency string, value with one decimal, then suffix: a value of "7.5"
			// becomes the pound string, "7.5", then the suffix. The default locale may use a comma
			// separator, and Float.valueOf throws NumberFormatException on a non-numeric value.
			holder.buySellBtn.setText(String.format(Locale.getDefault(), "%s%.1f%s", context.getString(R.string.pound), Float.valueOf(player.getValue()), context.getString(R.string.value_sufix)));
            // Only the ESellPlayer state selects the button and colours it kOctonaryColourOFF.
            // Every other state leaves it unselected with kPrimaryColourOFF. The engine is asked
            // for the state twice per bind.
            holder.buySellBtn.setSelected(getPlayerState(player) == FiTGameEngine.PurchaseState.ESellPlayer);
            // "parent" here is the row's ViewGroup, not the PickiTeam activity
            Resources resources = parent.getResources();
            holder.buySellBtn.setTextColor(getPlayerState(player) == FiTGameEngine.PurchaseState.ESellPlayer?resources.getColor(R.color.kOctonaryColourOFF): resources.getColor(R.color.kPrimaryColourOFF));
			holder.buySellBtn.setTag(position);
			holder.buySellBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buySellPressedInter(v);
				}
			});

		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		// The header is recycled the same way as rows, with its holder kept in the view's tag.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.l_pickiteam_header_row, parent,
					false);
			holder.pitchBtn = (Button) convertView.findViewById(R.id.btn_pitch_toggle);
			holder.sortBtn = (Button) convertView.findViewById(R.id.btn_pickiteam_sort);
			holder.sortTitle = (TextView) convertView.findViewById(R.id.text_pickiteam_sortLbl);
			holder.allBtn = (Button) convertView.findViewById(R.id.btn_player_list_all);
			holder.gkBtn = (Button) convertView.findViewById(R.id.btn_player_list_gk);
			holder.defBtn = (Button) convertView.findViewById(R.id.btn_player_list_def);
			holder.midBtn = (Button) convertView.findViewById(R.id.btn_player_list_mid);
			holder.forBtn = (Button) convertView.findViewById(R.id.btn_player_list_for);

			convertView.setTag(holder);

		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
        holder.sortTitle.setText(Utils.getPlayerSort(context));

		// For each filter button, the one whose tag matches the activity's currentPosition is
		// selected and styled switchOn, and the rest get switchOffPressed. This is recomputed on
		// every header bind, so changing currentPosition and refreshing the list updates the
		// buttons.
		holder.allBtn.setSelected(isPositionSelected(holder.allBtn));
        holder.allBtn.setTextAppearance(context, isPositionSelected(holder.allBtn)?R.style.switchOn : R.style.switchOffPressed);
		holder.gkBtn.setSelected(isPositionSelected(holder.gkBtn));
        holder.gkBtn.setTextAppearance(context, isPositionSelected(holder.gkBtn)?R.style.switchOn : R.style.switchOffPressed);
		holder.defBtn.setSelected(isPositionSelected(holder.defBtn));
        holder.defBtn.setTextAppearance(context, isPositionSelected(holder.defBtn)?R.style.switchOn : R.style.switchOffPressed);
		holder.midBtn.setSelected(isPositionSelected(holder.midBtn));
        holder.midBtn.setTextAppearance(context, isPositionSelected(holder.midBtn)?R.style.switchOn : R.style.switchOffPressed);
		holder.forBtn.setSelected(isPositionSelected(holder.forBtn));
        holder.forBtn.setTextAppearance(context, isPositionSelected(holder.forBtn)?R.style.switchOn : R.style.switchOffPressed);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// all rows share a single header
		return 0;
	}

	private class PlayerRowHolder {
		TextView buySellBtn;
		TextView playerName;
		TextView club;
		TextView points;
		TextView positionTxt;
		ImageView positionImg;
		ImageView statusImg;
        LinearLayout playerNameLayout;
	}

	private class HeaderViewHolder {
		Button pitchBtn;
		Button sortBtn;
		TextView sortTitle;
		Button allBtn;
		Button gkBtn;
		Button defBtn;
		Button midBtn;
		Button forBtn;
	}

	/**
	 * Ids are just positions, so they are not stable when the list contents change.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Matches the position code ignoring case, so "gk" and "GK" both give the goalkeeper drawable.
	 * An unrecognised code returns 0, which is not a valid drawable id, and a null code throws
	 * NullPointerException.
	 */
	private int getPositionImg(String pos) {

		if (pos.equalsIgnoreCase("GK")) {
			return R.drawable.playerpostype_g;
		} else if (pos.equalsIgnoreCase("DEF")) {
			return R.drawable.playerpostype_d;
		} else if (pos.equalsIgnoreCase("MID")) {
			return R.drawable.playerpostype_m;
		} else if (pos.equalsIgnoreCase("FOR")) {
			return R.drawable.playerpostype_f;
		}

		return 0;
	}

	/**
	 * Single-letter status codes, matched ignoring case, map to icons. Any other code returns 0,
	 * so no status icon is meant for it, and a null status throws.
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
		}else if (status.equalsIgnoreCase("m")) {
			return R.drawable.playerstatus_expremierleague;
		}

		return 0;
	}

	/**
	 * Each filter button must carry a String tag, since it is cast here and compared ignoring case
	 * with currentPosition. A missing tag throws NullPointerException, while a null
	 * currentPosition simply gives false.
	 */
	private boolean isPositionSelected(Button btn){
		return ((String) btn.getTag()).equalsIgnoreCase(parent.currentPosition);
	}

	/**
	 * The tag is the Integer row position set in getView.
	 */
	private void buySellPressedInter(View v){
		parent.buySellPressed((Integer) v.getTag());
	}

    private void playerNamePressedInter(View v){
        parent.playerNamePressed((Integer) v.getTag());
    }

	/**
	 * Gets the game engine instance through the hosting activity and asks it for this player's
	 * purchase state.
	 */
	private FiTGameEngine.PurchaseState getPlayerState(PlayerModel player){
		return FiTGameEngine.getInstance(parent).purchaseStateForPlayer(player);
	}
}
