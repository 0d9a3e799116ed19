/*
 * Decides when each kind of server data is stale, by comparing System.nanoTime readings against
 * fixed periods in nanoseconds. Single resources keep a flag and a timestamp: the _mustUpdate
 * method sets the flag, the isGet..._NeedUpdate check returns true while the flag is set or the
 * period has elapsed, and the _Updated method stores the current time and clears the flag. Per-id
 * resources keep a map from id to last update time, where a missing key counts as stale and
 * marking an id stale removes its entry. The two message flags carry no time and change only on
 * explicit calls.
 */
package com.bridatro.goalus.webClient;

import java.util.HashMap;

// Keeps track of when each kind of data was last updated and whether it must be refreshed.
class ModelUpdateTimer
{
	//delay in nanoseconds betwen two updates
    private final  long min = 60000000000L;
    /**
     * min is 60,000,000,000 ns, one minute, so 2*min is 120,000,000,000 ns and 15*min is
     * 900,000,000,000 ns; every period below is a multiple of it.
     */
    private final  long GET_USER_TEAMS_UPDATE_PERIOD 					= 	2*min;
    private final  long GET_USER_TEAM_UPDATE_PERIOD 					= 	2*min;
    private final  long GET_PLAYERS_UPDATE_PERIOD 						= 	15*min;
    private final  long GET_USER_UPDATE_PERIOD  						=	15*min;
    /**
     * Competitions and the mini-league summary use the shortest period, one minute.
     */
    private final  long GET_COMPETITIONS_UPDATE_PERIOD 				=	min;
    private final  long GET_MINI_LEAGUE_SUMMARY_UPDATE_PERIOD 			= 	1*min;
    private final  long GET_CREDIT_COMPS_UPDATE_PERIOD 					= 	2*min;
    private final  long GET_MINI_LEAGUE_BANTER_UPDATE_PERIOD	 		= 	5*min;
    private final  long GET_CREDIT_COMP_UPDATE_PERIOD					=	2*min;
    private final  long GET_TRANSFERS_UPDATE_PERIOD						= 	15*min;
    private final  long GET_POINTS_STANDINGS_UPDATE_PERIOD				=	15*min;
    private final  long GET_HEADTOHEAD_BONUS_UPDATE_PERIOD				=	15*min;
    private final  long GET_HEADTOHEAD_CURRENTS_UPDATE_PERIOD			=	15*min;
    private final  long GET_HEADTOHEAD_FIXTURE_UPDATE_PERIOD			=	15*min;
    private final  long GET_HEADTOHEAD_RESULTS_UPDATE_PERIOD			=	15*min;
    private final  long GET_FIXTURE_WEEKS_UPDATE_PERIOD					=	15*min;
    private final  long GET_FIXTURE_UPDATE_PERIOD						=	15*min;
    private final  long GET_FIXTURES_UPDATE_PERIOD						=	15*min;
    private final  long GET_MANAGER_DETAILS_UPDATE_PERIOD				=	15*min;
    private final  long GET_LIVE_SCORES_UPDATE_PERIOD					= 	2*min;
    private final  long GET_USER_TEAM_NEWS_UPDATE_PERIOD				= 	5*min;
    private final  long GET_APPS_UPDATE_PERIOD							= 	5*min;
    private final  long GET_MINI_LEAGUE_LAST_SEASON_UPDATE_PERIOD      =   15*min;
    
    // Message flags have no time stamp; they are only updated on request.
    private boolean getUserMessageInbox_mustUpdate	  = true;
    private boolean getUserMessage_mustUpdate 		  = true;
    
    /**
     * Timestamps start at 0, which as a nanoTime reading has no fixed meaning; only differences
     * between two readings count.
     */
    private long getUserTeams_Timestamp;
    
    /**
     * Maps an id to the nanoTime of its last update; an absent key means the data was never
     * recorded as fetched or was marked stale.
     */
    private HashMap<Integer,Long> teams;
    private HashMap<Integer,Long> teamTransfers;
    
    private long getPlayers_Timestamp;
    private long getUser_Timestamp;
    private long getCompetitions_Timestamp;
    private long getMinileagueSummary_Timestamp;
    private long getMinileagueBanter_Timestamp;
    private long getLastSeasonsMinileagues_Timestamp;
    
