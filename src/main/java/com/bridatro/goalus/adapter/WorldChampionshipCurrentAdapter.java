/*
 * Lists the teams of a world championship standings table. Each row shows the team badge, its
 * rank, the team name, the manager name and the points. It uses the same view-holder reuse as the
 * other list adapters, caching child views in the row's tag.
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
import com.bridatro.goalus.model.WorldChampionshipModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Simple adapter for a listView.
 * Shows the teams of a standings list.
 */
public class WorldChampionshipCurrentAdapter extends ArrayAdapter<WorldChampionshipModel> {
    /**
     * Taken from the activity once, in the constructor.
     */
    LayoutInflater inflater;
    /**
     * Used to load the badge drawables and the manager name format string.
     */
    Context context;

    public WorldChampionshipCurrentAdapter(Activity activity, ArrayList<WorldChampionshipModel> list) {
        super(activity, R.layout.item_of_world_championship_current,list);
        this.context = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View view = convertView;
        
        ViewHolderItem viewHolder;
        
        // First use of a row finds its child views once and keeps them in the tag for later binds.
        if (view == null) {
            view = inflater.inflate(R.layout.item_of_world_championship_current, parent, false);
            
            viewHolder = new ViewHolderItem();
            viewHolder.imgTeam = (ImageView) view.findViewById(R.id.img_world_championship_team);
            viewHolder.num = (TextView) view.findViewById(R.id.text_world_championship_team_num);
            viewHolder.name = (TextView) view.findViewById(R.id.text_world_championship_team_name);
            viewHolder.mgr = (TextView) view.findViewById(R.id.text_world_championship_team_mgr);
            viewHolder.points = (TextView) view.findViewById(R.id.text_world_championship_team_points);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }
        
        WorldChampionshipModel item = this.getItem(position);
        
        if (item != null) {
        	// The badge resource name is built from the badge id; for example id "12" becomes
        	// "teambadge_12_30px", which Utils.getResId resolves to a drawable id.
        	viewHolder.imgTeam.setImageDrawable(context.getResources().getDrawable(Utils.getResId(String.format("teambadge_%s_30px", item.getBadgeid()))));
            // The rank comes from list order, not from the model, so the list must already be
            // sorted by standing; position 0 shows "1".
            viewHolder.num.setText(String.valueOf(position+1));
            viewHolder.name.setText(item.getName());
            // The mgrNameFormat string resource takes the first name and then the last name.
            viewHolder.mgr.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), item.getFirstname(), item.getLastname()));
            viewHolder.points.setText(item.getPoints());

        }
        
        return view;
    }
    
    static class ViewHolderItem {
        ImageView imgTeam;
        TextView num;
        TextView name;
        TextView mgr;
        TextView points;
    }
}
