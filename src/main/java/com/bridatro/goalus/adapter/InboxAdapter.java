/*
 * Shows the message inbox as a list, one row per MessageInboxItem with the sender's full name, the
 * message text and when it was added.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.MessageInboxItem;

import java.util.List;

public class InboxAdapter extends ArrayAdapter<MessageInboxItem> {

    private final LayoutInflater inflater;
    private List<MessageInboxItem> list;

    public InboxAdapter(Activity context, List<MessageInboxItem> list){
        super(context, R.layout.item_of_inbox, list);
        this.list = list;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; all three texts are rewritten on
        // every call. The date joins three values from getAdded() with slashes, and the middle
        // value is increased by one before it is shown.
        if (view == null)
            view = inflater.inflate(R.layout.item_of_inbox, null, true);
        ((TextView)view.findViewById(R.id.text_inbox_mgr)).setText(list.get(position).getFirstname() + " " + list.get(position).getLastname());
        ((TextView)view.findViewById(R.id.text_inbox_message)).setText(list.get(position).getMessage());
        ((TextView)view.findViewById(R.id.text_inbox_added)).setText(list.get(position).getAdded().get(5) + "/" + (list.get(position).getAdded().get(2) + 1) + "/" + list.get(position).getAdded().get(1));
        return view;
    }
}