    private HashMap<Integer,Long> getStandings;
    /**
     * Unlike the other maps, credit competitions are keyed by a String id.
     */
    private HashMap<String,Long> getCreditComps;
    private HashMap<Integer,Long> getCreditComp;
    private long getHeadtoheadBonus_Timestamp;
    private HashMap<Integer,Long> getHeadtoheadCurrents;
    private HashMap<Integer,Long> getHeadtoheadFixture;
    private HashMap<Integer,Long> getHeadtoheadResults;
    private long getFixtureWeeks_Timestamp;
    private HashMap<Integer,Long> getFixture;
    private HashMap<Integer,Long> getFixtures;
    private HashMap<Integer,Long> getManagerDetails;
    private long getLiveScores_Timestamp;
    private long getUserTeamNews_Timestamp;
    private long getApps_Timestamp;
    
    /**
     * Each flag forces an update regardless of elapsed time until the matching _Updated call
     * clears it.
     */
    private boolean getUserTeams_mustUpdate;

    private boolean getPlayers_mustUpdate;
    private boolean getUser_mustUpdate;
    private boolean getCompetitions_mustUpdate;
    private boolean getHeadtoheadBonus_mustUpdate;
    private boolean getFixtureWeeks_mustUpdate;
    private boolean getLiveScores_mustUpdate;
    private boolean getUserTeamNews_mustUpdate;
    private boolean getMinileagueSummary_mustUpdate;
    private boolean getMinileagueBanter_mustUpdate;
    private boolean getApps_mustUpdate;
    private boolean getLastSeasonsMinileagues_mustUpdate; 
    
    public ModelUpdateTimer()
    {
    	this.getUserMessageInbox_mustUpdate	= true;
        this.getUserMessage_mustUpdate	= true;
        
    	// Every per-id method dereferences these maps, so they must exist before any call; they
    	// start empty, so every id reports stale at first.
    	this.teams 	= new HashMap<Integer,Long>();
    	this.teamTransfers = new HashMap<Integer,Long>();
    	this.getStandings = new HashMap<Integer,Long>();
    	this.getCreditComps = new HashMap<String,Long>();
    	this.getCreditComp = new HashMap<Integer,Long>();
    	
		this.getHeadtoheadCurrents = new HashMap<Integer,Long>();
		this.getHeadtoheadFixture = new HashMap<Integer,Long>();
		this.getHeadtoheadResults = new HashMap<Integer,Long>();
    	
		
		this.getFixture = new HashMap<Integer,Long>();
		this.getFixtures = new HashMap<Integer,Long>();
    	
		this.getManagerDetails = new HashMap<Integer,Long>(); 
		
    	// Starting true makes the first check of each single resource return true, whatever its
    	// timestamp holds.
    	this.getUserTeams_mustUpdate = true;
    	
    	this.getPlayers_mustUpdate = true;
    	this.getUser_mustUpdate = true;
    	this.getCompetitions_mustUpdate = true;
    	this.getHeadtoheadBonus_mustUpdate = true;
    	this.getFixtureWeeks_mustUpdate = true;
    	this.getLiveScores_mustUpdate = true;
    	this.getUserTeamNews_mustUpdate = true;
    	this.getMinileagueSummary_mustUpdate = true;
    	this.getMinileagueBanter_mustUpdate = true;
    	this.getApps_mustUpdate	= true;
    	this.getLastSeasonsMinileagues_mustUpdate = true;
    }
    
    void getApps_mustUpdate()
    {
    	this.getApps_mustUpdate	= true;
    }
    
    /**
     * For example, updated at T and checked at T plus 4 minutes gives 240,000,000,000 ns, below
     * the 300,000,000,000 ns period, so the result is false unless the flag is set.
     */
    boolean isGetApps_NeedUpdate()
    {
        return (this.getApps_mustUpdate || System.nanoTime() - this.getApps_Timestamp  >= GET_APPS_UPDATE_PERIOD);
    }
    
    /**
     * Once this runs, checks stay false for five minutes unless getApps_mustUpdate is called in
     * between.
     */
    void getApps_Updated()
    {
    	this.getApps_Timestamp = System.nanoTime();
    	this.getApps_mustUpdate	= false;
    }
    
    void getUserTeams_mustUpdate()
    {
    	this.getUserTeams_mustUpdate = true;
    	return;
    }
    
