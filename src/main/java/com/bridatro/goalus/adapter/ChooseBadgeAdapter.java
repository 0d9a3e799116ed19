/*
 * Supplies badge rows for a badge picker, four badges per row. There are 18 rows of free badges
 * followed by 5 rows of gold badges, or only the 5 gold rows when goldBadgesOnly is set. Each
 * image is resolved by name through reflection on R.drawable, tagged with a numeric badge id, and
 * given the caller's click listener. A gold badge whose id is not in badgesOwned also gets its
 * background and price shown. Any lookup or parse failure is caught and printed, which leaves the
 * rest of that row unbound.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;

import java.util.ArrayList;

public class ChooseBadgeAdapter extends BaseAdapter {

    /**
     * Counts rows, not badges: 18 rows of 4 give free badges 0 to 71.
     */
    private int mNumOfFreeBadges = 18;
    /**
     * Also counts rows: 5 rows of 4 give gold badges 1 to 20.
     */
    private int mNumOfGoldBadges = 5;
    private View.OnClickListener listener;
    private Activity context;
    private ArrayList<String> badgesOwned;
    private Class<R.drawable> res;
    /**
     * When true, only gold rows are listed and they start at row 0 instead of row 18.
     */
    private boolean goldBadgesOnly;

    public ChooseBadgeAdapter(Activity context, View.OnClickListener listener, boolean goldBadgesOnly, ArrayList<String> badgesOwned) {
        this.listener = listener;
        this.context = context;
        this.badgesOwned = badgesOwned;
        this.goldBadgesOnly = goldBadgesOnly;
        Log.d("test","owned:" + badgesOwned);

    }

    @Override
    public int getCount() {
        if (goldBadgesOnly) {
            return mNumOfGoldBadges;
        }
        return mNumOfFreeBadges + mNumOfGoldBadges;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, since items are row indexes.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Free badges number from 0, so row 2, column 3 gives teambadge_11_105px.
     */
    private String getFreeBadgeName(int row, int column) {
        return "teambadge_" + (row * 4 + column ) + "_105px";
    }

    /**
     * Callers pass columns 1 to 4, so gold numbering starts at 1. Row 18 in the mixed list, or row
     * 0 in gold-only mode, gives gold badges 1 to 4, and the last gold row gives 17 to 20.
     */
    private String getGoldBadgeName(int row, int column) {
        return "teambadge_gold_" + (4 * Math.abs((row - (goldBadgesOnly ? 0 : mNumOfFreeBadges))) + column) + "_large";
    }

    /**
     * Free badges are tagged with their own number, and gold badges with 1000 plus their number.
     * Row 0, column 2 in gold-only mode gives 0 + 2 + 1 + 1000 = 1003.
     */
    private int getTag(int row, int column) {
        if (goldBadgesOnly) {
            return row * 4 + column + 1 + 1000;
        } else if (row < mNumOfFreeBadges){
            return row * 4 + column;
        } else {
            // Rebuilds the gold name with column + 1 and takes the third "_" part, which is the
            // number. For example, row 19, column 2 gives teambadge_gold_7_large, so the tag is
            // 1007.
            return Integer.parseInt(getGoldBadgeName(row,column + 1).split("_")[2]) + 1000;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.item_of_choose_budge, null, false);
        } else {
            rowView = convertView;
        }

        ImageView badge1 = (ImageView) rowView.findViewById(R.id.image_g1);
        ImageView badge2 = (ImageView) rowView.findViewById(R.id.image_g2);
        ImageView badge3 = (ImageView) rowView.findViewById(R.id.image_g3);
        ImageView badge4 = (ImageView) rowView.findViewById(R.id.image_g4);

        String stringBadge1 = "";
        String stringBadge2 = "";
        String stringBadge3 = "";
        String stringBadge4 = "";

        if (!goldBadgesOnly) {
            if (position < mNumOfFreeBadges) {
                stringBadge1 = getFreeBadgeName(position, 0);
                stringBadge2 = getFreeBadgeName(position, 1);
                stringBadge3 = getFreeBadgeName(position, 2);
                stringBadge4 = getFreeBadgeName(position, 3);
            } else {
                // Gold names use columns 1 to 4, while getTag is given 0 to 3 and adds the 1
                // itself, so name and tag refer to the same badge.
                stringBadge1 = getGoldBadgeName(position, 1);
                stringBadge2 = getGoldBadgeName(position, 2);
                stringBadge3 = getGoldBadgeName(position, 3);
                stringBadge4 = getGoldBadgeName(position, 4);
            }
        } else {
            stringBadge1 = getGoldBadgeName(position, 1);
            stringBadge2 = getGoldBadgeName(position, 2);
            stringBadge3 = getGoldBadgeName(position, 3);
            stringBadge4 = getGoldBadgeName(position, 4);
        }

        try {
            // getField throws when no drawable has that name, and control then jumps to the catch,
            // so the later images in the row are not set.
            res = R.drawable.class;
            badge1.setImageResource(res.getField(stringBadge1).getInt(null));
            badge1.setTag(getTag(position, 0));
            badge1.setOnClickListener(listener);

            res = R.drawable.class;
            badge2.setImageResource(res.getField(stringBadge2).getInt(null));
            badge2.setTag(getTag(position, 1));
            badge2.setOnClickListener(listener);

            res = R.drawable.class;
            badge3.setImageResource(res.getField(stringBadge3).getInt(null));
            badge3.setTag(getTag(position, 2));
            badge3.setOnClickListener(listener);

            res = R.drawable.class;
            badge4.setImageResource(res.getField(stringBadge4).getInt(null));
            badge4.setTag(getTag(position, 3));
            badge4.setOnClickListener(listener);

            // True for every gold row in either mode.
            if (goldBadgesOnly ||(!goldBadgesOnly && position >= mNumOfFreeBadges)) {
                // Recovers each badge's number from its name so it can be checked against the
                // owned ids, which are stored as 1000 plus the number.
                int badge1Num = Integer.parseInt(getGoldBadgeName(position, 1).split("_")[2]);
                int badge2Num = Integer.parseInt(getGoldBadgeName(position, 2).split("_")[2]);
                int badge3Num = Integer.parseInt(getGoldBadgeName(position, 3).split("_")[2]);
                int badge4Num = Integer.parseInt(getGoldBadgeName(position, 4).split("_")[2]);

                // A badge not in the owned list gets its background and price made visible.
                if (!isBadgeOwned(1000 + badge1Num)) {
                    ImageView background = (ImageView) rowView.findViewById(R.id.badge1_background);
                    TextView price = (TextView) rowView.findViewById(R.id.price1);
                    background.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                }

                if (!isBadgeOwned(1000 + badge2Num)) {
                    ImageView background = (ImageView) rowView.findViewById(R.id.badge2_background);
                    TextView price = (TextView) rowView.findViewById(R.id.price2);
                    background.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                }

                if (!isBadgeOwned(1000 + badge3Num)) {
                    ImageView background = (ImageView) rowView.findViewById(R.id.badge3_background);
                    TextView price = (TextView) rowView.findViewById(R.id.price3);
                    background.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                }

                if (!isBadgeOwned(1000 + badge4Num)) {
                    ImageView background = (ImageView) rowView.findViewById(R.id.badge4_background);
                    TextView price = (TextView) rowView.findViewById(R.id.price4);
                    background.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Linear scan comparing strings, so 1003 matches only the entry "1003". An empty list makes
     * every gold badge show as unowned.
     */
    private boolean isBadgeOwned(int badgeNum) {
        int length = badgesOwned.size();
        String toCheck = String.valueOf(badgeNum);
        for (int i = 0; i < length; i++) {
            if (badgesOwned.get(i).equals(toCheck)) {
                Log.d("test", "owns:" + toCheck);
                return true;
            }
        }
        Log.d("test", "does not own:" +toCheck);

        return false;
    }

}
