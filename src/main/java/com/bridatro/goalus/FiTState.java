/*
 * Holds app-wide state in one lazily created instance. The instance keeps the current pick-team
 * session, transfer session, player card, overall competition brief and head-to-head response.
 * Many public static ids and flags sit beside it, which screens set and read to know where
 * navigation came from. The instance fields change only through the paired start/end and put/get
 * methods, while the static fields are plain shared variables. The constructor registers the
 * instance with SingletonHolder, so a holder must be constructed before the first getInstance
 * call.
 */
package com.bridatro.goalus;

import com.bridatro.goalus.dungeons.Consts;
import com.bridatro.goalus.model.CompetitionPageData;
import com.bridatro.goalus.model.MessageInboxItem;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.PickITeamData;
import com.bridatro.goalus.model.PlayerCardData;
import com.bridatro.goalus.model.PlayerInTeam;
import com.bridatro.goalus.model.TransferSession;
import com.bridatro.goalus.webClient.AvailableHeadtoheadResponce;
import com.bridatro.goalus.webClient.PointsStandingsPeriod;

import java.util.List;

public class FiTState {
	private PickITeamData pickITeamData;
	private TransferSession transferSession;
	private PlayerCardData playerCardData;
	private CompetitionPageData.CompBrief overallCompetition;

	/**
	 * These static ids keep the default 0 until other code assigns them.
	 */
	public static int ID_MATCH_INFO;
	public static int ID_TEAM_SELECTED;
	public static int ID_TEAM_SELECTED_OLD;
	public static int ID_MINILEAGUE;
	public static int ID_H2H;
	public static int COUNT_OF_TEAM_IN_MINI_LEAGUE = -1;

	/**
	 * All navigation-origin flags start false and are never set by this class, so each keeps
	 * whatever value its last writer left until some code resets it.
	 */
	public static boolean IS_PLAYER_FROM_MATCH_INFO = false;
	public static boolean IS_PLAYER_FROM_PTH = false;
	public static boolean IS_PLAYER_LIST_FROM_ITEAM_SUMMARY = false;
	public static boolean IS_CREATING_MINILEAGUE = false;
	public static boolean IS_INVITE_FRIEND_FROM_CREATE_MINILEAGUE = false;
	public static boolean IS_ACTIVITY_FROM_COMPETITION = false;
	public static boolean IS_OTHER_MANAGER = false;
	public static boolean IS_ACTIVITY_FROM_MINILEAGUES_LIST = false;
	public static boolean IS_NEAD_UPDATE_COMPETITION = false;
	public static boolean IS_JOIN_MINI_LEAGUE_ACCEPT = false;
	public static boolean IS_getMinileagues_CALL = false;
	public static boolean IS_MINI_LEAGUE_H2H_CHALLENGES = false;
	public static boolean IS_NEED_HOME = false;
	public static boolean IS_PLAYER_LIST_FROM_PICK_ITEAM = false;
	public static boolean IS_ACTIVITY_FROM_NEWSFEED = false;
	public static boolean IS_NEED_UPDATE_MINI_LEAGUE_SUMMARY = false;
	public static boolean IS_JOIN_TO_MINILEAGUE = false;
	public static boolean IS_MINI_LEAGUE_FIRST_RUN = false;
	public static boolean IS_ITEAM_SUMMARY_FROM_MANAGER = false;
	public static boolean IS_SEARCH = false;
	public static boolean IS_OTHER_TEAM_FROM_MINI_LEAGUE = false;
	public static boolean IS_PLAYER_FROM_ITEAM_SUMMARY = false;
	public static boolean IS_OTHER_TEAM_FROM_ITEAM_SUMMARY = false;
	public static boolean IS_OTHER_TEAM_FROM_RICH_LIST = false;
	public static boolean IS_OTHER_TEAM_FROM_HEAD2HEAD_CHALLENGE = false;
	public static boolean IS_OTHER_TEAM_FROM_HEAD2HEAD_LOBBY = false;
	public static boolean IS_OTHER_TEAM_FROM_BONUS_H2H = false;
	public static boolean IS_OTHER_TEAM_FROM_LIVE_SCORES_H2H = false;
	public static boolean IS_MANAGER_FROM_ITEAM_SUMMARY = false;
	public static boolean IS_MATCH_INFO_FROM_RESULT_AND_FIXTURES = false;
	public static boolean IS_MATCH_INFO_FROM_LIVE_SCORE = false;
	public static boolean IS_MATCH_INFO_FROM_LIVE_SCORE_PREMIER_LEAGUE = false;
	public static boolean IS_MATCH_INFO_FROM_LIVE_SCORE_H2H = false;
	public static boolean JUST_GO_BACK = false;
	public static boolean JUST_CREATED_NEW_ITEAM = false;
    public static boolean IS_OTHER_TEAM_FROM_WORLDCHAMPIONSHIP = false;
    public static boolean IS_CHALLENGE_ITEAM_FROM_CHALLENGE_ITEAM = false;

