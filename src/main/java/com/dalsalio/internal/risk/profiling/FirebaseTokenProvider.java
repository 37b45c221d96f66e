/*
 * Resolves a Firebase instance-ID class and two of its methods by reflection once, when the class
 * loads, and uses them to fetch a token at run time. getFirebaseToken returns null when either
 * method was not found or when the instance accessor returns null.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

public class FirebaseTokenProvider {

    /**
     * Set once in the static initializer and null when the class or the method could not be found.
     */
    @Nullable
    private static final Method instanceIdMethod;

    @Nullable
    private static final Method tokenMethod;

    static {
        final Class<?> firebaseClass = ReflectionLookup.findClass(ReflectionLookup.KnownClass.FIREBASE_INSTANCE_ID);

        instanceIdMethod = ReflectionLookup.findMethod(firebaseClass, StringDecoder.decodeStringSecure("16443"), new Class[]{});
        tokenMethod = ReflectionLookup.findMethod(firebaseClass, "getToken");
    }

    private FirebaseTokenProvider()
    {

    }
    public static String getFirebaseToken()
    {
        // Both handles are needed, because the token method is called on the object that the first
        // one returns.
        if (instanceIdMethod == null || tokenMethod== null)
        {
            return null;
        }

        // The instance accessor is static, so it is invoked without a receiver.
        final Object instance = ReflectionLookup.invoke(null, instanceIdMethod);
        if (instance == null)
        {
            return null;
        }

        // The reflective result is cast to String, so a non-String return would throw
        // ClassCastException.
        return (String)ReflectionLookup.invoke(instance, tokenMethod);
    }

    /**
     * Reports only whether both methods resolved. It calls neither, so true does not promise a
     * non-null token.
     */
    public static boolean isFirebaseAvailable()
    {
        return (instanceIdMethod != null && tokenMethod != null);
    }
}
