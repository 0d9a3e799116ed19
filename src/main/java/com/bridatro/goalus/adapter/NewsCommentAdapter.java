/*
 * Shows the comments on a news item, one row per NewsComment. A view holder kept in each row's tag
 * lets reused rows skip the findViewById lookups. Each row shows the author's name and photo, the
 * comment in single quotes and its time, with report, edit and remove buttons tagged with the
 * comment. Which buttons are visible depends on the canDelete flag and on whether the comment's
 * author is the current user.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.NewsComment;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class NewsCommentAdapter extends ArrayAdapter<NewsComment> {

    private LayoutInflater inflater;
    /**
     * When true, the remove button is shown on every comment.
     */
    private boolean canDelete;
    private Context context;

    public NewsCommentAdapter(Activity activity, List<NewsComment> selectedList, boolean canDelete) {
        super(activity, R.layout.item_of_newsfeed_comment, selectedList);

        inflater = activity.getLayoutInflater();
        this.canDelete = canDelete;
        this.context = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {

            // Inflating with a non-null root attaches the row to that new LinearLayout and returns
            // the LinearLayout. convertView is therefore the wrapper, and findViewById still finds
            // the children inside it.
            convertView = inflater.inflate(R.layout.item_of_newsfeed_comment, new LinearLayout(context));

            viewHolder = new ViewHolderItem();
            viewHolder.mgrImg = (ImageView) convertView.findViewById(R.id.img_comment_head_photo);
            viewHolder.mgrName = (TextView) convertView.findViewById(R.id.text_comments_title);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.text_comments_description);
            viewHolder.date = (TextView) convertView.findViewById(R.id.text_comments_comment_time);
            viewHolder.report = (Button) convertView.findViewById(R.id.btn_comments_report);
            viewHolder.edit = (Button) convertView.findViewById(R.id.btn_comments_edit);
            viewHolder.remove = (Button) convertView.findViewById(R.id.btn_comments_remove);
            convertView.setTag(viewHolder);
        } else {
            // A reused row has its photo cleared so the previous comment's picture does not show
            // while the new one loads.
            viewHolder = (ViewHolderItem) convertView.getTag();
            viewHolder.mgrImg.setImageBitmap(null);
            viewHolder.mgrImg.setImageDrawable(null);
        }

        NewsComment newsComment = getItem(position);
        // A null item leaves the reused row's texts and tags as they were for its previous
        // comment.
        if (null != newsComment) {
            viewHolder.mgrName.setText(String.format(Locale.getDefault(), "%s %s", newsComment.managerFirstname,
                    newsComment.managerLastname));
            viewHolder.comment.setText(String.format(Locale.getDefault(), "'%s'", newsComment.comment));
            viewHolder.date.setText(newsComment.created);
            // Picasso loads only when there is a URL. Otherwise any pending load is cancelled and the image stays cleared.
            if (newsComment.managerImage != null && newsComment.managerImage.length() > 0) {
                Picasso.with(context).load(newsComment.managerImage).placeholder(R.drawable.blank_profile_image)
                        .into(viewHolder.mgrImg);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.mgrImg);
            }
            viewHolder.mgrImg.setTag(newsComment);
            viewHolder.report.setTag(newsComment);
            viewHolder.report.setVisibility(View.VISIBLE);
            viewHolder.edit.setTag(newsComment);
            viewHolder.edit.setVisibility(View.INVISIBLE);
            viewHolder.remove.setTag(newsComment);
            viewHolder.remove.setVisibility(View.INVISIBLE);
            // Report is always shown, edit only for the author, and remove for the author or when
            // canDelete is set. For example, canDelete false on another user's comment shows
            // report only.
            if ( canDelete ) {
                viewHolder.remove.setVisibility(View.VISIBLE);
            }

            // getCurrentUserId returns a string that must parse as an integer, and it is compared
            // with the comment's numeric userId.
            if (newsComment.userId == Integer.parseInt(Utils.getCurrentUserId(context))) {
                viewHolder.report.setVisibility(View.VISIBLE);
                viewHolder.edit.setVisibility(View.VISIBLE);
                viewHolder.remove.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Holds the child views of one row. It is created once per inflated row and stored in that
     * row's tag.
     */
    static class ViewHolderItem {
        ImageView mgrImg;
        TextView mgrName;
        TextView comment;
        TextView date;
        Button edit;
        Button report;
        Button remove;
    }
}
