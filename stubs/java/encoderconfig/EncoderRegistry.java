// Stand-in for firebase-encoders' com.google.firebase.encoders.config.EncoderConfig (registerEncoder with an
// ObjectEncoder only), which encoding.EncoderConfig implements.
package encoderconfig;

import com.google.firebase.encoders.ObjectEncoder;

public interface EncoderRegistry {
    EncoderRegistry registerEncoder(Class type, ObjectEncoder encoder);
}
