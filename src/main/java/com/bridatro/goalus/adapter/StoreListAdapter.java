/*
 * Fills one store row per StoreItem and recycles row views through a holder kept in each view's
 * tag. Each item supplies only a product id; the displayed price, price per credit and credit
 * count are all looked up by that id from the StoreCreditsActivity passed to the constructor.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.StoreCreditsActivity;
import com.bridatro.goalus.model.StoreItem;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<StoreItem> {

    private List<StoreItem> mListObjects;
    private StoreCreditsActivity creditsActivity;
    Context context;

    public StoreListAdapter(Context context, List<StoreItem> listObjects, StoreCreditsActivity creditsActivity) {
        super(context, R.layout.l_store_credits , listObjects);
        this.context = context;
        this.mListObjects = listObjects;
        this.creditsActivity = creditsActivity;
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        if (view == null) {
            // Casting the context to Activity requires the adapter to be built with an Activity
            // context; any other context throws ClassCastException here.
            view = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.l_store_row, parent, false);

            viewHolderItem = new ViewHolderItem();

            viewHolderItem.price = (TextView) view.findViewById(R.id.txt_price);
            viewHolderItem.fitCredits = (TextView) view.findViewById(R.id.txt_fitcredits);
            viewHolderItem.pricePerCredit = (TextView) view.findViewById(R.id.txt_price_per_fit_credit);

            // The holder is stored as the tag so a recycled row skips the findViewById lookups.
            view.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) view.getTag();
        }


        // Reads the constructor's list directly by position; it is the same list handed to the
        // superclass.
        StoreItem storeItem = mListObjects.get(position);
        if(storeItem != null) {
            viewHolderItem.price.setText(creditsActivity.priceForProduct(storeItem.getProductId()));
            viewHolderItem.pricePerCredit.setText(creditsActivity.pricePerCreditForProduct(storeItem.getProductId()));
            // The credit count is turned into text with String.valueOf before it is set on the
            // label.
            viewHolderItem.fitCredits.setText(String.valueOf(creditsActivity.numberOfCreditsForProduct(storeItem.getProductId())));
        }
        return view;
    }

    static class ViewHolderItem {
        TextView price;
        TextView pricePerCredit;
        TextView fitCredits;
    }
}
