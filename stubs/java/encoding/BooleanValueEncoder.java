// Stand-in for the Boolean value encoder lambda of firebase-encoders-json's JsonDataEncoderBuilder (private there).
package encoding;

import java.io.IOException;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

public final class BooleanValueEncoder implements ValueEncoder<Boolean> {
    public static final BooleanValueEncoder INSTANCE = new BooleanValueEncoder();

    @Override
    public void encode(Boolean value, ValueEncoderContext ctx) throws IOException {
        ctx.add(value.booleanValue());
    }
}
