/*
 * Shows an array of help strings, one per item_of_help row, reading straight from the array passed
 * in rather than through getItem.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;

public class HelpAdapter extends ArrayAdapter<String> {

	private Activity context;
	private String[] list;
	
	public HelpAdapter(Activity iContext, String[] iList) {
		super(iContext, R.layout.item_of_help, iList);
		
		this.context = iContext;
		this.list = iList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		
		// A recycled row is reused as is; each bind looks the text view up again and sets the
		// string at this position.
		if(rowView == null)
		{
			LayoutInflater inflator = context.getLayoutInflater();
			rowView = inflator.inflate(R.layout.item_of_help, null, true);
		}
		
		TextView textView = (TextView) rowView.findViewById(R.id.text_help_item);
		textView.setText(list[position]);
		
		return rowView;
	}
}
