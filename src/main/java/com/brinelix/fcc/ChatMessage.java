/*
 * Immutable chat entry filled entirely through the constructor; myself marks messages from the
 * local side, and toString prints every field including the message text.
 */
package com.brinelix.fcc;

public class ChatMessage
{
    private final String  sender;
    private final String  message;
    private final boolean myself;
    private final int     senderId;
    private final long    timeStamp;

    /**
     * Argument order is sender, text, own-message flag, sender id, time stamp; the two Strings
     * come first and are easy to swap.
     */
    public ChatMessage(String sender, String message, boolean myself, int senderId, long timeStamp) {
        this.sender    = sender;
        this.message   = message;
        this.myself    = myself;
        this.senderId  = senderId;
        this.timeStamp = timeStamp;
    }

    public String getMessage() {
        return message;
    }
    public String getSender() {
        return sender;
    }

    public int getSenderId() {
        return senderId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isMyself() {
        return myself;
    }

    @Override
    public String toString() {
        return "ChatMessage [sender=" + this.sender + ", message=" + this.message + ", myself=" + this.myself + ", senderId=" + this.senderId + ", timeStamp=" + this.timeStamp + "]";
    }
}
