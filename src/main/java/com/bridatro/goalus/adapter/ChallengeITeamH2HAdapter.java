/*
 * Lists MiniLeaguesTeams entries for a head-to-head challenge. Each row shows the team name, the
 * manager's first and last names joined by a space, and a small badge image. A new row is inflated
 * only when convertView is null, and its views are cached in a ViewHolderItem stored as the tag.
 * Recycled rows take their holder back from the tag and are rebound.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.util.List;
import java.util.Locale;

public class ChallengeITeamH2HAdapter extends ArrayAdapter<MiniLeaguesTeams> {
    private Context context;
    private LayoutInflater inflater;

    public ChallengeITeamH2HAdapter(Activity context, List<MiniLeaguesTeams> teams) {
        super(context, R.layout.item_of_challenge_iteam_h2h, teams);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView;
        ViewHolderItem holder;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_of_challenge_iteam_h2h, parent, false);
            holder = new ViewHolderItem();
            holder.imgTeam = (ImageView) rowView.findViewById(R.id.img_challenge_iteam_h2h_team);
            holder.name = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_name);
            holder.mgr = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_mgr);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            // The cast assumes the recycled view was built above, since every row from this
            // getView carries a ViewHolderItem tag.
            holder = (ViewHolderItem) convertView.getTag();
        }
        MiniLeaguesTeams model = getItem(position);
        // For a null item the recycled row keeps whatever it showed before.
        if (model != null) {
            holder.name.setText(model.teamName);
            // Null name parts are printed as "null" by string concatenation.
            holder.mgr.setText(model.managerFirstName + " " + model.managerLastName);
            try {
                // The badge is looked up by name, so bageId 12 loads teambadge_12_30px. If the
                // lookup fails, the error is printed and the badge is cleared.
                holder.imgTeam.setImageDrawable(context.getResources().getDrawable(Utils.getResId(String.format(Locale.US,"teambadge_%d_30px", model.bageId))));
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgTeam.setImageDrawable(null);
            }
        }
        return rowView;
    }

    /**
     * Caches the three views of a row so that recycled rows skip findViewById.
     */
    static class ViewHolderItem {
        ImageView imgTeam;
        TextView name;
        TextView mgr;
    }
}
