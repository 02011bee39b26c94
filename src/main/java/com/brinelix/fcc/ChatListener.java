/*
 * Single callback invoked with each ChatMessage a Chat instance receives.
 */
package com.brinelix.fcc;

public interface ChatListener
{
    void onChatMessageReceived(ChatMessage message);
}
