/*
 * Fills transfer feed rows from NewsItems. It reuses the recycled row when one is passed in and
 * otherwise inflates item_of_newfeed. Each row shows the team's badge, team name, statement and
 * created time, plus a view button and one comment button, all tagged with the item. Both click
 * listeners cast the adapter's Activity to MinileagueBanterActivity and pass the clicked button to
 * onViewClick or onStartCommentsClick. The adapter must therefore be built with that activity, or
 * a click throws ClassCastException.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.util.Log;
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
import com.bridatro.goalus.activity.MinileagueBanterActivity;
import com.bridatro.goalus.model.NewsItem;

import java.util.List;

public class NewfeedTransfersAdapter extends ArrayAdapter<NewsItem> {

    private Activity context;

    public NewfeedTransfersAdapter(Activity context, List<NewsItem> items) {
        super(context, R.layout.item_of_newfeed, items);
        this.context = context;
    }

    public View getView(int position, View view, ViewGroup parent) {
        NewsItem data = getItem(position);

        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.item_of_newfeed, null, false);
        }
        
        ImageView imgBadge = (ImageView) view.findViewById(R.id.img_newsfeed_manager_photo);
        TextView textTitle = ((TextView) view.findViewById(R.id.text_newsfeed_title));
        TextView textDescription = (TextView) view.findViewById(R.id.text_newsfeed_description);
        // Visibility is set on every call rather than left to the layout, because a reused row
        // keeps whatever state its last item gave it.
        textDescription.setVisibility(View.VISIBLE);
        
        TextView textCreated = (TextView) view.findViewById(R.id.text_newsfeed_created_time);
        Button buttonExpandNewsFeed = (Button) view.findViewById(R.id.btn_newsfeed_view);
        buttonExpandNewsFeed.setVisibility(View.VISIBLE);
        buttonExpandNewsFeed.setTag(data);
        buttonExpandNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MinileagueBanterActivity) context).onViewClick(view);
            }
        });

        // The badge drawable name is built from budgeId at medium size and resolved by reflection.
        // An unknown name logs an error and clears the image.
        String imgBudgeName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
        try {
            int budgeImg = R.drawable.class.getField(imgBudgeName).getInt(null);
            imgBadge.setImageDrawable(context.getResources().getDrawable(budgeImg));
            imgBadge.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // budge dont load - its ok.
            imgBadge.setImageDrawable(null);
            Log.e("NewfeedTransfersAdapter", "budge dont load, budgeId = " + data.budgeId);
        }
        
        textTitle.setText(data.teamName);
        textDescription.setText(data.statement);
        textCreated.setText(data.created);
        
        // numOfComments must parse as a decimal integer, or parseInt throws and the row is not
        // built.
        int numberOfComments = Integer.parseInt(data.numOfComments);
        Button buttonComments;
        // Both comment buttons are set on every call because a reused row may still show the other
        // one. For example, a row that last showed 2 comments and now holds an item with 0 must
        // hide the add button and show the start button. Either way, the chosen button gets the
        // same listener.
        if ( 0 == numberOfComments ) {
            view.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
            buttonComments = (Button) view.findViewById(R.id.btn_newsfeed_start_comments);
            buttonComments.setVisibility(View.VISIBLE);
            buttonComments.setTag(data);
        } else {
            view.findViewById(R.id.btn_newsfeed_start_comments).setVisibility(View.GONE);
            buttonComments = (Button) view.findViewById(R.id.btn_newsfeed_add_comments);
            buttonComments.setVisibility(View.VISIBLE);
            buttonComments.setTag(data);
            
            StringBuilder sb = new StringBuilder();
            String comments = (1 == numberOfComments) ? 
                sb.append(numberOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString()                
                :
                sb.append(numberOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
            buttonComments.setText(comments);
        }
        buttonComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MinileagueBanterActivity) context).onStartCommentsClick(view);
            }
        });
        
        return view;
    }
}
