/*
 * Maps a boolean to one of two decoded strings, one for true, one for false.
 */
package app.broadcast;

import app.strings.StringDecoder;

public class BooleanFormatter {

    public static String bool(final boolean bool) {
        return bool ? StringDecoder.decodeStringSecure("30673")
                : StringDecoder.decodeStringSecure("30674");
    }

}
