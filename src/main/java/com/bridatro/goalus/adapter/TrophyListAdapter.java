/*
 * Shows a manager's trophies as list rows. Each row has an icon chosen from the trophy type, plus
 * the season, team, competition and result. A freshly inflated row caches its child views in a
 * holder stored as the view's tag. A recycled row takes that holder back from the tag, which skips
 * repeated view lookups.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.ManagerData;

import java.util.List;

public class TrophyListAdapter extends ArrayAdapter<ManagerData.Trophie> {
    
    /**
     * Taken once from the activity in the constructor and used for every row.
     */
    LayoutInflater inflater;
    /**
     * Used only to load the trophy icons.
     */
    Context context;
    
    public TrophyListAdapter(Activity act, List<ManagerData.Trophie> l) {
        super(act, R.layout.l_trophylistitem, l);
        this.context = act;
        inflater = act.getLayoutInflater();
    }

    /**
     * Only rows this adapter inflated can come back as convertView, so the tag cast below always
     * finds a ViewHolderItem.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        ViewHolderItem viewHolder;
        
        if (view == null) {
            // Inflating with the parent but not attaching it keeps the layout params from XML
            // while leaving attachment to the list.
            view = inflater.inflate(R.layout.l_trophylistitem, parent, false);
            
            viewHolder = new ViewHolderItem();
            viewHolder.imgTrophy = (ImageView)view.findViewById(R.id.imgTrophy);
            viewHolder.txtTrophyApp = (TextView)view.findViewById(R.id.txtApp);
            viewHolder.txtTrophyTeam = (TextView)view.findViewById(R.id.txtTeam);
            viewHolder.txtTrophyComp = (TextView)view.findViewById(R.id.txtComp);
            viewHolder.txtTrophyPosition = (TextView)view.findViewById(R.id.txtPos);
            
            view.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }
        
        ManagerData.Trophie trophy = this.getItem(position);
        
        // A null item leaves the recycled row showing whatever it held before.
        if (trophy != null) {
                viewHolder.imgTrophy.setImageDrawable(getTrophyImgForType(trophy.type));
                viewHolder.txtTrophyApp.setText(trophy.season);
                viewHolder.txtTrophyTeam.setText(trophy.teamName);
                viewHolder.txtTrophyComp.setText(trophy.competition);
                viewHolder.txtTrophyPosition.setText(trophy.result);
        }
        
        return view;
    }
    
    /**
     * Matches the type without regard to case; for example "QUIZ" gives quiz_large. An unknown
     * type returns null, which clears the image, and a null type throws.
     */
    private Drawable getTrophyImgForType(String aType) {
        if (aType.equalsIgnoreCase("mini_wk")) {
            return context.getResources().getDrawable(R.drawable.mini_wk_large_5);
        } else if (aType.equalsIgnoreCase("mini_mon")) {
            return context.getResources().getDrawable(R.drawable.mini_mon_large_5);
        } else if (aType.equalsIgnoreCase("quiz")) {
            return context.getResources().getDrawable(R.drawable.quiz_large);
        } else if (aType.equalsIgnoreCase("fc")) {
            return context.getResources().getDrawable(R.drawable.fc_large);
        } else {
            return null;
        }
    }
    
    /**
     * Holds the row's child views once they are found. btnTrophyShare is never filled in by this
     * adapter.
     */
    static class ViewHolderItem {
        ImageView imgTrophy;
        TextView txtTrophyApp;
        TextView txtTrophyTeam;
        TextView txtTrophyComp;
        TextView txtTrophyPosition;
        Button btnTrophyShare;
    }
}
