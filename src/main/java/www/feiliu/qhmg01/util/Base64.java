package www.feiliu.qhmg01.util;

/**
 * Base64 in the standard alphabet with padding and no line breaks.
 */
public class Base64 {
    public static String encode(byte[] source) {
        // NO_WRAP leaves out the line breaks that the default flags add every 76 characters.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
