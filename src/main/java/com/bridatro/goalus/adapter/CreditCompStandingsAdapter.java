/*
 * Shows credit-competition standings, one CreditComp.TeamBrief per item_of_credit_comp_standings
 * row. Rows are recycled through a ViewHolderItem kept in the view tag, and each bind rewrites
 * every field, so nothing from a previously shown team survives.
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
import com.bridatro.goalus.model.CreditComp;

import java.util.List;
import java.util.Locale;

public class CreditCompStandingsAdapter extends ArrayAdapter<CreditComp.TeamBrief> {
    Context c;
    LayoutInflater li;

    public CreditCompStandingsAdapter(Activity context, List<CreditComp.TeamBrief> brief) {
        super(context, R.layout.item_of_credit_comp_standings, brief);
        this.c = context;
        this.li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            convertView = li.inflate(R.layout.item_of_credit_comp_standings, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.imgTeam = (ImageView) convertView.findViewById(R.id.img_cc_standing_badge);
            viewHolderItem.num = (TextView) convertView.findViewById(R.id.text_cc_standing_pos);
            viewHolderItem.name = (TextView) convertView.findViewById(R.id.text_cc_standing_team_name);
            viewHolderItem.mgr = (TextView) convertView.findViewById(R.id.text_cc_standing_team_mgr);
            viewHolderItem.points = (TextView) convertView.findViewById(R.id.text_cc_standing_points);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        CreditComp.TeamBrief team = getItem(position);
        if (team != null) {
            // The badge resource is looked up by a name built from the badge id: badgeId 7 gives
            // "teambadge_7_30px". The 30px variant is the only size used here.
            viewHolderItem.imgTeam.setImageDrawable(c.getResources().getDrawable(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", team.badgeId))));
            // The shown position is the list index plus one, so the list must already be in
            // standings order; index 0 shows "1".
            viewHolderItem.num.setText(String.format(Locale.getDefault(), "%d", position + 1));
            viewHolderItem.name.setText(team.teamName);
            viewHolderItem.mgr.setText(team.managerFirstName + " " + team.managerLastName);
            // Position and points use %d with the default locale, which can change the digit
            // characters but adds no grouping separators.
            viewHolderItem.points.setText(String.format(Locale.getDefault(), "%d", team.points));
        }

        return convertView;
    }

    static class ViewHolderItem {
        ImageView imgTeam;
        TextView num;
        TextView name;
        TextView mgr;
        TextView points;
    }
}
