// Stands in for the JDK's internal sun.misc.BASE64Encoder, which neither Android nor a current JDK has:
// base64 on Android's own encoder.
package sun.misc;

import android.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
