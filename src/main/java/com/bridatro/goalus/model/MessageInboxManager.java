/*
 * Keeps the latest inbox list for the process. updateMessageInboxManager parses a top-level JSON
 * array into MessageInboxItem objects and replaces the previous list. The instance is created
 * lazily and registers itself with SingletonHolder, and resetNormal drops the list and the static
 * instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageInboxManager implements Resetable {
    private ArrayList<MessageInboxItem> messageInboxItems;

    private static volatile MessageInboxManager self;

    private MessageInboxManager() {
        SingletonHolder.getInsatnce()
                .registerSingleton(this);
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is created even when
     * threads race.
     */
    public static MessageInboxManager getInsatnce() {

        if (self == null) {
            synchronized (MessageInboxManager.class) {
                if (self == null)
                    self = new MessageInboxManager();
            }
        }

        return self;
    }

    public void updateMessageInboxManager(String data) throws FiTWrongServerResponce {

        JSONTokener tokener = new JSONTokener(data);
        try {
            // A top-level object instead of an array fails this cast and is rethrown through the
            // ClassCastException handler.
            JSONArray jsonArray = (JSONArray) tokener.nextValue();

            // The field is replaced before the loop, so if one item fails partway through, it
            // keeps the partly filled new list instead of the old one.
            messageInboxItems = new ArrayList<MessageInboxItem>();
            JSONObject jsonObject;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                MessageInboxItem item = new MessageInboxItem(jsonObject);
                messageInboxItems.add(item);
            }


        } catch (JSONException e) {
            // Errors from MessageInboxItem, JSONException and NumberFormatException, are wrapped
            // here along with cast errors.
            throw new FiTWrongServerResponce(
                    "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce(
                    "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce(
                    "PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
        }
    }

    public ArrayList<MessageInboxItem> getMessageInboxItems() {
        return messageInboxItems;
    }

    @Override
    public void resetNormal() {
        messageInboxItems = null;

        // The next getInsatnce call builds a fresh instance.
        self = null;
        // free memory
        System.gc();
    }
}
