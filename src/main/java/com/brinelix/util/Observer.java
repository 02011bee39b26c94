package com.brinelix.util;

/**
 * Simplyfied Observer implementation for Android which works similar to the Observer interface
 * on oracle JDK.
 *
 */
public interface Observer {
    // call action
    void update(Observable observable, Object data);
}
