/*
 * Binds mini-league banter feed items to rows: a team status update, a topic or a poll, each with
 * title, optional description, a badge or profile picture, creation time and comment buttons. Rows
 * keep a ViewHolderItem in their tag. On every bind each clickable view is tagged with the current
 * item and its listener passes the view to a method of the hosting MinileagueBanterActivity, so
 * the constructor's Activity must be that class. Profile pictures load asynchronously through
 * Picasso, so any pending request on a recycled image view is cancelled before the new item is
 * bound.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.MinileagueBanterActivity;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsItem.NewsItemType;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewfeedMiniLeagueAdapter extends ArrayAdapter<NewsItem>{

    private Activity context;
    private LayoutInflater inflater;

    public NewfeedMiniLeagueAdapter(Activity context, List<NewsItem> newsitems) {
        super(context, R.layout.item_of_newfeed, newsitems);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem holder;
        if (convertView == null) {
            // Given a non-null root, this two-argument inflate attaches the layout to that new
            // LinearLayout and returns it, so the row view is the wrapper and the lookups below
            // search inside it.
            convertView = inflater.inflate(R.layout.item_of_newfeed, new LinearLayout(context));
            holder = new ViewHolderItem();

            holder.articleClickArea = (LinearLayout)convertView.findViewById(R.id.articleClickArea);
            holder.badge = (ImageView)convertView.findViewById(R.id.img_newsfeed_manager_photo);
            holder.created = (TextView)convertView.findViewById(R.id.text_newsfeed_created_time);
            holder.desc = (TextView)convertView.findViewById(R.id.text_newsfeed_description);
            holder.title = (TextView)convertView.findViewById(R.id.text_newsfeed_title);
            holder.commentBtn = (Button)convertView.findViewById(R.id.btn_newsfeed_start_comments);
            holder.commentsBtn = (Button)convertView.findViewById(R.id.btn_newsfeed_add_comments);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        final NewsItem item = this.getItem(position);

        if (item != null) {

            holder.created.setText(item.created);

            // Tagging with the item on every bind lets the activity's handler recover the item
            // this row shows now from the clicked view.
            holder.articleClickArea.setTag(item);
            holder.articleClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MinileagueBanterActivity) context).onReadClick(v);
                }
            });

            // Cancelling first keeps a slow load for the previous item from landing on this row
            // after it is rebound, and clearing removes the old picture meanwhile.
            Picasso.with(context).cancelRequest(holder.badge);
            holder.badge.setImageDrawable(null);
            holder.badge.setTag(item);
            holder.badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MinileagueBanterActivity) context).onLoadMngProfile(v);
                }
            });

            holder.commentBtn.setTag(item);
            holder.commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MinileagueBanterActivity) context).onStartCommentsClick(v);
                }
            });

            holder.commentsBtn.setTag(item);
            holder.commentsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MinileagueBanterActivity) context).onStartCommentsClick(v);
                }
            });

            // A null or non-numeric count makes parseInt throw NumberFormatException out of
            // getView.
            int num_oof_comments = Integer.parseInt(item.numOfComments);
            if (num_oof_comments > 0) {
                holder.commentBtn.setVisibility(View.GONE);
                holder.commentsBtn.setVisibility(View.VISIBLE);
                // The format gets the count and a suffix: 1 gives an empty suffix, 4 gives the
                // plural string.
                holder.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), num_oof_comments, (num_oof_comments > 1) ? context.getString(R.string.plural) : ""));
            } else {
                // Zero or a negative count shows the start-comments button instead.
                holder.commentBtn.setVisibility(View.VISIBLE);
                holder.commentsBtn.setVisibility(View.GONE);
            }

            // type is compared with equals, so a null type throws; a type matching none of the
            // three branches keeps the recycled row's title, description and visibility, with only
            // the badge already cleared above.
            if (item.type.equals(NewsItemType.USER_TEAM_STATUS)) {

                holder.title.setText(String.format("%s %s", item.managerFirstname, item.managerLastname));
                // String concatenation turns a null comment into "null" inside the quotes.
                holder.desc.setText("\"" + item.comment + "\"");
                holder.desc.setVisibility(View.VISIBLE);

                String img = item.managerImage;

                // managerImage must not be null; an empty string shows the blank profile drawable.
                if (img.length() > 0) {

                    // switch Facebook picture URLs from http to https
                    if (img.startsWith("http://graph.facebook.com")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(img);
                        sb.insert(4, "s");
                        img = sb.toString();
                    }

                    // The picture is scaled to fill 60 by 60 pixels and cropped around its centre.
                    Picasso.with(context)
                            .load(img)
                            .resize(60,60)
                            .centerCrop()
                            .into(holder.badge);

                } else {
                    holder.badge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blank_profile_image));
                }
                holder.badge.setVisibility(View.VISIBLE);
            } else if (item.type.equals(NewsItemType.ML_TOPIC_ITEM)) {
                holder.title.setText(item.title);
                // Topics and polls empty and hide the description because a recycled status row
                // left it visible.
                holder.desc.setText("");
                holder.desc.setVisibility(View.GONE);
                holder.badge.setImageDrawable(ContextCompat.getDrawable(context, Utils.getResId("fit_newsfeed_profilepic_topic")));
                holder.badge.setVisibility(View.VISIBLE);
            } else if (item.type.equals(NewsItemType.ML_POLL_ITEM)) {
                holder.title.setText(item.title);
                holder.desc.setText("");
                holder.desc.setVisibility(View.GONE);
                holder.badge.setImageDrawable(ContextCompat.getDrawable(context, Utils.getResId("fit_newsfeed_profilepic_poll")));
                holder.badge.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolderItem {

        LinearLayout articleClickArea;
        ImageView badge;
        TextView created;
        TextView desc;
        TextView title;
        Button commentBtn;
        Button commentsBtn;
    }
}
