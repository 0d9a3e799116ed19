/*
 * Builds each row of the scheduled-transfers list from a mixed list of BaseTransferModel items.
 * Each item gets one of four layouts: an unused slot with Now and Schedule buttons when scheduling
 * is enabled, an unused slot with a single transfer button when it is not, a message row when no
 * transfers remain, or a set-up transfer showing the outgoing and incoming players. Each button
 * and tappable panel is tagged with its row index and forwards its click to the owning
 * ScheduledTransfersActivity. Prices come from PurchaseManager and the running transfer number
 * from FiTGameEngine.
 */
package com.bridatro.goalus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.ScheduledTransfersActivity;
import com.bridatro.goalus.gameengine.FiTGameEngine;
import com.bridatro.goalus.manager.PurchaseManager;
import com.bridatro.goalus.model.BaseTransferModel;
import com.bridatro.goalus.model.EmptyTransferModel;
import com.bridatro.goalus.model.PlayerModel;
import com.bridatro.goalus.model.TransferModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class acts as adapter for the listview display in the scheduled/transfers screen
 */

@SuppressLint("SimpleDateFormat")
public class ScheduledTransfersAdapter extends ArrayAdapter<BaseTransferModel>
{
    /**
     * Receives the clicks from the rows; each handler is called with the clicked view, whose tag
     * is the row index.
     */
    ScheduledTransfersActivity transfersActivity;   /* reference to the super view controller */
    Context context; /* reference to the context */
    /**
     * Same list given to the ArrayAdapter superclass; getView reads items through getItem rather
     * than this field, so both see the same contents.
     */
    ArrayList<BaseTransferModel> transfers;  /* reference to the data model for this screen chosen by displayed index */
    LayoutInflater layoutInflater;

    public ScheduledTransfersAdapter(Context context, int resource, ArrayList<BaseTransferModel> objects,ScheduledTransfersActivity activity)
    {
        super(context, resource, objects);
        /* Store references */
        this.context = context;
        // Inflater fetched once from the context and reused for every row built in getView.
        layoutInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.transfers = objects;
        this.transfersActivity = activity;
    }

    /**
     * override method to display the view for each row on screen at a given index in the listview
     *
     * @param position - Position of the item within the adapter's data set of the item whose view we want.
     * @param view - The old view to reuse, if possible.
     * @param parent - The parent that this view will eventually be attached to
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // The item is dereferenced straight away, so a null entry in the list throws here; its
        // flags choose which row layout is built below.
        BaseTransferModel base = this.getItem(position);

        // Each branch inflates its own layout instead of reusing the incoming view, since
        // neighbouring rows can need different layouts; every visibility and colour set below
        // therefore starts from the layout defaults, with nothing left over from an earlier row.
        if (base.emptyTransfer())
        {
            // With scheduling enabled, an unused slot offers both an immediate and a scheduled
            // transfer; otherwise it shows only the single available-transfer button.
            if (FiTConfig.kScheduledEnabled())
            {
                view = layoutInflater.inflate(R.layout.l_emptyscheduledtransfer_row, parent, false);
                // The holder only groups the looked-up views for this call; it is not stored on
                // the view as a tag.
                final EmptyTransferItem holderItem = new EmptyTransferItem();

                holderItem.numberLbl = (TextView)view.findViewById(R.id.transferNumberLbl);
                holderItem.nowBtn = (Button)view.findViewById(R.id.transfersNowBtn);
                holderItem.scheduleBtn = (Button)view.findViewById(R.id.transfersScheduledBtn);
                holderItem.padlockImg = (ImageView)view.findViewById(R.id.padlockImg);
                holderItem.priceLbl = (TextView)view.findViewById(R.id.transferPriceLbl);

                /* Set Tag as position index to the onClick events */
                holderItem.nowBtn.setTag(position);
                // Both buttons carry the row index, so the index travels with the clicked view
                // into the activity handler.
                holderItem.scheduleBtn.setTag(position);

                /* Set text number */
                holderItem.numberLbl.setText(String.format(Locale.getDefault(), "%d", (position+1)));

