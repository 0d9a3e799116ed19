/*
 * Holds one inbox row for a conversation: the conversation and recipient ids, the other person's
 * name, the message text and when it was added, as a Calendar. The constructor reads every field
 * from a JSON object. Unlike the other parsers, it lets JSONException and NumberFormatException
 * reach the caller without wrapping them.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.Utils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInboxItem {
    private int conversationid;
    private int recipientid;
    private String firstname;
    private String lastname;
    private String message;
    private Calendar added;

    public MessageInboxItem(JSONObject object) throws JSONException {

        // A null object leaves the ids at 0 and the other fields null.
        if (object != null) {
            // All six keys are required, and both ids arrive as text and are parsed with parseInt.
            setConversationid(Integer.parseInt(object.getString("conversationid")));
            setRecipientid(Integer.parseInt(object.getString("recipientid")));
            setFirstname(object.getString("firstname"));
            setLastname(object.getString("lastname"));
            setMessage(object.getString("message"));
            setAdded(parseUpdatedDate(object.getString("added")));
        }
    }

    /**
     * Converts with Utils.convertStringLocalTime, then puts that instant into a Calendar in the
     * default time zone and locale.
     */
    private static Calendar parseUpdatedDate(String dateToParse) {
        Date date = Utils.convertStringLocalTime(dateToParse);
        Calendar updatedCal = Calendar.getInstance();
        updatedCal.setTime(date);
        return updatedCal;
    }

    public int getConversationid() {
        return conversationid;
    }

    public void setConversationid(int conversationid) {
        this.conversationid = conversationid;
    }

    public int getRecipientid() {
        return recipientid;
    }

    public void setRecipientid(int recipientid) {
        this.recipientid = recipientid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Calendar getAdded() {
        return added;
    }

    public void setAdded(Calendar added) {
        this.added = added;
    }
}
