/*
 * Holds the native logging switch and the preference keys naming its two flags.
 */
package com.brinelix.fcc;

public final class FccLog {
    public static native void initLogging(boolean debugLoggingEnabled, boolean appVerboseLoggingEnabled);

    public static final String PREF_LOG_DEFAULT_ENABLED = "logging_default_enabled";
    public static final String PREF_LOG_VERBOSE_ENABLED = "logging_verbose_enabled";
}