                /* Set click listeners to trigger the events on the supercontroller */
                holderItem.nowBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        transfersActivity.nowTransferPressed(view);
                    }
                });

                holderItem.scheduleBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        transfersActivity.scheduleTransferPressed(view);
                    }
                });

                /* Is the row going to be for future or available transfer */
                EmptyTransferModel model = (EmptyTransferModel)this.getItem(position);
                /* Set text price depending if transfer is free or paid */
                if (model != null)
                {
                    /* Buying et */
                    if (model.isNeedsBuying())
                    {
                        // A slot that must be bought shows its number on a dark grey circle and
                        // its price in credits; for example, a cost of 5 gives the text "5"
                        // followed by the credit label.
                        holderItem.numberLbl.setBackgroundResource(R.drawable.circle_bg_darkgrey);
                        holderItem.numberLbl.setTextColor(context.getResources().getColor(R.color.kPrimaryColourON));
                        // The cost is read from PurchaseManager each time a row is built rather
                        // than being cached in the adapter.
                        int cost  = PurchaseManager.getInstance().getEtCost();
                        holderItem.priceLbl.setText(String.format(Locale.getDefault(), "%d %s", cost, context.getString(R.string.fitcredit_label)));
                        holderItem.priceLbl.setVisibility(View.VISIBLE);
                        // The padlock is shown only for paid slots; free slots set it INVISIBLE,
                        // which keeps its space so the row layout does not shift.
                        holderItem.padlockImg.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // A free slot keeps the layout's default number background; only the text
                        // colour changes.
                        holderItem.priceLbl.setText(context.getString(R.string.free));
                        holderItem.priceLbl.setVisibility(View.VISIBLE);
                        holderItem.padlockImg.setVisibility(View.INVISIBLE);
                        holderItem.numberLbl.setTextColor(context.getResources().getColor(R.color.kOctonaryColourOFF));
                    }
                }
            }
            else
            {
                // Layout used when scheduling is disabled, with one button that starts an
                // immediate transfer.
                view = layoutInflater.inflate(R.layout.l_availabletransfer_row, parent, false);
                final AvailableTransferItem holderItem = new AvailableTransferItem();

                holderItem.numberLbl = (TextView)view.findViewById(R.id.transferNumberLbl);
                holderItem.padlockImg = (ImageView)view.findViewById(R.id.padlockImg);
                holderItem.priceLbl = (TextView)view.findViewById(R.id.transferPriceLbl);
                holderItem.availableTransferBtn = (Button)view.findViewById(R.id.availableTransferBtn);

                holderItem.transferTimeLbl = (TextView)view.findViewById(R.id.transferTimeLbl);

                /* Set Tag as position index to the onClick events */
                holderItem.availableTransferBtn.setTag(position);

                /* Set text number */
                holderItem.numberLbl.setText(String.format(Locale.getDefault(), "%d", (position+1)));

                /* Set click listeners to trigger the events on the supercontroller */
                holderItem.availableTransferBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Calls the same now-transfer handler as the Now button in the scheduling
                        // layout.
                        transfersActivity.nowTransferPressed(view);
                    }
                });

                /* Is the row going to be for future or available transfer */
                EmptyTransferModel model = (EmptyTransferModel)this.getItem(position);
                /* Set text price depending if transfer is free or paid */
                if (model != null)
                {
                    /* Buying et */
                    if (model.isNeedsBuying())
                    {
                        // A paid slot in this layout removes the padlock entirely (GONE) and uses
                        // the time label for an unlock prompt instead.
                        holderItem.numberLbl.setBackgroundResource(R.drawable.circle_bg_darkgrey);
                        holderItem.numberLbl.setTextColor(context.getResources().getColor(R.color.kPrimaryColourON));
                        int cost  = PurchaseManager.getInstance().getEtCost();
                        holderItem.priceLbl.setText(String.format(Locale.getDefault(), "%d %s", cost, context.getString(R.string.fitcredit_label)));
                        holderItem.priceLbl.setVisibility(View.VISIBLE);
                        holderItem.padlockImg.setVisibility(View.GONE);
                        holderItem.transferTimeLbl.setText(context.getString(R.string.tvc_summarytransfers_txt_unlockatransfer));
                    }
                    else
                    {
                        // A free slot uses the same time label to prompt the user to make a
                        // transfer.
                        holderItem.priceLbl.setText(context.getString(R.string.free));
                        holderItem.priceLbl.setVisibility(View.VISIBLE);
                        holderItem.padlockImg.setVisibility(View.GONE);
                        holderItem.numberLbl.setTextColor(context.getResources().getColor(R.color.kOctonaryColourOFF));
                        holderItem.transferTimeLbl.setText(context.getString(R.string.tvc_summarytransfers_txt_makeatransfer));
                    }
                }
            }
        }
        else if (base.isEmptyList())
        {
            /* Just populate the label message */
            view = layoutInflater.inflate(R.layout.l_empty_list_row, parent, false);
            // Reached only when the item is not an empty slot but is the empty-list marker; only
            // the message text is set and no clicks are wired.
            TextView emptyMsg = (TextView)view.findViewById(R.id.emptyMsg);
            emptyMsg.setText(context.getString(R.string.noremainingtransfersforthisgameweek));
        }
        else
        {
            /* Scheduled Transfer Details Row */
            view = layoutInflater.inflate(R.layout.l_scheduledtransfer_row, parent, false);
            // The remaining case is a transfer already set up, with separate buy and sell areas
            // for the incoming and outgoing player.
            final EnabledTransferItem holderItem = new EnabledTransferItem();

            holderItem.numberLbl = (TextView)view.findViewById(R.id.transferNumberLbl);
            holderItem.timeLbl = (TextView)view.findViewById(R.id.transferTimeLbl);
            holderItem.buyBtn = (RelativeLayout)view.findViewById(R.id.transferRowPlayerInLayout);
            holderItem.sellBtn = (RelativeLayout)view.findViewById(R.id.transferRowPlayerOutLayout);
            holderItem.cancelBtn = (Button)view.findViewById(R.id.transferCancelBtn);


            /* Views for the transfer we are selling */
            holderItem.outPopulated = (LinearLayout)view.findViewById(R.id.transferRowPlayerOutPopulatedLayout);
            holderItem.outPositionImg = (ImageView)view.findViewById(R.id.outPosImg);
            holderItem.outPlayerNameLbl = (TextView)view.findViewById(R.id.outPlayerName);
            holderItem.outClubLbl = (TextView)view.findViewById(R.id.transfersOutClub);
            holderItem.outValueLbl = (TextView)view.findViewById(R.id.transfersOutValue);
            holderItem.outPositionLbl = (TextView)view.findViewById(R.id.outPosTxt);

            /* Views for the transfer we are buying */
            holderItem.inPopulated = (LinearLayout)view.findViewById(R.id.transferRowPlayerInPopulatedLayout);
            holderItem.inPositionImg = (ImageView)view.findViewById(R.id.inPosImg);
            holderItem.inPlayerNameLbl = (TextView)view.findViewById(R.id.inPlayerName);
            holderItem.inClubLbl = (TextView)view.findViewById(R.id.transfersInClub);
            holderItem.inValueLbl = (TextView)view.findViewById(R.id.transfersInValue);
            holderItem.inPositionLbl = (TextView)view.findViewById(R.id.inPosTxt);

            /* Set Tag as position index to the onClick events */
            holderItem.outPopulated.setTag(position);
            holderItem.inPopulated.setTag(position);
            // Every tappable part of the row gets the row index, including the populated player
            // panels, which reuse the buy and sell handlers.
            holderItem.buyBtn.setTag(position);
            holderItem.sellBtn.setTag(position);
            holderItem.cancelBtn.setTag(position);

            /* Set the number and time data */
            int transferNumber = FiTGameEngine.getInstance(context).getUsedTransfers() + position + 1;
            // Numbering continues after the transfers already used; for example, with 2 used
            // transfers the first row (position 0) shows 3.
            holderItem.numberLbl.setText(String.format(Locale.getDefault(), "%d", transferNumber));


           // The cast assumes every item that is neither an empty slot nor the empty-list marker
           // is a TransferModel; anything else throws ClassCastException.
           TransferModel model = (TransferModel)this.getItem(position);
            if (model != null)
            {
                // The default time marks an immediate transfer and is shown as the localized "now"
                // string in upper case; any other value shows the stored date. getTime() must not
                // be null here.
                if (model.getTime().equalsIgnoreCase(FiTGameEngine.kDefaultTime))
                {
                    holderItem.timeLbl.setText(context.getString(R.string.now).toUpperCase());
                }
                else
                {
                    holderItem.timeLbl.setText(model.getDate());
                }

                /* Set out details */
                PlayerModel outPlayer = model.getOut();
                // Once an outgoing player is chosen, the sell area is hidden with INVISIBLE so it
                // keeps its space, and the populated panel shows that player; with no player, the
                // sell area stays as inflated.
                if (outPlayer != null)
                {
                    /* Hide the Sell button */
                    holderItem.sellBtn.setVisibility(View.INVISIBLE);

                    holderItem.outPositionImg.setImageResource(Utils.getPositionImg(outPlayer.getPosition()));
                    holderItem.outPlayerNameLbl.setText(outPlayer.getSurname());
                    holderItem.outClubLbl.setText(outPlayer.getTeamAbbr());
                    holderItem.outValueLbl.setText(outPlayer.getValue());
                    // Position text uses the medium size, the same size used for the incoming
                    // player below.
                    holderItem.outPositionLbl.setText(Utils.getPlayerPosTxt(context, outPlayer.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
                }

                /* Set in details */
                PlayerModel inPlayer = model.getIn();
                // Mirrors the outgoing case: a chosen incoming player hides the buy area and fills
                // the incoming panel.
                if (inPlayer != null)
                {
                    /* Hide the Buy button */
                    holderItem.buyBtn.setVisibility(View.INVISIBLE);

                    holderItem.inPositionImg.setImageResource(Utils.getPositionImg(inPlayer.getPosition()));
                    holderItem.inPlayerNameLbl.setText(inPlayer.getSurname());
                    holderItem.inClubLbl.setText(inPlayer.getTeamAbbr());
                    holderItem.inValueLbl.setText(inPlayer.getValue());
                    holderItem.inPositionLbl.setText(Utils.getPlayerPosTxt(context, inPlayer.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
                }
            }

            /* Setup the click listeners */
            holderItem.buyBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    transfersActivity.buyPlayerPressed(view);
                }
            });

            holderItem.sellBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    transfersActivity.sellPlayerPressed(view);
                }
            });

            holderItem.cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel forwards its tagged button to the activity, like the other controls
                    // in this row.
                    transfersActivity.cancelTransferPressed(view);
                }
            });

            /* Also setup the click listeners if populated */
            holderItem.outPopulated.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping a filled outgoing panel goes to the same sell handler as the empty
                    // sell area.
                    transfersActivity.sellPlayerPressed(view);
                }
            });

            holderItem.inPopulated.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping a filled incoming panel goes to the same buy handler as the empty
                    // buy area.
                    transfersActivity.buyPlayerPressed(view);
                }
            });
        }

        // Each branch above assigns view, so the returned row is always the one inflated in this
        // call.
        return view;
    }

    /*
    Holders for the views of each row type
    */
    private static class EnabledTransferItem
    {
        /* Header */
        TextView numberLbl;
        TextView timeLbl;

        /**
         * The buy and sell areas are layouts, not buttons, and stay visible only while their side
         * of the transfer is empty.
         */
        RelativeLayout buyBtn;
        RelativeLayout sellBtn;
        Button cancelBtn;

        /* Populated Out */
        LinearLayout outPopulated;
        ImageView outPositionImg;
        TextView outPlayerNameLbl;
        TextView outClubLbl;
        TextView outValueLbl;
        TextView outPositionLbl;

        /* Populated In */
        LinearLayout inPopulated;
        ImageView inPositionImg;
        TextView inPlayerNameLbl;
        TextView inClubLbl;
        TextView inValueLbl;
        TextView inPositionLbl;

    }

    /**
     * Views of an unused slot row when scheduling is enabled.
     */
    private static class EmptyTransferItem
    {
        /* Header */
        TextView numberLbl;
        ImageView padlockImg;
        TextView priceLbl;

        Button nowBtn;
        Button scheduleBtn;
    }

    /**
     * Views of an unused slot row when scheduling is disabled; transferTimeLbl carries the make or
     * unlock prompt.
     */
    private static class AvailableTransferItem
    {
        /* Header */
        TextView numberLbl;
        ImageView padlockImg;
        TextView priceLbl;
        TextView transferTimeLbl;

        Button availableTransferBtn;
    }
}
