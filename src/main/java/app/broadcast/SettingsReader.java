/*
 * Wraps SharedPreferences.getString so that two decoded keys are answered by NativeCore instead of
 * the stored preferences. Every other key falls through to the preferences unchanged.
 */
package app.broadcast;

import android.content.SharedPreferences;

import app.strings.StringDecoder;
import app.bootstrap.NativeCore;

public class SettingsReader {

    private final static String APPDOME_SCORE_KEY = StringDecoder.decodeStringSecure("30689");
    private final static String APPDOME_SCORE_STATE_KEY = StringDecoder.decodeStringSecure("30690");

    public static String getString(SharedPreferences preferences, String key, String defValue) {

        // The null check keeps key.equals from throwing; a null key skips both special cases.
        if (key != null) {
            // some keys are answered by the native core instead of the preferences
            if (key.equals(StringDecoder.decodeStringSecure("30691")))
                return Integer.toString(NativeCore.appdomeScore());
            else if (key.equals(StringDecoder.decodeStringSecure("30692")))
                return NativeCore.appdomeScoreState();
        }

        // Reached for a null key or any key other than the two special ones.
        return preferences.getString(key, defValue);
    }
}
