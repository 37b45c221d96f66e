package com.dalsalio.internal.risk.profiling;

import com.dalsalio.TrustDefender.RL.TMXConfig;
import com.dalsalio.internal.rl.profiling.ModuleLocator;
import com.dalsalio.internal.rl.profiling.ModuleWrapper;
import com.dalsalio.internal.rl.profiling.StrongId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * What a profile run hands its collectors: the application context (under the names its readers
 * use), the configuration, the session, the last known location, the loaded modules and the values
 * collected so far.
 */
public class CollectorInput {

    /** A location fix as the location collector reports it. */
    public static class LocationInfo {
        public final double latitude;
        public final double longitude;
        @Nullable
        public final Float accuracy;
        public final boolean locationSettingsEnabled;
        public final boolean mockProviderEnabled;

        public LocationInfo(double latitude, double longitude, @Nullable Float accuracy,
                            boolean locationSettingsEnabled, boolean mockProviderEnabled) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.locationSettingsEnabled = locationSettingsEnabled;
            this.mockProviderEnabled = mockProviderEnabled;
        }
    }

    /** The paths that root detection looks for. */
    public static class RootInfo {
        public final List<String> paths;

        public RootInfo(List<String> paths) {
            this.paths = paths;
        }
    }

    /** The id that selects the tamper code slot. */
    public static class TamperInfo {
        public final String id;

        public TamperInfo(String id) {
            this.id = id;
        }
    }

    /** The dynamically loaded modules, by module type. */
    public static class Modules implements ModuleLocator {
        private final Map<String, ModuleWrapper> modules = new HashMap<>();

        /** The module's metadata value for the flag; 0 when no module of the type is loaded. */
        public Long getModuleVersion(String moduleType, int flag) {
            ModuleWrapper module = modules.get(moduleType);
            return module == null ? 0L : module.getLongResult(flag);
        }

        @Nullable
        @Override
        public String getModuleFileName(String moduleType) {
            ModuleWrapper module = modules.get(moduleType);
            return module == null ? null : module.getName();
        }

        /** No loaded module provides a strong id, so the key store is used. */
        @Nullable
        public StrongId getStrongId() {
            return null;
        }
    }

    private final ContextHolder contextHolder;
    private final TMXConfig config;
    private final String sessionId;
    @Nullable
    private final LocationInfo locationInfo;
    @Nullable
    private final RootInfo rootInfo;
    private final TamperInfo tamperInfo;
    private final Modules modules = new Modules();
    private final Map<String, String> values = new HashMap<>();

    public CollectorInput(ContextHolder contextHolder, TMXConfig config, String sessionId,
                          @Nullable LocationInfo locationInfo, @Nullable RootInfo rootInfo) {
        this.contextHolder = contextHolder;
        this.config = config;
        this.sessionId = sessionId;
        this.locationInfo = locationInfo;
        this.rootInfo = rootInfo;
        this.tamperInfo = new TamperInfo(config.getOrgId());
        contextHolder.identifier = sessionId;
    }

    public ContextHolder getContextHolder() {
        return contextHolder;
    }

    public ContextHolder getContext() {
        return contextHolder;
    }

    public ContextHolder getData() {
        return contextHolder;
    }

    public ContextHolder getPayload() {
        return contextHolder;
    }

    public ContextHolder getDeviceInfo() {
        return contextHolder;
    }

    public ProfileConfig getDisplayInfo() {
        return contextHolder;
    }

    public ProfileConfig getProfileConfig() {
        return contextHolder;
    }

    public TMXConfig getConfig() {
        return config;
    }

    public boolean isOptionDisabled(long option) {
        return config.isOptionDisabled(option);
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The app's SHA-256 hash, once the self-hash collector has run. */
    @Nullable
    public String getCurrentHash() {
        return values.get(ProfileKey.APP_SELF_HASH_SHA256.getKey());
    }

    @Nullable
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    @Nullable
    public RootInfo getRootInfo() {
        return rootInfo;
    }

    public TamperInfo getTamperInfo() {
        return tamperInfo;
    }

    public Modules getModules() {
        return modules;
    }

    public ModuleLocator getModuleLocator() {
        return modules;
    }

    public Modules getSecurityProvider() {
        return modules;
    }

    /** The values collected so far in this run; the strong-auth status is among them once set. */
    public Map<String, String> getValues() {
        return values;
    }

    public Map<String, String> getStatusMap() {
        return values;
    }
}
