/*
 * Binds head-to-head challenge news items to rows with a medium badge, a fixed challenge title,
 * the item's statement, its creation time and a comment button. A recycled row is reused when
 * given, and every view is refilled from the item at that position. Whichever comment button is
 * shown is tagged with the NewsItem so the item can be recovered from the clicked view.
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
import com.bridatro.goalus.model.NewsItem;

import java.lang.reflect.Field;
import java.util.List;

public class NewfeedH2HAdapter extends ArrayAdapter<NewsItem>{

	public NewfeedH2HAdapter(Activity context, List<NewsItem> newsitems) {	
		super(context, R.layout.item_of_newfeed, newsitems);
		this.context = context;
	}

	private Activity context;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		NewsItem item = this.getItem(position);
		
		View view = convertView;
		if (view == null) {
			LayoutInflater inflator= context.getLayoutInflater();
			view = inflator.inflate(R.layout.item_of_newfeed, null, false);
		}
		
		
		ImageView img = (ImageView) view.findViewById(R.id.img_newsfeed_manager_photo);		
		TextView title = (TextView)view.findViewById(R.id.text_newsfeed_title);
		TextView desc = (TextView)view.findViewById(R.id.text_newsfeed_description);
		TextView created = (TextView)view.findViewById(R.id.text_newsfeed_created_time);
		
		// The badge name comes from budgeId at medium size and is resolved below by reflection on
		// R.drawable.
		String badge = Utils.generateBadgeName(item.budgeId, FiTConfig.Badge_Size.kMedium);
		
		try {
			Field field = R.drawable.class.getField(badge);
			int drawableId = field.getInt(null);
						
			img.setImageDrawable(context.getResources().getDrawable(drawableId));
			// Visibility is set only on success; on failure the image is cleared and budgeId
			// logged, while visibility stays as the layout or recycled row left it.
			img.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e("NewfeedTransfersAdapter", "budge dont load, budgeId = " + item.budgeId);
			img.setImageDrawable(null);
		}
		
		// Every item gets the same title; the statement carries what differs.
		title.setText(context.getString(R.string.newsfeed_h2h_item_titele_h2h_challenge));
		desc.setText(item.statement);
		created.setText(item.created);
		
		// A null or non-numeric count makes parseInt throw NumberFormatException out of getView.
		int num_oof_comments = Integer.parseInt(item.numOfComments);
		// Only zero shows the start button; any other count, negative included, shows the add
		// button, and only exactly 1 uses the singular word, so 5 reads "5 " plus the plural
		// string.
		if(num_oof_comments == 0){
			Button b = (Button)view.findViewById(R.id.btn_newsfeed_start_comments);
			b.setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
			b.setTag(item);
		}else{
			Button b = (Button)view.findViewById(R.id.btn_newsfeed_add_comments);
			b.setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_newsfeed_start_comments).setVisibility(View.GONE);
			b.setTag(item);
			
			StringBuilder sb = new StringBuilder();
			if(1 == num_oof_comments){
				b.setText(sb.append(num_oof_comments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString());
			}else{
				b.setText(sb.append(num_oof_comments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString());
			}
		}
		
		return view;
	}
}
