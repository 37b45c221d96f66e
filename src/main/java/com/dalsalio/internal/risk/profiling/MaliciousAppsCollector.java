package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;
import com.dalsalio.internal.rl.profiling.NativeGatherer;
import com.dalsalio.internal.rl.profiling.StringChecks;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This collector is responsible for detecting malicious apps.
 *
 */
public class MaliciousAppsCollector extends BaseCollector
{

    /** The log tag for this class */
    private static final String LOG_TAG = TdLogger.buildTag(MaliciousAppsCollector.class);

    /* Bits of the malicious app status. */
    private static final int FLAG_PRIMARY_CHECK = 1 << 0;
    private static final int FLAG_SECONDARY_CHECK = 1 << 1;
    private static final int FLAG_TERTIARY_CHECK = 1 << 2;

    private static final String SHENASE_S_VALUE = "SHENASE_S";
    private static final String SHENASE_H_VALUE = "SHENASE_H";

    private static final String PRIMARY_LABEL = StringUtil2.decodeStringSecure("16425");
    private static final String SECONDARY_LABEL = StringUtil2.decodeStringSecure("16426");

    /**
     * 0 means not yet computed. collect recomputes while it is 0, and addResults omits it.
     */
    public int maliciousAppStatus;

    public MaliciousAppsCollector(long timeout, boolean historySeen, boolean verifyFetchInPlay)
    {
        super(timeout, historySeen, verifyFetchInPlay);
    }

    /**
     * Combines the check results into a bit field:
     * <ul>
     * <li>Bit 0 : set when the system check reports a value.</li>
     * <li>Bit 1 : set when the malware definitions are not loaded but matching files exist.</li>
     * <li>Bit 2 : set when one of the seen-before checks asks for an update.</li>
     * </ul>
     * @param logger
     *            The context holder used by the checks.
     * @param sessionId The session the checks belong to.
     * @return The combined status value.
     */
    private int computeFlags(@Nonnull final ContextHolder logger, String sessionId, String customAdId, final String currentHash)
    {
        // Bits are combined with OR, so a bit set by any one check stays set.
        int flags = 0;
        final String selinuxStatus = SystemChecks.getSelinuxModeValue();
        // Any non-null value sets bit 0, whatever the mode it names.
        if (selinuxStatus != null)
        {
            TdLogger.NoOp.debug(LOG_TAG, StringUtil2.decodeStringSecure("16427") + selinuxStatus);
            flags |= FLAG_PRIMARY_CHECK;
        }
        if (!NativeGatherer.getInstance().isLoaded() && (NativeGatherer.getInstance().hasMatchingFiles()))
        {
            flags |= FLAG_SECONDARY_CHECK;
        }

        // The advertising id check runs only for a valid id. The application check below always
        // runs, and both set the same bit.
        if (StringChecks.isValid(customAdId))
        {
            final ProfileValueStore notSeenDeviceMatch = new ProfileValueStore(logger, sessionId, "SHENASE_A", customAdId, null, false);
            if (notSeenDeviceMatch.shouldUpdate(logger))
            {
                flags |= FLAG_TERTIARY_CHECK;
            }
        }
        final String appDetails = AppInfo.getAppDetails(logger);
        final ProfileValueStore notSeenApplicationMatch = new ProfileValueStore(logger, sessionId, StringUtil2.decodeStringSecure("16428"), currentHash, appDetails, true);
        if (notSeenApplicationMatch.shouldUpdate(logger))
        {
            flags |= FLAG_TERTIARY_CHECK;
        }
        return flags;
    }

    /**
     * The basic info about the collector.
     *
     * @return The type of collector that this is.
     */
    @Override
    public CollectorType getCollectorType()
    {
        return CollectorType.COLLECTOR_TYPE_MALICIOUS_APPS;
    }

    /**
     * Computes the malicious app status once, if the needed input is available.
     *
     * @param collectorInput
     *            The general information about the calling collector, it contains the collector specific information.
     * @param geoProfileData
     *            Data collected so far; supplies the advertising id.
     * @throws InterruptedException 
     */
    @Override
    public void collect(CollectorInput collectorInput, final Map<String, String> geoProfileData) throws InterruptedException
    {
        // If any input is missing, the status stays 0 and a later call can retry. Once it is
        // non-zero it is never recomputed.
        if ((collectorInput.getContextHolder() != null) && (collectorInput.getConfig() != null) && (geoProfileData != null) && (maliciousAppStatus == 0))
        {
            maliciousAppStatus = computeFlags(collectorInput.getContextHolder(), collectorInput.getSessionId(), geoProfileData.get(ProfileKey.ADVERTISING_ID.getKey()), collectorInput.getCurrentHash());
            if (collectorInput.getConfig().isStrictMode())
            {
                // Strict mode forces bit 1 regardless of the definitions check. For example, bit 0
                // alone becomes 1 | 2 = 3.
                maliciousAppStatus |= FLAG_SECONDARY_CHECK;
            }
        }
    }

    /**
     * Adds the results of the collector back to the parent.
     *
     * @param profilingData
     *            Map to store the results in.
     */
    @Override
    public void populate(Map<String, String> profilingData)
    {
        // A status of 0 is left out of the results entirely.
        if ((profilingData != null) && (maliciousAppStatus != 0))
        {
            profilingData.put(ProfileKey.MALICIOUS_APP_STATUS.getKey(), String.valueOf(maliciousAppStatus));
        }
    }
}