    boolean isGetUserTeams_NeedUpdate()
    {
        return (this.getUserTeams_mustUpdate || System.nanoTime() - this.getUserTeams_Timestamp  >= GET_USER_TEAMS_UPDATE_PERIOD);
    }
    
    void getUserTeams_Updated()
    {
    	this.getUserTeams_Timestamp = System.nanoTime();
    	this.getUserTeams_mustUpdate = false;
    }
    
    /**
     * No id check here; removing an id that has no entry does nothing, and removing one that
     * exists makes isTeam_NeedUpdate return true next time.
     */
    void team_mustUpdate(int id)
    {
    	if (teams.containsKey(id))
        {
        	teams.remove(id);
        }
    }
    
    /**
     * Negative ids throw IllegalArgumentException here, while team_mustUpdate accepts them.
     */
    boolean isTeam_NeedUpdate(int id)
    {
    	if (id <0)
    	{
    	       throw new IllegalArgumentException("ModelUpdateTimer.teamUpdated() : id can't be negative");
    	}
    	
    	// The id is boxed once and used for both the containsKey and get calls.
    	Integer i = new Integer(id);
		
		// containsKey short-circuits before get, so the Long is only unboxed when an entry exists;
		// updated at T and checked at T plus 90 s gives 90,000,000,000 ns, under 120,000,000,000,
		// so false.
		return (this.teams==null || !teams.containsKey(i) || System.nanoTime() - teams.get(i).longValue()  >= GET_USER_TEAM_UPDATE_PERIOD);
    }
    
    void team_Updated(int id)
    {
    	if (id <0)
    	{
    	       throw new IllegalArgumentException("ModelUpdateTimer.teamUpdated() : id can't be negative");
    	}
    	
    	Integer i = new Integer(id);
    	
    	if (teams.containsKey(i))
        {
        	teams.remove(i);
        }
    	
    	// The entry now holds the current reading, restarting that team's two-minute period.
    	teams.put(i, System.nanoTime());
    }

    void getPlayers_mustUpdate()
    {
    	this.getPlayers_mustUpdate	= true;
    }
    
    boolean isGetPlayers_NeedUpdate()
    {
        return (this.getPlayers_mustUpdate || System.nanoTime() - this.getPlayers_Timestamp  >= GET_PLAYERS_UPDATE_PERIOD);
    }
    
    void getPlayers_Updated()
    {
    	this.getPlayers_Timestamp = System.nanoTime();
    	this.getPlayers_mustUpdate	= false;
    }
    
    void getUser_mustUpdate()
    {
    	this.getUser_mustUpdate = true;
    }
    
    /**
     * With a 15-minute period, a check 10 minutes after getUser_Updated returns false and one
     * exactly 15 minutes after returns true, since the test is >=.
     */
    boolean isGetUser_NeedUpdate()
    {
        return (this.getUser_mustUpdate || System.nanoTime() - this.getUser_Timestamp  >= GET_USER_UPDATE_PERIOD);
    }
    
    void getUser_Updated()
    {
    	this.getUser_Timestamp = System.nanoTime();
    	this.getUser_mustUpdate = false;
    }
    
    void getCompetitions_mustUpdate()
    {
    	this.getCompetitions_mustUpdate = true;
    }
    
    boolean isGetCompetitions_NeedUpdate()
    {
        return (this.getCompetitions_mustUpdate || System.nanoTime() - this.getCompetitions_Timestamp  >= GET_COMPETITIONS_UPDATE_PERIOD);
    }
    
    void getCompetitions_Updated()
    {
    	this.getCompetitions_Timestamp = System.nanoTime();
    	this.getCompetitions_mustUpdate = false;
    }
    
    void getMinileagueSummary_mustUpdate()
    {
    	this.getMinileagueSummary_mustUpdate = true;
    }
    
    boolean isGetMinileagueSummary_NeedUpdate()
    {
        return (getMinileagueSummary_mustUpdate || System.nanoTime() - this.getMinileagueSummary_Timestamp  >= GET_MINI_LEAGUE_SUMMARY_UPDATE_PERIOD);
    }
    
    void getMinileagueSummary_Updated()
    {
    	this.getMinileagueSummary_Timestamp = System.nanoTime();
    	this.getMinileagueSummary_mustUpdate = false;
    }
    
    void getMinileagueBanter_mustUpdate()
    {
    	this.getMinileagueBanter_mustUpdate = true;
    }
    
