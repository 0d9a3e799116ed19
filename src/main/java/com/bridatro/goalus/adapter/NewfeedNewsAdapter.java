/*
 * Builds one news feed row for each NewsItem. A switch on the item's type picks one of four
 * builders. Each builder inflates the same item_of_newfeed layout, hides the parts its kind of row
 * does not use and shows the buttons it needs. getView never reuses the recycled view it is
 * handed, so every call returns a newly inflated row. The comment, read and view buttons get the
 * NewsItem as their tag and no click listener here. Only the team status photo gets a listener,
 * which opens ManagerActivity.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.ManagerActivity;
import com.bridatro.goalus.model.NewsItem;

import java.util.List;
import java.util.TreeSet;

public class NewfeedNewsAdapter extends ArrayAdapter<NewsItem> {

    /**
     * Supplies the layout inflater, the string resources and the drawables, and starts
     * ManagerActivity.
     */
    private Activity context;

    private TreeSet<View> set = new TreeSet<View>();

    public NewfeedNewsAdapter(Activity context, List<NewsItem> items) {
        super(context, R.layout.item_of_newfeed, items);
        this.context = context;
    }

    /**
     * The recycled view is ignored. If the type matches no case, the assert call runs with false;
     * if that call returns, v is still null and null is returned as the row.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View v = null;
        NewsItem data = getItem(position);
        
        switch (data.type) {
        case NEWS_ARTICLE:
            v = initNewsArticleItem(data, position);
            break;
        case USER_TEAM_STATUS:
            v = initUserTeamStatusItem(data);
            break;
        case TWITTER_ITEM:
            v = initTwitterItem(data);
            break;
            
        case HELP_ITEM:
            v = initHelpItem(data);
            break;
            
        default:
            FiTAssertExeption._assert(false, "NewfeedNewsAdapter.getView(): Logic error");
            break;
        }

        return v;
    }

    /**
     * Help rows hide the created time and show the title and body.
     */
    private View initHelpItem(NewsItem data) {
        LayoutInflater inflator = context.getLayoutInflater();
        View v = inflator.inflate(R.layout.item_of_newfeed, null, false);
        
        v.findViewById(R.id.text_newsfeed_created_time).setVisibility(View.GONE);
        
        AQuery aq = new AQuery(v);
        aq.id(R.id.text_newsfeed_title).text(data.title);
        aq.id(R.id.text_newsfeed_description).text(data.body);

        // For none, minih2h, minirich and invite, the view button is left as the layout defines
        // it. Every other location shows the button, tagged with the item.
        switch (data.appLocation) {
        case none:
        case minih2h:
        case minirich:
        case invite:
            break;
        default: {
            Button buttonExpandNewsFeed = (Button) v.findViewById(R.id.btn_newsfeed_view);
            buttonExpandNewsFeed.setVisibility(View.VISIBLE);
            buttonExpandNewsFeed.setTag(data);
            }
            break;
        }

        return v;
    }

    /**
     * Team status rows show the manager's photo, full name, created time and the comment in double
     * quotes. Unlike the other builders, this one takes the comment count from
     * data.comments.size() rather than numOfComments, so data.comments must be non-null.
     */
    private View initUserTeamStatusItem(final NewsItem data) {
        LayoutInflater inflator = context.getLayoutInflater();
        View v = inflator.inflate(R.layout.item_of_newfeed, null, false);

        ImageView imgHeadPicture = (ImageView) v.findViewById(R.id.img_newsfeed_manager_photo);

        String description = data.comment;
        AQuery aq = new AQuery(v);

        // AQuery loads the URL with the memory cache off and the file cache on, at a target width
        // of 70, with 0 as the fallback resource.
        aq.id(R.id.img_newsfeed_manager_photo).image(data.managerImage, false, true, 70, 0);

        aq.id(R.id.text_newsfeed_title).text(data.managerFirstname + " " + data.managerLastname);
        aq.id(R.id.text_newsfeed_created_time).text(data.created);
        aq.id(R.id.text_newsfeed_description).text("\"" + description + "\"");

        int numberOfComments = data.comments.size();
        // With no comments, the start button is shown. Otherwise the add button is shown and
        // labelled with the count: 1 gives "1 " plus the singular string, and 3 gives "3 " plus
        // the plural string.
        if (0 == numberOfComments) {
            Button buttonStartComments = (Button) v.findViewById(R.id.btn_newsfeed_start_comments);
            buttonStartComments.setVisibility(View.VISIBLE);
            buttonStartComments.setTag(data);
        } else {
            Button buttonAddComments = (Button) v.findViewById(R.id.btn_newsfeed_add_comments);
            buttonAddComments.setVisibility(View.VISIBLE);
            buttonAddComments.setTag(data);

            StringBuilder sb = new StringBuilder();
            String comments = (1 == numberOfComments) ? sb.append(numberOfComments).append(' ')
                    .append(context.getString(R.string.newsfeed_add_comments_comennt)).toString()
                    : sb.append(numberOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
            buttonAddComments.setText(comments);
        }

        // Tapping the photo opens ManagerActivity and passes the item's userId under the key
        // otherManagerId.
        imgHeadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerActivity.class);
                intent.putExtra("otherManagerId", data.userId);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Article rows hide the description and show the image, title, created time and the read
     * button tagged with the item.
     */
    private View initNewsArticleItem(NewsItem data, int position) {
        LayoutInflater inflator = context.getLayoutInflater();
        View v = inflator.inflate(R.layout.item_of_newfeed, null, false);
        
        v.findViewById(R.id.text_newsfeed_description).setVisibility(View.GONE);
        
        // The photo is cleared first, so it stays empty until AQuery delivers data.image.
        ImageView imgHeadPicture = (ImageView) v.findViewById(R.id.img_newsfeed_manager_photo);
        imgHeadPicture.setImageBitmap(null);
        imgHeadPicture.setImageDrawable(null);

        AQuery aq = new AQuery(v);
        aq.id(R.id.img_newsfeed_manager_photo).image(data.image, false, true, 70, 0);
        aq.id(R.id.text_newsfeed_title).text(data.title);
        aq.id(R.id.text_newsfeed_created_time).text(data.created);

        // numOfComments is a string and must hold a decimal integer, or parseInt throws
        // NumberFormatException and no row is built.
        int numberOfComments = Integer.parseInt(data.numOfComments);
        if (0 == numberOfComments) {
            Button buttonStartComments = (Button) v.findViewById(R.id.btn_newsfeed_start_comments);
            buttonStartComments.setVisibility(View.VISIBLE);
            buttonStartComments.setTag(data);
        } else {
            Button buttonAddComments = (Button) v.findViewById(R.id.btn_newsfeed_add_comments);
            buttonAddComments.setVisibility(View.VISIBLE);
            buttonAddComments.setTag(data);
            
            StringBuilder sb = new StringBuilder();
            String comments = (1 == numberOfComments) ? sb
                    .append(numberOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString()
                    : sb.append(numberOfComments).append(' ').append(
                            context.getString(R.string.newsfeed_add_comments_comennts)).toString();
            buttonAddComments.setText(comments);
        }

        Button buttonExpandNewsFeed = (Button) v.findViewById(R.id.btn_newsfeed_read);
        buttonExpandNewsFeed.setVisibility(View.VISIBLE);
        buttonExpandNewsFeed.setTag(data);
        
        return v;
    }

    /**
     * Tweet rows hide the title, show the created time and body, and put a fixed twitter icon in
     * the photo slot.
     */
    private View initTwitterItem(NewsItem data) {
        LayoutInflater inflator = context.getLayoutInflater();
        View v = inflator.inflate(R.layout.item_of_newfeed, null, false);
        
        v.findViewById(R.id.text_newsfeed_title).setVisibility(View.GONE);

        AQuery aq = new AQuery(v);
        aq.id(R.id.text_newsfeed_created_time).text(data.created);
        aq.id(R.id.text_newsfeed_description).text(data.body);
        
        ImageView imgHeadPicture = (ImageView) v.findViewById(R.id.img_newsfeed_manager_photo);
        imgHeadPicture.setImageBitmap(null);
        imgHeadPicture.setImageDrawable(null);
        
        try {
            // The icon id is read by field name from R.drawable through reflection. If the lookup
            // fails, the image stays cleared and only a verbose log line is written.
            int budgeImg = R.drawable.class.getField("newsfeed_twitter").getInt(null);
            imgHeadPicture.setImageDrawable(context.getResources().getDrawable(budgeImg));
            imgHeadPicture.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // icon did not load - not fatal.
            Log.v(NewfeedNewsAdapter.class.getCanonicalName(), "could not load twitter icon");
        }          

        // Same button rule as the other builders: 0 shows the start button, and any other count
        // shows the add button with a singular or plural label.
        int numberOfComments = Integer.parseInt(data.numOfComments);
        if (0 == numberOfComments) {
            Button buttonStartComments = (Button) v.findViewById(R.id.btn_newsfeed_start_comments);
            buttonStartComments.setVisibility(View.VISIBLE);
            buttonStartComments.setTag(data);
        } else {
            Button buttonAddComments = (Button) v.findViewById(R.id.btn_newsfeed_add_comments);
            buttonAddComments.setVisibility(View.VISIBLE);
            buttonAddComments.setTag(data);

            StringBuilder sb = new StringBuilder();
            String comments = (1 == numberOfComments) ? sb.append(numberOfComments).append(' ')
                    .append(context.getString(R.string.newsfeed_add_comments_comennt)).toString()
                    : sb.append(numberOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
            buttonAddComments.setText(comments);
        }

        return v;
    }
}
