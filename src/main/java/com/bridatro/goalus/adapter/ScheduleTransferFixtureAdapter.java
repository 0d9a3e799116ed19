/*
 * Renders a mixed list for picking a fixture, where each BaseFixtureModel becomes a date header,
 * an empty-state message or a fixture row. Fixture rows show home and away team names and a select
 * button. The button carries the fixture id as its tag and hands the tapped view to
 * FixtureSelectorActivity.fixtureSelected. A fresh view is inflated on every call and convertView
 * is ignored, because the three row kinds use different layouts and the adapter declares no view
 * types for recycling.
 */
package com.bridatro.goalus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.FixtureSelectorActivity;
import com.bridatro.goalus.model.BaseFixtureModel;
import com.bridatro.goalus.model.FixtureHeaderModel;
import com.bridatro.goalus.model.ScheduledFixtureModel;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class ScheduleTransferFixtureAdapter extends
		ArrayAdapter<BaseFixtureModel> {

	private LayoutInflater inflater;
	private Context context;
	private FixtureSelectorActivity fsa;

	public ScheduleTransferFixtureAdapter(Context context, int resource,
			ArrayList<BaseFixtureModel> objects, FixtureSelectorActivity fsa) {
		super(context, resource, objects);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fsa = fsa;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseFixtureModel obj = getItem(position);
		View rowView;

		// The header flag is checked before the empty flag, so an item flagged as both renders as
		// a header. A header item is cast to FixtureHeaderModel and any remaining item to
		// ScheduledFixtureModel, so an item of another subclass throws ClassCastException.
		if (obj.isFixtureHeader()) {
			rowView = inflater.inflate(R.layout.l_scheduled_fixture_header,
					parent, false);
			ScheduleFixtureHeaderItem holder = new ScheduleFixtureHeaderItem();
			holder.koLbl = (TextView) rowView
					.findViewById(R.id.fixtureSelectTime);
			FixtureHeaderModel header = (FixtureHeaderModel) obj;
			holder.koLbl.setText(header.getDateString());

		} else if (obj.isEmptyHeader()) {
			// The empty-state row always shows the fixed message for no remaining schedule times.
			rowView = inflater.inflate(R.layout.l_empty_list_row, parent, false);
			TextView textTV = (TextView) rowView.findViewById(R.id.emptyMsg);
			textTV.setText(context.getString(R.string.noremainingscheduletimes));
		} else {
			rowView = inflater.inflate(R.layout.l_schedule_fixture_row, parent,
					false);
			ScheduleFixtureItem holder = new ScheduleFixtureItem();
			holder.selectFixtureBtn = (ImageButton) rowView
					.findViewById(R.id.fixtureSelectBtn);
			holder.homeTeamLbl = (TextView) rowView
					.findViewById(R.id.homeTeamLbl);
			holder.awayTeamLbl = (TextView) rowView
					.findViewById(R.id.awayTeamLbl);

			ScheduledFixtureModel fixture = (ScheduledFixtureModel) obj;

			holder.homeTeamLbl.setText(fixture.getHometeamName());
			holder.awayTeamLbl.setText(fixture.getAwayteamName());
			// The id travels on the button, so one listener shape serves every fixture row and the
			// activity can tell which fixture was tapped from the view alone.
			holder.selectFixtureBtn.setTag(fixture.getFixtureId());
			holder.selectFixtureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fsa.fixtureSelected(v);

				}
			});

		}

		return rowView;

	}

	/**
	 * These holders are never stored with setTag. They only group the lookups made during a single
	 * getView call.
	 */
	private static class ScheduleFixtureHeaderItem {
		TextView koLbl;
	}

	private static class ScheduleFixtureItem {
		ImageButton selectFixtureBtn;
		TextView homeTeamLbl;
		TextView awayTeamLbl;
	}

}