	public  static MessageInboxItem messageInboxItem = null;
	public 	static String SEARCH_VALUE;
	public static Consts.ResponseCode RESPONSE_CODE = null;
    public 	static NewsItem newsItem = null;
    public 	static PointsStandingsPeriod POINTS_STANDINGS_PERIOD = null;

    private AvailableHeadtoheadResponce availableHeadtoheadResponce;


	/**
	 * These are filter codes for the player list; PLAYER_LIST_STATE holds one of these five and
	 * starts at LIST_ALL.
	 */
	public final static int LIST_ALL = 1;
	public final static int LIST_GK = 2;
	public final static int LIST_DEF = 3;
	public final static int LIST_MID = 4;
	public final static int LIST_FOR = 5;
	public static int PLAYER_LIST_STATE = LIST_ALL;


	/**
	 * This is the single instance, created on the first getInstance call.
	 */
	private static FiTState self;
	/**
	 * The constructor is private so getInstance is the only way to build the object; it relies on
	 * SingletonHolder.getInsatnce() returning a constructed holder.
	 */
	private FiTState(){
		SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public void putPlayerCardData(PlayerCardData playerCardData) {
		this.playerCardData = playerCardData;
	}

	public void putOverallCompetition(CompetitionPageData.CompBrief overallCompetition) {
		this.overallCompetition = overallCompetition;
	}

	/**
	 * Replaces any earlier transfer session with a new one built from the given players;
	 * getTransferSession returns this same object until endTransferSession.
	 */
	public TransferSession startTransfer(List<PlayerInTeam> players) {
		transferSession = new TransferSession(players);
		return transferSession;
	}

	public TransferSession getTransferSession() {
		return transferSession;
	}

	/**
	 * Ends the transfer and the pick-team session together, so afterwards getPickITeamData also
	 * returns null.
	 */
	public void endTransferSession() {
		transferSession = null;
		pickITeamData = null;
	}

	public PlayerCardData getPlayerCardData() {
		return playerCardData;
	}

	public CompetitionPageData.CompBrief getOverallCompetition() {
		return overallCompetition;
	}

	/**
	 * Synchronized so two threads calling at first use cannot each build an instance.
	 */
	public static synchronized FiTState getInstance(){
		if(self == null) {self = new FiTState();}
		return self;
	}

	/**
	 * Starts a fresh pick-team session for the given team id and discards any previous one;
	 * endPickITeam clears it without touching the transfer session.
	 */
	public PickITeamData startPickITeam(long iTeamId) {
		pickITeamData = new PickITeamData(iTeamId);
		return pickITeamData;
	}

	public void endPickITeam() {
		pickITeamData = null;
	}

	public PickITeamData getPickITeamData() {
		return pickITeamData;
	}

	public void setAvailableHeadtoheadResponce(AvailableHeadtoheadResponce availableHeadtoheadResponce) {
		this.availableHeadtoheadResponce = availableHeadtoheadResponce;
	}

	public AvailableHeadtoheadResponce getAvailableHeadtoheadResponce() {
		return availableHeadtoheadResponce;
	}
}
