/*
 * Reads block size, available blocks and block count for a path through a StatFs class loaded by
 * reflection. The class and its six methods are resolved once when this class initialises, and
 * each instance creates one StatFs for its path. Each getter tries a long-returning method first,
 * then the int one, and returns 0 if neither gives a value.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ReflectionLookup;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

public class StatFsAccessor extends ReflectionLookup {

    private static final Class<?> statFsClass = loadClass(KnownClass.STAT_FS);

    private static final Method blockSizeMethod =
            findMethod(statFsClass, "getBlockSize");
    /**
     * Each long variant is looked up under a name from decodeStringSecure and its result is cast
     * to Long, while the plain-named methods return Integer.
     */
    private static final Method blockSizeLongMethod =
            findMethod(statFsClass, StringUtil2.decodeStringSecure("18550"));
    private static final Method availableBlocksMethod =
            findMethod(statFsClass, "getAvailableBlocks");
    private static final Method availableBlocksLongMethod =
            findMethod(statFsClass, StringUtil2.decodeStringSecure("18551"));
    private static final Method blockCountMethod =
            findMethod(statFsClass, "getBlockCount");
    private static final Method blockCountLongMethod =
            findMethod(statFsClass, StringUtil2.decodeStringSecure("18552"));

    @Nullable
    private final Object statFs;

    public StatFsAccessor(final String path) {
        // The path is passed as the single String constructor argument; with no class available,
        // statFs stays null.
        statFs = (statFsClass == null) ? null :
                newInstance(statFsClass, new Class<?>[]{String.class}, new Object[]{path});
    }

    public long getBlockSize() {
        if (blockSizeLongMethod != null) {
            final Long longResult = (Long) invoke(statFs, blockSizeLongMethod);
            if (longResult != null) {
                return longResult;
            }
        }
        if (blockSizeMethod != null) {
            final Integer intResult = (Integer) invoke(statFs, blockSizeMethod);
            if (intResult != null) {
                // The Integer is widened to long, so a result of 4096 is returned as 4096L; a null
                // from either invocation moves on to the next fallback.
                return intResult;
            }
        }
        return 0;
    }

    public long getAvailableBlocks() {
        if (availableBlocksLongMethod != null) {
            final Long longResult = (Long) invoke(statFs, availableBlocksLongMethod);
            if (longResult != null) {
                return longResult;
            }
        }
        if (availableBlocksMethod != null) {
            final Integer intResult = (Integer) invoke(statFs, availableBlocksMethod);
            if (intResult != null) {
                return intResult;
            }
        }
        return 0;
    }

    public long getBlockCount() {
        if (blockCountLongMethod != null) {
            final Long longResult = (Long) invoke(statFs, blockCountLongMethod);
            if (longResult != null) {
                return longResult;
            }
        }
        if (blockCountMethod != null) {
            final Integer intResult = (Integer) invoke(statFs, blockCountMethod);
            if (intResult != null) {
                return intResult;
            }
        }
        return 0;
    }

}
