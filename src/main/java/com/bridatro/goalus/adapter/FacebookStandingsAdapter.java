/*
 * Shows friends' standings, one JSONObject per item_of_world_championship_current row, with rank,
 * team name, manager name, points and a profile picture loaded by Picasso. Rows are recycled
 * through a ViewHolderItem in the view tag, and every field is rewritten on each bind.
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
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class FacebookStandingsAdapter extends ArrayAdapter<JSONObject> {
    Context c;
    LayoutInflater li;

    public FacebookStandingsAdapter(Activity context, List<JSONObject> fbStandings) {
        super(context, R.layout.item_of_world_championship_current, fbStandings);

        this.c = context;
        this.li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            convertView = li.inflate(R.layout.item_of_world_championship_current, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.imgTeam = (ImageView) convertView.findViewById(R.id.img_world_championship_team);
            viewHolderItem.num = (TextView) convertView.findViewById(R.id.text_world_championship_team_num);
            viewHolderItem.name = (TextView) convertView.findViewById(R.id.text_world_championship_team_name);
            viewHolderItem.mgr = (TextView) convertView.findViewById(R.id.text_world_championship_team_mgr);
            viewHolderItem.points = (TextView) convertView.findViewById(R.id.text_world_championship_team_points);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = ((ViewHolderItem) convertView.getTag());
        }

        JSONObject fbPlayerJson = getItem(position);
        if (fbPlayerJson != null) {

            // optString returns an empty string when fbuserid is absent, so a missing key takes
            // the no-picture branch.
            String fbUserId = fbPlayerJson.optString("fbuserid");
            // A picture is loaded only for a non-empty fbuserid. Otherwise any pending load is
            // cancelled and the image is cleared.
            if (fbUserId.length() > 0) {
                String imageUrl = String.format("https://graph.facebook.com/%s/picture?type=large", fbUserId);
                // Picasso resizes the picture to 30 by 35 pixels and center-crops it into the
                // image slot.
                Picasso.with(c).load(imageUrl).resize(30, 35).centerCrop().into(viewHolderItem.imgTeam);
            } else {
                // Cancelling matters for recycled rows: a load started for an earlier player could
                // otherwise finish into this row after it is rebound.
                Picasso.with(c).cancelRequest(viewHolderItem.imgTeam);
                viewHolderItem.imgTeam.setImageDrawable(null);
            }

            // Rank is the list index plus one, so the list must arrive sorted. Points are shown as
            // the raw string received.
            viewHolderItem.num.setText(String.valueOf(position + 1));
            viewHolderItem.name.setText(fbPlayerJson.optString("name"));
            // Missing name fields become empty strings, so a missing first name leaves a leading
            // space before the last name.
            viewHolderItem.mgr.setText(String.format("%s %s", fbPlayerJson.optString("firstname"), fbPlayerJson.optString("lastname")));
            viewHolderItem.points.setText(fbPlayerJson.optString("points"));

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
