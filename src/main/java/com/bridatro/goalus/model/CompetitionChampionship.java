/*
 * Parses a championship response whose data.current array becomes a list of Current standings
 * rows, each holding a team's points, value, owner and match stats. Winner parses a similar row in
 * which value is optional. Any failure, from the top-level cast to one bad number in one row,
 * surfaces as FiTWrongServerResponce, so the object is either complete or not created. The row
 * classes are inner, non-static classes, so each row holds a reference to its enclosing instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompetitionChampionship {
  final public List<Current> current;    

  CompetitionChampionship(String jsonData) throws FiTWrongServerResponce {
  	JSONTokener tokener = new JSONTokener(jsonData);
  	try {
	  	// nextValue returns whatever top-level value the text holds; an array or a bare string
	  	// fails the cast and is reported through the ClassCastException handler.
	  	JSONObject jsonResponce = (JSONObject) tokener.nextValue();
	  	
	  	JSONObject jsonData1 = jsonResponce.getJSONObject("data");

      JSONArray jsonCurrentList = jsonData1.getJSONArray("current");
      int arraySize = jsonCurrentList.length();
      // Sized to the array length; a bad entry at any index aborts the constructor, so a visible
      // instance never holds a partly filled list.
      current = new ArrayList<Current>(arraySize);
      for(int i = 0; i < arraySize; i++){
        JSONObject jsonCurrent = jsonCurrentList.getJSONObject(i);
        current.add(new Current(jsonCurrent));
      }
  	} catch (JSONException e) {
      throw new FiTWrongServerResponce("CompetitionChampionship.CompetitionChampionship() get json data in wrong format", e);
    } catch (ClassCastException e){
			throw new FiTWrongServerResponce("CompetitionChampionship.CompetitionChampionship() get json data in wrong format", e);
		}
  }
  
  public class Winner{
  	final public int badgeId;
  	final public String teamName;
  	final public int points;
  	final public String firstName;
  	final public String secondName;
  	final public String period;
  	final public float value;
  	
  	Winner(JSONObject jsonWinner) throws FiTWrongServerResponce{
  		try{
  			badgeId = Integer.parseInt(jsonWinner.getString("badgeid"));
  			teamName = jsonWinner.getString("teamname");
  			points = Integer.parseInt(jsonWinner.getString("points"));
  			firstName = jsonWinner.getString("firstname");
  			secondName = jsonWinner.getString("lastname");
  			period = jsonWinner.getString("period");
  			// An absent value key gives 0.0, but a present non-numeric value still fails the whole
  			// row.
  			if (jsonWinner.has("value")){
  				value = Float.parseFloat(jsonWinner.getString("value"));
  			} else {
  				value = 0.0f;
  			}
  		} catch(JSONException e){
  			throw new FiTWrongServerResponce("CompetitionChampionship.Winner.Winner() wrong json object format", e);
  		} catch (NumberFormatException e){
  			throw new FiTWrongServerResponce("CompetitionChampionship.Winner.Winner() wrong json object format", e);
  		}
  	}
  }
  
  /**
   * Every listed key is required; numeric fields come as strings and are parsed in order, so the
   * first bad one stops construction.
   */
  public class Current{
  	final public int teamId;
	  final public String teamName;
	  final public int badgeId;
	  final public int points;
	  final public float value;
	  final public int userId;
	  final public String firstName;
	  final public String lastName;
	  final public int goals;
	  final public int assists;
	  final public int cleanSheets;
	  final public int concedes;
	  final public int position;
	  
  	Current(JSONObject jsonCurrent) throws FiTWrongServerResponce{
  		try{
  			teamId = Integer.parseInt(jsonCurrent.getString("userteamid"));
  			teamName = jsonCurrent.getString("name");
  			badgeId = Integer.parseInt(jsonCurrent.getString("badgeid"));
  			points = Integer.parseInt(jsonCurrent.getString("points"));
  			// Unlike in Winner, value is required here; parseFloat turns "12.5" into 12.5f.
  			value = Float.parseFloat(jsonCurrent.getString("value"));
  			userId = Integer.parseInt(jsonCurrent.getString("userid"));
  			firstName = jsonCurrent.getString("firstname");
  			lastName = jsonCurrent.getString("lastname");
  			goals = Integer.parseInt(jsonCurrent.getString("goals"));
  			assists = Integer.parseInt(jsonCurrent.getString("assists"));
  			cleanSheets = Integer.parseInt(jsonCurrent.getString("cleansheets"));
  			concedes = Integer.parseInt(jsonCurrent.getString("concedes"));
  			position = Integer.parseInt(jsonCurrent.getString("position"));
  		} catch(JSONException e){
  			throw new FiTWrongServerResponce("CompetitionChampionship.Current.Current() wrong json object format", e);
  		} catch (NumberFormatException e){
  			throw new FiTWrongServerResponce("CompetitionChampionship.Current.Current() wrong json object format", e);
  		}
  	}
  }
}
