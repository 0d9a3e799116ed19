/*
 * Binds a list of MiniLeaguesTeams to list rows, one row per team, showing its rank, a small
 * badge, the team name, the manager's full name and its value field. Each getView call reuses the
 * recycled row when one is given, otherwise inflates a new one, then refills every field from the
 * list entry at that position. The badge is found by reflecting over R.drawable for a field named
 * by Utils.generateBadgeName.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.MiniLeaguesTeams;

import java.lang.reflect.Field;
import java.util.List;

public class MiniLeagueRichListAdapter extends ArrayAdapter<MiniLeaguesTeams>{

	public MiniLeagueRichListAdapter(Activity context,
			List<MiniLeaguesTeams> objects) {	
		super(context, R.layout.item_of_mini_league_rich_list, objects);
		this.context = context;
		// getView reads rows straight from this reference rather than through getItem.
		this.list = objects;
	}

	private Activity context;

	private List<MiniLeaguesTeams> list;
	private Class<R.drawable> res;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		View view = convertView;
		if (view == null) {
			LayoutInflater inflator= context.getLayoutInflater();
			view = inflator.inflate(R.layout.item_of_mini_league_rich_list, null, true);
		}
		((TextView) view.findViewById(R.id.text_mini_leagues_team_pos)).setText(String.valueOf(position+1));
		
		ImageView img = (ImageView) view.findViewById(R.id.img_mini_leagues_team);
		
		String str = Utils.generateBadgeName(list.get(position).bageId, FiTConfig.Badge_Size.kSmall);
			
		try {
			// badge drawable is looked up by its resource name
			res = R.drawable.class;
			Field field = res.getField(str);
			int drawableId = field.getInt(null);
						
			img.setImageDrawable(context.getResources().getDrawable(drawableId));
		} catch (Exception e) {
			// Clearing matters for a recycled row, which would otherwise keep the previous team's
			// badge when the lookup fails.
			img.setImageDrawable(null);
			
		}
	
		((TextView) view.findViewById(R.id.text_mini_leagues_team_name)).setText(list.get(position).teamName);
		((TextView) view.findViewById(R.id.text_mini_leagues_team_mgr)).setText(list.get(position).managerFirstName + " " + list.get(position).managerLastName);
		((TextView) view.findViewById(R.id.text_mini_leagues_team_ponts)).setText(String.valueOf(list.get(position).value));
		
		return view;
	}
	
}
