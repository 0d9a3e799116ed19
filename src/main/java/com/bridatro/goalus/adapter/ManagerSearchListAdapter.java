/*
 * Lists manager search results, each row with a profile picture, the manager's full name and a
 * view button. Rows reuse child views through a ViewHolderItem kept in the row's tag. Pressing the
 * button passes the row position to ManagerSearchActivity.viewMgrBtnPressed, so the adapter must
 * be built with that activity as its context.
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
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.ManagerSearchActivity;
import com.bridatro.goalus.model.ManagerSearchModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ManagerSearchListAdapter extends ArrayAdapter<ManagerSearchModel> {
    Context c;
    LayoutInflater li;

    static class ViewHolderItem {
        ImageView imgMgr;
        TextView txtMgrName;
        Button btnViewMgr;
    }

    public ManagerSearchListAdapter(Activity context, List<ManagerSearchModel> list) {
        super(context, R.layout.l_mgrsearchlistitem, list);
        c = context;
        li = context.getLayoutInflater();
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolder = null;
        if (view == null) {
            view = li.inflate(R.layout.l_mgrsearchlistitem, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.imgMgr = (ImageView) view.findViewById(R.id.imgMgr);
            viewHolder.txtMgrName = (TextView) view.findViewById(R.id.txtMgrName);
            viewHolder.btnViewMgr = (Button) view.findViewById(R.id.btnViewMgr);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }

        ManagerSearchModel mgr = getItem(position);
        if (mgr != null) {
            // Cancelling any pending load and resetting to the blank image first keeps a recycled
            // row from showing the previous manager's picture, including one that arrives late.
            Picasso.with(c).cancelRequest(viewHolder.imgMgr);
            viewHolder.imgMgr.setImageDrawable(c.getResources().getDrawable(R.drawable.blank_profile_image));
            String pic = mgr.getImage();
            // An empty image string leaves the blank placeholder in place.
            if (pic.length() > 0) {
                if (pic.startsWith("http://graph.facebook.com")) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(pic);
                    builder.insert(4, "s");
                    pic = builder.toString();
                }

                Picasso.with(c).load(pic).into(viewHolder.imgMgr);
            }
            viewHolder.txtMgrName.setText(mgr.getFirstname() + " " + mgr.getLastname());
            // The position is stored as an Integer, which the click listener reads back and hands
            // to the activity.
            viewHolder.btnViewMgr.setTag(Integer.valueOf(position));

            viewHolder.btnViewMgr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ManagerSearchActivity) ManagerSearchListAdapter.this.c).viewMgrBtnPressed((Integer) v.getTag());
                }
            });
        }
        return view;
    }
}
