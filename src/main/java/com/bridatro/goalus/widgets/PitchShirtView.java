/*
 * Draws one player's pitch badge: a shirt image, a name plate whose background shows captain
 * status or position, the surname and the week's points. The constructor creates every child and
 * sets its pixel bounds with layout() directly. Because onLayout is empty, the framework's layout
 * pass never moves the children. shirtImage is public and is left without an image here.
 */
package com.bridatro.goalus.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.model.PlayerPosition;

import java.util.Locale;

public class PitchShirtView extends ViewGroup {
    
    private Context mContext;
    
    public PlayerPosition aPos;
    public String aTeamAbbr;
    
    private ImageView nameBg;
    
    private TextView nameLabel;
    private TextView pointsLabel;
    
    public ImageView shirtImage;
    
    public PitchShirtView(Context context, int left, int top, int right, int bottom, PlayerPosition pos, int specialStatus, String pLastName, int points, String teamAbbr) {
        super(context);        
        
        // The view sets its own bounds here because its parent places children only through such
        // direct calls.
        this.layout(left, top, right, bottom);
        
        mContext = context;
        
        aPos = pos;
        aTeamAbbr = teamAbbr;
        
        // shirt graphic widget
        shirtImage = new ImageView(mContext);
        // Child coordinates are relative to this view, so the shirt spans 52 by 50 px, from x 18
        // to 70, inside the 71-px-wide badge.
        shirtImage.layout(18, 0, 70, 50);
        
        this.addView(shirtImage);
        
        nameBg = new ImageView(mContext);
        // The plate covers y 19 to 65 and overlaps the lower part of the shirt; it is added after
        // the shirt, so it draws on top.
        nameBg.layout(0, 19, 71, 65);
        
        // select correct background
        if(specialStatus == 1){
        	// specialStatus 1 takes priority over position; any other value falls through to the
        	// position colours.
        	nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_captain);
        }
        else
        {
	        // A position outside these four, null included, leaves the plate without a background.
	        if (pos == PlayerPosition.GK) {
	        	nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
	        } else if (pos == PlayerPosition.DEF) {
	        	nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
	        } else if (pos == PlayerPosition.MID) {
	        	nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
	        } else if (pos == PlayerPosition.FOR) {
	        	nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
	        }
        }
        
        this.addView(nameBg);
        
        // player name widget
        nameLabel = new TextView(mContext);
        nameLabel.layout(11, 39, 61, 53);
        // Size 4 is in scaled pixels, so the label follows the user's font-size setting.
        nameLabel.setTextSize(4);
        nameLabel.setTypeface(null, Typeface.BOLD);
        nameLabel.setText(pLastName);
        nameLabel.setMaxEms(8);
        nameLabel.setMaxLines(1);
        nameLabel.setTextColor(Color.WHITE);
        
        this.addView(nameLabel);
        
        // player points widget
        pointsLabel = new TextView(mContext);
        pointsLabel.layout(10, 24, 24, 38); // allow room for 2 digits
        pointsLabel.setTextSize(4);
        pointsLabel.setTypeface(null, Typeface.BOLD);
        pointsLabel.setText(String.format(Locale.getDefault(), "%d", points));
        pointsLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        
        this.addView(pointsLabel);
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}
}
