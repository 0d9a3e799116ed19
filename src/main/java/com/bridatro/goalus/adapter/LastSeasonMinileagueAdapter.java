/*
 * Lists last season's minileagues, each row showing the league name and its minileagueId as the
 * pin, with a resume button. The resume button's tag holds the row's LastSeasonMinileague so its
 * click handler knows which league to resume.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.LastSeasonMinileague;

import java.util.List;

public class LastSeasonMinileagueAdapter extends ArrayAdapter<LastSeasonMinileague> {

    private Activity context;
    private List<LastSeasonMinileague> list;

    public LastSeasonMinileagueAdapter(Activity context, List<LastSeasonMinileague> list){
        super(context, R.layout.item_of_last_season_minileagues, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when none is recycled. The name, pin and button tag are rewritten
        // on every call, so a reused row never keeps the previous league's data.
        if (view == null){
            view = context.getLayoutInflater().inflate(R.layout.item_of_last_season_minileagues, null, true);
        }
        LastSeasonMinileague currentMiniLeague = list.get(position);

        TextView name = (TextView) view.findViewById(R.id.text_lsml_minileague_name);
        name.setText(currentMiniLeague.name);

        TextView pin = (TextView) view.findViewById(R.id.text_lsml_pin);
        pin.setText(currentMiniLeague.minileagueId);

        View resumeBtn = view.findViewById(R.id.btn_lsml_resume);
        resumeBtn.setTag(currentMiniLeague);

        return view;
    }
}
