/*
 * Wraps each server operation behind one shared instance. Each operation checks its arguments,
 * builds a parameter map that in most cases starts with the default session id from
 * SessionManager, and runs the call through a new ClientMethod. It then either returns the result
 * or hands the response text to a model manager singleton, which parses and stores it. Read
 * operations skip the request while the manager already holds data and the shared ModelUpdateTimer
 * reports it fresh; write operations mark related timer entries stale so that the next read
 * fetches again. Most operations lock a monitor of their own, so calls of the same operation run
 * one at a time while different operations may overlap. A session must be open and the timer
 * created before the cached getters run; login and the AQuery helpers are asynchronous and deliver
 * JSON to an AQueryResponseListener tagged with a request id.
 */
package com.bridatro.goalus.webClient;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.FiTState;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.model.App;
import com.bridatro.goalus.model.AppManager;
import com.bridatro.goalus.model.CompetitionChampionship;
import com.bridatro.goalus.model.CompetitionManager;
import com.bridatro.goalus.model.CompetitionPageData;
import com.bridatro.goalus.model.CreditComp;
import com.bridatro.goalus.model.CreditCompsPageData;
import com.bridatro.goalus.model.FixtureManager;
import com.bridatro.goalus.model.FixtureWeek;
import com.bridatro.goalus.model.Fixtures;
import com.bridatro.goalus.model.HeadToHeadBonus;
import com.bridatro.goalus.model.HeadToHeadManager;
import com.bridatro.goalus.model.HeadtoheadCurrents;
import com.bridatro.goalus.model.HeadtoheadFixture;
import com.bridatro.goalus.model.HeadtoheadResults;
import com.bridatro.goalus.model.LiveScores;
import com.bridatro.goalus.model.LiveScoresManager;
import com.bridatro.goalus.model.ManagerData;
import com.bridatro.goalus.model.ManagerDataManager;
import com.bridatro.goalus.model.MatchInfo;
import com.bridatro.goalus.model.MessageInboxManager;
import com.bridatro.goalus.model.MessageManager;
import com.bridatro.goalus.model.MiniLeague;
import com.bridatro.goalus.model.MiniLeagueManager;
import com.bridatro.goalus.model.MinileagueBanter;
import com.bridatro.goalus.model.MinileagueSummaryData;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.NewsfeedManager;
import com.bridatro.goalus.model.PlayerFormDetails;
import com.bridatro.goalus.model.PlayerFromLeague;
import com.bridatro.goalus.model.PlayerManager;
import com.bridatro.goalus.model.TeamManager;
import com.bridatro.goalus.model.UserCompsBrief;
import com.bridatro.goalus.model.UserSettingsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as layer between client side methods interface and server side methods interface.
 */
public class ClientOperation {

    /**
     * Serves for implementation of "Singleton" design pattern.
     */
    private static ClientOperation self;

    /**
     * Serves for auto update implementation.
     */
    private ModelUpdateTimer updateTimer;

    /**
     * Lock objects serialising server calls per operation.
     */
    private Object getAppsMonitor = new Object();
    private Object addUserMonitor = new Object();
    /**
     * Held only while setLogin checks its arguments and dispatches the request; the asynchronous
     * response arrives after the lock is released, so whole login round trips are not serialised
     * by it.
     */
    private Object setLoginMonitor = new Object();
    private Object setLogoutMonitor = new Object();
    private Object addPasswordReminderMonitor = new Object();
    private Object getUserMonitor = new Object();
    private Object updateUserMonitor = new Object();
    private Object getPlayersMonitor = new Object();
    private Object getPlayerFormMonitor = new Object();
    private Object addUserTeamMonitor = new Object();
    private Object getUserTeamsMonitor = new Object();
    private Object setUserTeamMonitor = new Object();
    private Object getUserTeamMonitor = new Object();
    private Object setCaptainMonitor = new Object();
    private Object addMinileagueMonitor = new Object();
    private Object getMinileaguesMonitor = new Object();
    private Object setMinileagueTeamMonitor = new Object();
    private Object addMinileagueJoinRequestMonitor = new Object();
    private Object setMinileagueJoinRequestMonitor = new Object();
    private Object addMinileagueInvitesMonitor = new Object();
    private Object getMinileagueMonitor = new Object();
    private Object getMinileagueSummaryMonitor = new Object();
    private Object getMinileagueBanterMonitor = new Object();
    private Object getLastSeasonsMinileaguesMonitor = new Object();
    private Object getCompetitionsMonitor = new Object();
    /**
     * Guards getStandings, whose name differs from this monitor's.
     */
    private Object getPointsStandingsMonitor = new Object();
    private Object getCreditCompsMonitor = new Object();
    private Object getCreditCompMonitor = new Object();
    private Object getTransfersMonitor = new Object();
    private Object addUserTeamTransfersMonitor = new Object();
    private Object addEmergencyTransferMonitor = new Object();
    private Object getHeadtoheadAvailableMonitor = new Object();
    private Object setHeadtoheadReminderMonitor = new Object();
    private Object addHeadtoheadRequestMonitor = new Object();
    private Object setHeadtoheadRequestMonitor = new Object();
    private Object getHeadtoheadBonusMonitor = new Object();
    private Object getHeadtoheadCurrentsMonitor = new Object();
    private Object getHeadtoheadFixtureMonitor = new Object();
    private Object getHeadtoheadResultsMonitor = new Object();
    private Object getUserTeamNewsMonitor = new Object();
    /**
     * Locked by both addCommentStatement and addUserMessage, so posting a comment and sending a
     * private message wait for each other.
     */
    private Object addCommentStatementMonitor = new Object();
    /**
     * Locked only by updateNewsTopic.
     */
    private Object deleteCommentStatementMonitor = new Object();
    private Object updateCommentStatementMonitor = new Object();
    private Object addNewsTopicMonitor = new Object();
    private Object getFixtureWeeksMonitor = new Object();
    private Object getFixtureMonitor = new Object();
    private Object getFixturesMonitor = new Object();
    /**
     * Locked by getManagerDetails_p and also by setUserMessagesRead, so marking messages read
     * waits while a manager-details fetch is in progress, and the other way round.
     */
    private Object getManagerDetailsMonitor = new Object();
    private Object getLiveScoresMonitor = new Object();
    /**
     * Guards setBlockedStatus.
     */
    private Object blockUserMonitor = new Object();
    private Object getUserMessageInboxMonitor = new Object();
    private Object getUserMessageMonitor = new Object();

    /**
     * Conversation whose messages are currently held in MessageManager.
     */
    private int cachedMessageConversationId = -1;

    /**
     * Private, so getInstance is the only way to obtain the object; every monitor, the timer and
     * the cached conversation id belong to that single instance.
     */
    private ClientOperation(){
    }

    /**
     * Serves for implementation of "Singleton" design pattern.
     * @return Reference for single instance of this class object.
     */
    public static synchronized ClientOperation getInstance(){
        // Created lazily on the first call. The method is synchronized on the class, so two
        // threads calling at once still share one instance and one set of monitors.
        if (self == null){
            self = new ClientOperation();
        }
        return self;
    }

