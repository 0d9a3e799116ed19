/*
 * Supplies a grid of fixed-size square badge images: first the 72 standard badges, then one cell
 * per purchased badge. Standard cells use position n to load teambadge_n_50px. Purchased cells
 * read an id string from the list, subtract 1000 and load the matching gold badge. getItem returns
 * null, so callers identify a badge by the view's tag.
 */
package com.bridatro.goalus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridatro.goalus.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class BadgeGridAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<String> mPurchasedBadges;
    private int mBadgeSize;

    public BadgeGridAdapter(Context context, ArrayList<String> purchasedBadges) {
        this.mContext = context;
        this.mPurchasedBadges = purchasedBadges;
        // Each cell is 85 units converted through Utils.convertToDisplayMetrics, used for both
        // width and height.
        this.mBadgeSize = Utils.convertToDisplayMetrics(85, mContext);
    }

    @Override
    public int getCount() {
        // For example, with 3 purchased badges the grid has 75 cells, and positions 72 to 74 show
        // them.
        return 72 + mPurchasedBadges.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            imageView.setLayoutParams(new AbsListView.LayoutParams(mBadgeSize,mBadgeSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The padding is 8 raw pixels on every side and is not converted like the size.
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        if (position < 72) {
            imageView.setImageResource(getBadgeResource(position));

        } else {
            // position is reassigned so the tag below holds the purchased id. For example, "1003"
            // loads teambadge_gold_3_large and is tagged 1003, while standard cells are tagged
            // with their position 0 to 71.
            position = Integer.parseInt(mPurchasedBadges.get(position - 72));
            imageView.setImageResource(getGoldBadgeResource(position));
        }
        imageView.setTag(position);

        return imageView;
    }

    private int getGoldBadgeResource (int position) {
        String name = String.format(Locale.ENGLISH,  "teambadge_gold_%d_large", position - 1000);
        return Utils.getResId(name);

    }

    private int getBadgeResource (int position) {
        String name = String.format(Locale.ENGLISH,  "teambadge_%d_50px", position);
        return Utils.getResId(name);

    }

}
