/*
 * Wraps the web service's named methods as Java calls, each passing a server method name and its
 * parameters to one of three request paths against FiTConfig.WEB_SERVICE_URL_STR(). Queries use
 * getWithComplexResponse, which sends a GET and returns the raw reply text for the caller to
 * decode. Most updates use postWithSimpleResponse, which POSTs and parses the reply into a
 * SimpleResponse. addUser and updateUser send a multipart POST instead and parse the reply the
 * same way. A failed request raises FiTConnectionExeption, and an unparsable simple reply raises
 * FiTWrongServerResponce. The class holds no fields, so every call builds its own request object.
 */
package com.bridatro.goalus.webClient;

import android.util.Log;
import android.util.Pair;

import com.bridatro.goalus.FiTConfig;

import java.util.HashMap;

public class ClientMethod
{
   public String getApps(HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      // The server method name is a string literal, so renaming this Java method changes nothing
      // sent to the server; the reply text is returned unparsed.
      return getWithComplexResponse("getApps", params);
   }
   //--------------
   public SimpleResponse addUser(HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object>> userInfo) throws
   FiTConnectionExeption, FiTWrongServerResponce
   {
      // userInfo maps each parameter name to a RequestParamType and an Object value, which is why
      // this call uses HttpPOSTMultipartRequest instead of the string-only postWithSimpleResponse
      // path.
      HttpPOSTMultipartRequest req = new HttpPOSTMultipartRequest(FiTConfig.WEB_SERVICE_URL_STR());
      // performRequest reports failure with false; the result is only read after it returned true.
      if (!req.performRequest("addUser", userInfo))
      {
         // Connection failure and bad replies are kept apart: this exception means no usable reply
         // arrived, while FiTWrongServerResponce below means one arrived but could not be parsed.
         throw new FiTConnectionExeption("Can't connect to server to perform 'addUser' method");
      }
      
      // The reply is taken as one string, and SimpleResponceJSONParser works only from that
      // string, not from the request object.
      String strResult = req.getResult();
      // The raw reply is logged before parsing, so it is in the log even when parse() then fails.
      Log.i("ClientMethod", "addUser: clent get the following responce: " + strResult);
      SimpleResponceJSONParser parser = new SimpleResponceJSONParser(strResult);
      
      // The catch always rethrows, so this method returns only what parse() produced.
      SimpleResponse ret = null;
      try
      {
         ret = parser.parse();
      }
      catch (FiTWrongServerResponce e)
      {
         Log.e("ClientMethod", "Server return wrong responce on 'addUser' method");
         // The parser's exception is kept as the cause while the message adds the method name,
         // e.g. "ClientMethod: server return wrong responce on 'addUser' method".
         throw new FiTWrongServerResponce("ClientMethod: server return wrong responce on 'addUser' method", e);
      }
      
      return ret;
   }
   //---------------------------------
   public SimpleResponse setLogin(HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setLogin", params);
   }
   //---------------------------------------
   public SimpleResponse setLogout(HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setLogout", params);
   }
   //--------------
   public SimpleResponse addPasswordReminder
   (HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addPasswordReminder", params);
   }
   //-----------------------------------
   public String getUser(HashMap<String, String> params) throws FiTConnectionExeption
   {
      // Nothing is parsed on this path: an error reply from the server comes back as ordinary
      // text, and only a failed request raises FiTConnectionExeption.
      return getWithComplexResponse("getUser", params);
   }
   //------------------------------------
   public SimpleResponse updateUser(HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object>> userInfo) throws
   FiTConnectionExeption, FiTWrongServerResponce
   {
      // Same multipart flow as addUser: build against the configured URL, fail on a false
      // performRequest, log, then parse into a SimpleResponse.
      HttpPOSTMultipartRequest req = new HttpPOSTMultipartRequest(FiTConfig.WEB_SERVICE_URL_STR());
      if (!req.performRequest("updateUser", userInfo))
      {
         throw new FiTConnectionExeption("Can't connect to server to perform 'updateUser' method");
      }
      
      String strResult = req.getResult();
      Log.i("ClientMethod", "updateUser: clent get the following responce: " + strResult);
      SimpleResponceJSONParser parser = new SimpleResponceJSONParser(strResult);
      
      SimpleResponse ret = null;
      try
      {
         ret = parser.parse();
      }
      catch (FiTWrongServerResponce e)
      {
         Log.e("ClientMethod", "Server return wrong responce on 'updateUser' method");
         // Rethrown with 'updateUser' in the message so the failing call can be told apart from
         // addUser in logs.
         throw new FiTWrongServerResponce("ClientMethod: server return wrong responce on 'updateUser' method", e);
      }
      
      return ret;
   }
   //---------------------------------------
   public String getPlayers(HashMap<String, String> params) throws FiTConnectionExeption
   {
      // Every entry of params is also written to the info log by getWithComplexResponse, so
      // anything passed here ends up there.
      return getWithComplexResponse("getPlayers", params);
   }
   
