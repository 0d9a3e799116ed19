/*
 * Shows mini-league standings, one row per MiniLeaguesTeams with rank, team name, formatted
 * manager name, points and a Picasso-loaded badge. A newly inflated row gets a ViewHolderItem
 * stored as its tag, and recycled rows read it back, so the child views are looked up once per row
 * view. The points shown depend on the hosting MiniLeagueActivity's sortValue, read again on every
 * bind, so the constructor's Activity has to be a MiniLeagueActivity.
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
import com.bridatro.goalus.activity.MiniLeagueActivity;
import com.bridatro.goalus.model.MiniLeaguesTeams;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class MiniLeagueStandingsAdapter extends ArrayAdapter<MiniLeaguesTeams> {

    Context context;
    LayoutInflater inflater;

    public MiniLeagueStandingsAdapter(Activity context, List<MiniLeaguesTeams> teams) {
        super(context, R.layout.item_of_mini_league_league, teams);
        this.context = context;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the list's layout params while
            // leaving the list to attach it.
            convertView = inflater.inflate(R.layout.item_of_mini_league_league, parent, false);
            holder = new ViewHolderItem();

            holder.position = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_pos);
            holder.teamName = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_name);
            holder.managerName = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_mgr);
            holder.teamPoints = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_ponts);
            holder.teamBadge = (ImageView)convertView.findViewById(R.id.img_mini_leagues_team);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        // Only IndexOutOfBoundsException is caught; it is printed and the row is returned still
        // holding whatever it showed before.
        try {
            MiniLeaguesTeams team = this.getItem(position);

            // A null item leaves the holder's views untouched, so a recycled row keeps the
            // previous team's values.
            if (team != null) {
                holder.position.setText(String.valueOf(position + 1));
                holder.teamName.setText(team.teamName);
                holder.managerName.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), team.managerFirstName, team.managerLastName));
                holder.teamPoints.setText(getPointsForCurrentStandings(team));
                // For bageId 12 the name is "teambadge_12_30px", which Utils.getResId turns into
                // the resource id that Picasso loads into the badge view.
                Picasso.with(context)
                        .load(Utils.getResId(String.format(Locale.getDefault(), "teambadge_%d_30px", team.bageId)))
                        .into(holder.teamBadge);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    private String getPointsForCurrentStandings(MiniLeaguesTeams team) {

        if (team == null)
            return "";

        // This cast throws ClassCastException if the adapter was built with any other activity.
        MiniLeagueActivity activity = (MiniLeagueActivity) context;
        String sortType = activity.sortValue;
        String points = "";

        // Case is ignored, so "Month" selects pointsThisMonth and "WEEK" pointsThisWeek; any other
        // value, an empty string included, shows the total points, and a null sortValue throws
        // NullPointerException.
        if (sortType.equalsIgnoreCase("month"))
            points = String.format(Locale.getDefault(), "%d", team.pointsThisMonth);
        else if (sortType.equalsIgnoreCase("week"))
            points = String.format(Locale.getDefault(), "%d", team.pointsThisWeek);
        else
            points = String.format(Locale.getDefault(), "%d", team.points);
        return points;
    }

    static class ViewHolderItem {
        TextView position;
        TextView teamName;
        TextView managerName;
        TextView teamPoints;
        ImageView teamBadge;
    }
}
