/*
 * Holds one player's server JSON as raw strings, as a list entry that is never a header. Every key
 * is read with optString, so absent keys become empty strings instead of errors. Unlike Player,
 * nothing is converted or validated: numbers, codes such as position and status, and the literal
 * text "null" are kept exactly as sent. It is Serializable, so instances can be stored or passed
 * whole.
 */
package com.bridatro.goalus.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PlayerModel implements Serializable, BaseListModel {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 970609994930748957L;

    /**
     * The id stays text here, while Player parses the same key into an int.
     */
    private String            playerId;

    private String            forename;

    private String            surname;

    /**
     * Holds the raw code, such as "MID", and is not checked against PlayerPosition.
     */
    private String            position;

    private String            teamId;

    private String            teamName;

    private String            teamAbbr;

    /**
     * A server value of "null" stays the four-letter text here, whereas Player turns it into 0.
     */
    private String            points;

    /**
     * Read from "pointschange", a key that Player does not parse.
     */
    private String            pointsChange;

    private String            value;

    private String            valueId;

    private String            valueChangeAmount;

    private String            valueChangePercentage;

    /**
     * Holds the raw code, such as "u", "d" or "nc", without mapping it to an enum.
     */
    private String            valueChangeDirection;

    /**
     * Holds the raw status code; unknown codes are kept as sent rather than treated as active.
     */
    private String            status;

    private String            starts;

    private String            goals;

    private String            assists;

    private String            concedes;

    private String            cleansheets;

    private String            weekPoints;

    private String            highestValue;

    private String            lowestValue;

    private String            unavailable;

    /**
     * Kept as text, without the 0-or-1 check that PlayerInTeam applies to the same key.
     */
    private String            captain;

    private String            pensmissed;

    private String            redcards;

    private String            saves;

    /**
     * Read from "userteamplayerid", a key that neither Player nor its subclasses parse.
     */
    private String            userteamplayerid;

    private String            form;

    private String            selection;

    private String            fixturepoints;

    private String            image;

    /**
     * A null argument returns at once, leaving every field null, so getters then return null
     * rather than empty strings.
     */
    public PlayerModel(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // Every key goes through its setter, so any logic added to a setter also runs during
        // parsing.
        setPlayerId(jo.optString("playerid"));
        setForename(jo.optString("forename"));
        setSurname(jo.optString("surname"));
        setPosition(jo.optString("position"));
        setTeamId(jo.optString("teamid"));
        setTeamName(jo.optString("teamname"));
        setTeamAbbr(jo.optString("teamabbr"));
        setPoints(jo.optString("points"));
        setPointsChange(jo.optString("pointschange"));
        setValue(jo.optString("value"));
        setValueId(jo.optString("valueid"));
        setValueChangeAmount(jo.optString("valuechangeamount"));
        setValueChangePercentage(jo.optString("valuechangepercentage"));
        setValueChangeDirection(jo.optString("valuechangedirection"));
        setStatus(jo.optString("status"));
        setStarts(jo.optString("starts"));
        setGoals(jo.optString("goals"));
        setAssists(jo.optString("assists"));
        setConcedes(jo.optString("concedes"));
        setCleansheets(jo.optString("cleansheets"));
        setWeekPoints(jo.optString("weekpoints"));
        setHighestValue(jo.optString("highestvalue"));
        setLowestValue(jo.optString("lowestvalue"));
        setUnavailable(jo.optString("unavailable"));
        setCaptain(jo.optString("captain"));
        setPensmissed(jo.optString("pensmissed"));
        setRedcards(jo.optString("redcards"));
        setSaves(jo.optString("saves"));
        setUserteamplayerid(jo.optString("userteamplayerid"));
        setForm(jo.optString("form"));
        setSelection(jo.optString("selection"));
        setFixturepoints(jo.optString("fixturepoints"));
        // The explicit empty default gives the same result as the one-argument optString used for
        // the other keys.
        setImage(jo.optString("image", ""));
    }

    /**
     * Getters return exactly what was stored: the server text, an empty string for a missing key,
     * or null after a null JSON object or a null set.
     */
    public String getPlayerId() {
        return playerId;
    }

    /**
     * Setters store whatever is passed, including null, with no format checks.
     */
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamAbbr() {
        return teamAbbr;
    }

    public void setTeamAbbr(String teamAbbr) {
        this.teamAbbr = teamAbbr;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPointsChange() {
        return pointsChange;
    }

    public void setPointsChange(String pointsChange) {
        this.pointsChange = pointsChange;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public String getValueChangeAmount() {
        return valueChangeAmount;
    }

    public void setValueChangeAmount(String valueChangeAmount) {
        this.valueChangeAmount = valueChangeAmount;
    }

    public String getValueChangePercentage() {
        return valueChangePercentage;
    }

    public void setValueChangePercentage(String valueChangePercentage) {
        this.valueChangePercentage = valueChangePercentage;
    }

    public String getValueChangeDirection() {
        return valueChangeDirection;
    }

    public void setValueChangeDirection(String valueChangeDirection) {
        this.valueChangeDirection = valueChangeDirection;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getAssists() {
        return assists;
    }

    public void setAssists(String assists) {
        this.assists = assists;
    }

    public String getConcedes() {
        return concedes;
    }

    public void setConcedes(String concedes) {
        this.concedes = concedes;
    }

    public String getCleansheets() {
        return cleansheets;
    }

    public void setCleansheets(String cleansheets) {
        this.cleansheets = cleansheets;
    }

    public String getWeekPoints() {
        return weekPoints;
    }

    public void setWeekPoints(String weekPoints) {
        this.weekPoints = weekPoints;
    }

    public String getHighestValue() {
        return highestValue;
    }

    public void setHighestValue(String highestValue) {
        this.highestValue = highestValue;
    }

    public String getLowestValue() {
        return lowestValue;
    }

    public void setLowestValue(String lowestValue) {
        this.lowestValue = lowestValue;
    }

    public String getUnavailable() {
        return unavailable;
    }

    public void setUnavailable(String unavailable) {
        this.unavailable = unavailable;
    }

    public String getCaptain() {
        return captain;
    }

    public void setCaptain(String captain) {
        this.captain = captain;
    }

    public String getPensmissed() {
        return pensmissed;
    }

    public void setPensmissed(String pensmissed) {
        this.pensmissed = pensmissed;
    }

    public String getRedcards() {
        return redcards;
    }

    public void setRedcards(String redcards) {
        this.redcards = redcards;
    }

    public String getSaves() {
        return saves;
    }

    public void setSaves(String saves) {
        this.saves = saves;
    }

    public String getUserteamplayerid() {
        return userteamplayerid;
    }

    public void setUserteamplayerid(String userteamplayerid) {
        this.userteamplayerid = userteamplayerid;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getFixturepoints() {
        return fixturepoints;
    }

    public void setFixturepoints(String fixturepoints) {
        this.fixturepoints = fixturepoints;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Always returns false for this type.
     */
    @Override
    public boolean isHeader() {
        return false;
    }

}