   //---------------------------------------
   public String getPlayerForm(HashMap<String, String> params) throws FiTConnectionExeption
   {
      // Like every query wrapper here, the call waits for performRequest to return before the text
      // is handed back.
      return getWithComplexResponse("getPlayerForm", params);
   }
   
   //----------------
   public SimpleResponse addUserTeam(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addUserTeam", params);
   }
   //-------------------------------------
   public String getUserTeams
   (HashMap<String, String> params) throws FiTConnectionExeption
   {
      // params is passed straight through; which keys the server expects is not checked on the
      // client side.
      return getWithComplexResponse("getUserTeams", params);
   }
   //-----------------------------------
   public SimpleResponse setUserTeam(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setUserTeam", params);
   }
   //-------------------------------------
   public String getUserTeam(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getUserTeam", params);
   }
   //----------------------------------------
   public SimpleResponse setCaptain(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setCaptain", params);
   }
   //----------------------------------------
   public SimpleResponse addMinileague(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addMinileague", params);
   }
   //---------------------------
   public String getMinileagues
   (HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getMinileagues", params);
   }
   //--------------------------------------------
   public SimpleResponse setMinileagueTeam(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setMinileagueTeam", params);
   }
   //-------------------------------------------
   public SimpleResponse addMinileagueJoinRequest(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addMinileagueJoinRequest", params);
   }
   //-------------------------------------------
   public SimpleResponse setMinileagueJoinRequest(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setMinileagueJoinRequest", params);
   }
   //-----------------------------------------------
   public SimpleResponse addMinileagueInvites(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addMinileagueInvites", params);
   }
   //----------------------------------
   public String getMinileague(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getMinileague", params);
   }
   
   //----------------------------------------------------
   public String getMinileagueSummary(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getMinileagueSummary", params);
   }
   //---------------------------------------------------
   public String getMinileagueBanter(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getMinileagueBanter", params);
   }
   //---------
   public String getLastSeasonsMinileagues(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getLastSeasonsMinileagues", params);
   }
   //-------
   public String getCompetitions(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getCompetitions", params);
   }
   
   //-----------------
   public String getStandings(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getStandings", params);
   }
   
   //--------------
   public String getCreditComps(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getCreditComps", params);
   }
   //------------------------------------------
   public String getCreditComp(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getCreditComp", params);
   }
   //--------------------------------------
   public String getTransfers(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getTransfers", params);
   }
   
   /**
    * Update calls like this one throw only for a failed request or when parse() throws
    * FiTWrongServerResponce; whatever parse() returns is handed back as is.
    */
   public SimpleResponse addUserTeamTransfers(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addUserTeamTransfers", params);
   }
   //------------------------
   public SimpleResponse addEmergencyTransfer(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addEmergencyTransfer", params);
   }
   //----------------------------------------------------------
   public String getHeadtoheadAvailable(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getHeadtoheadAvailable", params);
   }
   //setHeadtoheadReminder
   public SimpleResponse setHeadtoheadReminder(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setHeadtoheadReminder", params);
   }
   //addHeadtoheadRequest
   public SimpleResponse addHeadtoheadRequest(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addHeadtoheadRequest", params);
   }
   //-------------------------------------------
   public SimpleResponse setHeadtoheadRequest(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setHeadtoheadRequest", params);
   }
   //---------------------------
   public String getHeadtoheadBonus(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getHeadtoheadBonus", params);
   }
   //---------------------------
   public String getHeadtoheadCurrents(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getHeadtoheadCurrents", params);
   }
   //---------------------------
   public String getHeadtoheadFixture(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getHeadtoheadFixture", params);
   }
   //--------------------------
   public String getHeadtoheadResults(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getHeadtoheadResults", params);
   }
   //---------------------------------------
   public String getUserTeamNews(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getUserTeamNews", params);
   }
   //------------------------------------
   public SimpleResponse addCommentStatement(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addCommentStatement", params);
   }
   //------------------------------------
   public SimpleResponse updateCommentStatement(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("updateCommentStatement", params);
   }
   
   //------------------------------------
   public SimpleResponse addNewsTopic(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addNewsTopic", params);
   }
   
