/*
 * Binds AppModel entries to item_of_choose_app rows. getView inflates a row only when no recycled
 * view is offered, caching its child views in a ViewHolderItem held as the view tag, then fills
 * them from the model at that position. The numeric app type selects the slice image, trophy and
 * season colour, and getSeasonName builds the season label from the model's name and that type.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.AppModel;

import java.util.ArrayList;
import java.util.Locale;

public class CreateITeamAdapter extends ArrayAdapter<AppModel> {
    Context c;
    LayoutInflater li;

    public CreateITeamAdapter(Activity context, ArrayList<AppModel> apps) {
        super(context, R.layout.item_of_choose_app, apps);
        this.c = context;
        this.li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            convertView = li.inflate(R.layout.item_of_choose_app, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.slice = (ImageView) convertView.findViewById(R.id.image_competition_slice);
            viewHolderItem.trophy = (ImageView) convertView.findViewById(R.id.image_competition_trophy);
            viewHolderItem.comingsoon = (LinearLayout) convertView.findViewById(R.id.img_choose_coming_soon);
            viewHolderItem.compname = (TextView) convertView.findViewById(R.id.text_competition_name);
            viewHolderItem.season = (TextView) convertView.findViewById(R.id.text_choose_season);
            viewHolderItem.prizes = (TextView) convertView.findViewById(R.id.text_choose_prizes);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        AppModel app = getItem(position);
        if (app != null) {
            // The app type must be an integer string; parseInt throws NumberFormatException
            // otherwise.
            int appType = Integer.parseInt(app.getApptype());

            viewHolderItem.slice.setImageResource(Utils.colourForAppType(Integer.parseInt(app.getApptype())));
            viewHolderItem.trophy.setBackgroundResource(Utils.trophyForAppType(Integer.parseInt(app.getApptype())));
            viewHolderItem.compname.setText(app.getDescription());
            viewHolderItem.season.setText(getSeasonName(app.getName(), appType));
            // The id from colourForAppType serves both as the slice image above and, through
            // getColor, as the season text colour.
            viewHolderItem.season.setTextColor(c.getResources().getColor(Utils.colourForAppType(Integer.parseInt(app.getApptype()))));
            viewHolderItem.prizes.setText(app.getPrizes());
            // A status of "p", in any case, shows the coming-soon layout; any other status hides
            // it, which also resets a recycled row.
            viewHolderItem.comingsoon.setVisibility(app.getStatus().equalsIgnoreCase("p") ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the last space-separated word of the name and appends the season string for types 1,
     * 2, 5, 6 and 7. For name "Cup Final" with type 2 it gives "Final" plus the season text; with
     * type 3 it gives just "Final" and a trailing space.
     */
    private String getSeasonName(String name, int appType) {
        String[] parts = name.split(" ");
        // A name of only spaces splits into an empty array, which is why the length is checked.
        String lastPart = parts.length > 0 ? parts[parts.length - 1] : "";

        String seasonName = "";
        if (appType == 1 || appType == 2 || appType == 5 || appType == 6 || appType == 7) {
            seasonName = c.getString(R.string.season);
        }

        return String.format(Locale.getDefault(), "%s %s", lastPart, seasonName);
    }

    static class ViewHolderItem {
        ImageView slice;
        ImageView trophy;
        LinearLayout comingsoon;
        TextView compname;
        TextView season;
        TextView prizes;
    }
}