    /**
     * Provides a list of available apps
     */
    public void getApps() throws FiTConnectionExeption, FiTWrongServerResponce{
        // Returns without a request only when the timer reports the app list fresh and AppManager
        // already holds a list; a null list forces a fetch even with a fresh timer. The cache
        // check runs before the session assertion.
        synchronized (getAppsMonitor) {
            if( !updateTimer.isGetApps_NeedUpdate() && (AppManager.getInstance().getAvailableApps() != null) )
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserTeams(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            // Besides the session id the request carries android=1, as getCompetitions and
            // getBanner do.
            arguments.put("android", "1");
            // A new ClientMethod is created for every call in this class; no executor is kept
            // between operations.
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getApps(arguments);
            // The timer is marked only after AppManager has taken the response, so if the call or
            // the parse throws, the list stays due for another fetch.
            AppManager.getInstance().updateApps(responceText);
            updateTimer.getApps_Updated();
        }
    }

    /**
     * Register new user
     * @param firstName Manager's first name
     * @param lastName  Manager's last name
     * @param email     Manager's email
     * @param password  Manager's password
     * @param image     Manager's profile image
     * @param city      Manager's city
     * @param postcode  Manager's postcode
     * @param geoLat    Manager's geolocation latitude
     * @param geoLong   Manager's geolocation longitude
     * @param country   Manager's country
     * @param udid      Manager's device id
     * @param model     Manager's device model
     * @param deviceOs  Manager's device os
     * @param deviceVersion Manager's device os version
     * @param dob        Manager's date of birth
     * @param supports   Manager's team
     * @param twitter    Manager's twitter id
     * @param mobile     Manager's mobile
     * @param sendEmail  Send email or not
     * @param betfredContact Partner contact flag
     * @param gid       gid value
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addUser(String firstName, String lastName, String email,
                                  String password,  File image, String city,
                                  String postcode, String geoLat, String geoLong,
                                  String country, String udid, String model,
                                  String deviceOs, String deviceVersion, Calendar dob,
                                  String supports, String twitter, String mobile, String sendEmail, String betfredContact, String gid)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        // The whole registration, including opening the session on success, runs under this lock.
        synchronized (addUserMonitor) {
            // dob is checked together with the four fields the message names, so a null date of
            // birth also throws IllegalArgumentException here, before any request.
            if( (firstName == null) || (lastName == null) ||
                (email == null) || (password == null) || (dob == null))
                throw new IllegalArgumentException("ClientOperation.addUser() get null in one of the " +
                                                   "following parameters: firstname, lastname, email, password. This " +
                                                   "parameters are mandatory");
            // Length is counted in chars: "abc12" (5) is rejected and "abc123" (6) is accepted. No
            // other password rule is applied on this side.
            if (password.length() < 6)
                throw new IllegalArgumentException ("ClientOperation.addUser() get too short password. " +
                                                    "It must be at least 6 characters long");
            // A multipart map: each value is paired with its type so the request can send strings
            // as text fields and the image as a file part. 14 is only the initial capacity; up to
            // 21 keys can be added.
            HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object> > arguments = new HashMap(14);
            arguments.put("firstname", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                      (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, firstName)  );
            arguments.put("lastname", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                     (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, lastName)   );
            arguments.put("email", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                 (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, email)      );
            arguments.put("password", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                    (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, password)   );
            // Each optional field below is added only when non-null, so an absent value is left
            // out of the request instead of being sent empty.
            if (image != null)
                arguments.put("image", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                     (HttpPOSTMultipartRequest.RequestParamType.FILE_PARAM, image)        );
            if (city != null)
                arguments.put("city", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, city) );
            if (postcode != null)
                arguments.put("postcode", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, postcode) );
            if (geoLat != null)
                arguments.put("geolat", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, geoLat) );
            if (geoLong != null)
                arguments.put("geolong", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, geoLong) );
            if (country != null)
                arguments.put("country", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, country) );
            if (udid != null)
                arguments.put("udid", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, udid) );
            if (model != null)
                arguments.put("model", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, model) );
            if (deviceOs != null)
                arguments.put("deviceos", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, deviceOs) );
            if (deviceVersion != null)
                arguments.put("deviceversion", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, deviceVersion) );
            if (twitter != null)
                arguments.put("twitter", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, twitter) );
            if (mobile != null)
                arguments.put("mobile", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, mobile) );
            if (supports != null)
                arguments.put("supports", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, supports) );
            // sendEmail and the partner-contact flag are passed on as the caller's strings, with
            // no conversion, and each is also written to the debug log.
            if (sendEmail != null) {
                Log.d("temp", "sendemail:" + sendEmail);
                arguments.put("sendemail", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, sendEmail) );
            }
            if (betfredContact != null) {
                Log.d("temp", "betfredcontact:" + betfredContact);
                arguments.put("betfredcontact", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, betfredContact) );
            }
            // Always true here, since a null dob threw above. Calendar.MONTH is zero-based, hence
            // the +1, and no field is zero-padded: 5 March 1990 becomes "5/3/1990" and 25 December
            // 2001 becomes "25/12/2001".
            if (dob != null){
                int dayOfMonth = dob.get(Calendar.DAY_OF_MONTH);
                int month = dob.get(Calendar.MONTH) + 1;
                int year = dob.get(Calendar.YEAR);
                String stringDate = dayOfMonth + "/" + month + "/" + year;
                arguments.put("dob" , new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                           (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, stringDate) );
            }
            if (gid != null){
                arguments.put("gid" , new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                        (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, gid) );
            }
            ClientMethod commandExecutor = new ClientMethod();
            // On success the response's description is passed to openDefaultSession as the session
            // id, so a newly registered user has an open session without calling setLogin.
            SimpleResponse operationResult = commandExecutor.addUser(arguments);
            if ( operationResult.isOperationSuccess )
                SessionManager.getInstance().openDefaultSession(operationResult.description);
            return operationResult;
        }
    }

    /**
     * Establishs internal model data update timing.
     * @see com.bridatro.goalus.webClient.ModelUpdateTimer ModelUpdateTimer
     */
    public void createNewUpdateTimer(){
        // Until this runs, updateTimer is null. Every method that consults it dereferences it
        // directly, so this must be called after login and before any cached getter or any write
        // that marks data stale.
        updateTimer = new ModelUpdateTimer();
    }

    /**
     * Logins user. The server response is delivered to the callback.
     * @param email       Manager's email
     * @param password    Manager's password
     * @param model       Manager's device model
     * @param deviceOs    Manager's device os
     * @param deviceVersion Manager's device os version
     */
    public void setLogin(Context c, AQueryResponseListener callback, String email, String password,
                         String fbUserId, String model, String deviceOs,
                         String deviceVersion, String gid, String fbUserIdList)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        Log.i("ClientOperation", "setLogin() 1");
        // The lock covers only argument checks and dispatch; the method returns before the server
        // answers and the listener later receives the response tagged kSetLogin.
        synchronized (setLoginMonitor) {
            Log.i("ClientOperation", "setLogin() 2");
            // Only email and password are mandatory; fbUserId, model, deviceOs, deviceVersion, gid
            // and fbUserIdList may each be null.
            if ((email == null) || (password == null))
                throw new IllegalArgumentException("ClientOperation.setLogin() get null in one of the " +
                                                   "following parameters: email, password. This " +
                                                   "parameters are mandatory");
            // A plain Object map, because AQuery takes the parameters directly instead of through
            // ClientMethod.
            HashMap<String, Object> arguments = new HashMap(6);
            arguments.put("email", email);
            arguments.put("password", password);
            if (model != null)
                arguments.put("model", model);
            if (deviceOs != null)
                arguments.put("deviceos", deviceOs);
            if (deviceVersion != null)
                arguments.put("deviceversion", deviceVersion);
            if (gid != null)
                arguments.put("gid" , gid);
            // fbuserid and fbuseridlist are put without a null check, so null values are handed to
            // AQuery as they are, unlike the device fields above.
            arguments.put("fbuserid", fbUserId);
            arguments.put("fbuseridlist", fbUserIdList);

            AQueryPostRequestForJSONObject(c, callback, FiTConfig.URL_SET_LOGIN, arguments, FiTConfig.REQUEST_ID.kSetLogin);
        }
    }

