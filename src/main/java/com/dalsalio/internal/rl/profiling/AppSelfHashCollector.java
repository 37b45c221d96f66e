/*
 * Gathers integrity hashes of the running app and its native libraries for the profiling pipeline.
 * On its first successful call, collect computes an MD5 and a SHA-256 through HashUtils and keeps
 * them. On each call that has both a context and a module locator, it also rebuilds paths to three
 * shared libraries in the app's native library directory and asks NativeGatherer for a hash of
 * each one's text section. populate later copies the five stored values into the results map, so
 * it reports whatever the last collect left, nulls included.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

import javax.annotation.Nonnull;

public class AppSelfHashCollector extends BaseCollector {

    /**
     * Cached across calls; a null here is what makes collect compute both whole-app hashes.
     */
    private String md5Hash;
    private String sha256Hash;
    private String baseModuleHash;
    private String authModuleHash;
    private String dshModuleHash;

    public AppSelfHashCollector(final long mask) {
        super(mask);
    }

    /**
     * Builds nativeLibraryDir plus a separator string plus the locator's file name for the module
     * type plus ".so". If either the directory or the file name is empty, it returns a fixed
     * fallback string instead of a path.
     */
    private String resolveModulePath(@Nonnull final ModuleLocator locator, final String moduleType,
                                     final ContextHolder contextHolder) {
        final String nativeLibDir = contextHolder.context.getApplicationInfo().nativeLibraryDir;
        final String name = locator.getModuleFileName(moduleType);
        if (StringChecks.isNotEmpty(nativeLibDir) && StringChecks.isNotEmpty(name)) {
            return nativeLibDir.concat(StringUtil2.decodeStringSecure("18338").concat(name).concat(".so"));
        }
        return StringUtil2.decodeStringSecure("18339");
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SELF_HASH;
    }

    @Override
    public void collect(final CollectorInput input, final Map<String, String> results) throws InterruptedException {
        if (null == input.getContext() || null == input.getModuleLocator()) {
            return;
        }
        // Only md5Hash is tested, so if HashUtils yields null for it, both hashes are computed
        // again on the next call.
        if (null == this.md5Hash) {
            this.md5Hash = HashUtils.computeHash(input.getContext(), FileHashRequest.MD5);
            this.sha256Hash = HashUtils.computeHash(input.getContext(), FileHashRequest.SHA256);
        }
        final String nativeLibraryDir = input.getContext().context.getApplicationInfo().nativeLibraryDir;
        // The base library's file name is fixed here ("lib", a decoded name, ".so") rather than
        // looked up through the locator.
        final String baseSectionLocation = nativeLibraryDir.concat(("/lib".concat(StringUtil2.decodeStringSecure("18340")).concat(".so")));
        final String dshSectionLocation = resolveModulePath(input.getModuleLocator(),
                StringUtil2.decodeStringSecure("18341"), input.getContext());
        final String authSectionLocation = resolveModulePath(input.getModuleLocator(),
                "MODULE_TYPE_AUTHENTICATION", input.getContext());
        // These three hashes are recomputed on each call and replace the earlier values.
        this.baseModuleHash = NativeGatherer.getInstance().getTextSectionHash(baseSectionLocation);
        this.authModuleHash = NativeGatherer.getInstance().getTextSectionHash(authSectionLocation);
        this.dshModuleHash = NativeGatherer.getInstance().getTextSectionHash(dshSectionLocation);
    }

    @Override
    public void populate(final Map<String, String> results) {
        if (null == results) {
            return;
        }
        results.put(ProfileKey.APP_SELF_HASH_MD5.getKey(), this.md5Hash);
        results.put(ProfileKey.APP_SELF_HASH_SHA256.getKey(), this.sha256Hash);
        results.put(ProfileKey.SELF_HASH_BASE_MODULE.getKey(), this.baseModuleHash);
        results.put(ProfileKey.SELF_HASH_AUTH_MODULE.getKey(), this.authModuleHash);
        results.put(ProfileKey.SELF_HASH_DSH_MODULE.getKey(), this.dshModuleHash);
    }
}
