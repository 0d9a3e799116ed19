/*
 * Holds the one most recently parsed Message in a lazily created singleton registered with
 * SingletonHolder. Each update replaces the previous conversation, and resetNormal clears it along
 * with the instance.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

public class MessageManager implements Resetable {
    private Message message;


    private static volatile MessageManager self;

    private MessageManager() {
        SingletonHolder.getInsatnce()
                .registerSingleton(this);
    }

    public static MessageManager getInsatnce() {

        if (self == null) {
            synchronized (MessageManager.class) {
                if (self == null)
                    self = new MessageManager();
            }
        }
        return self;
    }

    public void updateMessageManager(String data) throws FiTWrongServerResponce {
        // If parsing throws, the field keeps the previous message.
        message = new Message(data);
    }

    public Message getMessage() {
        return message;
    }


    @Override
    public void resetNormal() {
        message = null;

        self = null;

        System.gc();

    }
}
