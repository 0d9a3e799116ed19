/*
 * Shows rich-list entries in the order given, numbering each row from 1 by its position. Each row
 * has a team badge chosen by badge id, a manager name built from first and last name through a
 * format string, and the entry's value with one decimal. Rows are recycled through a view holder
 * kept in the row tag.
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
import com.bridatro.goalus.model.RichlistModel;

import java.util.ArrayList;
import java.util.Locale;

public class RichListCurrentAdapter extends ArrayAdapter<RichlistModel> {

	LayoutInflater inflater;
	Context context;

	static class ViewHolderItem {
		ImageView imgTeam;
		TextView num;
		TextView name;
		TextView mgr;
		TextView points;
	}

	public RichListCurrentAdapter(Activity context,
			ArrayList<RichlistModel> objects) {
		super(context, R.layout.item_of_rich_list_current, objects);
		this.context = context;
		inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolderItem holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.item_of_rich_list_current, parent,
					false);
			// configure view holder
			holder = new ViewHolderItem();

			holder.imgTeam = (ImageView) view
					.findViewById(R.id.img_rich_list_team);
			holder.num = (TextView) view
					.findViewById(R.id.text_rich_list_team_pos);
			holder.name = (TextView) view
					.findViewById(R.id.text_rich_list_team_name);
			holder.mgr = (TextView) view
					.findViewById(R.id.text_rich_list_team_mgr);
			holder.points = (TextView) view
					.findViewById(R.id.text_rich_list_team_ponts);

			view.setTag(holder);
		} else {
			holder = (ViewHolderItem) view.getTag();
		}

		RichlistModel richlist = getItem(position);

		if (richlist != null) {
			// The badge resource name is built from the badge id, so badge id "12" gives
			// "teambadge_12_30px", which Utils.getResId turns into a resource id.
			holder.imgTeam.setImageDrawable(context.getResources().getDrawable(Utils.getResId(String.format("teambadge_%s_30px", richlist.getBadgeid()))));
			// The rank comes only from the position, so the list must already be sorted: the first
			// row shows "1", the second "2".
			holder.num.setText(String.valueOf(position + 1));
			holder.name.setText(richlist.getName());
			holder.mgr.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), richlist.getFirstname(), richlist.getLastname()));
			// The value string is parsed and rounded to one decimal, so "1234.56" shows "1234.6",
			// using the default locale's decimal separator. Non-numeric text throws
			// NumberFormatException.
			holder.points.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(richlist.getValue())));
		}

		return view;
	}


}
