/*
 * Shows a message conversation in which each row holds both a sent and a received layout, and only
 * the one matching the item's sendbyme direction is visible. Sent rows show just the text.
 * Received rows add the other party's name, read from the shared FiTState.messageInboxItem rather
 * than from the item, and the item's added date.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.R;
import com.bridatro.goalus.model.Message;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message.MessageItem> {

    private final LayoutInflater inflater;
    private List<Message.MessageItem> list;

    public MessageAdapter(Activity context, List<Message.MessageItem> list){
        super(context, R.layout.item_of_message_send_receive, list);
        this.list = list;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.item_of_message_send_receive, null, true);
        // The container that matches the direction is shown and the other hidden, since a
        // recycled row may come from a message of the other direction.
        switch (list.get(position).sendbyme) {
            // For SEND, only the sent text is written; the received views keep whatever they last
            // held but stay hidden.
            case SEND:
                view.findViewById(R.id.linear_message_send).setVisibility(View.VISIBLE);
                view.findViewById(R.id.linear_message_receive).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.text_message_send)).setText(list.get(position).message);
                break;
            // For RECEIVE, the name comes from FiTState.messageInboxItem, so that field must hold
            // the open conversation's inbox item before this list is shown.
            case RECEIVE:
                view.findViewById(R.id.linear_message_receive).setVisibility(View.VISIBLE);
                view.findViewById(R.id.linear_message_send).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.text_message_receive_mgr)).setText(FiTState.messageInboxItem.getFirstname() + " " + FiTState.messageInboxItem.getLastname());
                ((TextView) view.findViewById(R.id.text_message_receive_message)).setText(list.get(position).message);
                ((TextView) view.findViewById(R.id.text_message_receive_date)).setText(list.get(position).added);
                break;
        }
        return view;
    }
}
