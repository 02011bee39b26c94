/*
 * Object encoder that throws an EncodingException naming the canonical class of whatever object it
 * receives, and EncoderConfig uses its default instance when no encoder matches a type.
 */
package encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

/**
 * Throws an exception since we couldn't locate an encoder.
 */
public final class FallbackEncoder implements ObjectEncoder {

  public static final FallbackEncoder DEFAULT_INSTANCE = new FallbackEncoder(0);
  public static final FallbackEncoder ALTERNATE_INSTANCE = new FallbackEncoder(1);
  public final int kind;

  public FallbackEncoder(int kind) {
    this.kind = kind;
  }

  @Override
  public final void encode(Object obj, Object ctx) {
    // kind picks a branch, but both branches throw the same message.
    switch (kind) {
      case 0: {
        // A null obj fails on getClass with a NullPointerException before this message is built.
        throw new EncodingException("Couldn't find encoder for type "
                + obj.getClass().getCanonicalName());
      }
      default: {
        throw new EncodingException("Couldn't find encoder for type "
                + obj.getClass().getCanonicalName());
      }
    }
  }
}
