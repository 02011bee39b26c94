// Stand-in for the String value encoder lambda of firebase-encoders-json's JsonDataEncoderBuilder (private there).
package encoding;

import java.io.IOException;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

public final class StringValueEncoder implements ValueEncoder<String> {
    public static final StringValueEncoder INSTANCE = new StringValueEncoder();

    @Override
    public void encode(String value, ValueEncoderContext ctx) throws IOException {
        ctx.add(value);
    }
}
