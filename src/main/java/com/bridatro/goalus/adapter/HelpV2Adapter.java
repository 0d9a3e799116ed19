/*
 * Lists help category names in l_helpoption rows. The title view is cached in a ViewHolderItem
 * stored as the row's tag, so recycled rows skip findViewById.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;

import java.util.ArrayList;

public class HelpV2Adapter extends ArrayAdapter<String> {
    private LayoutInflater li;

    public HelpV2Adapter(Activity context, ArrayList<String> categories) {
        super(context, R.layout.l_helpoption, categories);
        this.li = context.getLayoutInflater();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row to it; the list view adds the row itself.
            convertView = li.inflate(R.layout.l_helpoption, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.title = (TextView) convertView.findViewById(R.id.helpOptionCellTitle);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        String category = getItem(position);
        // A null entry leaves the title as it was, so a recycled row keeps the text it last
        // showed.
        if (category != null) {
            viewHolderItem.title.setText(category);
        }
        return convertView;
    }

    static class ViewHolderItem {
        TextView title;
    }
}
