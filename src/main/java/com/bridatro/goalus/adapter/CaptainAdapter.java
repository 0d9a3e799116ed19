/*
 * Lists captain candidates mixed with header rows, both taken from a single list of BaseListModel
 * items. Items whose isHeader is true are cast to BaseHeaderModel and show only their title. All
 * others are cast to PlayerModel and show surname, position text and icon, and status icon. The
 * row background marks the player whose id matches captainPlayerId on the hosting CaptainActivity,
 * so the context passed in must be that activity.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.CaptainActivity;
import com.bridatro.goalus.model.BaseHeaderModel;
import com.bridatro.goalus.model.BaseListModel;
import com.bridatro.goalus.model.PlayerModel;

import java.util.ArrayList;

public class CaptainAdapter extends ArrayAdapter<BaseListModel> {

    LayoutInflater layoutInflater;
    Context context;

    public CaptainAdapter(Activity context, ArrayList<BaseListModel> playerModels) {
        super(context, R.layout.item_of_captain_iteam_list, playerModels);
        this.context = context;
        layoutInflater = context.getLayoutInflater();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        // convertView is never reused and every row is inflated fresh. Because headers and players
        // use different layouts, a recycled header row can never be bound as a player row, or the
        // reverse.
        BaseListModel baseModel = getItem(position);
        if (baseModel.isHeader()) {
            rowView =  layoutInflater.inflate(R.layout.item_of_headerlist, parent, false);
            SubtitleItem holder = new SubtitleItem();
            holder.headerTitle = (TextView) rowView.findViewById(R.id.subtitle);
            holder.headerTitle.setText(((BaseHeaderModel)baseModel).getHeader());
            rowView.setTag(holder);
        } else {
            rowView = layoutInflater.inflate(R.layout.item_of_captain_iteam_list, parent, false);
            CaptainItem holder = new CaptainItem();
            holder.playerName = (TextView) rowView.findViewById(R.id.text_captain_name_iteam_player);
            holder.posTxt = (TextView) rowView.findViewById(R.id.captainPosTxt);
            holder.captainPos = (ImageView) rowView.findViewById(R.id.image_captain);
            holder.captainStatus = (ImageView) rowView.findViewById(R.id.image_captain_status);
            rowView.setTag(holder);

            PlayerModel model = (PlayerModel)baseModel;
            // The id comparison ignores case. The highlight is worked out again each time a row is
            // built, so rows only reflect a new captain once they are redrawn.
            rowView.setBackgroundResource(((CaptainActivity)context).captainPlayerId.equalsIgnoreCase(model.getPlayerId()) ? R.drawable.cell_pt_captain_on : R.drawable.cell_pt_captain_off);
            holder.playerName.setText(model.getSurname());
            holder.posTxt.setText(Utils.getPlayerPosTxt(context, model.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
            holder.captainPos.setImageResource(Utils.getPositionImg(model.getPosition()));
            holder.captainStatus.setImageResource(Utils.getImageForStatus(model.getStatus()));
        }
        return rowView;
    }

    /**
     * Holds the views looked up in a player row; it is set as the row's tag.
     */
    static class CaptainItem {
        TextView playerName;
        TextView posTxt;
        ImageView captainPos;
        ImageView captainStatus;
    }

    /**
     * Holds the title view of a header row; it is set as the row's tag.
     */
    static class SubtitleItem {
        TextView headerTitle;
    }
}
