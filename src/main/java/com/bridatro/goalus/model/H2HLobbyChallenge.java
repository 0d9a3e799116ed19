/*
 * Value holder for one head-to-head lobby challenge. Every field is kept as a String exactly as
 * passed in, including ids and wagers. The fields are package-private, so code in this package can
 * change them directly, while other code reads them through the getters.
 */
package com.bridatro.goalus.model;

public class H2HLobbyChallenge {

    String h2hLobbyId;
    String fixtureWeekId;
    String teamId;
    String badgeId;
    String name;
    String wager;
    String mngrLastName;
    String mngrFirstName;
    String mngrUserId;
    String fitCreditsWager;

    /**
     * All ten parameters are Strings, so arguments passed in the wrong order still compile. The
     * last name comes before the first name.
     */
    public H2HLobbyChallenge(String h2hId, String fixtureWeekId, String teamId,
                             String badgeId, String name, String wager,
                             String mngLastName, String mngFirstName, String mngUserId,
                             String fitCreditsWager) {

        this.h2hLobbyId = h2hId;
        this.fixtureWeekId = fixtureWeekId;
        this.teamId = teamId;
        this.badgeId = badgeId;
        this.name = name;
        this.wager = wager;
        this.mngrLastName = mngLastName;
        this.mngrFirstName = mngFirstName;
        this.mngrUserId = mngUserId;
        this.fitCreditsWager = fitCreditsWager;

    }

    public String getH2HLobbyId() {
        return h2hLobbyId;
    }

    /**
     * Returns the fixtureWeekId field. The getter name carries an extra H2H prefix.
     */
    public String getH2HFixtureWeekId() {
        return fixtureWeekId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public String getName() {
        return name;
    }

    public String getWager() {
        return wager;
    }

    public String getMngLastName() {
        return mngrLastName;
    }

    public String getMngFirstName() {
        return mngrFirstName;
    }

    public String getMngUserId() {
        return mngrUserId;
    }

    public String getFitCreditsWager() {
        return fitCreditsWager;
    }


}
