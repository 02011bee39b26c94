/*
 * Keeps the encoder for each type in one of two maps, object encoders and value encoders, with a
 * fallback object encoder for types found in neither. The constructor seeds value encoders for
 * String, Boolean and Date, and registerEncoder moves a type into the object map. Each put into
 * one map is paired with a remove from the other, so each of these steps leaves a type in only one
 * map.
 */
package encoding;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoderconfig.EncoderRegistry;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

/**
 * Provides default implementations for various types.
 */
public final class EncoderConfig implements EncoderRegistry {

  /**
   * Defines the default date representation.
   */
  public static final Iso8601DateEncoder DATE_ENCODER = new Iso8601DateEncoder();

  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
  /**
   * The default fallback throws an EncodingException for whatever object reaches it.
   */
  public ObjectEncoder<Object> fallbackEncoder = FallbackEncoder.DEFAULT_INSTANCE;

  public boolean ignoreNull = false;

  /**
   * The remove calls mirror registerEncoder in reverse, so a default value encoder replaces any
   * object encoder held for the same type.
   */
  public EncoderConfig() {
    valueEncoders.put(String.class, StringValueEncoder.INSTANCE);
    objectEncoders.remove(String.class);
    valueEncoders.put(Boolean.class, BooleanValueEncoder.INSTANCE);
    objectEncoders.remove(Boolean.class);
    valueEncoders.put(Date.class, DATE_ENCODER);
    objectEncoders.remove(Date.class);
  }

  @Override
  public EncoderRegistry registerEncoder(Class type, ObjectEncoder encoder) {
    objectEncoders.put(type, encoder);
    // Registering an object encoder drops any default value encoder for that type;
    // registerEncoder(Date.class, x) discards DATE_ENCODER for Date.
    valueEncoders.remove(type);
    // Returns this so registrations can be chained.
    return this;
  }

  /**
   * Encodes a {@link Date} to their RFC 3339 string representation.
   */
  public static final class Iso8601DateEncoder implements ValueEncoder {

    public static final DateFormat dateFormat;

    static {
      // The epoch instant formats as 1970-01-01T00:00:00.000Z.
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      // The pattern writes a literal Z rather than the real offset, so the zone must be UTC for
      // that label to be true.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    Iso8601DateEncoder() {
    }

    /**
     * obj is cast to Date, so any other type throws ClassCastException.
     */
    @Override
    public void encode(Object obj, Object ctx) throws IOException {
      ((ValueEncoderContext) ctx).add(dateFormat.format((Date) obj));
    }

  }
}
