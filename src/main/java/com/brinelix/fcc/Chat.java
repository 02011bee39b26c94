/*
 * Native-backed chat session: sending, detaching and message history are native calls, and
 * incoming messages are delivered to ChatListener instances held in the listener handler.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.util.ArrayList;

public class Chat extends NativeHelper {
    private static final String TAG = "BrinelixChat";

    private final ListenerHandler<ChatListener> listener = new ListenerHandler<>();

    public native void               detach();
    public native ArrayList<ChatMessage> getMessages();
    public native void               send(String message);

    @Override public native long nativeInitialise();
    @Override public native void nativeDestroy();

    public ListenerHandler<ChatListener> getListener() {
        return listener;
    }
}
