/*
 * Shows one row per TeamTransferModel with the player's position image and text, name, club, cost,
 * points, and whether the player was bought or sold. Rows are recycled through a holder stored in
 * each view's tag. Three private helpers turn the model's string codes into display values: the
 * transfer type into a label and a colour, and the position code into a drawable.
 */
package com.bridatro.goalus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.TeamTransferModel;

import java.util.ArrayList;

/**
 * Class acts a list adapter for each of the players that have
 * been transferred.
 */
public class TeamTransfersAdapter extends ArrayAdapter<TeamTransferModel>
{

    Context context;
    LayoutInflater layoutInflater;


    public TeamTransfersAdapter(Activity context,ArrayList<TeamTransferModel> objects)
    {
        super(context, R.layout.item_of_transfers_list_iteam_summary,objects);
        this.context = context;

         // Inflater taken from the Activity once and reused for every row.
         layoutInflater =  context.getLayoutInflater();


    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {


            final ViewHolderItem viewHolder;
            // New rows are inflated and their views looked up once; recycled rows reuse the holder
            // from their tag.
            if (view == null) {

                view = layoutInflater.inflate(R.layout.item_of_transfers_list_iteam_summary, parent, false);

                viewHolder = new ViewHolderItem();
                viewHolder.positionImg = (ImageView) view.findViewById(R.id.img_iteam_transfers);
                viewHolder.transferTypeLbl = (TextView) view.findViewById(R.id.text_iteam_transfers_tran);
                viewHolder.posLbl = (TextView) view.findViewById(R.id.pos_txt_iteam_transfers);
                viewHolder.playerNameLbl = (TextView) view.findViewById(R.id.text_transfers_name);
                viewHolder.clubLbl = (TextView) view.findViewById(R.id.text_transfers_club);
                viewHolder.valueLbl = (TextView) view.findViewById(R.id.text_transfers_value);
                viewHolder.pointsLbl = (TextView) view.findViewById(R.id.text_transfers_points);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolderItem) view.getTag();
            }

            TeamTransferModel model = this.getItem(position);

            // Every label is overwritten for each non-null model, so nothing from a recycled row's
            // previous player stays visible.
            if (model != null) {

                // The position image comes from this adapter's own mapping, while the position
                // text uses the shared Utils helper at its small size.
                viewHolder.positionImg.setImageResource(getPlayerPosImg(model.getPosition()));

                // The label and colour both come from the same transfer type value, which must not
                // be null because both helpers call equalsIgnoreCase on it.
                viewHolder.transferTypeLbl.setText(getTransferTypeLbl(model.getTransfertype()));
                viewHolder.transferTypeLbl.setTextColor(getTransferTypeColor(model.getTransfertype()));
                String posLbl = Utils.getPlayerPosTxt(context, model.getPosition(), Utils.PlayerPosImgSizes.eSmallPlayerPos);
                viewHolder.posLbl.setText(posLbl);
                viewHolder.playerNameLbl.setText(model.getSurname());
                viewHolder.clubLbl.setText(model.getTeamabbr());
                viewHolder.valueLbl.setText(model.getCost());
                viewHolder.pointsLbl.setText(model.getPoints());



            }


        return view;
    }

    private String getTransferTypeLbl(String transferType)
    {
        // Only "in", in any letter case, counts as bought; every other value, including an unknown
        // code, is labelled sold.
        if (transferType.equalsIgnoreCase("in"))
        {
            return context.getString(R.string.bought);
        }
        return context.getString(R.string.sold);
    }

    private int getTransferTypeColor(String transferType)
    {

        // Uses the same "in" test as the label, so a bought row gets the secondary colour and
        // every other row the tertiary one.
        if (transferType.equalsIgnoreCase("in"))
        {
            return context.getResources().getColor(R.color.kSecondaryColourOFF);

        }
        return context.getResources().getColor(R.color.kTertiaryColourOFF);


    }

    private int getPlayerPosImg(String position)
    {

        // Matches GK, DEF and MID in any letter case; any other code falls through to the forward
        // image. A null position throws NullPointerException.
        if (position.equalsIgnoreCase("GK"))
        {
            return R.drawable.playerpostype_g;
        }
        else if (position.equalsIgnoreCase("DEF"))
        {
            return R.drawable.playerpostype_d;
        }
        else if (position.equalsIgnoreCase("MID"))
        {
            return R.drawable.playerpostype_m;
        }
        return R.drawable.playerpostype_f;

    }

    static class ViewHolderItem
    {
        ImageView positionImg;
        TextView playerNameLbl;
        TextView posLbl;
        TextView clubLbl;
        TextView transferTypeLbl;
        TextView valueLbl;
        TextView pointsLbl;

    }



}
