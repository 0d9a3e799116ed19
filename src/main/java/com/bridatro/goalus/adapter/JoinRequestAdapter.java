/*
 * Lists minileague join requests, each row showing the requesting team's badge, name, points,
 * manager name and email, with accept and reject buttons. getView reuses rows through a
 * ViewHolderItem kept in the row's tag, then fills the row from getItem. No click listener is set
 * here; both buttons carry the request in their tag so whatever handles their clicks can read it.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.MinileagueJoinRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JoinRequestAdapter extends ArrayAdapter<MinileagueJoinRequest> {
    Context c;
    LayoutInflater li;
    private Class<R.drawable> res;

    /**
     * Caches a row's child views so a recycled row is filled without repeating findViewById.
     */
    static class ViewHolderItem {
        ImageView imageTeam;
        TextView miniLeagueTeamName;
        TextView miniLeagueManagerName;
        TextView miniLeagueMail;
        TextView points;
        Button acceptBtn;
        Button rejectBtn;
    }

    public JoinRequestAdapter(Activity context, List<MinileagueJoinRequest> list) {
        super(context, R.layout.item_of_join_requests, list);
        c = context;
        li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolder = null;
        // A null view means there is no row to recycle, so one is inflated against the parent
        // without attaching, and each child is looked up once and kept in the tag. Otherwise the
        // holder is taken back from the tag.
        if (view == null) {
            view = li.inflate(R.layout.item_of_join_requests, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.imageTeam = (ImageView) view.findViewById(R.id.img_join_requests_team_budge);
            viewHolder.miniLeagueTeamName = (TextView) view.findViewById(R.id.text_join_requests_team_name);
            viewHolder.miniLeagueManagerName = (TextView) view.findViewById(R.id.text_join_requests_team_mgr);
            viewHolder.miniLeagueMail = (TextView) view.findViewById(R.id.text_join_requests_team_mgr_email);
            viewHolder.points = (TextView) view.findViewById(R.id.text_join_requests_points);
            viewHolder.acceptBtn = (Button) view.findViewById(R.id.btn_join_requests_accept);
            viewHolder.rejectBtn = (Button) view.findViewById(R.id.btn_join_requests_reject);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }
        MinileagueJoinRequest joinRequest = getItem(position);
        if (joinRequest != null) {
            // The badge resource name is built from the request's badge id at medium size and
            // resolved to a resource id, which Picasso loads into the team image.
            Picasso.with(c).load(Utils.getResId(Utils.generateBadgeName(joinRequest.bageId, FiTConfig.Badge_Size.kMedium))).into(viewHolder.imageTeam);
            viewHolder.miniLeagueTeamName.setText(joinRequest.teamName);
            viewHolder.points.setText(String.valueOf(joinRequest.points));
            // The mgrNameFormat string receives the first name and then the last name as its two
            // arguments.
            viewHolder.miniLeagueManagerName.setText(String.format(c.getString(R.string.mgrNameFormat), joinRequest.firstName, joinRequest.lastName));
            viewHolder.miniLeagueMail.setText(joinRequest.email);
            // Both buttons get the same request object, so the handler needs only the tag to know
            // which request to accept or reject.
            viewHolder.acceptBtn.setTag(joinRequest);
            viewHolder.rejectBtn.setTag(joinRequest);
        }
        return view;
    }
}