    boolean isGetMinileagueBanter_NeedUpdate()
    {
        return (this.getMinileagueBanter_mustUpdate || System.nanoTime() - this.getMinileagueBanter_Timestamp  >= GET_MINI_LEAGUE_BANTER_UPDATE_PERIOD);
    }
    
    void getMinileagueBanter_Updated()
    {
    	this.getMinileagueBanter_Timestamp = System.nanoTime();
    	this.getMinileagueBanter_mustUpdate = false;
    }
    
    void getLastSeasonsMinileagues_mustUpdate()
    {
    	this.getLastSeasonsMinileagues_mustUpdate = true;
    }
    
    boolean isGetLastSeasonsMinileagues_NeedUpdate()
    {
        return (this.getLastSeasonsMinileagues_mustUpdate || System.nanoTime() - this.getLastSeasonsMinileagues_Timestamp  >= GET_MINI_LEAGUE_LAST_SEASON_UPDATE_PERIOD);
    }
    
    void getLastSeasonsMinileagues_Updated()
    {
    	this.getLastSeasonsMinileagues_Timestamp = System.nanoTime();
    	this.getLastSeasonsMinileagues_mustUpdate = false;
    }
    
    /**
     * Same scheme as team_mustUpdate, applied to the transfers map.
     */
    void getTransfers_mustUpdate(int id)
    {
    	if (teamTransfers.containsKey(id))
        {
    		teamTransfers.remove(id);
        }
    }
    
    /**
     * Only ids of zero or more are accepted; an id never passed to getTransfers_Updated reports
     * true.
     */
    boolean isGetTransfers_NeedUpdate(int id)
    {
    	if (id <0)
    	{
    	       throw new IllegalArgumentException("ModelUpdateTimer.isTransfers_NeedUpdate() : id can't be negative");
    	}
    	
		Integer i = new Integer(id);
		
        return (!teamTransfers.containsKey(i) || System.nanoTime() - teamTransfers.get(i).longValue()  >= GET_TRANSFERS_UPDATE_PERIOD);
    }
    
    void getTransfers_Updated(int id)
    {
    	if (id <0)
    	{
    	       throw new IllegalArgumentException("ModelUpdateTimer.transfers_Updated() : id can't be negative");
    	}
    	
    	Integer i = new Integer(id);
    		
    	if (teamTransfers.containsKey(i))
        {
    		teamTransfers.remove(i);
        }
    	teamTransfers.put(i, System.nanoTime());
    }
    
    /**
     * No id validation; any Integer never recorded is simply treated as absent and stale.
     */
    boolean isGetStandings_NeedUpdate(Integer gameId)
    {
        return (!getStandings.containsKey(gameId) || System.nanoTime() - getStandings.get(gameId).longValue()  >= GET_POINTS_STANDINGS_UPDATE_PERIOD);
    }
    
    /**
     * Removing and then putting leaves exactly one entry for gameId, holding the current time.
     */
    void getStandings_Updated(Integer gameId)
    {
    	getStandings.remove(gameId);
    	getStandings.put(gameId, System.nanoTime());
    }
    
    /**
     * Each competition id string gets its own two-minute period.
     */
    boolean isGetCreditComps_NeedUpdate(String competitionId)
    {
        return (!getCreditComps.containsKey(competitionId) || System.nanoTime() - getCreditComps.get(competitionId).longValue()  >= GET_CREDIT_COMPS_UPDATE_PERIOD);
    }
    
    void getCreditComps_Updated(String competitionId)
    {
    	getCreditComps.remove(competitionId);
    	getCreditComps.put(competitionId, System.nanoTime());
    }
    
    boolean isGetCreditComp_NeedUpdate(Integer competitionId)
    {
        return (!getCreditComp.containsKey(competitionId) || System.nanoTime() - getCreditComp.get(competitionId).longValue()  >= GET_CREDIT_COMP_UPDATE_PERIOD);
    }
    
    void getCreditComp_Updated(Integer competitionId)
    {
    	getCreditComp.remove(competitionId);
    	getCreditComp.put(competitionId, System.nanoTime());
    }
    
    void getHeadtoheadBonus_mustUpdate()
    {
    	this.getHeadtoheadBonus_mustUpdate = true;
    }
    
