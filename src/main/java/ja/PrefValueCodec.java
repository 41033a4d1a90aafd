/*
 * Turns a preference string into Base64 text and back through encode and decode on one shared
 * instance. Both directions go through the same xor, which undoes itself, with the package name's
 * UTF-8 bytes as the key. A value written under one package name therefore decodes only under the
 * same one.
 */
package ja;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A small reversible codec for a stored preference value: the text XORed with the app's package
 * name, then Base64. decode(encode(v)) gives v back.
 */
public class PrefValueCodec {
    private static final PrefValueCodec INSTANCE = new PrefValueCodec();

    public static PrefValueCodec getInstance() {
        return INSTANCE;
    }

    public String encode(Context context, String value) {
        // NO_WRAP keeps the result on one line, and decode uses the same flag.
        return Base64.encodeToString(xor(context, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Null when the stored text is not Base64. */
    public String decode(Context context, String value) {
        try {
            return new String(xor(context, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] xor(Context context, byte[] data) {
        byte[] key = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 7-byte key, data bytes 7, 8 and 9 use key bytes 0, 1 and 2.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
