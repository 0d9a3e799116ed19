/*
 * Lists the user's teams in one competition type for the change-team screen. Each row shows a
 * colour slice for the type, the team badge, name, week points, total points and transfers left.
 * Month points appear only for types 1, 5, 6 and 7. Rows are recycled through a ViewHolderItem
 * tag, and compType is parsed from its string form on every bind.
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
import com.bridatro.goalus.model.CompetitionTeamModel;

import java.util.ArrayList;
import java.util.Locale;

public class ChangeITeamAdapter extends ArrayAdapter<CompetitionTeamModel> {
    Context context;
    LayoutInflater inflater;
    /**
     * Must hold an integer string, because getView parses it several times and parseInt throws
     * otherwise.
     */
    String compType = "";

    public ChangeITeamAdapter(Activity context, ArrayList<CompetitionTeamModel> competitionTeamModels, String compType) {

        super(context, R.layout.item_of_change_iteam_list, competitionTeamModels);
        this.context = context;
        inflater = context.getLayoutInflater();
        this.compType = compType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolderItem holder;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_of_change_iteam_list, parent, false);
            holder = new ViewHolderItem();
            holder.slice = (ImageView) rowView.findViewById(R.id.img_comp_slice);
            holder.badge = (ImageView) rowView.findViewById(R.id.img_change_iteam);
            holder.teamname = (TextView) rowView.findViewById(R.id.text_pick_iteam_player);
            holder.weekPoints = (TextView) rowView.findViewById(R.id.text_week_points);
            holder.monthHdr = (TextView) rowView.findViewById(R.id.text_month_hdr);
            holder.monthPoints = (TextView) rowView.findViewById(R.id.text_month_points);
            holder.transAvail = (TextView) rowView.findViewById(R.id.text_trans_used);
            holder.totalPts = (TextView) rowView.findViewById(R.id.text_pick_iteam_price);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolderItem) convertView.getTag();
        }

        CompetitionTeamModel model = getItem(position);

        if (model != null) {
            holder.slice.setImageResource(Utils.getColourSliceForComp(Integer.parseInt(compType)));
            // The badge id is put into a resource name, so badge "7" looks up teambadge_7_30px.
            holder.badge.setImageDrawable(context.getResources().getDrawable(Utils.getResId(String.format("teambadge_%s_30px", model.getBadgeid()))));
            holder.teamname.setText(model.getTeamname());
            holder.weekPoints.setText(model.getWeekpoints());

            // Transfers left is max minus used, so "5" and "2" show "3". Both values must parse as
            // integers.
            holder.transAvail.setText(String.format(Locale.getDefault(), "%d", Integer.parseInt(model.getMaxtransfers()) - Integer.parseInt(model.getTransfersused())));

            holder.totalPts.setText(model.getPoints());
            // INVISIBLE rather than GONE keeps the header's space in the layout for the other
            // types. The points text is set to empty, so no number shows under the hidden header.
            if (Integer.parseInt(compType) == 1 || Integer.parseInt(compType) == 5 || Integer.parseInt(compType) == 6 || Integer.parseInt(compType) == 7) {
                holder.monthHdr.setVisibility(View.VISIBLE);
                holder.monthPoints.setText(model.getMonthpoints());
            } else {
                holder.monthHdr.setVisibility(View.INVISIBLE);
                holder.monthPoints.setText("");
            }
        }

        return rowView;
    }

    /**
     * Caches a row's eight views, read back from the tag when a row is recycled.
     */
    static class ViewHolderItem {
        ImageView slice;
        ImageView badge;
        TextView teamname;
        TextView weekPoints;
        TextView monthPoints;
        TextView monthHdr;
        TextView transAvail;
        TextView totalPts;

    }

}
