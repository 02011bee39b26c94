package bridge;

/** Events the HD audio/video page sends to the app through the JavaScript bridge. */
public interface WebViewEventListener {
    void onClientStateUpdate(String clientStateJson);
}
