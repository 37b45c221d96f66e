/*
 * Turns a map of reflective handlers into typed strong-authentication calls: register, lookup,
 * step-up, token fetch, readiness check and strong-ID attestation. Each call creates an empty
 * output container, passes it as the last argument to WrapperBase.invokeMethod with the handler
 * cast to Method, and reads the result back from it. An empty container gives null, an empty
 * string or false depending on the call, so callers must treat those as no result. isValid checks
 * that the base handles and all six handlers here are present.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.Context;

import com.dalsalio.TrustDefender.RL.TMXStrongAuth;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class StrongAuthWrapper extends WrapperBase {

    /**
     * Each handler is looked up once by key in the constructor. It stays null when the map lacks
     * the key or the object is not a Map.
     */
    private Object registerHandler;
    private Object lookupHandler;
    private Object stepUpHandler;
    private Object tokenHandler;
    private Object attestStrongIdHandler;
    private Object statusHandler;

    public StrongAuthWrapper(Object classObject, String logTag) {
        super(classObject, logTag);

        if (classObject instanceof Map) {
            final Map<String, Object> wrapper = (Map<String, Object>) classObject;

            registerHandler = wrapper.get("registerHandler");
            lookupHandler = wrapper.get(StringDecoder.decodeStringSecure("16775"));
            stepUpHandler = wrapper.get("stepUpHandler");
            tokenHandler = wrapper.get(StringDecoder.decodeStringSecure("16776"));
            attestStrongIdHandler = wrapper.get("attestStrongIdHandler");
            statusHandler = wrapper.get(StringDecoder.decodeStringSecure("16777"));
        }
    }

    public TMXStrongAuth.AuthParamResult stepUp(
                    @Nonnull final Context context,
                    @Nonnull final TMXStrongAuth.AuthMethod pref,
                    @Nonnull final String publicKey,
                    @Nonnull final String challenge,
                    @Nonnull final String attestationStatement,
                    @Nonnull final byte[] signature,
                    @Nullable final TMXStrongAuth.StrongAuthCallback callback,
                    final boolean disallowInteractiveUser,
                    final PrivateKey privateKey,
                    final long sessionId) {
        final List<Object> arr = new ArrayList<>();
        // Arguments are forwarded in this order, followed by the output list.
        invokeMethod((Method) stepUpHandler,
                context,
                pref,
                publicKey,
                challenge,
                attestationStatement,
                signature,
                callback,
                disallowInteractiveUser,
                privateKey,
                sessionId,
                arr);
        // Only the first element is read. A value there that is not an AuthParamResult would throw
        // ClassCastException.
        return arr.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) arr.get(0);

    }

    public String fetchToken(
                    @Nonnull final Context context,
                    final boolean disallowInteractiveUser) {
        final List<Object> arr = new ArrayList<>();
        invokeMethod((Method) tokenHandler,
                context,
                disallowInteractiveUser,
                arr);
        // An empty string, not null, means no token, unlike the other calls.
        return arr.isEmpty() ? "" : (String) arr.get(0);
    }

    public boolean isReady() {
        final List<Object> arr = new ArrayList<>();
        invokeMethod((Method) statusHandler,
                arr);
        // Ready only when the first status string equals the decoded value exactly. compareTo is
        // case-sensitive, unlike the scan wrapper's equalsIgnoreCase.
        return arr.isEmpty() ? false : ((String) arr.get(0)).compareTo(StringDecoder.decodeStringSecure("16778")) == 0;
    }

    public AttestationResult attestStrongId(final String guid,
                                  final String challenge,
                                  final Context applicationContext) {
        // A new result is returned even when the handler fills nothing, and any field whose key is
        // absent keeps its default.
        final AttestationResult attestationResult = new AttestationResult();
        // A map is used here instead of a list so the handler can return several named fields.
        // Each field is copied only if its key is present.
        final Map<String,String> arr = new HashMap<>();
        invokeMethod((Method) attestStrongIdHandler,
                guid,
                challenge,
                applicationContext,
                arr);

        // For example, a map holding only signature and error yields a result with just those two
        // fields set.
        if (arr.containsKey("signature")) {
            attestationResult.signature = (String)arr.get("signature");
        }
        if (arr.containsKey(StringDecoder.decodeStringSecure("16779"))) {
            attestationResult.data = (String)arr.get(StringDecoder.decodeStringSecure("16779"));
        }
        if (arr.containsKey("type")) {
            attestationResult.type = (String)arr.get("type");
        }
        if (arr.containsKey(StringDecoder.decodeStringSecure("16780"))) {
            attestationResult.details = (String)arr.get(StringDecoder.decodeStringSecure("16780"));
        }
        if (arr.containsKey("key")) {
            attestationResult.key = (String)arr.get("key");
        }
        if (arr.containsKey(StringDecoder.decodeStringSecure("16781"))) {
            attestationResult.metadata = (String)arr.get(StringDecoder.decodeStringSecure("16781"));
        }
        if (arr.containsKey("error")) {
            attestationResult.error = (String)arr.get("error");
        }
        return attestationResult;
    }

    public TMXStrongAuth.AuthParamResult register(
                                        @Nonnull final Context context,
                                        @Nonnull final String username,
                                        @Nonnull final String token,
                                        @Nonnull final String apiKey,
                                        @Nonnull final byte[] pem,
                                        @Nullable final TMXStrongAuth.StrongAuthCallback callback) {
        final List<Object> arr = new ArrayList<>();
        invokeMethod((Method) registerHandler,
                        context,
                        username,
                        token,
                        apiKey,
                        pem,
                        callback,
                        arr);
        // Same handling as stepUp: null when the handler added nothing.
        return arr.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) arr.get(0);
    }

    public TMXStrongAuth.AuthParamResult  lookup(
                                        @Nonnull final String guid) {
        final List<Object> arr = new ArrayList<>();
        invokeMethod((Method) lookupHandler,
                guid,
                arr);
        // Null when the handler added nothing for this guid.
        return arr.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) arr.get(0);
    }

    @Override
    public boolean isValid() {
        // Requires every base handle, all six handlers and the module tag to be non-null. It
        // checks these fields one by one rather than calling super.isValid().
        return wrappedObject != null
                && initHandler != null
                && versionHandler != null
                && configHandler != null
                && releaseHandler != null
                && registerHandler != null
                && lookupHandler != null
                && stepUpHandler != null
                && tokenHandler != null
                && attestStrongIdHandler != null
                && statusHandler != null
                && moduleTag != null;
    }
}
