package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.DataCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

public class StrongIdCollector extends DataCollector {
    private static final String logTag = TdLogger.buildTag(StrongIdCollector.class);

    private SigningResult profileData = null;

    @Override
    public DataCollector.CollectorType getCollectorType() {
        return DataCollector.CollectorType.COLLECTOR_TYPE_STRONG_ID;
    }

    public StrongIdCollector(final long timeout, final boolean nonBlocking, final boolean blockedCollector) {
        super(timeout, nonBlocking, blockedCollector);
    }

    /**
     * Builds the strong ID profile data.
     *
     * @param dataLocator         Source of the providers and settings used for profiling
     * @param sessionCollectors   Values collected so far in this session
     * @throws InterruptedException If the collection is interrupted
     */
    @Override
    public void collect(final CollectorInput dataLocator, Map<String, String> sessionCollectors) throws InterruptedException {
        // A null session map or a missing security provider, context holder or profile config
        // skips collection entirely.
        if (sessionCollectors != null) {
            if (dataLocator.getSecurityProvider() != null && dataLocator.getContextHolder() != null && dataLocator.getProfileConfig() != null) {
                // The values are concatenated in a fixed order: push token, fingerprint caps, then
                // strong auth status. Absent values are skipped, so this may stay empty.
                String extraString = "";
                // Add the most recent push token
                final String fcmTokenString = sessionCollectors.get(ProfileKey.FIREBASE_PUSH_TOKEN.key());
                if (fcmTokenString != null) {
                    extraString = extraString.concat(fcmTokenString);
                }

                final String penpString = sessionCollectors.get(ProfileKey.FINGERPRINT_CAPS.key());
                if (penpString != null) {
                    extraString = extraString.concat(penpString);
                }

                // Add the current status of the strong authentication collectors
                if (dataLocator.getStatusMap() != null) {
                    // The status map value is cast, so a non-String entry throws
                    // ClassCastException.
                    final String strongAuthStatus = (String) dataLocator.getStatusMap().get(ProfileKey.STRONG_AUTH_STATUS.key());
                    if (strongAuthStatus != null) {
                        extraString = extraString.concat(strongAuthStatus);
                    }
                }

                // Prefer the strong ID when it is usable, otherwise fall back to the key store
                final StrongId strongId = dataLocator.getSecurityProvider().getStrongId();
                // The strong ID wins whenever it exists and is usable; the key store is tried only
                // otherwise. If neither applies, profileData keeps whatever it held before, which
                // is null until a profile has been built.
                if (strongId != null && strongId.isUsable()) {
                    profileData = strongId.generateProfile(
                            dataLocator.getProfileConfig().identifier,
                            extraString,
                            dataLocator.getContextHolder().context);
                } else if (KeyStoreSigner.isAvailable(dataLocator.getContextHolder().context)) {
                    profileData = KeyStoreSigner.createProfile(
                            dataLocator.getProfileConfig().identifier,
                            dataLocator.getContextHolder(),
                            extraString);
                    TdLogger.NoOp.verbose(logTag, StringUtil2.decodeStringSecure("19415"));
                }
            }
        }
    }

    /**
     * Submit the data to a map
     *
     * @param collectors A map into which the collector data is stored
     */
    @Override
    public void populate(Map<String, String> collectors) {
        if (collectors != null && profileData != null) {
            // Keys already present in collectors are overwritten by the profile's values.
            collectors.putAll(profileData.toMap());
        }
    }
}