   //------------------------------------
   public SimpleResponse updateNewsTopic(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("editNewsTopic", params);
   }
   //-----------------------------------------------------
   public String getFixtureWeeks(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getFixtureWeeks", params);
   }
   //------------------------------------------
   public String getFixture(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getFixture", params);
   }
   //------------------------------------------
   public String getFixtures(HashMap<String, String> params) throws FiTConnectionExeption
   {
      return getWithComplexResponse("getFixtures", params);
   }
   //------------------------------------------
   public String getManagerDetails(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getManagerDetails", params);
   }
   //----------------------
   public SimpleResponse setUserMessagesRead(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setUserMessagesRead", params);
   }
   //--------------------------
   public SimpleResponse addUserMessage(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("addUserMessage", params);
   }
   //----------------
   public String getUserMessageInbox(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getUserMessageInbox", params);
   }
   //------------------------------
   public String getUserMessage(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      return getWithComplexResponse("getUserMessage", params);
   }
   //-------------------------------------------------
   public String getBanner(HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      return getWithComplexResponse("getBanner", params);
   }
   
   //----------------------------------------------------
   public SimpleResponse setBlockedStatus(HashMap<String, String> params) throws FiTConnectionExeption,
   FiTWrongServerResponce
   {
      //perform post request
      return postWithSimpleResponse("setBlockedStatus", params);
   }
   //--------------------------------
   public String getLiveScores(HashMap<String, String> params) throws FiTConnectionExeption
   {
      
      // Query wrappers add nothing to params, so any key the server needs must already be in the
      // map.
      return getWithComplexResponse("getLiveScores", params);
   }
   
   //=======================================================================================
   private SimpleResponse postWithSimpleResponse(String methodName,
   HashMap<String, String> params) throws FiTConnectionExeption, FiTWrongServerResponce
   {
      //perform post request
      HttpPOSTRequest req = new HttpPOSTRequest(FiTConfig.WEB_SERVICE_URL_STR());
      // A false result means the request could not be carried out; it becomes
      // FiTConnectionExeption before any result is read.
      if (!req.performRequest(methodName, params))
      {
         // The message embeds the server method name, e.g. for setLogin: "Can't connect to server
         // to perform 'setLogin' method".
         throw new FiTConnectionExeption("Can't connect to server to perform '" + methodName + "' method");
      }
      
      // getResult is read only after the success check above, the same order used in every path of
      // this class.
      String strResult = req.getResult();
      // Tagged ClientMethod and prefixed by methodName, so e.g. a setCaptain reply appears as
      // "setCaptain: clent get the following responce: ..." even if parsing then fails.
      Log.i("ClientMethod", methodName + ": clent get the following responce: " + strResult)        ;
      SimpleResponceJSONParser parser = new SimpleResponceJSONParser(strResult);
      
      SimpleResponse ret = null;
      try
      {
         ret = parser.parse();
      }
      catch (FiTWrongServerResponce e)
      {
         // Logged at error level before rethrowing, while the wrapped exception keeps the parser's
         // cause for the caller.
         Log.e("ClientMethod", "Server return wrong responce on '" + methodName + "' method");
         throw new FiTWrongServerResponce("ClientMethod: server return wrong responce on '" + methodName + "' method", e);
      }
      
      return ret;
   }
   //----------------------------------------------------------
   private String getWithComplexResponse(String methodName,
   HashMap<String, String> params) throws FiTConnectionExeption
   {
      // Unlike the update paths, a GET is used and nothing is parsed; a new request object is
      // built per call against FiTConfig.WEB_SERVICE_URL_STR().
      HttpGETRequest req = new HttpGETRequest(FiTConfig.WEB_SERVICE_URL_STR());
      // The outcome is held in bRes and checked only after logging, so the method name and
      // parameters are logged even when the request fails.
      boolean bRes = req.performRequest(methodName, params);
      Log.i("ClientMethod","perform request:"+methodName);
      // A null params map ends in NullPointerException here at the latest, since keySet() is
      // called on it directly; an empty map logs no parameter lines.
      for(String key : params.keySet())
      {
         // Each entry is logged as key:value under the tag "param --- ", e.g. an entry userid=7
         // logs "userid:7"; the order follows HashMap iteration, which is unspecified.
         Log.i("param --- ",key+":"+params.get(key));
      }
      
      if (!bRes)
      {
         // No result is read when the request failed; callers get FiTConnectionExeption naming
         // methodName instead.
         throw new FiTConnectionExeption("Can't connect to server to perform '" + methodName + "' method");
      }
      
      String strResult = req.getResult();
      Log.i("ClientMethod", methodName + ": clent get the following responce: " + strResult);
      
      // The reply text is returned as is; checking it for a server error or decoding it is left to
      // the caller.
      return strResult;
   }
}
