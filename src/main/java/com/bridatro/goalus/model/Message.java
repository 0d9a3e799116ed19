/*
 * Parses one conversation from a JSON string: the other party's id and a list of message items.
 * Each item records its direction, text, a display timestamp and an optional id. Any parse problem
 * is rethrown as FiTWrongServerResponce with the cause.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.Utils;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Message {

    public final int recipient;
    private ArrayList<MessageItem> messageItems;

    /**
     * A single formatter shared by all items; it gives full weekday name, two-digit day, full
     * month name, four-digit year and a 12-hour time with AM/PM marker, in the device's default
     * locale.
     */
    private static volatile SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "EEEE, dd MMMM yyyy hh:mm:ss a", Locale.getDefault());

    public Message(String data) throws FiTWrongServerResponce {
        JSONTokener tokener = new JSONTokener(data);
        try {
            JSONObject obj = (JSONObject) tokener.nextValue();
            // The recipient id comes as text, so non-digit text reaches the NumberFormatException
            // handler.
            recipient = Integer.parseInt(obj.getString("recipient"));

            JSONArray messages = obj.getJSONArray("messages");
            messageItems = new ArrayList<MessageItem>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.getJSONObject(i);
                messageItems.add(new MessageItem(item));
            }

        } catch (JSONException e) {
            throw new FiTWrongServerResponce("Message.Message() get json data in wrong format", e);
        } catch (java.lang.ClassCastException e) {
            throw new FiTWrongServerResponce("Message.Message() get json data in wrong format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("Message.Message() get json data in wrong format", e);
        }
    }

    public ArrayList<MessageItem> getMessageItems() {
        return messageItems;
    }

    public enum SEND_BY_ME {
        SEND,
        RECEIVE
    }

    public class MessageItem {
        public final SEND_BY_ME sendbyme;
        public final String message;
        public final String added;
        public final String messageId;

        MessageItem(JSONObject object) throws FiTWrongServerResponce {
            try {

                // Only the exact string "1" counts as sent by this user; "0", "true" or any other
                // value is treated as received.
                if (object.getString("sentbyme")
                        .equals("1"))
                    sendbyme = SEND_BY_ME.SEND;
                else
                    sendbyme = SEND_BY_ME.RECEIVE;

                message = object.getString("message");
                object.getString("added");

                // The raw "added" text goes through Utils.convertStringLocalTime and is then
                // formatted for display, so the field holds presentation text, not the server
                // value.
                Date dateInLocal = Utils.convertStringLocalTime(object.getString("added"));
                added = dateFormatter.format(dateInLocal);

                // optString gives an empty id when "messageid" is absent.
                messageId = object.optString("messageid");
            } catch (JSONException e) {
                throw new FiTWrongServerResponce(
                        "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
            } catch (NumberFormatException e) {
                throw new FiTWrongServerResponce(
                        "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
            }
        }
    }
}
