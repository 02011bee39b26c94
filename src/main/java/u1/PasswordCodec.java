package u1;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the stored password: Base64 of an inner, reversible transform (the text reversed).
 * SessionService undoes the Base64 step itself and then calls decode().
 */
public final class PasswordCodec {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private PasswordCodec() {
    }

    public static String encode(String plain) {
        return Base64.encodeToString(reverse(plain).getBytes(CHARSET), Base64.NO_WRAP);
    }

    public static String decode(String inner) {
        return reverse(inner);
    }

    private static String reverse(String text) {
        return new StringBuilder(text).reverse().toString();
    }
}