    boolean isGetHeadtoheadBonus_NeedUpdate()
    {
        return (this.getHeadtoheadBonus_mustUpdate || System.nanoTime() - this.getHeadtoheadBonus_Timestamp  >= GET_HEADTOHEAD_BONUS_UPDATE_PERIOD);
    }
    
    void getHeadtoheadBonus_Updated()
    {
    	this.getHeadtoheadBonus_Timestamp = System.nanoTime();
    	this.getHeadtoheadBonus_mustUpdate = false;
    }
    
    /**
     * Currents, fixture, results, fixtures and manager details do no negative-id check; the int is
     * boxed to an Integer key for the map.
     */
    void getHeadtoheadCurrents_mustUpdate(int id)
    {
    	if (getHeadtoheadCurrents.containsKey(id))
        {
    		getHeadtoheadCurrents.remove(id);
        }
    }
    
    boolean isGetHeadtoheadCurrents_NeedUpdate(int id)
    {
        // get(id) returns a Long that is unboxed in the subtraction; it is only reached when
        // containsKey is true.
        return (!getHeadtoheadCurrents.containsKey(id) || System.nanoTime() - getHeadtoheadCurrents.get(id)  >= GET_HEADTOHEAD_CURRENTS_UPDATE_PERIOD);
    }
    
    void getHeadtoheadCurrents_Updated(int id)
    {
    	if (getHeadtoheadCurrents.containsKey(id))
        {
    		getHeadtoheadCurrents.remove(id);
        }
    	getHeadtoheadCurrents.put(id, System.nanoTime());
    }
    
    void getHeadtoheadFixture_mustUpdate(int id)
    {
    	if (getHeadtoheadFixture.containsKey(id))
        {
    		getHeadtoheadFixture.remove(id);
        }
    }
    
    boolean isGetHeadtoheadFixture_NeedUpdate(int fixtureId)
    {
        return (!getHeadtoheadFixture.containsKey(fixtureId) || System.nanoTime() - getHeadtoheadFixture.get(fixtureId)  >= GET_HEADTOHEAD_FIXTURE_UPDATE_PERIOD);
    }
    
    void getHeadtoheadFixture_Updated(int fixtureId)
    {
    	if (getHeadtoheadFixture.containsKey(fixtureId))
        {
    		getHeadtoheadFixture.remove(fixtureId);
        }
    	getHeadtoheadFixture.put(fixtureId, System.nanoTime());
    }
    
    void getHeadtoheadResults_mustUpdate(int id)
    {
    	if (getHeadtoheadResults.containsKey(id))
        {
    		getHeadtoheadResults.remove(id);
        }
    }
    
    /**
     * Same rule as the one-line checks, written as branches: elapsed below the period gives false,
     * while elapsed equal to or above it, or no entry at all, gives true.
     */
    boolean isGetHeadtoheadResults_NeedUpdate(int id)
    {
    	if (getHeadtoheadResults.containsKey(id))
    	{
    		long l = System.nanoTime() - getHeadtoheadResults.get(id);
    		
    		if(l<GET_HEADTOHEAD_RESULTS_UPDATE_PERIOD) return (false);
    		else return (true); 
    	}
    	else return (true);
    }
    
    void getHeadtoheadResults_Updated(int id)
    {
    	if (getHeadtoheadResults.containsKey(id))
    	{
    		getHeadtoheadResults.remove(id);
    	}
    	getHeadtoheadResults.put(id, System.nanoTime());
    }
    
    void getFixtureWeeks_mustUpdate()
    {
    	this.getFixtureWeeks_mustUpdate = true;
    }
    
    boolean isGetFixtureWeeks_NeedUpdate()
    {
        return (this.getFixtureWeeks_mustUpdate || System.nanoTime() - this.getFixtureWeeks_Timestamp  >= GET_FIXTURE_WEEKS_UPDATE_PERIOD);
    }
    
    void getFixtureWeeks_Updated()
    {
    	this.getFixtureWeeks_Timestamp = System.nanoTime();
    	this.getFixtureWeeks_mustUpdate = false;
    }
    
    void getFixture_mustUpdate(int id)
    {
    	if (getFixture.containsKey(id))
        {
    		getFixture.remove(id);
        }
    }
    
    /**
     * Fixture and fixtures use separate maps, so marking an id stale in one leaves the other
     * untouched.
     */
    boolean isGetFixture_NeedUpdate(int id)
    {
    	if (getFixture.containsKey(id))
    	{
    		long l = System.nanoTime() - getFixture.get(id);
    		
    		if(l<GET_FIXTURE_UPDATE_PERIOD) return (false);
    		else return (true); 
    	}
    	else return (true);
    }
    
