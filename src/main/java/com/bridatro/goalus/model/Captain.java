/*
 * Parses one captain JSON object into immutable fields, accepting only a status of 0 or 1 and
 * reporting any bad data as FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class Captain {
  final public int playerId;
  final public String forename;
  final public String surname;
  final public int status;

  Captain(JSONObject jsonCaptain) throws FiTWrongServerResponce{
    try{
      // Numbers arrive as JSON strings and go through parseInt, so a non-numeric value fails like
      // a missing key.
      playerId = Integer.parseInt(jsonCaptain.getString("playerid"));
      forename = jsonCaptain.getString("forename");
      surname = jsonCaptain.getString("surname");
      status = Integer.parseInt(jsonCaptain.getString("status"));
      // The range check runs after parsing: "2" parses but is rejected, so every constructed
      // Captain has a status of 0 or 1.
      if(1 != status && status != 0) {
        throw new FiTWrongServerResponce("Captain.Captain() wrong Captain json object format : \"status\" value wrong");        
      }
    } catch(JSONException e){
      throw new FiTWrongServerResponce("Captain.Captain() wrong Captain json object format", e);
    } catch (NumberFormatException e){
      throw new FiTWrongServerResponce("Captain.Captain() wrong Captain json object format", e);
    }
  }
}
