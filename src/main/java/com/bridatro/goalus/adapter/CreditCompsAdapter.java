/*
 * Lists credit competition summaries in item_of_credit_comp_summary_2 rows, one CreditCompSummary
 * per row. getView recycles rows through a ViewHolderItem in the view tag and sets every
 * visibility and text on each bind, so a reused row never keeps another competition's state.
 * Membership and closure decide which status element shows. Fee and pot amounts get the fitcredit
 * label appended, and the separator bar is dropped on the final row.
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
import com.bridatro.goalus.model.CreditCompsPageData;

import java.util.List;
import java.util.Locale;

public class CreditCompsAdapter extends ArrayAdapter<CreditCompsPageData.CreditCompSummary> {
    Context c;
    LayoutInflater li;

    public CreditCompsAdapter(Activity context, List<CreditCompsPageData.CreditCompSummary> summaries) {
        super(context, R.layout.item_of_credit_comp_summary_2, summaries);
        this.c = context;
        this.li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            convertView = li.inflate(R.layout.item_of_credit_comp_summary_2, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.positionLayout = (LinearLayout) convertView.findViewById(R.id.cc_positionLayout);
            viewHolderItem.entryClosed = (TextView) convertView.findViewById(R.id.text_cc_entryclosed);
            viewHolderItem.enterNow = (TextView) convertView.findViewById(R.id.text_cc_enternow);
            viewHolderItem.pos = (TextView) convertView.findViewById(R.id.text_cc_position);
            viewHolderItem.name = (TextView) convertView.findViewById(R.id.text_cc_name);
            viewHolderItem.entryFee = (TextView) convertView.findViewById(R.id.text_cc_entry_fee);
            viewHolderItem.prizePlaces = (TextView) convertView.findViewById(R.id.text_cc_prize_places);
            viewHolderItem.maxPrize = (TextView) convertView.findViewById(R.id.text_cc_max_prize);
            viewHolderItem.minPrize = (TextView) convertView.findViewById(R.id.text_cc_min_prize);
            viewHolderItem.spaces = (TextView) convertView.findViewById(R.id.text_cc_spaces);
            viewHolderItem.bar = (ImageView) convertView.findViewById(R.id.image_cc_green_bar);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        CreditCompsPageData.CreditCompSummary compsSummary = getItem(position);
        if (compsSummary != null) {
            // Status elements follow isMember and isClosed. A member sees the position layout, a
            // closed competition shows entry-closed, and enter-now appears only when neither
            // holds. A member of a closed competition gets both the position layout and
            // entry-closed.
            viewHolderItem.positionLayout.setVisibility(compsSummary.isMember ? View.VISIBLE : View.GONE);
            viewHolderItem.entryClosed.setVisibility(compsSummary.isClosed ? View.VISIBLE : View.GONE);
            viewHolderItem.enterNow.setVisibility(!compsSummary.isMember && !compsSummary.isClosed ? View.VISIBLE : View.GONE);
            viewHolderItem.name.setText(compsSummary.name);
            // Fees and pots read as the number, a space, then the label; entry 50 gives "50 "
            // followed by the fitcredit_label string.
            viewHolderItem.entryFee.setText(String.format(Locale.getDefault(), "%d %s", compsSummary.entry, c.getString(R.string.fitcredit_label)));
            viewHolderItem.prizePlaces.setText(String.format(Locale.getDefault(), "%d", compsSummary.prizePlaces));
            viewHolderItem.maxPrize.setText(String.format(Locale.getDefault(), "%d %s", compsSummary.maxPot, c.getString(R.string.fitcredit_label)));
            viewHolderItem.minPrize.setText(String.format(Locale.getDefault(), "%d %s", compsSummary.minPot, c.getString(R.string.fitcredit_label)));
            // Spaces show current teams over the maximum: 12 of 20 gives "12/20".
            viewHolderItem.spaces.setText(String.format(Locale.getDefault(), "%d/%d", compsSummary.numTeams, compsSummary.maxTeams));

            // Non-members get an empty position text, so a recycled row does not keep a previous
            // member's position even while its layout is hidden.
            viewHolderItem.pos.setText(compsSummary.isMember ? String.format(Locale.getDefault(), "%d", compsSummary.position) : "");
            // The separator bar hides only on the last row. With 3 items, position 2 equals
            // getCount() - 1 and loses its bar.
            viewHolderItem.bar.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolderItem {
        LinearLayout positionLayout;
        TextView entryClosed;
        TextView enterNow;
        TextView pos;
        TextView name;
        TextView entryFee;
        TextView prizePlaces;
        TextView maxPrize;
        TextView minPrize;
        TextView spaces;
        ImageView bar;
    }
}
