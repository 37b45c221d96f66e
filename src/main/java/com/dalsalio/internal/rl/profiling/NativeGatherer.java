/*
 * Wraps a native helper behind one lazily created, process-wide instance, so Java callers can hash
 * data, read and write keyed configuration values, and gather device, file, network and security
 * details from native code. loadNativeLibrary, or initialize, which calls it, must succeed first,
 * because each call into the helper is guarded by the loaded flag. Most wrappers return a fallback
 * (null, -1, 0 or an empty string) when the library is not loaded or the native call throws, and
 * log the throwable. Several also test and clear the thread's interrupt status after the native
 * call and throw InterruptedException, so long native work can be cancelled from another thread.
 * shutdown releases the native side and clears the flag.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.TrustDefender.RL.NativeGathererHelper;
import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;
import com.dalsalio.internal.risk.profiling.ProfileConfig;
import com.dalsalio.internal.risk.profiling.SelinuxMode;

import app.strings.StringUtil2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NativeGatherer {
    private static final String interruptMessage = "Thread interrupt detected, throwing";
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile NativeGatherer instance = null;
    private static final String decodedMessage = StringUtil2.decodeStringSecure("17721");
    private static final String logTag = TdLogger.buildTag(NativeGatherer.class);
    private static final Lock instanceLock = new ReentrantLock();
    /**
     * Set by loadNativeLibrary and cleared by shutdown; every wrapper reads it before touching
     * nativeHelper.
     */
    public boolean loaded = false;
    private final Lock loadLock = new ReentrantLock();
    /**
     * Set to true only by initialize, when loading failed but a file whose name contains the
     * library string exists; nothing resets it.
     */
    private boolean matchingFilesFound = false;
    private final NativeGathererHelper nativeHelper = new NativeGathererHelper();

    @Nonnull
    public NativeGathererHelper getNativeHelper() {
        return this.nativeHelper;
    }

    private NativeGatherer() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, under
     * instanceLock, stops two threads that both saw null from creating two instances.
     */
    public static NativeGatherer getInstance() {
        if (instance == null) {
            instanceLock.lock();
            try {
                if (instance == null) {
                    instance = new NativeGatherer();
                }
            } finally {
                instanceLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Returns the native result when loaded, and -1 when not loaded or when the native call
     * throws.
     */
    public int waitUntilCancelled() {
        try {
            if (this.loaded) {
                return this.nativeHelper.waitUntilCancelled();
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return -1;
    }

    public int cancel() {
        try {
            if (this.loaded) {
                return this.nativeHelper.cancel();
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return -1;
    }

    /**
     * Unlike the other wrappers there is no catch here, so if finit throws, the exception
     * propagates and loaded stays true.
     */
    public void shutdown() {
        if (this.loaded) {
            this.nativeHelper.finit();
        }
        this.loaded = false;
    }

    @Nullable
    public String md5Hash(@Nullable String string) {
        String string2 = null;
        try {
            // Returns null for a null input, an unloaded library or a native failure, so callers
            // cannot tell these cases apart.
            if (this.loaded && string != null) {
                string2 = this.nativeHelper.md5(string);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17737"), ex);
        }
        return string2;
    }

    @Nullable
    public String encodeSha1Hex(@Nullable byte[] data) {
        String result = null;
        try {
            if (this.loaded && data != null) {
                result = this.nativeHelper.sha1HexEncode(data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return result;
    }

    @Nullable
    public String encodeSha256Hex(@Nullable byte[] data) {
        String result = null;
        try {
            if (this.loaded && data != null) {
                result = this.nativeHelper.sha256HexEncode(data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17728"), ex);
        }
        return result;
    }

    /**
     * Unlike the hex variants, an empty array is rejected here and gives null without calling
     * native code.
     */
    @Nullable
    public String encodeSha1Base32(@Nonnull byte[] data) {
        String result = null;
        try {
            if (this.loaded && data != null && data.length > 0) {
                result = this.nativeHelper.sha1Base32Encode(data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return result;
    }

    /**
     * Null or empty filenames skip the native call; request.path is passed as the second argument.
     * The interrupt check runs whether or not hashing succeeded.
     */
    @Nullable
    public String hashFile(@Nullable String filename, FileHashRequest request) throws InterruptedException {
        String result = null;
        try {
            if (this.loaded && StringChecks.isNonEmpty(filename)) {
                result = this.nativeHelper.hashFile(filename, request.path);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17738"), ex);
        }
        // Thread.interrupted clears the flag as it reads it, so the thrown InterruptedException is
        // the only remaining sign of the interrupt.
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    public String getRandomString(int length) {
        String result = null;
        try {
            if (this.loaded && length > 0) {
                result = this.nativeHelper.getRandomString(length);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17723"), ex);
        }
        return result;
    }

    @Nullable
    public String[] getNetworkInfo() throws InterruptedException {
        String[] result = null;
        try {
            // On SDK levels at or above VERSION_CODE_29 the native call is skipped and null is
            // returned, but the interrupt check still runs.
            if (this.loaded && ProfilingHelper.BuildInfo.VersionInfo.SDK_INT < ProfilingHelper.BuildInfo.VersionCodes.VERSION_CODE_29) {
                result = this.nativeHelper.getNetworkInfo();
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17733"), ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    public String getConnections(@Nonnull ProfileConfig config) {
        String result = null;
        try {
            if (this.loaded && ProfilingHelper.BuildInfo.VersionInfo.SDK_INT < ProfilingHelper.BuildInfo.VersionCodes.VERSION_CODE_29) {
                result = this.nativeHelper.getConnections(config.context);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17722"), ex);
        }
        return result;
    }

    @Nullable
    public String getStringConfig(ProfileConfig config, @Nonnull String key, @Nullable String keyGroup) {
        String result = null;
        try {
            // A null keyGroup gives null without calling native code; config.context is handed to
            // the helper for its storage access.
            if (this.loaded && keyGroup != null) {
                result = this.nativeHelper.getStringConfig(config.context, key, keyGroup);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17729"), ex);
        }
        return result;
    }

    /**
     * Returns -1 if the library is not loaded, either keyGroup or data is null, or the native call
     * throws; otherwise it returns the helper's own status code.
     */
    public int setStringConfig(ProfileConfig config, @Nonnull String jsonConfig, @Nullable String keyGroup, @Nullable String data) throws InterruptedException {
        int result = -1;
        try {
            if (this.loaded && keyGroup != null && data != null) {
                result = this.nativeHelper.setStringConfig(config.context, jsonConfig, keyGroup, data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17732"), ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    /**
     * -1 is both the default and the failure value, so a stored value of -1 looks the same as a
     * failed read.
     */
    public int getIntConfig(ProfileConfig config, @Nonnull String key, @Nullable String keyGroup) {
        int result = -1;
        try {
            if (this.loaded && keyGroup != null) {
                result = this.nativeHelper.getIntConfig(config.context, key, keyGroup);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return result;
    }

    public int setIntConfig(ProfileConfig config, @Nonnull String key, @Nullable String keyGroup, int data) throws InterruptedException {
        int result = -1;
        try {
            if (this.loaded && keyGroup != null) {
                result = this.nativeHelper.setIntConfig(config.context, key, keyGroup, data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17739"), ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    /**
     * As with the int variant, -1 serves as the failure value, so it cannot be told apart from a
     * stored -1.
     */
    public long getLongConfig(ProfileConfig config, @Nonnull String key, @Nullable String keyGroup) {
        long result = -1;
        try {
            if (this.loaded && keyGroup != null) {
                result = this.nativeHelper.getLongConfig(config.context, key, keyGroup);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17740"), ex);
        }
        return result;
    }

    public int setLongConfig(ProfileConfig config, @Nonnull String key, @Nullable String keyGroup, long data) throws InterruptedException {
        int result = -1;
        try {
            if (this.loaded && keyGroup != null) {
                result = this.nativeHelper.setLongConfig(config.context, key, keyGroup, data);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17727"), ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    /**
     * Uses the same double-checked pattern as getInstance: a lock-free fast path once loaded, then
     * a second check under loadLock so concurrent callers load the library only once. initialize
     * passes the app's files directory, the library string, loadOnce and local in these four
     * positions.
     */
    public boolean loadNativeLibrary(String nativeLibDir, String libPassword, boolean tracing, boolean reporting) {
        if (this.loaded) {
            return true;
        }
        try {
            this.loadLock.lock();
            if (this.loaded) {
                boolean z = this.loaded;
                return z;
            }
            try {
                this.loaded = this.nativeHelper.loadNative(nativeLibDir, libPassword, tracing, reporting);
            } catch (UnsatisfiedLinkError ule) {
                TdLogger.logErrorWithThrowable(logTag, "Native code:", ule);
                this.loaded = false;
            } catch (Throwable th) {
                this.loaded = false;
            }
            boolean z2 = this.loaded;
            return z2;
        } finally {
            this.loadLock.unlock();
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Gives 0 cores when the library is not loaded or the native call fails.
     */
    public int getCpuCores() {
        try {
            if (this.loaded) {
                return this.nativeHelper.getCpuCores();
            }
            return 0;
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17742"), ex);
            return 0;
        }
    }

    public long getAppTime(String path) {
        try {
            if (this.loaded) {
                return this.nativeHelper.getAppTime(path);
            }
            return 0;
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
            return 0;
        }
    }

    @Nullable
    public String urlEncode(@Nullable String urlParam) {
        String result = null;
        try {
            if (this.loaded && urlParam != null) {
                result = this.nativeHelper.urlEncode(urlParam);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17734"), ex);
        }
        return result;
    }

    @Nullable
    public String[] checkURLs(@Nullable String[] request) throws InterruptedException {
        String[] result = null;
        try {
            // The availability message is logged before the null check, so it appears even when
            // request is null.
            TdLogger.logInfo(logTag, loaded ? " available " : StringUtil2.decodeStringSecure("17735"));
            if (this.loaded && request != null) {
                result = this.nativeHelper.checkURLs(request);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, StringUtil2.decodeStringSecure("17736"));
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    public String xor(@Nullable String data, @Nullable String key) {
        String result = null;
        try {
            // Both strings must pass StringChecks.isNonEmpty before native code is called;
            // otherwise the result is null.
            if (this.loaded && StringChecks.isNonEmpty(key) && StringChecks.isNonEmpty(data)) {
                result = this.nativeHelper.xor(data, key);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17726"), ex);
        }
        return result;
    }

    public String validatePackage(String metatag) {
        try {
            if (this.loaded) {
                return this.nativeHelper.validatePackage(metatag);
            }
            return null;
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
            return null;
        }
    }

    /**
     * Falls back to an empty string rather than null; a null returned by the helper itself is
     * still passed through.
     */
    public String getTextSectionHash(String path) {
        try {
            if (this.loaded) {
                return this.nativeHelper.getTextSectionHash(path);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17724"), ex);
        }
        return "";
    }

    @Nullable
    public String getBinaryArch() {
        try {
            if (this.loaded) {
                return this.nativeHelper.getBinaryArch();
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return null;
    }

    public void setInfoLogging(int verbosity) {
        try {
            if (this.loaded) {
                this.nativeHelper.setInfoLogging(verbosity);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17725"), ex);
        }
    }

    /**
     * 0 is returned both when the library is not loaded and when the native call throws.
     */
    public long getTamperCode(int param) {
        try {
            if (this.loaded) {
                return this.nativeHelper.getTamperCode(param);
            }
            return 0;
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
            return 0;
        }
    }

    public boolean hasMatchingFiles() {
        return this.matchingFilesFound;
    }

    /**
     * Both paths are computed before loading is attempted. On failure, the native library
     * directory is scanned for any name containing the library string, so callers can tell a
     * missing file from one that is present but could not be loaded. The return value is the
     * loaded flag, not the scan result.
     */
    public boolean initialize(@Nonnull ProfileConfig config, @Nonnull String library, boolean loadOnce, boolean local) {
        String appDirectory = config.context.getFilesDir().getAbsolutePath();
        String nativeLibraryPath = new ProfilingHelper.ApplicationInfoHolder(new ContextHolder(config.context)).getNativeLibraryDir();
        if (!loadNativeLibrary(appDirectory, library, loadOnce, local)) {
            // Loading failed: note whether the library file is present in the native library directory
            String[] matchingFiles = new File(nativeLibraryPath).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, @Nonnull String name) {
                    return name.contains(library);
                }
            });
            // File.list returns null when the path is not a readable directory, so that case
            // leaves the flag unchanged.
            if (matchingFiles != null && matchingFiles.length != 0) {
                this.matchingFilesFound = true;
            }
        }
        return this.loaded;
    }

    /**
     * Goes through the singleton rather than an instance, and casts the helper's result to
     * Address[]; a failed cast is caught like any other throwable and gives null.
     */
    @Nullable
    public static NetworkAddresses.Address[] getAddresses() {
        try {
            if (NativeGatherer.getInstance().isLoaded()) {
                return (NetworkAddresses.Address[]) NativeGatherer.getInstance().getNativeHelper().getAddresses(NetworkAddresses.Address.class);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        return null;
    }

    /**
     * A status of -1 covers three cases: not loaded, a native failure, or the helper returning -1;
     * all three map to one fixed string. Any other value becomes "true" or "false" by sign: for
     * example 3 gives "true", while 0 and -2 give "false".
     */
    @Nonnull
    public String getDebugStatus(String pid) {
        String result;
        int status = -1;
        try {
            if (this.loaded) {
                status = this.nativeHelper.jniDetectedDebugStatus(pid);
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        if (-1 == status) {
            result = StringUtil2.decodeStringSecure("17730");
        } else {
            result = String.valueOf(status > 0);
        }
        return result;
    }

    @Nullable
    public SelinuxMode getSelinuxMode() throws InterruptedException {
        SelinuxMode result = null;
        try {
            if (this.loaded) {
                int value = this.nativeHelper.getSelinuxMode();
                // Values 0 to 4 index SelinuxMode.values(), and anything else gives null. An index
                // past the enum's last constant would throw and be caught, which also leaves null.
                if (value >= 0 && value <= 4) {
                    result = SelinuxMode.values()[value];
                }
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, StringUtil2.decodeStringSecure("17741"), ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, "Thread interrupt detected, throwing");
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    public List<String> getFontList(@Nullable String fontDirectory) throws InterruptedException {
        List<String> result = null;
        try {
            if (this.loaded && fontDirectory != null) {
                String[] fontArray = this.nativeHelper.getFontList(fontDirectory);
                if (fontArray != null) {
                    // Arrays.asList returns a fixed-size list backed by the native array, so
                    // callers cannot add or remove entries.
                    result = Arrays.asList(fontArray);
                }
            }
        } catch (Throwable ex) {
            TdLogger.logErrorWithThrowable(logTag, "Native code:", ex);
        }
        if (Thread.interrupted()) {
            TdLogger.logInfo(logTag, StringUtil2.decodeStringSecure("17731"));
            throw new InterruptedException();
        }
        return result;
    }
}
