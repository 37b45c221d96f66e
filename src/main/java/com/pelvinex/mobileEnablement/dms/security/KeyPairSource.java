/*
 * Declares the two KeyPair factories, one for session keys and one general, that CryptoService
 * inherits. The nested Defaults runs its static block once, when the class first initializes. That
 * block calls a few Android framework statics and discards their results, creates INSTANCE
 * (exposed as DEFAULTS), and then computes cursor from offset.
 */
package com.pelvinex.mobileEnablement.dms.security;

import android.graphics.Color;
import android.media.AudioTrack;
import android.view.ViewConfiguration;

import java.security.KeyPair;

import org.jetbrains.annotations.NotNull;

public interface KeyPairSource {
    static final Defaults DEFAULTS = Defaults.INSTANCE;
    final class Defaults {
        private static int offset = 1;
        static final Defaults INSTANCE;
        private static int cursor;
        static {
            warmUp();
            Color.argb(0, 0, 0, 0);
            ViewConfiguration.getLongPressTimeout();
            AudioTrack.getMaxVolume();
            ViewConfiguration.getTouchSlop();
            INSTANCE = new Defaults();
            int i = offset;
            // With offset at 1, cursor becomes 116.
            cursor = (i + 115) % 128;
            // offset starts at 1, so this branch is not taken
            if ((i + 115) % 2 != 0) {
                int fault = 41 / 0;
            }
        }
        private Defaults() {}
        static void warmUp() {}
    }
    @NotNull KeyPair createSessionKeyPair();
    @NotNull KeyPair createKeyPair();
}
