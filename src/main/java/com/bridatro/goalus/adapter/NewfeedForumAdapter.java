/*
 * Binds forum news items to rows showing a topic or poll icon, title, creation time, a comment
 * button and a read or vote button. A recycled row is reused when given and every view is refilled
 * from the item at that position. The image and each shown button are tagged with the NewsItem, so
 * the item can be recovered from whichever view is clicked.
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

import com.androidquery.AQuery;
import com.bridatro.goalus.R;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsItem.NewsItemType;

import java.lang.reflect.Field;
import java.util.List;

public class NewfeedForumAdapter extends ArrayAdapter<NewsItem>{

	public NewfeedForumAdapter(Activity context, List<NewsItem> newsitems) {	
		super(context, R.layout.item_of_forumfeed, newsitems);
		this.context = context;
	}

	private Activity context;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		NewsItem item = this.getItem(position);
		
		View view = convertView;
		if (view == null) {
			LayoutInflater inflator= context.getLayoutInflater();
			view = inflator.inflate(R.layout.item_of_forumfeed, null, false);
		}
		
		
		ImageView img = (ImageView) view.findViewById(R.id.img_newsfeed_manager_photo);

		// Both clears run before the lookup so a recycled row shows no earlier icon if reflection
		// fails.
		img.setImageBitmap(null);
		img.setImageDrawable(null);
		img.setTag(item);
		
		try {
			
			String str = "";
			// Only POLL_ITEM gets the poll icon; every other type gets the topic icon.
			if(item.type == NewsItemType.POLL_ITEM){
				str  = "fit_newsfeed_profilepic_poll";
			}else{
				str  = "fit_newsfeed_profilepic_topic";
			}
			
			Field field = R.drawable.class.getField(str);
			int drawableId = field.getInt(null);
						
			img.setImageDrawable(context.getResources().getDrawable(drawableId));
		} catch (Exception e) {
			// On failure the message is logged and the image stays empty.
			Log.e("NewfeedTransfersAdapter", "twitter icon dont load");
		}
		
		
		// AQuery wraps the row so each id(...).text(...) call sets that TextView without a cast.
		AQuery n = new AQuery(view);
		n.id(R.id.text_newsfeed_title).text(item.title);
		n.id(R.id.text_newsfeed_created_time).text(item.created);
		
		
		// numOfComments is a string; a null or non-numeric value makes parseInt throw
		// NumberFormatException out of getView.
		int num_oof_comments = Integer.parseInt(item.numOfComments);
		// Zero shows the start-comments button and hides the add-comments one, and any other count
		// does the reverse; both buttons are set each time because the row may be recycled.
		if(num_oof_comments == 0){
			Button bw = (Button)view.findViewById(R.id.btn_newsfeed_start_comments);
			bw.setVisibility(View.VISIBLE);
			bw.setTag(item);
			view.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.btn_newsfeed_start_comments).setVisibility(View.GONE);
			Button b = (Button)view.findViewById(R.id.btn_newsfeed_add_comments);
			b.setVisibility(View.VISIBLE);
			b.setTag(item);
			
			StringBuilder sb = new StringBuilder();
			// Only a count of exactly 1 takes the singular word; 3 gives "3 " followed by the
			// plural string.
			if(1 == num_oof_comments){
				b.setText(sb.append(num_oof_comments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString());
			}else{
				b.setText(sb.append(num_oof_comments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString());
			}
		}
	
		// Polls restyle the read button as a green vote button, and other items set the layout's
		// read style back, as a recycled row may have shown a poll. The button is shown and tagged
		// for every item type.
		Button b = (Button)view.findViewById(R.id.btn_newsfeed_read);
		if(item.type == NewsItemType.POLL_ITEM){
			b.setBackgroundResource(R.drawable.floating_btn_green);
			b.setTextColor(context.getResources().getColor(R.color.kOctonaryColourOFF));		
			b.setText(context.getString(R.string.vote));
			b.setVisibility(View.VISIBLE);
		}else{
			b.setBackgroundResource(android.R.drawable.btn_default);
			b.setTextColor(context.getResources().getColor(R.color.kBodyTextColour));
			b.setText(context.getString(R.string.read));
		}
		
		b.setVisibility(View.VISIBLE);
		b.setTag(item);
		
		return view;
	}
}
