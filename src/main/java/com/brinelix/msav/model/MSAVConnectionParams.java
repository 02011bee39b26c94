package com.brinelix.msav.model;

/** What the HD audio/video page needs to join the session's media room. */
public final class MSAVConnectionParams {
    private final String url;
    private final boolean audioMuted;
    private final boolean videoMuted;
    private final String address;
    private final String room;
    private final String clientName;

    public MSAVConnectionParams(String url, boolean audioMuted, boolean videoMuted, String address, String room,
                                String clientName) {
        this.url = url;
        this.audioMuted = audioMuted;
        this.videoMuted = videoMuted;
        this.address = address;
        this.room = room;
        this.clientName = clientName;
    }

    public String getUrl() {
        return url;
    }

    public boolean getAudioMuted() {
        return audioMuted;
    }

    public boolean getVideoMuted() {
        return videoMuted;
    }

    public String getAddress() {
        return address;
    }

    public String getRoom() {
        return room;
    }

    public String getClientName() {
        return clientName;
    }
}
