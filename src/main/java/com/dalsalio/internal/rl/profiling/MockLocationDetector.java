/*
 * Decides whether an Android Location came from a mock provider by calling two Location methods
 * through reflection and reporting true if either one returns true. Both methods are looked up
 * once, when the class loads, and kept in static fields.
 */
package com.dalsalio.internal.rl.profiling;

import android.location.Location;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ReflectionLookup;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

public class MockLocationDetector extends ReflectionLookup {
    private static final String logTag = TdLogger.buildTag(MockLocationDetector.class);
    @Nullable
    private static final Method isFromMockProviderMethod;
    @Nullable
    private static final Method secondMockCheckMethod;

    static {
        isFromMockProviderMethod = ReflectionLookup.findMethod(Location.class, "isFromMockProvider");
        secondMockCheckMethod = ReflectionLookup.findMethod(Location.class, StringUtil2.decodeStringSecure("16967"), new Class[0]);
    }

    public static boolean isMockLocation(Location location) {
        boolean z = false;
        // A null location is logged and reported as not mocked instead of throwing.
        if (location == null) {
            TdLogger.logUnexpectedError(logTag, "Null context");
            return false;
        }
        boolean secondMockCheck;
        // Each reflective result is cast to Boolean, and a null result from either call counts as
        // false.
        Boolean mockProvider = (Boolean) ReflectionLookup.invokeMethod(location, isFromMockProviderMethod);
        Boolean bool = (Boolean) ReflectionLookup.invokeMethod(location, secondMockCheckMethod);
        if (bool != null) {
            secondMockCheck = bool.booleanValue();
        } else {
            secondMockCheck = false;
        }
        if (mockProvider != null) {
            z = mockProvider.booleanValue();
        }
        // One positive check is enough, so the answer is false only when neither call returned
        // true.
        if (secondMockCheck || z) {
            return true;
        }
        return false;
    }
}
