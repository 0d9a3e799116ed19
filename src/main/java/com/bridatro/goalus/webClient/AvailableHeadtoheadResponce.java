package com.bridatro.goalus.webClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//---------------------------------------------------------------------------------------
public class AvailableHeadtoheadResponce
{
   //------------------------------------------------------------------------------------
   public final String responce;   //server responce
   /**
    * Set only on failure; both responce and description are null on success.
    */
   public final String description;//server respoce description
   public final boolean isOperationSuccess;

   /**
    * Meaningful only when isOperationSuccess is true; it is 0 on failure.
    */
   public final int meets;//usr must meet meets times
   /**
    * Null on failure. An empty busyweeks array gives an empty list, not null.
    */
   public final List<Integer> fixtureWeeks;   //busy weeks reported by the server

   //---------------------------------------------------------------------------------------
   AvailableHeadtoheadResponce(String data) throws FiTWrongServerResponce
   {
      JSONTokener tok = new JSONTokener(data);
      try
      {
         // A top-level array or plain value fails this cast, and the ClassCastException is mapped
         // below.
         JSONObject obj = (JSONObject)tok.nextValue();

         //check if operation was successful
         if (obj.has("meets"))
         {
            // The meets key alone marks success and is tested first, so a reply carrying both
            // meets and response counts as success.
            this.isOperationSuccess = true;
            //ok then all data is ok
            this.responce = null;
            this.description = null;

            //get meets value
            meets = Integer.parseInt(obj.getString("meets"));
            //get arry of busyweeks
            JSONArray array = obj.getJSONArray("busyweeks");
            // Example: busyweeks ["3","7"] gives fixtureWeeks [3, 7].
            int numbers = array.length();
            fixtureWeeks = new ArrayList<Integer>(numbers);
            for (int i = 0; i < numbers; ++i)
            {
               // Each entry is read as text and parsed, so a non-integer entry raises
               // NumberFormatException, mapped below.
               fixtureWeeks.add(Integer.parseInt(array.getString(i)));
            }
         }
         else if (obj.has("response"))
         {
            this.isOperationSuccess = false;
            //ok if operation was not success
            this.responce = obj.getString("response");
            this.description = obj.getString("description");

            //no week list and no meets on failure
            this.fixtureWeeks = null;
            this.meets = 0;
         }
         else
         {
            //problem server response have unknown format
            throw new FiTWrongServerResponce("AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format");
         }
      }
      catch (JSONException e)
      {
         // A missing busyweeks or description also lands here, so any incomplete reply becomes
         // FiTWrongServerResponce.
         throw new FiTWrongServerResponce("AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", e);
      }
      //this means that json passed without errors but object format is wrong
      //needed by JSONObject object = (JSONObject)tok.nextValue();
      catch(ClassCastException ex)
      {
         throw new FiTWrongServerResponce("AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", ex);
      }
      catch(NumberFormatException exc)
      {
         throw new FiTWrongServerResponce("AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", exc);
      }
   }
}
