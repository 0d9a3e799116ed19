/*
 * Lists a minileague's head-to-head matches, each row showing the wager, both team names and both
 * scores, plus a button whose tag holds the match for the match-info handler. A row is inflated
 * only when none is recycled, and every text and the tag are rewritten on each call.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.MiniLeaguesH2H;

import java.util.List;
import java.util.Locale;

public class MiniLeagueH2HAdapter extends ArrayAdapter<MiniLeaguesH2H> {

    private Activity context;
    private List<MiniLeaguesH2H> list;

    public MiniLeagueH2HAdapter(Activity context, List<MiniLeaguesH2H> list){
        super(context, R.layout.item_of_mini_league_h2h, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null){
            view = context.getLayoutInflater().inflate(R.layout.item_of_mini_league_h2h, parent, false);
        }

        TextView wagerView = (TextView) view.findViewById(R.id.minileague_h2h_wager);
        TextView myTeamNameView = (TextView) view.findViewById(R.id.minileague_h2h_my_team_name);
        TextView awayTeamNameView = (TextView) view.findViewById(R.id.minileague_h2h_away_team_name);
        TextView myTeamResView = (TextView) view.findViewById(R.id.minileague_h2h_my_team_res);
        TextView awayTeamResView = (TextView) view.findViewById(R.id.minileague_h2h_away_team_name_res);

        MiniLeaguesH2H currentMatch = list.get(position);

        // The wager line joins the pound sign, the money wager, the value suffix, " + ", the
        // credit wager and the credit label. For example, wager 2 and credit wager 10 give the
        // pound sign, "2", the suffix, " + 10 " and the label.
        wagerView.setText(context.getString(R.string.pound) + currentMatch.wager + context.getString(R.string.value_sufix) + " + " + currentMatch.fitCreditsWager + String.format(Locale.getDefault(), " %s", context.getString(R.string.fitcredit_label)));
        // The home team fills the my-team views and the away team fills the away views.
        myTeamNameView.setText(currentMatch.homeTeamName);
        // Scores are converted with String.valueOf before setText, so they are shown as text.
        myTeamResView.setText(String.valueOf(currentMatch.homeTeamScore));
        awayTeamNameView.setText(currentMatch.awayTeamName);
        awayTeamResView.setText(String.valueOf(currentMatch.awayTeamScore));

        Button viewMatchInfoBtn = (Button) view.findViewById(R.id.btn_mini_leabue_view_match_info);
        viewMatchInfoBtn.setTag(currentMatch);
        return view;
    }
}
