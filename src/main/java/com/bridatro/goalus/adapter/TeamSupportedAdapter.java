/*
 * Renders each TeamSupportedModel as a row with a background, an icon loaded from a URL through
 * Picasso, and a name, recycling rows through a holder kept in the view's tag. Team entries get a
 * selected or unselected background by comparing their uuid with the hosting
 * TeamSupportedActivity's favTeamId. All other entries use the drop-down background.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.TeamSupportedActivity;
import com.bridatro.goalus.model.TeamSupportedModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TeamSupportedAdapter extends ArrayAdapter<TeamSupportedModel> {

    private TeamSupportedActivity mContext;

    public TeamSupportedAdapter(Activity context, List<TeamSupportedModel> list) {
        super(context, R.layout.item_of_team_supported , list);
        // The context must be a TeamSupportedActivity, because favTeamId is read from it for each
        // row; any other Activity throws ClassCastException here.
        mContext = (TeamSupportedActivity) context;
    }


    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        ViewHolderItem viewHolderItem;

        if (view == null) {
            view = mContext.getLayoutInflater()
                    .inflate(R.layout.item_of_team_supported, parent, false);

            viewHolderItem = new ViewHolderItem();

            viewHolderItem.bg = (ImageView) view.findViewById(R.id.teamSupportedBg);
            viewHolderItem.icon = (ImageView) view.findViewById(R.id.teamSupportedIcon);
            viewHolderItem.title = (TextView) view.findViewById(R.id.teamSupportedTitle);

            view.setTag(viewHolderItem);

        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }

        TeamSupportedModel mModel = getItem(position);

        if(mModel != null) {

            String iconUrl = mModel.getIconUrl();

            // A null or empty URL clears the icon with resource 0, so a recycled row does not keep
            // the previous entry's image.
            if (iconUrl != null && iconUrl.length() > 0) {
                // Exceptions thrown while starting the Picasso load are only printed, and the row
                // is still filled in.
                try {
                    Picasso.with(mContext)
                            .load(iconUrl)
                            .into(viewHolderItem.icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolderItem.icon.setImageResource(0);
            }

            if(mModel.isTeam()) {
                // The comparison ignores case; getUuid() must not be null for team entries.
                if (mModel.getUuid().equalsIgnoreCase(mContext.favTeamId)) {
                    viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.team_selected));
                } else {
                    viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.team_unselected));
                }
            } else {
                viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.drop_down_closed));
            }

            viewHolderItem.title.setText(mModel.getName());
        }


        return view;
    }

    private static class ViewHolderItem {
        ImageView bg;
        ImageView icon;
        TextView title;
    }
}