    /**
     * Ends user session.
     * @see com.bridatro.goalus.webClient.ModelUpdateTimer ModelUpdateTimer
     */
    public SimpleResponse setLogout()throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setLogoutMonitor) {
            Log.i("ClientOperation", "setLogout() was called");
            // The session must be open; if the server call throws, the lines below never run, so
            // the session, timer and caches all stay as they were.
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setLogout(): Logic error - can't logout becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse operationResult = commandExecutor.setLogout(arguments);
            // Only a successful response closes the default session; on failure the session id is
            // kept, so a retry can reuse it.
            if ( operationResult.isOperationSuccess )
                SessionManager.getInstance().closeDefaultSession();
            // The timer is replaced by a fresh one whether or not the server accepted the logout,
            // so every cached getter fetches again. It is never set to null here, as a getter on
            // another thread, under another monitor, may still be using it.
            updateTimer = new ModelUpdateTimer();
            // Only the news feed, mini-league and team managers are reset here. Others, such as
            // CompetitionManager, MessageManager and HeadToHeadManager, keep their data, and
            // cachedMessageConversationId keeps its value.
            NewsfeedManager.getInsatnce().resetNormal();
            MiniLeagueManager.getInsatnce().resetNormal();
            TeamManager.getInstance().resetNormal();

            return operationResult;
        }
    }
    /**
     * Send new password reminder to user
     * @param email    Manager's email
     * @return SimpleResponce Simple yeah/noh response
     * @throws FiTConnectionExeption
     * @throws FiTWrongServerResponce
     */
    public SimpleResponse addPasswordReminder(String email) throws FiTConnectionExeption, FiTWrongServerResponce{
        // Needs no open session, so it can run before login. The server result is returned as
        // received and nothing is cached or marked stale.
        synchronized (addPasswordReminderMonitor) {
            if (email == null)
                throw new IllegalArgumentException("ClientOperation.addPasswordReminder() get null as email parameter. This " +
                                                   "parameter is mandatory");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("email", email);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.addPasswordReminder(arguments);
            return responce;
        }
    }

    /**
     * Get all account information belonging to server.
     */
    public void getUser()throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUser(): Logic error - can't perform becouse session isn't open");

            // Integer.parseInt throws NumberFormatException if Utils returns a null or non-numeric
            // id, and this happens before the cache check.
            int currentUserId = Integer.parseInt(Utils.getCurrentUserId(ApplicationContext.get()));

            // Skips the request only when the timer reports fresh data and the stored user id is
            // non-zero; an id of 0 forces a fetch even with a fresh timer.
            if ( updateTimer.isGetUser_NeedUpdate() == false && currentUserId != 0 )
                return;
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getUser(arguments);
            // The timer is marked after UserSettingsManager has taken the response, so a throwing
            // call or parse leaves user data due for refetch.
            UserSettingsManager.getInstance().updateData(responceText);
            updateTimer.getUser_Updated();
        }
    }
    /**
     * Update user information
     * @param firstName Manager's first name
     * @param lastName  Manager's last name
     * @param email     Manager's email
     * @param password  Manager's password
     * @param badgeid   Manager's badge id
     * @param teamname  Manager's team name
     * @param image     Manager's profile image
     * @param supports   Manager's team
     * @param twitter    Manager's twitter id
     * @param mobile     Manager's mobile
     * @param sendPush   Send pushes
     * @param sendEmail  Send emails
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse updateUser(String firstName, String lastName, String email,
                                  String password, Integer badgeid, String teamname,
                                  File image, String supports, String twitter,
                                  String mobile, Boolean sendPush, Boolean sendEmail)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (updateUserMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "updateUser(): Logic error - can't perform becouse session isn't open");
            // The session id travels as a multipart string field because this request may carry an
            // image file alongside the text fields.
            HashMap<String, Pair<HttpPOSTMultipartRequest.RequestParamType, Object> > arguments = new HashMap();
            arguments.put("sessionid", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                      (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, SessionManager.getInstance().getDefaultSessionID())  );
            if (firstName != null)
                arguments.put("firstname", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                      (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, firstName)  );
            if (lastName != null)
                arguments.put("lastname", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                     (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, lastName)   );
            if (email != null)
                arguments.put("email", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                 (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, email)      );
            if (password != null)
                arguments.put("password", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                    (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, password)   );
            // A badge id of -1 leaves badgeid out, just as null does; any other value, 0 and other
            // negatives included, is sent as its decimal string.
            if ( (badgeid != null) && (badgeid != -1) )
                arguments.put("badgeid", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                                    (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, badgeid.toString())   );
            if (image != null)
                arguments.put("image", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                  (HttpPOSTMultipartRequest.RequestParamType.FILE_PARAM, image)        );
            if (teamname != null)
                arguments.put("teamname", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, teamname) );
            // Booleans become "1" or "0", and a null Boolean sends no field at all, so the caller
            // has three distinct choices for each flag.
            if (sendPush != null){
                String sendPushString = sendPush ? "1" : "0";
                arguments.put("sendpush", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, sendPushString) );
            }
            if (sendEmail != null){
                String sendEmailString = sendEmail ? "1" : "0";
                arguments.put("sendemail", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                        (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, sendEmailString) );
            }
            if (twitter != null)
                arguments.put("twitter", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, twitter) );
            if (mobile != null)
                arguments.put("mobile", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, mobile) );
            if (supports != null)
                arguments.put("supports", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>
                                                          (HttpPOSTMultipartRequest.RequestParamType.STRING_PARAM, supports) );
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.updateUser(arguments);
            // These marks are set whether or not the server accepted the update: user, current
            // team, own manager details, live scores and competitions all become stale.
            // team_mustUpdate uses whatever current team id TeamManager holds, -1 included.
            updateTimer.getUser_mustUpdate();
            updateTimer.team_mustUpdate(TeamManager.getInstance().getCurrentUserTeamId());
            // The manager-details entry is keyed by the numeric user id from Utils, the same key
            // getManagerDetails_p uses when it marks the current manager fresh.
            updateTimer.getManagerDetails_mustUpdate(Integer.parseInt(Utils.getCurrentUserId(ApplicationContext.get())));
            updateTimer.getLiveScores_mustUpdate();
            updateTimer.getCompetitions_mustUpdate();
            return responce;
        }
    }
    /**
     * Get player list of the basic league for season.
     */
    public void getPlayers() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getPlayersMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "getPlayers(): Logic error - can't perform because session isn't open");
            // The fetch is skipped only when PlayerManager holds a list and the timer reports it
            // fresh; an empty but non-null list counts as held.
            List<PlayerFromLeague> playersList = PlayerManager.getInstance().getAllPlayers();
            if ( updateTimer.isGetPlayers_NeedUpdate() == false && (playersList != null) )
                return;
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getPlayers(arguments);
            // PlayerManager parses and stores the whole list; the timer is marked only after that
            // returns.
            PlayerManager.getInstance().updatePlayerList(responceText);
            updateTimer.getPlayers_Updated();
        }
    }
    /**
     * Get player form details.
     * @param playerId id of the player
     * @return Structure containing player form details
     */
    public PlayerFormDetails getPlayerForm(int playerId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getPlayerFormMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "getPlayerForm(): Logic error - can't perform becouse session isn't open");
            // Not cached: each call sends a request and returns the PlayerFormDetails parsed by
            // PlayerFromLeague, storing nothing in a manager. Id 0 passes this check; only
            // negatives throw.
            if (playerId < 0)
                throw new IllegalArgumentException("getPlayerForm() get wrong playerId. It can't be neganive.");
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            arguments.put("playerid", Integer.toString(playerId));
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getPlayerForm(arguments);
            return PlayerFromLeague.getPlayerFormDetails(responceText);
        }
    }
    /**
     * Create new user team.
     * @param teamName team name to use
     * @param badge team badge id
     * @param squad container object containig ids of squad players
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addUserTeam(Context c, String teamName, int badge, PlayersListJSONStringer squad)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addUserTeamMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addUserTeam(): Logic error - can't perform becouse session isn't open");
            if ( (teamName == null) || (squad == null) )
                throw new IllegalArgumentException("ClientOperation.addUserTeam() get null in one of the " +
                                                   "following parameters: name, badgeID, array. This " +
                                                   "parameters are mandatory");
            // The squad is serialised before any request, so a bad PlayersListJSONStringer
            // surfaces as IllegalArgumentException with the JSONException as its cause and no
            // server call is made.
            String sendingString = null;
            try{
                sendingString = squad.getJSONString();
            }
            catch(JSONException e){
                throw new IllegalArgumentException("ClientOperation.addUserTeam() get wrong PlayersListJSONStringer object.", e);
            }
            // badge is not range-checked; any int, negatives included, is sent as its decimal
            // string.
            String badgeString = Integer.toString(badge);
            HashMap<String, String> arguments = new HashMap(5);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            arguments.put("teamname", teamName);
            arguments.put("badgeid", badgeString);
            arguments.put("array", sendingString);
            ClientMethod commandExecutor = new ClientMethod();
            // Nothing is cached or marked stale after creating a team; the server's answer is
            // returned as received.
            SimpleResponse responce = commandExecutor.addUserTeam(arguments);
            return responce;
        }
    }
    /**
     * Get list of all user teams in brief form.
     * @see com.bridatro.goalus.model.UserCompsBrief UserCompsBrief
     */
    public void getUserTeams() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserTeamsMonitor) {
            List<UserCompsBrief> brief = TeamManager.getInstance().getUserCompsBrief();
            // The cache check comes before the session assertion, so a fresh cached brief list is
            // returned even with no open session.
            if ( updateTimer.isGetUserTeams_NeedUpdate() == false && (brief != null) )
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserTeams(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getUserTeams(arguments);
            // TeamManager parses the brief list; the timer is marked only once that succeeds.
            TeamManager.getInstance().updateUserTeamsBrief(responceText);
            updateTimer.getUserTeams_Updated();
        }
    }

    /**
     * Establish particular team as current user team.
     * @param teamId id of new user team.
     * @param compId competition id
     */
    public SimpleResponse setUserTeam(int teamId, int compId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setUserTeamMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setUserTeam(): Logic error - can't perform becouse session isn't open");
            // Only teamId is range-checked; compId is sent as given, negatives included.
            if (teamId < 0)
                throw new IllegalArgumentException("ClientOperation.setUserTeam() : team id can't be negative");
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            arguments.put("teamid", Integer.toString(teamId));
            arguments.put("compid", Integer.toString(compId));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setUserTeam(arguments);

            // The current team id and the invalidations below are applied only when the server
            // accepted the switch.
            if (responce.isOperationSuccess) {
                // The new id is stored before the stale marks, so a following getCurrentUserTeam
                // checks the timer entry of this team. MiniLeagueManager.resetNormal clears its
                // cached data here, the same reset setLogout performs.
                TeamManager.getInstance().setCurrentUserTeamId(teamId);
                updateTimer.getCompetitions_mustUpdate();
                updateTimer.getHeadtoheadBonus_mustUpdate();
                updateTimer.getLiveScores_mustUpdate();
                updateTimer.getUserTeamNews_mustUpdate();
                MiniLeagueManager.getInsatnce().resetNormal();
            }
            return responce;
        }
    }
    /**
     * Get current user team.
     * @see ClientOperation#getUserTeam(int teamId)
     */
    public void getCurrentUserTeam() throws FiTConnectionExeption, FiTWrongServerResponce{
        // -1 selects the current team: the request goes without a teamid and the team in the
        // response becomes the current one.
        getUserTeam_p(-1);
    }
    /**
     * Get additional information for user team.
     * @see ClientOperation#getCurrentUserTeam()
     */
    public void getUserTeam(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce{
        // Negative ids are rejected so that -1, the private method's marker for the current team,
        // can't be passed from outside.
        if (teamId < 0)
            throw new IllegalArgumentException("ClientOperation.getUserTeam() get wrong teamId. It can't be neganive.");
        getUserTeam_p(teamId);
    }
    private void getUserTeam_p(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserTeamMonitor) {
            boolean needUpdate = false;

            // For the current team: no current id yet (-1) means fetch; a set
            // JUST_CREATED_NEW_ITEAM flag means fetch once and clear the flag; otherwise the timer
            // entry of the current id decides. E.g. right after a team is created the flag is
            // true, so this call fetches and the next call goes back to the timer.
            if (-1 == teamId){
                if ( TeamManager.getInstance().getCurrentUserTeamId() != -1){
                    if (!FiTState.JUST_CREATED_NEW_ITEAM){
                        needUpdate = updateTimer.isTeam_NeedUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
                    }else{
                        FiTState.JUST_CREATED_NEW_ITEAM = false;
                        needUpdate = true;
                    }
                }
                else
                    needUpdate = true;
            }
            else{
                // A NullPointerException from the timer check, as when createNewUpdateTimer has
                // not run, is printed and swallowed. needUpdate then stays false and the method
                // returns without fetching.
                try {
                    needUpdate = updateTimer.isTeam_NeedUpdate(teamId);
                }catch(NullPointerException ex){
                    ex.printStackTrace();
                }
            }
            if ( needUpdate == false )
                return;
            // The session is asserted only on the fetching path, after the freshness decision.
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserTeam(): Logic error - can't perform because session isn't open");

			HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            // teamid is sent only for an explicit team; without it the server answers for the
            // current team.
            if (-1 != teamId)
                arguments.put("teamid", Integer.toString(teamId));
            ClientMethod commandExecutor = new ClientMethod();
            String responceText = commandExecutor.getUserTeam(arguments);
            Log.d("team", "result:" +  responceText);
            // For the current team the id comes from the parsed response: updateUserTeam returns
            // it, it becomes the current team id, and the timer is marked for it. With an explicit
            // id the team is stored and marked, but the current team id is left unchanged.
            if (-1 == teamId) {
                int u_teamId = TeamManager.getInstance().updateUserTeam(responceText);
                Log.d("team", "teamId:" + u_teamId);
                TeamManager.getInstance().setCurrentUserTeamId( u_teamId );
                updateTimer.team_Updated(TeamManager.getInstance().getCurrentUserTeamId());
            }
            else {
                TeamManager.getInstance().updateUserTeam(responceText);
                updateTimer.team_Updated(teamId);
            }
        }
    }

    /**
     * Change team captain.
     * @param playerId id of new captain player
     */
    public SimpleResponse setCaptain(int playerId)throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setCaptainMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setCaptain(): Logic error - can't perform becouse session isn't open");
            // -1 passes this check and is sent as "-1"; only ids below -1 throw.
            if (playerId < -1)
                throw new IllegalArgumentException("ClientOperation.setCaptain() : player id can't be negative");
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            arguments.put("playerid", Integer.toString(playerId));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setCaptain(arguments);

            // Marks the current team stale whatever the server answered, so the next
            // getCurrentUserTeam fetches the team with its captain.
            updateTimer.team_mustUpdate(TeamManager.getInstance().getCurrentUserTeamId());
            return responce;
        }
    }
    /**
     * Create new MiniLeague
     * @param name of MiniLeague
     * @param publicList whether the league is publicly listed
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addMinileague(String name, boolean publicList)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addMinileagueMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addMinileague(): Logic error - can't perform becouse session isn't open");
            if (name == null)
                throw new IllegalArgumentException("ClientOperation.addMinileague() : leagueName can't be null");
            // Null is rejected first, so Utils.isMinileagueNameValid is never given null; a name
            // that helper rejects throws before any request.
            if (!Utils.isMinileagueNameValid(name))
                throw new IllegalArgumentException("ClientOperation.addMinileague() : leagueName wrong format.");
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("name", name);
            // publicList is sent as "1" or "0".
            int listState = publicList ? 1 : 0;
            arguments.put("publiclist", Integer.toString(listState));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.addMinileague(arguments);
            // Clears the shared FiTState.IS_getMinileagues_CALL flag and marks competitions stale,
            // both whether or not the server created the league.
            FiTState.IS_getMinileagues_CALL = false;
            updateTimer.getCompetitions_mustUpdate();
            return responce;
        }
    }
    /**
     * Get MiniLeague's list of the basic information for MiniLeagues of Userteam is a member of.
     */
    public void getAllMinileagues() throws FiTConnectionExeption, FiTWrongServerResponce{
        // No cache check: each call fetches the user's leagues and stores them in
        // MiniLeagueManager; the null return of getMinileagues is discarded.
        getMinileagues(null);
    }
    /**
     * Search MiniLeagues by name.
     * @param search search string
     * @return MiniLeague's list of the basic information for found MiniLeagues.
     */
    public List<MiniLeague> searchMinileagues(String search)  throws FiTConnectionExeption, FiTWrongServerResponce{
        // Returns the parsed matches without storing them, so the user's own league list held in
        // MiniLeagueManager is left untouched by a search.
        return getMinileagues(search);
    }
    private List<MiniLeague> getMinileagues(String search)  throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getMinileaguesMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getMinileagues(): Logic error - can't perform becouse session isn't open");
            boolean searchingForUserLeagues = false;
            // Only null selects the user's own leagues; any other string, an empty one included,
            // is sent as the search parameter.
            if(search == null)
                searchingForUserLeagues = true;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            if (!searchingForUserLeagues)
                arguments.put("search", search);
            ClientMethod commandExecutor = new ClientMethod();
            String responseText = commandExecutor.getMinileagues(arguments);
            // response stays null in the stored-list case, so callers of the user-league path read
            // the list from MiniLeagueManager instead.
            List<MiniLeague> response = null;
            if (searchingForUserLeagues)
                MiniLeagueManager.getInsatnce().updateAllMiniLeagues(responseText);
            else
                response = MiniLeagueManager.parseMiniLiguesToArray(responseText);
            return response;
        }
    }

    /**
     * User joins public MiniLeague
     * @param minileagueId of MiniLeague
     */
    public SimpleResponse setMinileagueTeam(int minileagueId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setMinileagueTeamMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setMinileagueTeam(): Logic error - can't perform becouse session isn't open");
            if (minileagueId < 0)
                throw new IllegalArgumentException("ClientOperation.setMinileagueTeam() : minileague id can't be negative");
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("minileagueid", Integer.toString(minileagueId));
            // status is sent as "0" on every call; this method has no way to send another value.
            int state = 0;
            arguments.put("status", Integer.toString(state));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setMinileagueTeam(arguments);
            // Competitions are marked stale after the join request whatever the server answered.
            updateTimer.getCompetitions_mustUpdate();
            return responce;
        }
    }
    /**
     * Request for join to private MiniLeague
     * @param minileagueId of MiniLeague
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addMinileagueJoinRequest(int minileagueId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addMinileagueJoinRequestMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addMinileagueJoinRequest(): Logic error - can't perform becouse session isn't open");
            if (minileagueId < 0)
                throw new IllegalArgumentException("ClientOperation.addMinileagueJoinRequest() : minileague id can't be negative");
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("minileagueid", Integer.toString(minileagueId));
            // The device's Settings.Secure.ANDROID_ID is read from the application context and
            // sent as gid; callers have no way to supply another value.
            arguments.put("gid", Settings.Secure.getString(ApplicationContext.get().getContentResolver(), Settings.Secure.ANDROID_ID));
            ClientMethod commandExecutor = new ClientMethod();
            return commandExecutor.addMinileagueJoinRequest(arguments);
        }
    }
    /**
     * Approves or rejects join request to MiniLeague
     * @param requestId request identifier
     * @param approveRequest approve or not
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse setMinileagueJoinRequest(int requestId, boolean approveRequest)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setMinileagueJoinRequestMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setMinileagueJoinRequest(): Logic error - can't perform becouse session isn't open");
            if (requestId < 0)
                throw new IllegalArgumentException("ClientOperation.setMinileagueJoinRequest() : minileague id can't be negative");
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("minileaguerequestid", Integer.toString(requestId));
            // approveRequest true sends status "a", false sends "d"; the same letters stand for
            // accept and decline in setHeadtoheadRequest.
            if (approveRequest)
                arguments.put("status", "a");
            else
                arguments.put("status", "d");
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.setMinileagueJoinRequest(arguments);
            // Competitions are marked stale whatever the server answered, so membership changes
            // show on the next getCompetitions.
            updateTimer.getCompetitions_mustUpdate();
            return response;
        }
    }
    /**
     * Sends invites to MiniLeague
     * @param minileagueId identifier of MiniLeague
     * @param type of invite message
     * @param data invite message data
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addMinileagueInvites(int minileagueId, InvitationType type, InvitationData data)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addMinileagueInvitesMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addMinileagueInvites(): Logic error - can't perform becouse session isn't open");
            if (minileagueId < 0)
                throw new IllegalArgumentException("ClientOperation.addMinileagueInvites() : minileague id can't be negative");
            if ( (data == null) || (type == null) )
                throw new IllegalArgumentException("ClientOperation.addMinileagueInvites() : get null as data " +
                                                   "or type parameter");
            // The data is serialised before the type is mapped, so a bad InvitationData throws
            // IllegalArgumentException even when type is valid, and no request is made.
            String sendingString = null;
            try{
                sendingString = data.getJSONString();
            }
            catch(JSONException e){
                throw new IllegalArgumentException("ClientOperation.addMinileagueInvites() get wrong InvitationData object.", e);
            }
            String sendingType = null;
            // EMAIL is the only InvitationType mapped to a wire string here; any other value
            // reaches the assertion with a false condition.
            switch(type){
                case EMAIL:
                    sendingType = "email";
                    break;
                default:
                    FiTAssertExeption._assert(false, "ClientOperation.addMinileagueInvites(): Logic error - this switch don't perform all enum values.");
            }
            // The serialised invite data is written to the info log together with the league id.
            Log.i("ClientOperation", "addMinileagueInvites(): minileagueid = " + minileagueId + ", data = " + sendingString);
            HashMap<String, String> arguments = new HashMap(4);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            arguments.put("minileagueid", Integer.toString(minileagueId) );
            arguments.put("type", sendingType);
            arguments.put("data", sendingString);
            ClientMethod commandExecutor = new ClientMethod();
            // Nothing is cached or marked stale after sending invites; the answer is returned as
            // received.
            SimpleResponse responce = commandExecutor.addMinileagueInvites(arguments);
            return responce;
        }
    }
    /**
     * Get one particular MiniLeague as detailed data and store it in the model.
     */
    public void getMinileague(int minileagueId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getMinileagueMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getMinileague(): Logic error - can't perform becouse session isn't open");
            if (minileagueId < 0)
                throw new IllegalArgumentException("ClientOperation.getMinileague() : minileague id can't be negative");
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("minileagueid", Integer.toString(minileagueId));
            ClientMethod commandExecutor = new ClientMethod();
            String responseText = commandExecutor.getMinileague(arguments);
            // Not cached: each call fetches and hands the text to MiniLeagueManager, keyed by
            // minileagueId.
            MiniLeagueManager.getInsatnce().updateMinileague(responseText, minileagueId);
        }
    }
    /**
     * Get team competitions and store them in the model.
     */
    public void getCompetitions(boolean force)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getCompetitionsMonitor) {
            CompetitionPageData model = CompetitionManager.getInsatnce().getCompetitionPageData();
            // force is copied into a local named error; its true value alone forces a fetch.
            boolean error = true == force;
            // Returns early only when all of these hold: force is false, a model is held, the
            // timer reports it fresh, and FiTState.IS_NEAD_UPDATE_COMPETITION is false. E.g. model
            // held, timer fresh, flag true: fetch. Model null: fetch whatever the timer says.
            if ( error == false && ( model != null && (updateTimer.isGetCompetitions_NeedUpdate() == false || model == null) )  && !FiTState.IS_NEAD_UPDATE_COMPETITION)
                return;
            // The session is asserted only on the fetching path, after the freshness decision.
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getCompetitions(): Logic error - can't perform becouse session isn't open");

            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("android", "1");
            ClientMethod commandExecutor = new ClientMethod();
            String responseText = commandExecutor.getCompetitions(arguments);
            CompetitionManager.getInsatnce().updateCompetitionPageData(responseText);
            updateTimer.getCompetitions_Updated();
            // The shared flag is cleared only after the response is stored and the timer marked,
            // so a throwing request leaves it set and the next call fetches again.
            FiTState.IS_NEAD_UPDATE_COMPETITION = false;
        }
    }

    /**
     * Get an user MiniLeague summary
     */
    public void getMinileagueSummary(boolean force)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getMinileagueSummaryMonitor) {
            MinileagueSummaryData model = MiniLeagueManager.getInsatnce().getMinileagueSummaryData();
            boolean error = true == force;
            // The same rule as getCompetitions: a fetch happens when forced, when no summary is
            // held, when the timer reports it stale, or when
            // FiTState.IS_NEED_UPDATE_MINI_LEAGUE_SUMMARY is set; the flag is cleared only after a
            // successful update.
            if ( error == false && ( model != null && (updateTimer.isGetMinileagueSummary_NeedUpdate() == false || model == null) ) && !FiTState.IS_NEED_UPDATE_MINI_LEAGUE_SUMMARY)
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getCompetitions(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();

            String responseText = commandExecutor.getMinileagueSummary(arguments);

            MiniLeagueManager.getInsatnce().updateMinileagueSummaryData(responseText);
            updateTimer.getMinileagueSummary_Updated();
            FiTState.IS_NEED_UPDATE_MINI_LEAGUE_SUMMARY = false;
        }
    }

    /**
     * Get an user MiniLeague banter
     */
    public void getMinileagueBanter(boolean force)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getMinileagueBanterMonitor) {
            MinileagueBanter model = MiniLeagueManager.getInsatnce().getMinileagueBanter();
            boolean error = true == force;
            // The same rule as getMinileagueSummary but with no FiTState flag; addCommentStatement
            // without a type marks this entry stale.
            if ( error == false && ( model != null && (updateTimer.isGetMinileagueBanter_NeedUpdate() == false || model == null) ) )
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getMinileagueBanter(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();

            String responseText = commandExecutor.getMinileagueBanter(arguments);
            MiniLeagueManager.getInsatnce().updateMinileagueBanterData(responseText);
            updateTimer.getMinileagueBanter_Updated();
        }
    }

    /**
     * Get list of user past season MiniLeagues.
     */
    public void getLastSeasonsMinileagues()
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getLastSeasonsMinileaguesMonitor) {
            List<MiniLeague> model = MiniLeagueManager.getInsatnce().getLastSeasonLeagues();
            // There is no force parameter: a fetch happens only when no past-season list is held
            // or the timer reports it stale.
            if ( model != null && (updateTimer.isGetLastSeasonsMinileagues_NeedUpdate() == false || model == null) )
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getLastSeasonsMinileagues(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            String responseText = commandExecutor.getLastSeasonsMinileagues(arguments);
            MiniLeagueManager.getInsatnce().updateLastSeasonMinileagues(responseText);
            updateTimer.getLastSeasonsMinileagues_Updated();
        }
    }
    /**
     * Get up to date standings of a competition and store them in the model.
     * @param competitionId competition identifier
     */
    public void getStandings(Integer competitionId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getPointsStandingsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getPointsStandings(): Logic error - can't perform becouse session isn't open");
            // Checked before the value is used as the cache key, the timer key and the
            // competitionid parameter.
            if (competitionId == null)
                throw new IllegalArgumentException("ClientOperation.getStandings() : \"period\" purameter can't be null");
            CompetitionChampionship model = CompetitionManager.getInsatnce().getCompetitionChampionList(competitionId);
            // Cache and timer are keyed per competition, so standings going stale for one
            // competition do not affect another.
            if ( model != null && (updateTimer.isGetStandings_NeedUpdate(competitionId) == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("competitionid", String.valueOf(competitionId));
            ClientMethod commandExecutor = new ClientMethod();
            String responseText = commandExecutor.getStandings(arguments);
            CompetitionManager.getInsatnce().updateCompetitionChampionship(responseText, competitionId);
            updateTimer.getStandings_Updated(competitionId);
        }
    }
    /**
     * Get credit competitions of the given type and store them in the model.
     * @param type credit competitions type
     */
    public void getCreditComps(String type, boolean force)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getCreditCompsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getCreditComps(): Logic error - can't perform becouse session isn't open");
            if (type == null)
                throw new IllegalArgumentException("ClientOperation.getCreditComps() : \"type\" purameter can't be null");
            CreditCompsPageData model = CompetitionManager.getInsatnce().getCreditCompPageData(type);
            // Fetches when forced, when no page is held for this type, or when the timer entry of
            // this type is stale; each type string is cached and timed separately.
            if (force || model == null || (model != null && updateTimer.isGetCreditComps_NeedUpdate(type))) {

                HashMap<String, String> arguments = new HashMap(2);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                arguments.put("type", type);
                ClientMethod commandExecutor = new ClientMethod();
                String responseText = commandExecutor.getCreditComps(arguments);
                CompetitionManager.getInsatnce().updateCreditCompsPageData(responseText, type);
                updateTimer.getCreditComps_Updated(type);
            }
        }
    }
    /**
     * Get a credit competition and store it in the model.
     * @param creditCompId credit competition identifier
     */
    public void getCreditComp(Integer creditCompId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getCreditCompMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getCreditComp(): Logic error - can't perform becouse session isn't open");
            if (creditCompId == null)
                throw new IllegalArgumentException("ClientOperation.getStandings() : \"period\" purameter can't be null");
            CreditComp model = CompetitionManager.getInsatnce().getCreditComp(creditCompId);
            // Fetches when no competition is held for this id or its timer entry is stale; there
            // is no force option.
            if ( model == null || (model != null && updateTimer.isGetCreditComp_NeedUpdate(creditCompId)) ) {

                HashMap<String, String> arguments = new HashMap(2);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                arguments.put("creditcompid", String.valueOf(creditCompId));
                ClientMethod commandExecutor = new ClientMethod();
                String responseText = commandExecutor.getCreditComp(arguments);
                CompetitionManager.getInsatnce().updateCreditComp(responseText, creditCompId);
                updateTimer.getCreditComp_Updated(creditCompId);
            }
        }
    }
    /**
     * -1 stands for the current team and false means no forced update.
     */
    public void getMyTransfers() throws FiTConnectionExeption, FiTWrongServerResponce{
        getTransfers(-1, false);
    }
    /**
     * Negative ids are rejected so that -1, the current-team marker, comes only from
     * getMyTransfers.
     */
    public void getTransfers(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce{
        if (teamId < 0)
            throw new IllegalArgumentException("ClientOperation.getTransfers() get wrong teamId. It can't be neganive.");
        getTransfers(teamId, false);
    }
    private void getTransfers(int teamId, boolean forceUpdation) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getTransfersMonitor) {
            boolean needUpdate = false;
            // For the current team, a team with no transfers held forces a fetch; otherwise the
            // timer entry of the current team id decides. For an explicit id only the timer
            // decides, even when nothing is held for that team.
            if (-1 == teamId){
                needUpdate = TeamManager.getInstance().getCurrentUserTeam().getTransfers() == null;
                if (needUpdate == true)
                    needUpdate = true;
                else
                    needUpdate = updateTimer.isGetTransfers_NeedUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
            }
            else
                needUpdate = updateTimer.isGetTransfers_NeedUpdate(teamId);

            // Both public entry points pass false for forceUpdation, so needUpdate alone decides.
            if ( ! ((forceUpdation == true) || (needUpdate == true)) )
                return;
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getTransfers(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID() );
            // teamid is sent only for an explicit team; without it the server answers for the
            // current team.
            if (-1 != teamId)
                arguments.put("teamid", Integer.toString(teamId));
            ClientMethod commandExecutor = new ClientMethod();

            String responceText = commandExecutor.getTransfers(arguments);
            // -1 stands for the current user team, so the real team id is used from here on
            if (-1 == teamId)
                teamId = TeamManager.getInstance().getCurrentUserTeamId();

            // The transfers are written into the team object TeamManager returns for the resolved
            // id, and the timer is marked with that same id, so getMyTransfers and
            // getTransfers(currentId) share one timer entry.
            TeamManager.getInstance().getTeamForId(teamId).updateTransfers(responceText);
            updateTimer.getTransfers_Updated(teamId);
        }
    }
    /**
     * Perform transfers (exchange old players to new).
     * @param in list of in players
     * @param out list of leaved players
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addUserTeamTransfers(PlayersListJSONStringer in, PlayersListJSONStringer out)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addUserTeamTransfersMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addUserTeamTransfers(): Logic error - can't perform becouse session isn't open");
            if ( (in == null) || (out == null) )
                throw new IllegalArgumentException("ClientOperation.addUserTeamTransfers() : get null as data " +
                                                   "or type parameter");
            HashMap<String, String> arguments = new HashMap(2);
            String sendingStringIn = null;
            String sendingStringOut = null;
            // Both lists are serialised before the request; a JSONException from either aborts
            // with IllegalArgumentException and no server call.
            try{
                sendingStringIn =  in.getJSONString();
                sendingStringOut =  out.getJSONString();
            }
            catch(JSONException e){
                throw new IllegalArgumentException("ClientOperation.addUserTeamTransfers() get wrong PlayersListJSONStringer object.", e);
            }
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("playerinarray", sendingStringIn);
            arguments.put("playeroutarray", sendingStringOut);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.addUserTeamTransfers(arguments);
            // Transfers and team of the current team are marked stale whatever the server
            // answered, so both are fetched on their next read.
            updateTimer.getTransfers_mustUpdate(TeamManager.getInstance().getCurrentUserTeamId());
            updateTimer.team_mustUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
            return responce;
        }
    }
    /**
     * Perform emergency transfer
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addEmergencyTransfer()
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addEmergencyTransferMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addEmergencyTransfer(): Logic error - can't perform becouse session isn't open");
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.addEmergencyTransfer(arguments);
            // Marks only the current team stale, not its transfers list.
            updateTimer.team_mustUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
            return responce;
        }
    }
    /**
     * Check availability of Head2Head requesting
     * @param challengerId challenger team identifier
     * @param opponentId opponent team identifier
     * @return AvailableHeadtoheadResponce built from the server response.
     */
    public AvailableHeadtoheadResponce getHeadtoheadAvailable(int challengerId, int opponentId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getHeadtoheadAvailableMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getHeadtoheadAvailable(): Logic error - can't perform becouse session isn't open");
            // No id is checked here; the raw response text goes to the AvailableHeadtoheadResponce
            // constructor and nothing is cached.
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("challengerteamid", Integer.toString(challengerId));
            arguments.put("opponentteamid", Integer.toString(opponentId));
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getHeadtoheadAvailable(arguments);
            return new AvailableHeadtoheadResponce(responce);
        }
    }
    /**
     * Send reminder for a head2Head request
     * @param h2hRequestId identifier of head2Head request
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse setHeadtoheadReminder(int h2hRequestId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setHeadtoheadReminderMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setHeadtoheadReminder(): Logic error - can't perform becouse session isn't open");
            if (h2hRequestId < 0)
                throw new IllegalArgumentException("ClientOperation.setHeadtoheadReminder() get incorrect id: h2hRequestId = " + h2hRequestId);
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("headtoheadrequestid", Integer.toString(h2hRequestId));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setHeadtoheadReminder(arguments);
            // Marks the head2Head currents of the current team stale, keyed by its resolved id,
            // whatever the server answered.
            updateTimer.getHeadtoheadCurrents_mustUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
            return responce;
        }
    }
    /**
     * Add Head2Head
     * @param competitionId fixture week identifier
     * @param challengerId first team identifier
     * @param opponentId another team identifier
     * @param wary wager
     * @param creditsWager credits wager
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse addHeadtoheadRequest(String competitionId, int challengerId, int opponentId, String wary, String creditsWager)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addHeadtoheadRequestMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addHeadtoheadRequest(): Logic error - can't perform becouse session isn't open");
            if ( (challengerId < 0) || (opponentId < 0) )
                throw new IllegalArgumentException("ClientOperation.addHeadtoheadRequest() id cant be less than 0. currentTeamId = " + challengerId + ", opponentTeamId = " + opponentId);
            // The parsed value is discarded; the call only makes a null or non-numeric
            // competitionId throw NumberFormatException before any request. The string as given is
            // then sent as fixtureweekid.
            Integer.valueOf(Integer.parseInt(competitionId));
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("fixtureweekid", competitionId);
            arguments.put("challengerteamid", Integer.toString(challengerId));
            arguments.put("opponentteamid", Integer.toString(opponentId));
            // wager and creditswager are put as given, null included; no timer entry is marked
            // after this request.
            arguments.put("wager", wary);
            arguments.put("creditswager", creditsWager);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.addHeadtoheadRequest(arguments);
            return responce;
        }
    }

    /**
     * Action applied to a head2Head request.
     */
    public enum H2HRequestAction {
        /**
         * Each constant maps to a one-letter action in setHeadtoheadRequest: ACCEPT to "a",
         * WITHDRAW to "w", DECLINE to "d".
         */
        ACCEPT,
        WITHDRAW,
        DECLINE,
    }
    /**
     * Approves or rejects head2Head, or withdraw it.
     * @param h2hRequestId head2Head request identifier
     * @param action action applied to the request
     * @return SimpleResponce Simple yeah/noh responce
     */
    public SimpleResponse setHeadtoheadRequest(int h2hRequestId, H2HRequestAction action)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (setHeadtoheadRequestMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.setHeadtoheadRequest(): Logic error - can't perform becouse session isn't open");
            if (h2hRequestId < 0)
                throw new IllegalArgumentException("ClientOperation.setHeadtoheadRequest() get incorrect id: h2hRequestId = " + h2hRequestId);
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("headtoheadrequestid", Integer.toString(h2hRequestId));
            String actionValue = null;
            // A null action makes the switch throw NullPointerException before any request is
            // sent.
            switch(action){
                case ACCEPT:
                    actionValue = "a";
                    break;
                case DECLINE:
                    actionValue = "d";
                    break;
                case WITHDRAW:
                    actionValue = "w";
                    break;
                default:
                    FiTAssertExeption._assert(false, "ClientOperation.setHeadtoheadRequest(): Incorrect enum value");
            }

            arguments.put("action", actionValue);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setHeadtoheadRequest(arguments);
            // Currents of the current team and competitions are marked stale whatever the action
            // and whatever the server answered.
            updateTimer.getHeadtoheadCurrents_mustUpdate( TeamManager.getInstance().getCurrentUserTeamId() );
            updateTimer.getCompetitions_mustUpdate();
            return responce;
        }
    }

    /**
     * Get HeadToHead bonus information
     */
    public void getHeadtoheadBonus() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getHeadtoheadBonusMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getHeadtoheadBonus(): Logic error - can't perform becouse session isn't open");
            HeadToHeadBonus model = HeadToHeadManager.getInsatnce().getHeadToHeadBonus();
            // A single bonus entry is cached, with no key; setUserTeam marks it stale when the
            // current team changes.
            if ( model != null && (updateTimer.isGetHeadtoheadBonus_NeedUpdate() == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getHeadtoheadBonus(arguments);

            HeadToHeadManager.getInsatnce().updateHeadToHeadBonus(responce);
            updateTimer.getHeadtoheadBonus_Updated();
        }
    }

    /**
     * Get HeadToHead current head2Heads information
     */
    public void getHeadtoheadCurrents(int teamId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getHeadtoheadCurrentsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getHeadtoheadCurrents(): Logic error - can't perform becouse session isn't open");
            HeadtoheadCurrents model = HeadToHeadManager.getInsatnce().getHeadtoheadCurrents(teamId);
            // The cache lookup and timer check use teamId as passed, so -1 is looked up under -1,
            // while the store and the timer mark below use the resolved current team id.
            if ( model != null && (updateTimer.isGetHeadtoheadCurrents_NeedUpdate(teamId) == false || model == null) )
                return;
            // This range check runs only when a fetch is needed, after the cache lookup.
            if (teamId < -1)
                throw new IllegalArgumentException("ClientOperation.getHeadtoheadCurrents() get incorrect id: teamId = " + teamId);
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (-1 != teamId)
                arguments.put( "teamid", Integer.toString(teamId) );
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getHeadtoheadCurrents(arguments);

            if (-1 == teamId)
                teamId = TeamManager.getInstance().getCurrentUserTeamId();
            HeadToHeadManager.getInsatnce().updateHeadtoheadCurrents(responce, teamId);
            updateTimer.getHeadtoheadCurrents_Updated(teamId);
        }
    }
    /**
     * Get HeadToHead fixtures information
     */
    public void getHeadtoheadFixture(int h2hId, boolean forBonus) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getHeadtoheadFixtureMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getHeadtoheadFixture(): Logic error - can't perform becouse session isn't open");
            if (h2hId < 0)
                throw new IllegalArgumentException("ClientOperation.getHeadtoheadFixture() get incorrect id: h2hId = " + h2hId);
            HeadtoheadFixture model = HeadToHeadManager.getInsatnce().getHeadtoheadFixtures(h2hId);
            // Cached per h2hId alone: forBonus changes the request but not the key, so a fixture
            // fetched one way is served for the other while fresh.
            if ( model != null && (updateTimer.isGetHeadtoheadFixture_NeedUpdate(h2hId) == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("headtoheadid", Integer.toString(h2hId));
            // headtoheadtype=bonus is added only when forBonus is true; otherwise the parameter is
            // absent.
            if (forBonus)
                arguments.put("headtoheadtype", "bonus");
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getHeadtoheadFixture(arguments);
            HeadToHeadManager.getInsatnce().updateHeadtoheadFixtures(responce, h2hId);
            updateTimer.getHeadtoheadFixture_Updated(h2hId);
        }
    }
    /**
     * Get HeadToHead results information
     */
    public void getHeadtoheadResults(int teamId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getHeadtoheadResultsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getHeadtoheadResults(): Logic error - can't perform becouse session isn't open");
            if (teamId < -1)
                throw new IllegalArgumentException("ClientOperation.getHeadtoheadResults() get incorrect id: teamId = " + teamId);
            // The same -1 handling as getHeadtoheadCurrents, but here the range check runs before
            // the cache lookup.
            HeadtoheadResults model = HeadToHeadManager.getInsatnce().getHeadtoheadResults(teamId);
            if ( model != null && (updateTimer.isGetHeadtoheadResults_NeedUpdate(teamId) == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (-1 != teamId)
                arguments.put("teamid", Integer.toString(teamId));
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getHeadtoheadResults(arguments);

            if (-1 == teamId)
                teamId = TeamManager.getInstance().getCurrentUserTeamId();
            HeadToHeadManager.getInsatnce().updateHeadtoheadResults(responce, teamId);
            updateTimer.getHeadtoheadResults_Updated(teamId);
        }
    }

    /**
     * Get user team news and store them in the model.
     * @param error forces the update when set.
     */
    public void getUserTeamNews(boolean error)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserTeamNewsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserTeamNews(): Logic error - can't perform because session isn't open");
            ArrayList<NewsItem> model = NewsfeedManager.getInsatnce().getNews();
            Log.d("ClientOperation", "update:" + updateTimer.isGetUserTeamNews_NeedUpdate());
            // Fetches when error is true, when no news list is held, or when the timer reports
            // news stale. The log line above reads the timer before the null check below.
            if (error || (model == null || model != null && updateTimer.isGetUserTeamNews_NeedUpdate())  ) {
                HashMap<String, String> arguments = new HashMap(1);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                ClientMethod commandExecutor = new ClientMethod();
                String responce = commandExecutor.getUserTeamNews(arguments);

                NewsfeedManager.getInsatnce().updateNewsfeed(responce);
                if (updateTimer != null){
                    updateTimer.getUserTeamNews_Updated();
                }
            }
        }
    }

    /**
     * Add comment or statement.
     * @param comment text of comment (to banter) / statement (to newsfeed)
     * @param type type of post; without it the comment goes to the banter
     * @param articleId optional article identifier
     */
    public SimpleResponse addCommentStatement(String comment, NewsItem.NewsItemType type, Integer articleId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addCommentStatementMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addCommentStatement(): Logic error - can't perform becouse session isn't open");
            // Only null is rejected; an empty comment is sent.
            if (comment == null)
                throw new IllegalArgumentException("ClientOperation.addCommentStatement(): player id can't be negative");
            HashMap<String, String> arguments = new HashMap(4);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("comment", comment);

            // type selects the destination: with a type, typeID is sent and the news feed is
            // marked stale; without one, the banter is marked stale. E.g.
            // addCommentStatement("hi", null, null) refreshes only the banter.
            if (type != null){
                arguments.put("typeID", type.toString());
            }
            // articleID is sent only when given, independently of type.
            if (articleId != null)
                arguments.put("articleID", Integer.toString(articleId.intValue()));
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.addCommentStatement(arguments);

            if (type == null){
                updateTimer.getMinileagueBanter_mustUpdate();
            }else{
                updateTimer.getUserTeamNews_mustUpdate();
            }
            return response;
        }
    }
    /**
     * Update comment or statement.
     * @param comment text of comment (to banter) / statement (to newsfeed)
     * @param commentId id of comment. This parameter is optional.
     * @param statementId id of statement. This parameter is optional.
     * @param type optional type of post
     */
    public SimpleResponse updateCommentStatement(String comment, int commentId, int statementId, NewsItem.NewsItemType type)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (updateCommentStatementMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.updateCommentStatement(): Logic error - can't perform becouse session isn't open");
            // At least one of commentId and statementId must differ from -1, neither may be below
            // -1, and comment must be non-null. E.g. (text, 12, -1) sends commentid=12 only;
            // (text, -1, -1) throws.
            if ( (commentId < -1) || (statementId < -1) ||
                 ( (-1 == commentId) && (-1 == statementId) ) ||
                 (comment == null) )
                throw new IllegalArgumentException("ClientOperation.updateCommentStatement(): wrong input parameters");
            HashMap<String, String> arguments = new HashMap(4);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (-1 != commentId)
                arguments.put("commentid", Integer.toString(commentId));
            if (-1 != statementId)
                arguments.put("statementid", Integer.toString(statementId));
            arguments.put("comment", comment);
            if (type != null)
                arguments.put("typeid", type.toString());
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.updateCommentStatement(arguments);
            // The news feed is marked stale whichever id was given; the banter entry is not marked
            // here.
            updateTimer.getUserTeamNews_mustUpdate();
            return response;
        }
    }

    /**
     * Add news topic.
     * @param title title of statement
     * @param body text of comment
     * @param typeId type of post
     */
    public SimpleResponse addNewsTopic(String title, String body, String typeId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addNewsTopicMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addCommentStatement(): Logic error - can't perform becouse session isn't open");
            // Only a null title or body is rejected; empty strings pass, and typeId is put even
            // when null.
            if ( (title == null) || (body == null) )
                throw new IllegalArgumentException("ClientOperation.addNewsTopic(): title or body cannot be empty");
            HashMap<String, String> arguments = new HashMap(4);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("title", title);
            arguments.put("body", body);
            arguments.put("typeid", typeId);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.addNewsTopic(arguments);
            updateTimer.getUserTeamNews_mustUpdate();
            return response;
        }
    }
    /**
     * Update news topic.
     * @param topicId id of topic (statement)
     * @param title optional parameters
     * @param body optional parameters
     * @param typeId optional parameters
     */
    public SimpleResponse updateNewsTopic(int topicId, String title, String body, String typeId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (deleteCommentStatementMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.updateNewsTopic(): Logic error - can't perform becouse session isn't open");
            // -1 is accepted and leaves topicid out of the request; lower values throw. title,
            // body and typeId are sent only when non-null.
            if (topicId < -1)
                throw new IllegalArgumentException("ClientOperation.updateNewsTopic(): wrong ids value");
            HashMap<String, String> arguments = new HashMap(3);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (-1 != topicId)
                arguments.put("topicid", Integer.toString(topicId));
            if (title != null)
                arguments.put("title", title);
            if (body != null)
                arguments.put("body", body);
            if (typeId != null)
                arguments.put("typeid", typeId);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.updateNewsTopic(arguments);
            updateTimer.getUserTeamNews_mustUpdate();
            return responce;
        }
    }

    /**
     * Get fixture weeks and store them in the model.
     */
    public void getFixtureWeeks() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getFixtureWeeksMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getFixtureWeeks(): Logic error - can't perform becouse session isn't open");
            List<FixtureWeek> model = FixtureManager.getInsatnce().getFixtureWeeks();
            // Fetches only when no week list is held or the timer reports it stale.
            if ( model != null && (updateTimer.isGetFixtureWeeks_NeedUpdate() == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getFixtureWeeks(arguments);
            // The whole response is written to the info log before it is parsed.
            Log.i("getFixtureWeeks", responce);
            FixtureManager.getInsatnce().updateFixtureWeeks(responce);
            updateTimer.getFixtureWeeks_Updated();
        }
    }
    /**
     * Get match information of a fixture and store it in the model.
     */
    public void getFixture(int fixtureId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getFixtureMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getFixture(): Logic error - can't perform becouse session isn't open");
            if (fixtureId < 0)
                throw new IllegalArgumentException("ClientOperation.getFixture() get incorrect id: fixtureId = " + fixtureId);
            MatchInfo model = FixtureManager.getInsatnce().getMatchInfo(fixtureId);
            // Cached per fixtureId; fetches when no MatchInfo is held for that fixture or its
            // timer entry is stale.
            if ( model != null && (updateTimer.isGetFixture_NeedUpdate(fixtureId) == false || model == null) )
                return;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("fixtureid", Integer.toString(fixtureId));
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getFixture(arguments);
            FixtureManager.getInsatnce().updateMatchInfo(responce, fixtureId);
            updateTimer.getFixture_Updated(fixtureId);
        }

    }

    /**
     * Get fixtures for a particular fixture week and store them in the model.
     */
    public void getFixtures(int fixtureWeekId, boolean needObtainNewData) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getFixturesMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getFixtures(): Logic error - can't perform becouse session isn't open");

            if (fixtureWeekId < 0)
                throw new IllegalArgumentException("ClientOperation.getFixtures() get incorrect id: fixtureWeekId = " + fixtureWeekId);
            Fixtures model = FixtureManager.getInsatnce().getFixtures(fixtureWeekId);
            // needObtainNewData forces a fetch; otherwise a held Fixtures object for this week is
            // reused until its timer entry goes stale.
            if ( model != null && (updateTimer.isGetFixtures_NeedUpdate(fixtureWeekId) == false || model == null) && !needObtainNewData)
                return;
            HashMap<String, String> arguments = new HashMap(2);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("fixtureweekid", Integer.toString(fixtureWeekId));
            ClientMethod commandExecutor = new ClientMethod();
            String responce = commandExecutor.getFixtures(arguments);
            FixtureManager.getInsatnce().updateFixtures(responce, fixtureWeekId);
            updateTimer.getFixtures_Updated(fixtureWeekId);
        }
    }

    /**
     * Get summary information of the specifyed manager details.
     */
    public void getManagerDetails(int managerId, boolean forceUpdation) throws FiTConnectionExeption, FiTWrongServerResponce{
        // Negatives are rejected so that -1, the current-manager marker, comes only from
        // getCurrentManagerDetails.
        if (managerId < 0)
            throw new IllegalArgumentException("ClientOperation.getManagerDetails() get incorrect managerId = " + managerId);
        getManagerDetails_p(managerId, forceUpdation);
    }
    public void getCurrentManagerDetails(boolean forceUpadation) throws FiTConnectionExeption, FiTWrongServerResponce{
        getManagerDetails_p(-1, forceUpadation);
    }
    private void getManagerDetails_p(int managerId, boolean forceUpadation) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getManagerDetailsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getManagerDetails(): Logic error - can't perform becouse session isn't open");
            if (managerId < -1)
                throw new IllegalArgumentException("ClientOperation.getManagerDetails() get incorrect managerId = " + managerId);

            ManagerData managerData = null;
            if (managerId == -1) { // current user
                managerData = ManagerDataManager.getInsatnce().getCurrentManagerData();
            } else {
                managerData = ManagerDataManager.getInsatnce().getManagerData(managerId);
            }

            // The timer is queried with managerId as passed, -1 for the current manager, while the
            // current-manager mark below uses the numeric user id from Utils, the same key
            // updateUser marks stale.
            boolean needUpdate = updateTimer.isGetManagerDetails_NeedUpdate(managerId);

            // Fetches when the timer reports stale, when forced, or when no data is held for this
            // manager.
            if ( needUpdate || forceUpadation || managerData == null) {
                HashMap<String, String> arguments = new HashMap(2);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                if (-1 != managerId)
                    arguments.put("managerid", Integer.toString(managerId));

                ClientMethod commandExecutor = new ClientMethod();
                String responce = commandExecutor.getManagerDetails(arguments);
                // The current manager's response goes to updateCurrentManagerData; any other is
                // stored under managerId.
                if (-1 == managerId) {
                    ManagerDataManager.getInsatnce().updateCurrentManagerData(responce);
                    updateTimer.getManagerDetails_Updated(Integer.parseInt(Utils.getCurrentUserId( ApplicationContext.get())));
                } else {
                    updateTimer.getManagerDetails_Updated(managerId);
                    ManagerDataManager.getInsatnce().updateManagerData(responce, managerId);
                }
            }

        }
    }

    /**
     * Sets the flag of user messages in read status
     */
    public SimpleResponse setUserMessagesRead() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getManagerDetailsMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getManagerDetails(): Logic error - can't perform becouse session isn't open");
            // Nothing is cached or marked stale here; the inbox is not refreshed by this call.
            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.setUserMessagesRead(arguments);
            return response;
        }
    }

    /**
     * Sends a message to a manager
     */
    public SimpleResponse addUserMessage(Integer recipientId, String message, Integer conversationId)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (addCommentStatementMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.addCommentStatement(): Logic error - can't perform becouse session isn't open");
            // recipientId must be non-null and message non-empty; conversationId is optional and,
            // when null, conversationid is left out.
            if (recipientId == null)
                throw new IllegalArgumentException("ClientOperation.addUserMessage(): Identifier (userID) of the manager to which the message is being sent");
            if (message == null || message.equals(""))
                throw new IllegalArgumentException("ClientOperation.addUserMessage(): The message text");
            HashMap<String, String> arguments = new HashMap(4);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            arguments.put("recipient", Integer.toString(recipientId));
            arguments.put("message", message);
            if (conversationId != null){
                arguments.put("conversationid", Integer.toString(conversationId));
            }
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse response = commandExecutor.addUserMessage(arguments);
            // Messages and inbox are marked stale; the null check and catch let the server
            // response be returned even if the timer is missing or marking fails.
            try{
                if (updateTimer != null){
                    updateTimer.getUserMessage_mustUpdate();
                    updateTimer.getUserMessageInbox_mustUpdate();
                }
            }catch(Exception x){
                x.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Get inbox message list
     */
    public void getUserMessageInbox() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserMessageInboxMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserMessageInbox(): Logic error - can't perform becouse session isn't open");
            // Skips the request when inbox items are held and the timer reports them fresh.
            if (!(MessageInboxManager.getInsatnce().getMessageInboxItems() == null) && updateTimer.isGetUserMessageInbox_NeedUpdate() == false)
                return;

            HashMap<String, String> arguments = new HashMap(1);
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            ClientMethod commandExecutor = new ClientMethod();
            String s = commandExecutor.getUserMessageInbox(arguments);
            MessageInboxManager.getInsatnce().updateMessageInboxManager(s);
            updateTimer.getUserMessageInbox_Update();
            // A new inbox also marks the conversation messages stale, so the next getUserMessage
            // fetches even for the conversation already held.
            updateTimer.getUserMessage_mustUpdate();
        }
    }

    /**
     * Get messages of a conversation
     */
    public void getUserMessage(int conversationId) throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getUserMessageMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getUserMessage(): Logic error - can't perform becouse session isn't open");
            // Conversation ids must be positive; 0 and negatives throw.
            if (conversationId == 0 || conversationId < 0)
                throw new IllegalArgumentException("ClientOperation.getUserMessage(): Specify the conversation identifier");
            // A fetch happens when no messages are held, they belong to another conversation, or
            // the timer reports them stale.
            if ((MessageManager.getInsatnce().getMessage() == null) || conversationId != cachedMessageConversationId || updateTimer.isGetUserMessage_NeedUpdate()) {


                HashMap<String, String> arguments = new HashMap(2);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                arguments.put("conversationid", Integer.toString(conversationId));
                ClientMethod commandExecutor = new ClientMethod();
                String s = commandExecutor.getUserMessage(arguments);
                MessageManager.getInsatnce().updateMessageManager(s);
                // Set only after the messages are stored, so a failed fetch keeps the previous id.
                // E.g. opening conversation 7, then 9, then 7 again fetches each time, since only
                // the latest id is held.
                cachedMessageConversationId = conversationId;
                updateTimer.getUserMessage_Update();
            }
        }
    }

    /**
     * Get live scores and store them in the model.
     */
    public void getLiveScores() throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (getLiveScoresMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getLiveScores(): Logic error - can't perform becouse session isn't open");
            LiveScores liveScores = LiveScoresManager.getInsatnce().getLiveScores();
            // Fetches whenever the timer reports stale or nothing is held; updateUser and
            // setUserTeam mark this entry stale.
            if (updateTimer.isGetLiveScores_NeedUpdate() || liveScores == null) {
                HashMap<String, String> arguments = new HashMap(1);
                arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                ClientMethod commandExecutor = new ClientMethod();
                String responce = commandExecutor.getLiveScores(arguments);
                LiveScoresManager.getInsatnce().updateLiveScores(responce);
                updateTimer.getLiveScores_Updated();
            }
        }
    }

    /**
     * Sets the blocked status of a user.
     */
    public SimpleResponse setBlockedStatus(Integer managerId, String status)
            throws FiTConnectionExeption, FiTWrongServerResponce{
        synchronized (blockUserMonitor) {
            FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.blockUser(): Logic error - can't perform becouse session isn't open");
            Log.d("ClientOperation", "managerid:" + managerId);
            HashMap<String, String> arguments = new HashMap();
            arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            // managerId.toString() throws NullPointerException for a null managerId before any
            // request; status is sent as given.
            arguments.put("blockuserid", managerId.toString());
            arguments.put("status", status);
            ClientMethod commandExecutor = new ClientMethod();
            SimpleResponse responce = commandExecutor.setBlockedStatus(arguments);
            return responce;
        }
    }

    /**
     * Get banner for a page.
     * @param pageID page id
     * @param playerID player id
     * @param fixturID fixture id
     * @return server response text
     */
    public String getBanner(String pageID, String playerID, String fixturID)  throws FiTConnectionExeption, FiTWrongServerResponce{
        // Runs without any monitor, so concurrent banner requests are not serialised. Nothing is
        // cached, and the three ids are put as given, null included, together with android=1.
        FiTAssertExeption._assert(SessionManager.getInstance().getDefaultSessionID() != null, "ClientOperation.getBanner(): Logic error - can't perform becouse session isn't open");

        HashMap<String, String> arguments = new HashMap();
        arguments.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        arguments.put("pageid", pageID);
        arguments.put("playerid", playerID);
        arguments.put("fixtureid", fixturID);
        arguments.put("android", "1");

        ClientMethod commandExecutor = new ClientMethod();
        String responce = commandExecutor.getBanner(arguments);
        return responce;
    }

    public void AQueryPostRequestForJSONObject(Context context, final AQueryResponseListener callback,
                                               String URL, Map<String, Object> arguments, final FiTConfig.REQUEST_ID requestID){
        // Passes the arguments through AQuery's parameter-map overload and returns at once; the
        // listener later receives the parsed JSONObject tagged with requestID, so one listener can
        // tell several requests apart.
        AQuery aquery = new AQuery(context);
        aquery.ajax(URL, arguments, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("AQuery", "post response:" + json);
                Log.d("AQuery", "post status:" + status.getMessage());
                // status is only logged; the listener receives the json exactly as AQuery
                // delivered it and no status information.
                callback.setResponse(json, requestID);
            }
        });
    }
    public void AQueryPostRequestForJSONArray(Context context, final AQueryResponseListener callback,
                                               String URL, Map<String, Object> arguments, final FiTConfig.REQUEST_ID requestID){
        // The same as the object variant but expects a JSON array and also logs the url.
        AQuery aquery = new AQuery(context);
        aquery.ajax(URL, arguments, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                Log.d("AQuery", "url:" + url);
                Log.d("AQuery", "post response:" + json);
                Log.d("AQuery", "post status:" + status.getMessage());
                callback.setResponse(json, requestID);
            }
        });
    }
    public void simpleAQueryRequestForJSONObject(Context context, final AQueryResponseListener callback, String URL, final FiTConfig.REQUEST_ID requestID){
        // No parameter map is given, so AQuery issues a GET to URL; the listener gets the
        // JSONObject and requestID, and the status is not logged here.
        AQuery aquery = new AQuery(context);
        aquery.ajax(URL, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("AQuery", "simple AQuery call:" + url);
                Log.d("AQuery", "response:" + json);
                callback.setResponse(json, requestID);
            }
        });
    }
    public void simpleAQueryRequestForJSONArray(Context context, final AQueryResponseListener callback, String URL, final FiTConfig.REQUEST_ID requestID){
        AQuery aquery = new AQuery(context);
        // The array counterpart of simpleAQueryRequestForJSONObject; it also logs the URL and the
        // listener before dispatch.
        Log.d("AQuery", "comments url:" + URL);
        Log.d("AQuery", "callback:" + callback);
        aquery.ajax(URL, JSONArray.class, new AjaxCallback<JSONArray>(){
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                Log.d("AQuery", "simple AQuery call:" + url);
                Log.d("AQuery", "response:" + json);
                callback.setResponse(json, requestID);
            }
        });
    }
}
