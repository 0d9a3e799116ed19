/*
 * Builds a fixed 400 by 400 px team picture for sharing. It has a full-size background chosen by
 * share mode, an inset field graphic chosen by index, and shirts for the first goalkeeper and for
 * every defender, midfielder and forward, set out in horizontal rows. displayPlayers first counts
 * players per row, then each row method walks the list again and places shirts at a fixed row y
 * and at x = start + index × separator, where start and separator depend on the row's count. All
 * bounds come from explicit layout() calls, since onLayout does nothing. screenShot renders the
 * current view tree into a bitmap and writes it to the app's external cache.
 */
package com.bridatro.goalus.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.Share_ML_Activity.ShareMode;
import com.bridatro.goalus.model.PlayerInTeam;
import com.bridatro.goalus.model.PlayerPosition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PitchView extends ViewGroup {
    
    // background and pitch graphic widgets
    private View field;
    private View background;    
    
    // real positional layout
    private List<PlayerInTeam> players;
    /**
     * Recomputed from players on each addPlayers call and read by the row methods to choose
     * spacing.
     */
    private int numDefenders;
    private int numMidfielders;
    private int numForwards;
    
    /**
     * Matches the badge PitchShirtView builds, whose name plate spans 71 by 65 px.
     */
    final int kShirtWidth       = 71;
    final int kShirtHeight      = 65;
    
    final int kGkYPos           = 87;
    /**
     * (400 − 71) / 2 = 164.5, rounded to 165.
     */
    final int kGkXPos           = 165;    // GK is centred every time
    /**
     * With 65-px badges the rows cover 87–152, 145–210, 210–275 and 275–340, so the goalkeeper
     * overlaps the defenders by 7 px and the other rows touch.
     */
    final int kDefYPos          = 145;
    final int kMidYPos          = 210;
    final int kForYPos          = 275;
    
    /**
     * Separators are the distances between left edges; with 71-px badges, 62 overlaps neighbours
     * by 9 px, 70 by 1 px, and 80 leaves a 9-px gap.
     */
    final int kSmallSeparator   = 62;
    final int kMediumSeparator  = 70;
    final int kLargeSeparator   = 80;
    
    Context context;
    
    public List<PitchShirtView> shirts;
    
    public PitchView(Context context) {
        super(context);
        
        this.context = context;
        
        // set main layout dimensions
        this.layout(0, 0, 400, 400);
        shirts = new ArrayList<PitchShirtView>();
        
        // The background fills the whole view and is added first, so it draws beneath the field
        // and every shirt.
        background = new View(context);
        background.layout(0, 0, 400, 400);
        
        this.addView(background);
        
        field = new View(context);
        // The field is inset 40 px at the left and right and 55 px at the top and bottom, which
        // makes it 320 by 290 px.
        field.layout(40, 55, 360, 345);
        
        this.addView(field);
    }
    
    /**
     * players must be non-null because addPlayers iterates it; an empty list sets both graphics
     * and adds no shirts.
     */
    public void displayPlayers(List<PlayerInTeam> players, int pitchIndex, ShareMode mode) {
        
        this.players = players;
        
        setBackground(mode);
        setPitch(pitchIndex);
        addPlayers();
        
    }
    // take a screenshot and return Uri
    public Uri screenShot(boolean fullScreen) { 
        
        File storeDir = context.getExternalCacheDir();
        // With a fixed file name, each call overwrites the previous picture.
        File file = new File(storeDir, "pitch1.jpg"); 
        
        try { 
            
            //create imageFile 
            Bitmap pic = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            
            this.draw(new Canvas(pic));
            
            FileOutputStream fos = new FileOutputStream(file); 
            // The data is written as PNG, and the quality argument 100 is ignored for this
            // lossless format.
            pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            
        } catch (IOException | NullPointerException e) {
             // A failure is only printed, and the method still returns the Uri of the path, which
             // then may not hold a complete picture.
             e.printStackTrace(); 
        }
        
        return Uri.fromFile(file);
    }
    
    // assign correct background depending on mode
    private void setBackground(ShareMode mode) {
        
        // Any other mode leaves the background view without a drawable.
        if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {
            background.setBackgroundResource(R.drawable.fit_pitchview_screenshot_joinmyminileague);
        }
        else if (mode == ShareMode.EShareRateMyiTeam) {
            background.setBackgroundResource(R.drawable.fit_pitchview_screenshot_ratemyiteam);
        }
    }
    
    // assign pitch graphic depending on selection
    private void setPitch(int pitchIndex) {
        
        // Indices 0 to 7 select a field graphic; any other value keeps whatever the field already
        // shows.
        switch (pitchIndex) {
        
            case 0:
                field.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
                break;
            case 1:
                field.setBackgroundResource(R.drawable.pitchview_asphalt);
                break;
            case 2:
                field.setBackgroundResource(R.drawable.pitchview_beach);
                break;
            case 3:
                field.setBackgroundResource(R.drawable.pitchview_gym);
                break;
            case 4:
                field.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
                break;
            case 5:
                field.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
                break;
            case 6:
                field.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
                break;
            case 7:
                field.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
                break;
        
        }
        
    }
    
    // layout players depending on numbers per lines position
    private void addPlayers() {
        
        // Reset here so that repeated displayPlayers calls do not add to earlier counts.
        numDefenders = 0;
        numMidfielders = 0;
        numForwards = 0;
        
        // Goalkeepers and any other positions are not counted, because only row sizes feed the
        // spacing choice.
        for (PlayerInTeam player : players) {
            
            PlayerPosition pos = player.position;
            
            // count num of players per position
            if (pos == PlayerPosition.DEF)
                numDefenders++;
            else if (pos == PlayerPosition.MID)
                numMidfielders++;
            else if (pos == PlayerPosition.FOR)
                numForwards++;
        }
        
        // position players on pitch
        displayGoalKeeper();
        displayDefenders();
        displayMidfielders();
        displayForwards();
        
    }
    
    //
    // adding views
    //
    
    private void displayGoalKeeper() {
        
        // Only the first goalkeeper in the list is drawn, because the break stops the loop; a list
        // without one draws no goalkeeper.
        PitchShirtView shirt;
        
        for (PlayerInTeam player : players) {
            
            PlayerPosition pos = player.position;
            
            if (pos == PlayerPosition.GK) {
                
                // player.captain is passed as specialStatus, so a value of 1 gives the captain
                // plate; teamId fills the teamAbbr argument.
                shirt = new PitchShirtView(this.getContext(), kGkXPos, kGkYPos, kGkXPos+kShirtWidth, kGkYPos+kShirtHeight, 
                					pos, player.captain, player.surname, player.weekPoints, player.teamId);
                this.addView(shirt);
                shirts.add(shirt);
                
                break;
            }
        }
    }
    
    /**
     * Worked positions: 3 defenders start at 95 and step 70, giving x = 95, 165 and 235, with the
     * right edge at 306. Four defenders give 60, 130, 200 and 270. Five start at 41 with a step of
     * 62, and the last badge ends at 360. Any other count starts at 1 with a step of 62.
     */
    private void displayDefenders() {
        
        int xStart = 1;
        int separator = kSmallSeparator;
        int count = 0;
        
        // set x co-ords depending on number amongst line
        if (numDefenders == 3) {
            xStart = 95;
            separator = kMediumSeparator;
        } else if (numDefenders == 4) {
            xStart = 60;
            separator = kMediumSeparator;
        } else if (numDefenders == 5) {
            xStart = 41;
        }
        
        PitchShirtView shirt;
        
        for (PlayerInTeam player : players) {
            
            PlayerPosition pos = player.position;
            
            if (pos == PlayerPosition.DEF) {
                
                shirt = new PitchShirtView(this.getContext(), xStart+(count*separator), kDefYPos, 
                                           xStart+kShirtWidth+(count*separator), kDefYPos+kShirtHeight, 
                                           pos, player.captain, player.surname, player.weekPoints, player.teamId);
                this.addView(shirt);
                shirts.add(shirt);
                
                // count advances only for defenders, so left-to-right order follows list order.
                count++;
            }
        }
        
    }
    
    /**
     * Uses the same spacing table as the defenders, except that an unmatched count starts at 0.
     */
    private void displayMidfielders() {
        
        int xStart = 0;
        int separator = kSmallSeparator;
        int count = 0;
        
        if (numMidfielders == 3) {
            xStart = 95;
            separator = kMediumSeparator;
        } else if (numMidfielders == 4) {
            xStart = 60;
            separator = kMediumSeparator;
        } else if (numMidfielders == 5) {
            xStart = 41;
        }
        
        PitchShirtView shirt;
        
        for (PlayerInTeam player : players) {
            
            PlayerPosition pos = player.position;
            
            if (pos == PlayerPosition.MID) {
                
                shirt = new PitchShirtView(this.getContext(), xStart+(count*separator), kMidYPos, 
                					xStart+kShirtWidth+(count*separator), kMidYPos+kShirtHeight, 
                					pos, player.captain, player.surname, player.weekPoints, player.teamId);
                this.addView(shirt);
                shirts.add(shirt);
                
                count++;
            }
        }
    }
    
    /**
     * Forwards keep the 80-px step. One forward sits at 165, under the goalkeeper. Two sit at 125
     * and 205. Three sit at 90, 170 and 250, ending at 321. Any other count starts at 0.
     */
    private void displayForwards() {
        
        int xStart = 0;
        int separator = kLargeSeparator;
        int count = 0;
        
        if (numForwards == 1) {
            xStart = 165;
        } else if (numForwards == 2) {
            xStart = 125;
        } else if (numForwards == 3) {
            xStart = 90;
        }
        
        PitchShirtView shirt;
        
        for (PlayerInTeam player : players) {
            
            PlayerPosition pos = player.position;
            
            if (pos == PlayerPosition.FOR) {
                
                shirt = new PitchShirtView(this.getContext(), xStart+(count*separator), kForYPos, 
                                           xStart+kShirtWidth+(count*separator), kForYPos+kShirtHeight, 
                                           pos, player.captain, player.surname, player.weekPoints, player.teamId);
                this.addView(shirt);
                shirts.add(shirt);
                
                count++;
            }
        }
        
    }
    
    
    // necessary override; children are positioned manually
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}
}