    void getFixture_Updated(int id)
    {
    	if (getFixture.containsKey(id))
    	{
    		getFixture.remove(id);
    	}
    	getFixture.put(id, System.nanoTime());
    }
    
    void getFixtures_mustUpdate(int id)
    {
    	if (getFixtures.containsKey(id))
        {
    		getFixtures.remove(id);
        }
    }
    
    boolean isGetFixtures_NeedUpdate(int id)
    {
    	if (getFixtures.containsKey(id))
    	{
    		long l = System.nanoTime() - getFixtures.get(id);
    		
    		if(l<GET_FIXTURES_UPDATE_PERIOD) return (false);
    		else return (true); 
    	}
    	else return (true);
    }
    
    void getFixtures_Updated(int id)
    {
    	if (getFixtures.containsKey(id))
    	{
    		getFixtures.remove(id);
    	}
    	getFixtures.put(id, System.nanoTime());
    }
    
    void getManagerDetails_mustUpdate(int id)
    {
    	if (getManagerDetails.containsKey(id))
        {
    		getManagerDetails.remove(id);
        }
    }
    
    boolean isGetManagerDetails_NeedUpdate(int id)
    {
    	if (getManagerDetails.containsKey(id))
    	{
    		long l = System.nanoTime() - getManagerDetails.get(id);
    		
    		if(l<GET_MANAGER_DETAILS_UPDATE_PERIOD) return (false);
    		else return (true); 
    	}
    	else return (true);
    }
    
    void getManagerDetails_Updated(int id)
    {
    	if (getManagerDetails.containsKey(id))
    	{
    		getManagerDetails.remove(id);
    	}
    	getManagerDetails.put(id, System.nanoTime());
    }
    
    /**
     * Message flags have no period, so a check stays true from a _mustUpdate call until the
     * matching _Update call, however long that takes.
     */
    public void getUserMessageInbox_mustUpdate()
    {
    	this.getUserMessageInbox_mustUpdate	= true;
    }
    
    public void getUserMessageInbox_Update()
    {
    	this.getUserMessageInbox_mustUpdate	= false;
    }
    
    /**
     * This check also sets getUserMessage_mustUpdate, so every inbox check makes the next
     * isGetUserMessage_NeedUpdate return true, even when the inbox flag is false.
     */
    boolean isGetUserMessageInbox_NeedUpdate()
    {
    	this.getUserMessage_mustUpdate = true;
        return (this.getUserMessageInbox_mustUpdate);
    }
    
    public void getUserMessage_mustUpdate()
    {
    	this.getUserMessage_mustUpdate	= true;
    }
    
    /**
     * Records no time; it only clears the flag.
     */
    public void getUserMessage_Update()
    {
    	this.getUserMessage_mustUpdate	= false;
    }
    
    boolean isGetUserMessage_NeedUpdate()
    {
        return (this.getUserMessage_mustUpdate);
    }    
    
    void getLiveScores_mustUpdate()
    {
    	this.getLiveScores_mustUpdate = true;
    }
    
    /**
     * Live scores go stale after two minutes.
     */
    boolean isGetLiveScores_NeedUpdate()
    {
        return (this.getLiveScores_mustUpdate || System.nanoTime() - this.getLiveScores_Timestamp  >= GET_LIVE_SCORES_UPDATE_PERIOD);
    }
    
    void getLiveScores_Updated()
    {
    	this.getLiveScores_Timestamp = System.nanoTime();
    	this.getLiveScores_mustUpdate = false;
    }
    
    void getUserTeamNews_mustUpdate()
    {
    	this.getUserTeamNews_mustUpdate	= true;
    }
    
    /**
     * User team news uses a five-minute period, like apps and mini-league banter.
     */
    boolean isGetUserTeamNews_NeedUpdate()
    {
        return (this.getUserTeamNews_mustUpdate || System.nanoTime() - this.getUserTeamNews_Timestamp  >= GET_USER_TEAM_NEWS_UPDATE_PERIOD);
    }
    
    void getUserTeamNews_Updated()
    {
    	this.getUserTeamNews_Timestamp = System.nanoTime();
    	this.getUserTeamNews_mustUpdate	= false;
    }
}
