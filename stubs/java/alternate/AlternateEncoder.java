// Stand-in for the second firebase encoder builder whose default fallback encoder (private there) is
// encoding.FallbackEncoder kind 1.
package alternate;

import com.google.firebase.encoders.ObjectEncoder;

import encoding.FallbackEncoder;

public final class AlternateEncoder {
    public static final class Builder {
        public static final ObjectEncoder<Object> FALLBACK_ENCODER = FallbackEncoder.ALTERNATE_INSTANCE;
    }
}
