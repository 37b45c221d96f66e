/*
 * Writes a fixed set of device and agent descriptors into the feature map, most of them passed
 * through Strings.encode, plus one app-info value derived from the collector payload. collect
 * fills agentAppInfo only the first time it sees a non-null payload and ignores later payloads, so
 * that value is kept for the collector's lifetime. populate reads build, locale and agent values
 * directly and depends on collect only for the app-info entry.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.util.Map;

public class DeviceInfoCollector extends BaseCollector {

    private static final String LOG_TAG = TdLogger.buildTag(DeviceInfo.class);

    /**
     * Null until the first collect with a payload, and never replaced once set.
     */
    private String agentAppInfo;

    public DeviceInfoCollector(long minCollectorTimeout) {
        super(minCollectorTimeout);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_DEVICE;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> collectorCache) throws InterruptedException {

        // The null check on agentAppInfo makes the encoding a one-time step. A second payload,
        // even a different one, does not change the stored value.
        if ((collectorInput.getPayload() != null) && (agentAppInfo == null)) {
            agentAppInfo = AgentValues.encodeAppInfo(collectorInput.getPayload());
            TdLogger.NoOp.debug(LOG_TAG, "got agent_app_info: " + agentAppInfo);
        }
    }

    @Override
    public void populate(Map<String, String> features) {

        if (features == null) {
            return;
        }

        features.put(ProfileKey.AGENT_OS_VERSION.getKey(),
                Strings.encode(ProfilingHelper.BuildInfo.VersionInfo.RELEASE));
        features.put(ProfileKey.AGENT_SECURITY_PATCH_LEVEL.getKey(),
                Strings.encode(ProfilingHelper.BuildInfo.VersionInfo.SECURITY_PATCH));
        features.put(ProfileKey.AGENT_LANGUAGE.getKey(), Strings.encode(LocaleInfo.LANGUAGE));
        // Brand and manufacturer are joined with a decoded separator and then encoded together as
        // one value.
        features.put(ProfileKey.AGENT_BRAND.getKey(),     Strings.encode(ProfilingHelper.BuildInfo.BUILD_BRAND + StringDecoder.decodeStringSecure("16376") +
                ProfilingHelper.BuildInfo.BUILD_MANUFACTURER));
        features.put(ProfileKey.AGENT_DEVICE.getKey(),    Strings.encode(ProfilingHelper.BuildInfo.BUILD_DEVICE));
        features.put(ProfileKey.AGENT_MODEL.getKey(),     Strings.encode(ProfilingHelper.BuildInfo.BUILD_MODEL));
        features.put(ProfileKey.AGENT_OS.getKey(),        Strings.encode(AgentValues.getOsName()));
        // Unlike the entries around it, this value is stored without Strings.encode.
        features.put(ProfileKey.AGENT_CONF_OS.getKey(),   AgentValues.getConfOs());
        features.put(ProfileKey.AGENT_TYPE.getKey(),      "agent_mobile");
        features.put(ProfileKey.AGENT_VERSION.getKey(),   StringDecoder.decodeStringSecure("16377"));
        // Puts null under this key if collect never received a payload.
        features.put(ProfileKey.AGENT_APP_INFO.getKey(),  agentAppInfo);
    }
}
