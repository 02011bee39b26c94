/*
 * Value object with seven feature flags for a session, all final. The no-argument constructor sets
 * every flag to false. The other constructor takes all seven flags in a fixed order. equals and
 * hashCode cover the same seven fields, so equal instances behave alike as map keys and in sets.
 */
package com.brinelix;

/**
 * info container for enable state of features of a brinelix session
 */
public class EnabledModules {

  private final boolean chat;
  private final boolean audio;
  private final boolean video;
  private final boolean hdAudioVideo;
  private final boolean myVideo;
  private final boolean desktopSharing;
  private final boolean users;

  /**
   * Each final field must be definitely assigned in every constructor, so all seven are written as
   * false explicitly.
   */
  public EnabledModules() {
    chat = false;
    audio = false;
    video = false;
    hdAudioVideo = false;
    myVideo = false;
    desktopSharing = false;
    users = false;
  }

  /**
   * The booleans are positional (chat, audio, video, hdAudioVideo, myVideo, desktopSharing,
   * users), so swapping two arguments still compiles.
   */
  public EnabledModules(final boolean _chat,
                        final boolean _audio,
                        final boolean _video,
                        final boolean _hdAudioVideo,
                        final boolean _myVideo,
                        final boolean _desktopSharing,
                        final boolean _users) {
    this.chat = _chat;
    this.audio = _audio;
    this.video = _video;
    this.hdAudioVideo = _hdAudioVideo;
    this.myVideo = _myVideo;
    this.desktopSharing = _desktopSharing;
    this.users = _users;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    // Comparing getClass means an instance of a subclass is never equal to an EnabledModules.
    if (o == null || getClass() != o.getClass())
      return false;

    final EnabledModules that = (EnabledModules) o;

    if (chat != that.chat)
      return false;
    if (audio != that.audio)
      return false;
    if (video != that.video)
      return false;
    if (hdAudioVideo != that.hdAudioVideo)
      return false;
    if (myVideo != that.myVideo)
      return false;
    if (desktopSharing != that.desktopSharing)
      return false;
    return users == that.users;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode runs over the flags in field order, so equal objects give equal arrays and
    // equal hashes. A new flag must be added here and in equals.
    return java.util.Arrays.hashCode(new boolean[] {chat, audio, video, hdAudioVideo, myVideo, desktopSharing, users});
  }

  public boolean isAudio() {
    return audio;
  }

  public boolean isChat() {
    return chat;
  }

  public boolean isDesktopSharing() {
    return desktopSharing;
  }

  public boolean isHdAudioVideo() {
    return hdAudioVideo;
  }

  public boolean isMyVideo() {
    return myVideo;
  }

  public boolean isUsers() {
    return users;
  }

  public boolean isVideo() {
    return video;
  }

  @Override
  public String toString() {
    return "EnabledModules{" +
        "chat=" + chat +
        ", audio=" + audio +
        ", video=" + video +
        ", hdAudioVideo=" + hdAudioVideo +
        ", myVideo=" + myVideo +
        ", desktopSharing=" + desktopSharing +
        ", users=" + users +
        '}';
  }
}
