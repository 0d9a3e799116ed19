/*
 * Head-to-head hub screen: it tints three arrow icons with the "off" colour and opens the
 * challenges, bonus or lobby screen from click handlers, leaving itself on the back stack.
 */
package com.bridatro.goalus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bridatro.goalus.R;

public class H2HActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_h2h);

        ImageView arrow1 = (ImageView) findViewById(R.id.challengeArrow);
        // All three arrows get the same colour filter.
        arrow1.setColorFilter(getResources().getColor(R.color.kOctonaryColourOFF));
        
        ImageView arrow2 = (ImageView) findViewById(R.id.bonusArrow);
        arrow2.setColorFilter(getResources().getColor(R.color.kOctonaryColourOFF));

        ImageView arrow3 = (ImageView) findViewById(R.id.lobbyArrow);
        arrow3.setColorFilter(getResources().getColor(R.color.kOctonaryColourOFF));  
                          
        // Hide the Home button if the caller asks for it
        ImageView home = (ImageView) findViewById(R.id.btn_title_home);
        // Only the presence of the "hideHome" extra is checked, not its value.
        if(getIntent().hasExtra("hideHome")){
        	home.setVisibility(View.GONE);
        }
    }
 
//---------------------------------------------------------------------------------------------------------------------    
    
    /** 
     * Click handler for the "H2H Challenge" button
     */ 
    public void H2HChallenge(View v)
    {
    	// Each handler starts a new screen on top of this one, so pressing back returns here.
    	startActivity(new Intent(this, H2HChallengesActivity.class));
    }
    
//---------------------------------------------------------------------------------------------------------------------    
    
    /** 
     * Click handler for the "Bonus H2H" button
     */ 
    public void bonusH2H(View v)
    {
    	startActivity(new Intent(this, BonusH2HActivity.class));
    }    
    
//---------------------------------------------------------------------------------------------------------------------    
    
    /** 
     * Click handler for the "H2H Lobby" button
     */    
    public void onH2HLobbyClicked(View v)
    {
    	startActivity(new Intent(this, H2HLobbyActivity.class));
    }       
    
//---------------------------------------------------------------------------------------------------------------------		
	
	public void home(View v){
		// Home just finishes this activity and goes back to whatever screen launched it.
		this.finish();
	}

}
