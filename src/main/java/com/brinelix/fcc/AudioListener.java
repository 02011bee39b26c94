/*
 * Callbacks for an Audio instance's Opus state changes and incoming sample notifications.
 */
package com.brinelix.fcc;

public interface AudioListener
{
    void onAudioOpusEnabled(boolean enabled);
    void onAudioSamplesNotification(Audio.SamplesNotificationArgument notification);
}
