/*
 * Callback receiving a query's parsed reply, as either a JSON array or a JSON object, plus the
 * FiTConfig.REQUEST_ID it answers.
 */
package com.bridatro.goalus.webClient;

import com.bridatro.goalus.FiTConfig;

import org.json.JSONArray;
import org.json.JSONObject;

//------------------------------------------------------------
public interface AQueryResponseListener
{
   void setResponse(JSONArray result, FiTConfig.REQUEST_ID successResult);
   void setResponse(JSONObject result, FiTConfig.REQUEST_ID successResult);
}
