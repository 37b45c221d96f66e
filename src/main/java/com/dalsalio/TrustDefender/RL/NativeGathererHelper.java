package com.dalsalio.TrustDefender.RL;

import android.content.Context;

/**
 * The bridge to the profiling SDK's native library. The library is not part of the project, so
 * loadNative fails with UnsatisfiedLinkError and the native methods stay unbound.
 */
public class NativeGathererHelper {

    /** Loads the library by name, then sets it up with the app's directory. */
    public boolean loadNative(String appDirectory, String library, boolean tracing, boolean reporting) {
        System.loadLibrary(library);
        return init(appDirectory, tracing, reporting);
    }

    private native boolean init(String appDirectory, boolean tracing, boolean reporting);

    public native int waitUntilCancelled();

    public native int cancel();

    public native void finit();

    public native String md5(String data);

    public native String sha1HexEncode(byte[] data);

    public native String sha256HexEncode(byte[] data);

    public native String sha1Base32Encode(byte[] data);

    public native String hashFile(String fileName, int algorithm);

    public native String getRandomString(int length);

    public native String[] getNetworkInfo();

    public native String getConnections(Context context);

    public native String getStringConfig(Context context, String key, String keyGroup);

    public native int setStringConfig(Context context, String key, String keyGroup, String data);

    public native int getIntConfig(Context context, String key, String keyGroup);

    public native int setIntConfig(Context context, String key, String keyGroup, int data);

    public native long getLongConfig(Context context, String key, String keyGroup);

    public native int setLongConfig(Context context, String key, String keyGroup, long data);

    public native int getCpuCores();

    public native long getAppTime(String path);

    public native String urlEncode(String data);

    public native String[] checkURLs(String[] urls);

    public native String xor(String data, String key);

    public native String validatePackage(String metatag);

    public native String getTextSectionHash(String path);

    public native String getBinaryArch();

    public native void setInfoLogging(int verbosity);

    public native long getTamperCode(int slot);

    public native Object[] getAddresses(Class<?> addressClass);

    public native int jniDetectedDebugStatus(String pid);

    public native int getSelinuxMode();

    public native String[] getFontList(String fontDirectory);
}
