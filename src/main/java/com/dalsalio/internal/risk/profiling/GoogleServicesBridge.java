/*
 * Resolves Google Play Services classes, fields, methods and constants by reflection once, at
 * class load, and uses them to check service availability, read the advertising id, run SafetyNet
 * attestation and drive fused location updates. The static initializer builds a single
 * ReflectedApis; if any required piece is missing it stays null, and each method that needs it
 * then returns false or null, or does nothing. createGoogleApiClient chains the builder calls and
 * starts the connection, and both attest and createLocationSession go through it. Callbacks from
 * the services arrive through dynamic proxies whose InvocationHandlers forward to caller code,
 * with handleProxyMethod answering Object methods. A LocationSession holds the client; callers
 * start updates on it and later remove them and disconnect.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Reflection based bridge to Google Play Services: availability check, advertising id,
 * fused location updates and SafetyNet attestation.
 */
public class GoogleServicesBridge {

	private static final String STRING_20223 = StringUtil2.decodeStringSecure("20223");
	private static final String STRING_20224 = StringUtil2.decodeStringSecure("20224");
	private static final String STRING_20225 = StringUtil2.decodeStringSecure("20225");
	private static final String GET_LAST_LOCATION_NAME = "getLastLocation";
	private static final String GET_STATUS_NAME = "getStatus";
	private static final String SET_INTERVAL_NAME = "setInterval";
	private static final String ON_CONNECTED_NAME = "onConnected";
	private static final String REMOVE_LOCATION_UPDATES_NAME = "removeLocationUpdates";
	private static final String ON_CONNECTION_SUSPENDED_NAME = "onConnectionSuspended";
	private static final String SET_RESULT_CALLBACK_NAME = "setResultCallback";
	private static final String PRIORITY_HIGH_ACCURACY_NAME = "PRIORITY_HIGH_ACCURACY";
	private static final String CONNECT_NAME = "connect";
	private static final String API_NAME = "API";
	private static final String GET_INSTANCE_NAME = "getInstance";
	private static final String SET_PRIORITY_NAME = "setPriority";
	public static final String ON_LOCATION_CHANGED_NAME = "onLocationChanged";
	private static final String SET_FASTEST_INTERVAL_NAME = "setFastestInterval";
	private static final String ON_CONNECTION_FAILED_NAME = "onConnectionFailed";
	private static final String IS_SUCCESS_METHOD_NAME = "isSuccess";
	private static final String PRIORITY_BALANCED_POWER_ACCURACY_NAME = "PRIORITY_BALANCED_POWER_ACCURACY";
	private static final String ATTEST_METHOD_NAME = "attest";
	private static final String STRING_20226 = StringUtil2.decodeStringSecure("20226");
	private static final String STRING_20227 = StringUtil2.decodeStringSecure("20227");
	private static final String STRING_20228 = StringUtil2.decodeStringSecure("20228");
	private static final String STRING_20230 = StringUtil2.decodeStringSecure("20230");
	private static final String STRING_20231 = StringUtil2.decodeStringSecure("20231");
	public static final String STRING_20232 = StringUtil2.decodeStringSecure("20232");
	private static final String STRING_20233 = StringUtil2.decodeStringSecure("20233");
	private static final String STRING_20234 = StringUtil2.decodeStringSecure("20234");
	private static final String STRING_20235 = StringUtil2.decodeStringSecure("20235");
	private static final String STRING_20236 = StringUtil2.decodeStringSecure("20236");
	private static final String STRING_20237 = StringUtil2.decodeStringSecure("20237");
	private static final String STRING_20238 = StringUtil2.decodeStringSecure("20238");
	private static final String STRING_20239 = StringUtil2.decodeStringSecure("20239");

	/**
	 * Null when resolution failed in the static initializer; every method here that reads it
	 * checks it first, so a device without the needed classes gets no-op results instead of
	 * exceptions.
	 */
	@Nullable
	public static final ReflectedApis reflectedApis;
	/**
	 * Written only after a lookup returns a non-null id, so a failed attempt is retried on the
	 * next call, while a found id is returned later without calling Play Services again.
	 */
	@Nullable
	private static String cachedAdvertisingId = null;
	/**
	 * Internal identifier for the Android system logger
	 */
	private static final String LOG_TAG = TdLogger.buildTag(GoogleServicesBridge.class);

	static {
		// create all the reflection information we need to use the Google services
		ReflectedApis apis = null;
		// Assigning through the local keeps the final static field assigned exactly once, which a
		// direct assignment in both try and catch would not allow.
		try {
			apis = new ReflectedApis();
		} catch (ReflectedApis.ReflectionException e) {
			TdLogger.logError(LOG_TAG, StringUtil2.decodeStringSecure("20240"));
		}
		// Holds null here whenever the constructor threw at any of its stages.
		reflectedApis = apis;
	}

	/**
	 * Default handling for methods invoked on a proxy that the caller does not handle itself.
	 */
	@Nullable
	public static Object handleProxyMethod(@Nonnull Object proxy, @Nonnull Method method, @Nullable Object args[]) {
		// Callers pass their handler as proxy, as ConnectionCallbackHandler does with this, so
		// proxy.hashCode() below runs the handler's own hashCode instead of re-entering the
		// proxy's invoke.
		String methodName = method.getName();
		if ("toString".equals(methodName)) {
			// The result is the literal name, so a proxy's toString yields "toString".
			return method.getName();
		} else if (StringUtil2.decodeStringSecure("20241").equals(methodName)) {
			return proxy.hashCode();
		} else if ("equals".equals(method.getName())) {
			// a proxy is only equal to itself; the handlers pass themselves as proxy, so the
			// argument's handler is compared
			return args != null && args.length == 1 && args[0] != null && Proxy.isProxyClass(args[0].getClass())
					&& Proxy.getInvocationHandler(args[0]) == proxy;
		}

		// Any other method gets null; for the void callbacks this is the expected result.
		return null;
	}

	/**
	 * Check whether the status of the given result reports success
	 * @return true when the status reports success, false if not
	 */
	public static boolean isConnected(Object attestResult) {
		// Reaches a boolean in two reflective steps, statusMethod on the result and then isSuccess
		// on the status; a null at either step or a non-Boolean answer counts as false.
		if (reflectedApis == null) {
			return false;
		}
		// statusMethod was resolved on attestResultClass, so the argument is expected to be an
		// attestation result.
		Object status = ReflectionLookup.invokeMethod(attestResult, reflectedApis.statusMethod);
		if (status != null) {
			Object result = ReflectionLookup.invokeMethod(status, reflectedApis.isSuccessMethod);
			return result instanceof Boolean && ((Boolean)result);
		}
		return false;
	}

	/**
	 * A helper method to simplify the creation of the GoogleApiClient using the builder. The client
	 * is connected before it is returned.
	 *
	 * @param connectionListener notified of connection state changes, may be null
	 * @param failedListenerHandler handler passed to the builder, may be null
	 * @return the connected client or null on any failure
	 */
	private static Object createGoogleApiClient(Context context,
			@Nullable ConnectionListener connectionListener,
			@Nullable Handler failedListenerHandler) {
		// Each builder call returns the builder, which replaces apiBuilder; a null after any step
		// means the reflective call failed and the build is abandoned at that point.
		if (reflectedApis == null || !isPlayServicesAvailable(context)) {
			return null;
		}

		// One handler backs both the connection-callbacks proxy and the failed-listener proxy
		// below, telling the callbacks apart by method name.
		ConnectionCallbackHandler connectionCallbackHandler = new ConnectionCallbackHandler(connectionListener);

		Object apiBuilder = ReflectionLookup.newInstance(reflectedApis.apiBuilderClass, new Class[]{Context.class}, new Object[]{context});
		if (apiBuilder == null) {
			return null;
		}

		// The proxy uses the callback interface's own class loader so it implements the interface
		// type that the builder method accepts.
		Object connectionCallbacks = ReflectionLookup.newProxy(reflectedApis.connectionCallbacksClass.getClassLoader(),
				new Class[]{reflectedApis.connectionCallbacksClass}, connectionCallbackHandler);
		apiBuilder = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.addConnectionCallbacksMethod, connectionCallbacks);
		if (apiBuilder == null) {
			return null;
		}

		Object failedCallbacks = ReflectionLookup.newProxy(reflectedApis.failedCallbackClass.getClassLoader(),
				new Class[]{reflectedApis.failedCallbackClass}, connectionCallbackHandler);
		apiBuilder = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.addConnectionFailedListenerMethod, failedCallbacks);
		if (apiBuilder == null) {
			return null;
		}

		// set the fusedLocationProvider
		Object fusedApi = ReflectionLookup.getFieldValue(null, reflectedApis.fusedApiField);
		apiBuilder = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.addApiMethod, fusedApi);
		if (apiBuilder == null) {
			return null;
		}

		// add the SafetyNet api
		apiBuilder = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.addApiMethod, ReflectionLookup.getFieldValue(null, reflectedApis.apiField));
		if (apiBuilder == null) {
			return null;
		}
		// The handler step is optional; without one the builder default applies.
		if (failedListenerHandler != null) {
			apiBuilder = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.failedListenerMethod, failedListenerHandler);
			if (apiBuilder == null) {
				return null;
			}
		}
		// Example: with both listeners given and all calls succeeding, the chain runs
		// addConnectionCallbacks, addOnConnectionFailedListener, addApi twice, the handler call,
		// then build.
		Object googleApiClient = ReflectionLookup.invokeMethod(apiBuilder, reflectedApis.buildClientMethod);
		if (googleApiClient == null) {
			return null;
		}
		// The return value of connect is ignored; the outcome of connecting reaches the caller
		// only through ConnectionCallbackHandler.
		ReflectionLookup.invokeMethod(googleApiClient, reflectedApis.connectMethod);
		return googleApiClient;
	}

	/**
	 * Return the advertising ID or null if not available or when no play services are available on the device
	 * @return infoString
	 */
	@Nullable
	public static String getAdvertisingId(Context context) {
		// The Play Services lookup runs only while nothing is cached and the availability check
		// passes; otherwise the cache is returned, which stays null until a lookup has succeeded.
		if (null == cachedAdvertisingId && isPlayServicesAvailable(context)) {
			Class<?> advertisingClass = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_ADVERTISING_ID);
			Class<?> infoClass = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_ADVERTISING_INFO);
			Method advertisingIdMethod = ReflectionLookup.findMethod(infoClass, StringUtil2.decodeStringSecure("20242"), new Class[0]);
			Method getAdvertisingIdInfo = ReflectionLookup.findMethod(advertisingClass, "getAdvertisingIdInfo", Context.class);
			if (advertisingClass == null || infoClass == null || advertisingIdMethod == null || getAdvertisingIdInfo == null) {
				return null;
			}
			// getAdvertisingIdInfo is called statically with the context; the info object then
			// supplies the id through the method resolved by the decoded name.
			Object info = ReflectionLookup.invokeMethod(null, getAdvertisingIdInfo, context);
			if (info != null) {
				Object result = ReflectionLookup.invokeMethod(info, advertisingIdMethod);
				if (result != null) {
					// String.valueOf turns whatever object the info method returns into the cached
					// string.
					cachedAdvertisingId = String.valueOf(result);
				}
			}
		}

		return cachedAdvertisingId;
	}

	/**
	 * Check if Play Services is available on the device.
	 * @param context the android application context for the running app
	 * @return true when the availability check reports 0
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		// A null context is logged and reported as unavailable before any reflective call.
		if (context == null) {
			TdLogger.logWarning(LOG_TAG, StringUtil2.decodeStringSecure("20243"));
			return false;
		}
        
		if (reflectedApis == null) {
			return false;
		}
        
		// first try the check on the availability instance
		Object googleApiAvailabilityInstance = ReflectionLookup.invokeMethod(null, reflectedApis.getInstanceMethod);
		if (googleApiAvailabilityInstance != null) {
			Object result = ReflectionLookup.invokeMethod(googleApiAvailabilityInstance, reflectedApis.availabilityCheckMethod, context);
			// equals(0) compares against a boxed Integer, so only an int result of 0 passes; for
			// example 0 gives true, 2 gives false, and a null from a failed call gives false.
			boolean compliant = result != null && result.equals(0);
			if (compliant) {
				return true;
			}
		}
        
		// fall back to calling the check statically
		Object result = ReflectionLookup.invokeMethod(null, reflectedApis.availabilityCheckMethod, context);
		return result != null && result.equals(0);
	}

	/**
	 * Translate the API constants to the currently registered value.
	 * @param apiPriority the policy api value
	 * @return The local value for the API value
	 */
	private static int toPriority(int apiPriority) {
		// Without resolved APIs a fixed 102 is returned instead of a value read from the library.
		if (reflectedApis == null) {
			return 102;
		}

		// Example: toPriority(3) returns alternatePriority, while toPriority(0), toPriority(1) or
		// any other value returns balancedPriority.
		if (apiPriority == 3) {
			// The constants were read reflectively as Object; this unboxing cast relies on the
			// field being an int constant.
			return (Integer) reflectedApis.alternatePriority;
		}
		// all other values use the balanced priority
		return (Integer) reflectedApis.balancedPriority;
	}

	public static boolean isAvailable() {
		// True exactly when every required class, field, method and constant resolved at class
		// load.
		return reflectedApis != null;
	}

	public static String getLogTag() {
		// exposes the private log tag to the nested classes
		return LOG_TAG;
	}

	/**
	 * Perform attestation to confirm the application is not compromised
	 * @param nonce the nonce passed to initiate in the policy
	 * @param callbackResult used to identify a successful attestation or error condition
	 */
	public static void attest(Context context, byte[] nonce, InvocationHandler callbackResult) {
		if (reflectedApis == null) {
			return;
		}

		// No connection listener or handler is given, and attest is called right after connect is
		// requested, without waiting for an onConnected callback.
		Object googleClient = createGoogleApiClient(context, null, null);
		if (googleClient == null) {
			return;
		}
        
		// The SafetyNet API object is a static field read with a null receiver; attest is then
		// called on it with the client and the caller's nonce.
		Object safetyNetClient = ReflectionLookup.getFieldValue(null, reflectedApis.attestApiField);
		Object statusResult = ReflectionLookup.invokeMethod(safetyNetClient, reflectedApis.attestMethod, googleClient, nonce);
		if (statusResult == null) {
			// With no pending result no callback will ever fire, so the client is disconnected
			// here instead.
			ReflectionLookup.invokeMethod(googleClient, reflectedApis.disconnectMethod);
			return;
		}
		// Wraps the caller's handler so the client is disconnected once onResult has been
		// delivered; finally keeps that true even if the caller's handler throws, and other
		// methods pass through without disconnecting.
		InvocationHandler disconnectingCallback = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					// The caller's handler receives the real proxy object as its first argument,
					// not this wrapper.
					return callbackResult.invoke(proxy, method, args);
				} finally {
					if ("onResult".equals(method.getName())) {
						ReflectionLookup.invokeMethod(googleClient, reflectedApis.disconnectMethod);
					}
				}
			}
		};
		Object resultCallback = ReflectionLookup.newProxy(reflectedApis.resultCallbackClass.getClassLoader(), new Class[]{reflectedApis.resultCallbackClass}, disconnectingCallback);
		// The pending result delivers its outcome to the proxy, which ends in callbackResult and
		// then the disconnect.
		ReflectionLookup.invokeMethod(statusResult, reflectedApis.setResultCallbackMethod, resultCallback);
	}

	/**
	 * Creates the location request for the Google Play Services API.
	 *
	 * @param updateIntervalMilli the update interval in milliseconds
	 * @param fastestIntervalMilli the fastest update interval in milliseconds
	 * @param priority the priority
	 * @return locationRequest the location request
	 */
	private static Object createLocationRequest(long updateIntervalMilli, long fastestIntervalMilli, int priority) {
		// Built with the no-argument constructor and then configured by three setters whose
		// results are ignored; null is returned when the APIs are missing.
		Object request = null;
		if (reflectedApis != null) {
			request = ReflectionLookup.newInstance(reflectedApis.locationRequestClass, null, null);
			// The long and int arguments are boxed here and unboxed by reflection to match the
			// long.class and int.class parameters found in ReflectedApis.
			ReflectionLookup.invokeMethod(request, reflectedApis.setIntervalMethod, updateIntervalMilli);
			ReflectionLookup.invokeMethod(request, reflectedApis.setFastestIntervalMethod, fastestIntervalMilli);
			ReflectionLookup.invokeMethod(request, reflectedApis.setPriorityMethod, priority);
		}
		return request;
	}

	/**
	 * Creates a GoogleServicesApi location session
	 *
	 * @param context the context calling this
	 * @param updateIntervalMilli the update interval in milliseconds
	 * @param fastestIntervalMilli the fastest update interval in milliseconds
	 * @param priority the priority
	 * @param connectionListener the connection callback to notify of connection status
	 * @param locationListener the location listener for the main location request
	 * @param secondaryLocationListener the location listener for the secondary location request
	 * @param failedListenerHandler handler passed to the client builder, may be null
	 * @return locationSession a wrapper which encapsulates the location requests and listeners
	 */
	@Nullable
	public static LocationSession createLocationSession(Context context,
			long updateIntervalMilli,
			long fastestIntervalMilli,
			int priority,
			ConnectionListener connectionListener,
			InvocationHandler locationListener,
			InvocationHandler secondaryLocationListener,
			Handler failedListenerHandler) {

		if (reflectedApis == null) {
			return null;
		}
		// The client is built with the caller's connection listener and handler, so connection
		// outcomes reach connectionListener.
		Object googleApiClient = createGoogleApiClient(context, connectionListener, failedListenerHandler);
		if (googleApiClient == null) {
			return null;
		}

		// now create the locationRequests to add and remove from the client
		Object locationRequest = createLocationRequest(updateIntervalMilli, fastestIntervalMilli, toPriority(priority));
		Object secondaryLocationRequest = createLocationRequest(updateIntervalMilli, fastestIntervalMilli,
				(Integer) reflectedApis.secondaryPriority);
		// Both requests are required; if either cannot be built no session is returned.
		if (locationRequest == null || secondaryLocationRequest == null) {
			return null;
		}
		// Each caller handler is wrapped as its own location listener proxy, so updates for the
		// primary and the secondary request reach separate handlers.
		Object proxyLocationListener = ReflectionLookup.newProxy(reflectedApis.locationListenerClass.getClassLoader(),
				new Class[]{reflectedApis.locationListenerClass}, locationListener);
		Object proxySecondaryListener = ReflectionLookup.newProxy(reflectedApis.locationListenerClass.getClassLoader(),
				new Class[]{reflectedApis.locationListenerClass}, secondaryLocationListener);
		// The session is returned without any updates registered; startLocationUpdates has to be
		// called on it.
		LocationSession locationSession = new LocationSession(googleApiClient,
				locationRequest,
				secondaryLocationRequest,
				proxyLocationListener,
				proxySecondaryListener);
		return locationSession;
	}

	/**
	 * Forwards the client connection callbacks to a {@link ConnectionListener}.
	 */
	private static class ConnectionCallbackHandler implements InvocationHandler {
		/**
		 * Null for the client built by attest, so each branch below checks it before notifying.
		 */
		@Nullable
		public final ConnectionListener listener;

		public ConnectionCallbackHandler(@Nullable ConnectionListener listener) {
			this.listener = listener;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// A successful connection maps to onServiceConnected; the callback's arguments are not
			// passed on.
			if ("onConnected".equals(method.getName())) {
				ConnectionListener listener = this.listener;
				if (listener != null) {
					listener.onServiceConnected();
				}
				return null;
			}
			String name = method.getName();
			// This branch, whose log text speaks of suspension, reports onConnectionFailed just
			// like the branch below, so the listener cannot tell the two apart; the first argument
			// is only logged.
			if (StringUtil2.decodeStringSecure("19853").equals(name)) {
				if (args != null && args.length > 0) {
					TdLogger.NoOp.debug(GoogleServicesBridge.getLogTag(),
							"Connection to the Google Service is suspended, the error code is " + args[0]);
				}
				ConnectionListener listener = this.listener;
				if (listener != null) {
					listener.onConnectionFailed();
				}
				return null;
			}
			String failedName = method.getName();
			// The second decoded name also ends in onConnectionFailed, logging the first argument
			// when one is present.
			if (StringUtil2.decodeStringSecure("19854").equals(failedName)) {
				if (args != null && args.length > 0) {
					TdLogger.NoOp.debug(GoogleServicesBridge.getLogTag(),
							"Connection to the Google Service is failed. The error code is " + args[0]);
				}
				ConnectionListener listener = this.listener;
				if (listener != null) {
					listener.onConnectionFailed();
				}
				return null;
			}
			// Every other method, including toString, hashCode and equals, is answered by the
			// shared default with this handler as proxy.
			return GoogleServicesBridge.handleProxyMethod(this, method, args);
		}
	}

	/**
	 * Receives onServiceConnected for onConnected and onConnectionFailed for both of the other
	 * handled callbacks.
	 */
	public interface ConnectionListener {
		void onConnectionFailed();

		void onServiceConnected();
	}

	/**
	 * Holds a connected client together with two location requests and their listeners.
	 */
	public static class LocationSession {
		/**
		 * The client, built and connected by createGoogleApiClient, stays owned by the session;
		 * disconnect is the only method here that ends it.
		 */
		@Nonnull
		public final Object apiClient;
		@Nonnull
		public final Object locationRequest;
		@Nonnull
		public final Object secondaryLocationRequest;
		/**
		 * Listener proxies may be null when proxy creation failed, though the requests and client
		 * are always non-null.
		 */
		@Nullable
		public final Object locationListener;
		@Nullable
		public final Object secondaryLocationListener;

		public LocationSession(@Nonnull Object apiClient, @Nonnull Object locationRequest,
				@Nonnull Object secondaryLocationRequest, @Nullable Object locationListener,
				@Nullable Object secondaryLocationListener) {
			this.apiClient = apiClient;
			this.locationRequest = locationRequest;
			this.secondaryLocationRequest = secondaryLocationRequest;
			this.locationListener = locationListener;
			this.secondaryLocationListener = secondaryLocationListener;
		}

		/**
		 * Removes the main location listener; the handler receives the result callback.
		 */
		public void removeLocationUpdates(InvocationHandler handler) {
			// Removes only the primary listener from the client; the handler gets the pending
			// result's outcome through a result-callback proxy.
			ReflectedApis apis = GoogleServicesBridge.reflectedApis;
			if (apis != null) {
				// FusedLocationApi is a static field read with a null receiver, then
				// removeLocationUpdates is called on it with the client and the listener proxy.
				Object pendingResult = ReflectionLookup.invokeMethod(ReflectionLookup.getFieldValue(null,
						apis.fusedLocationApiField), apis.removeLocationUpdatesMethod, apiClient,
						locationListener);
				// If no pending result comes back, the handler is never called.
				if (pendingResult != null) {
					Object resultCallback = ReflectionLookup.newProxy(apis.resultCallbackClass.getClassLoader(),
							new Class[]{apis.resultCallbackClass}, handler);
					ReflectionLookup.invokeMethod(pendingResult, apis.setResultCallbackMethod, resultCallback);
				}
			}
		}

		/**
		 * Registers the listener for the request on the given looper; the handler receives the result callback.
		 */
		public void requestLocationUpdates(Object request, Object listener, InvocationHandler handler, Looper looper) {
			// Location callbacks are delivered on the given looper; the handler receives only the
			// registration result, not the locations.
			ReflectedApis apis = GoogleServicesBridge.reflectedApis;
			if (apis != null) {
				// Same static FusedLocationApi access as in removeLocationUpdates, passing client,
				// request, listener and looper.
				Object pendingResult = ReflectionLookup.invokeMethod(ReflectionLookup.getFieldValue(null,
						apis.fusedLocationApiField), apis.requestLocationUpdatesMethod, apiClient, request,
						listener, looper);
				if (pendingResult != null) {
					Object resultCallback = ReflectionLookup.newProxy(apis.resultCallbackClass.getClassLoader(),
							new Class[]{apis.resultCallbackClass}, handler);
					ReflectionLookup.invokeMethod(pendingResult, apis.setResultCallbackMethod, resultCallback);
				}
			}
		}

		public void disconnect() {
			// Without resolved APIs the call does nothing, as in the other session methods.
			ReflectedApis apis = GoogleServicesBridge.reflectedApis;
			if (apis != null) {
				ReflectionLookup.invokeMethod(apiClient, apis.disconnectMethod);
			}
		}

		/**
		 * Registers both location requests with their listeners.
		 */
		public void startLocationUpdates(InvocationHandler handler, Looper looper) {
			// Both registrations share the same handler, so it receives two result callbacks, one
			// per request, in no order shown here.
			requestLocationUpdates(locationRequest, locationListener, handler, looper);
			requestLocationUpdates(secondaryLocationRequest, secondaryLocationListener, handler, looper);
		}
	}

	/**
	 * Classes, fields, methods and constant values of Google Play Services resolved by reflection.
	 */
	public static class ReflectedApis {
		/**
		 * Only one of these two classes is required; the constructor throws only when both are
		 * missing.
		 */
		@Nullable
		public final Class<?> playUtilsClass;
		@Nullable
		public final Class<?> availabilityClass;
		@Nonnull
		public final Class<?> apiBuilderClass;
		@Nonnull
		public final Class<?> connectionCallbacksClass;
		@Nonnull
		public final Class<?> failedCallbackClass;
		@Nonnull
		public final Class<?> locationServicesClass;
		@Nonnull
		public final Class<?> apiClass;
		@Nonnull
		public final Class<?> apiClientClass;
		@Nonnull
		public final Class<?> locationRequestClass;
		@Nonnull
		public final Class<?> locationListenerClass;
		@Nonnull
		public final Class<?> pendingResultClass;
		@Nonnull
		public final Class<?> statusClass;
		@Nonnull
		public final Class<?> resultCallbackClass;
		@Nonnull
		public final Class<?> safetyNetClass;
		@Nonnull
		public final Class<?> attestResultClass;
		@Nonnull
		public final Field apiField;
		@Nonnull
		public final Field attestApiField;
		@Nonnull
		public final Field fusedApiField;
		@Nonnull
		public final Field fusedLocationApiField;
		@Nonnull
		public final Field secondaryPriorityField;
		@Nonnull
		public final Field lowPowerPriorityField;
		@Nonnull
		public final Field alternatePriorityField;
		@Nonnull
		public final Field balancedPriorityField;
		@Nonnull
		public final Method buildClientMethod;
		@Nonnull
		public final Method connectMethod;
		@Nonnull
		public final Method isSuccessMethod;
		@Nonnull
		public final Method disconnectMethod;
		@Nonnull
		public final Method addApiMethod;
		@Nonnull
		public final Method failedListenerMethod;
		@Nonnull
		public final Method setPriorityMethod;
		@Nonnull
		public final Method setIntervalMethod;
		@Nonnull
		public final Method setFastestIntervalMethod;
		@Nonnull
		public final Method addConnectionCallbacksMethod;
		@Nonnull
		public final Method addConnectionFailedListenerMethod;
		@Nonnull
		public final Method setResultCallbackMethod;
		/**
		 * May be null when getInstance exists but the instance check could not be found on
		 * availabilityClass.
		 */
		@Nullable
		public final Method availabilityCheckMethod;
		@Nullable
		public final Method getInstanceMethod;
		@Nonnull
		public final Method requestLocationUpdatesMethod;
		@Nonnull
		public final Method removeLocationUpdatesMethod;
		@Nonnull
		public final Method fusedClientMethod;
		@Nonnull
		public final Method attestMethod;
		@Nonnull
		public final Method statusMethod;
		@Nonnull
		public final Method getJwsResultMethod;
		/**
		 * Kept as boxed values read from LocationRequest constants; toPriority and
		 * createLocationSession cast them to Integer.
		 */
		@Nonnull
		public final Object secondaryPriority;
		@Nonnull
		public final Object alternatePriority;
		@Nonnull
		public final Object balancedPriority;

		/**
		 * Resolves in four stages, classes, static fields, methods, then constant values, and
		 * throws ReflectionException after any stage with a missing item, so no partially filled
		 * object is ever returned.
		 */
		public ReflectedApis() throws ReflectionException {
			Class<?> playUtils = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_PLAY_UTILS);
			Class<?> availability = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_AVAILABILITY);
			Class<?> apiBuilder = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_API_BUILDER);
			Class<?> connectionCallbacks = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_CONNECTION_CALL_BACK);
			Class<?> failedCallback = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_FAILED_CALL_BACK);
			Class<?> locationServices = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_LOCATION_SERVICES);
			Class<?> api = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_API);
			Class<?> apiClient = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_API_CLIENT);
			Class<?> locationRequest = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_LOCATION_REQUEST);
			Class<?> locationListener = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_LOCATION_LISTENER);
			Class<?> pendingResult = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_PENDING_RESULT);
			Class<?> status = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_STATUS);
			Class<?> resultCallback = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_RESULT_CALL_BACK);
			Class<?> safetyNet = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_SAFETY_NET);
			Class<?> safetyNetApi = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_SAFETY_NET_API);
			Class<?> attestResult = ReflectionLookup.loadClass(ReflectionLookup.ClassKey.GOOGLE_SAFETY_NET_ATTEST_RESULT);
			// && binds tighter than ||, so the first term fails only when both playUtils and
			// availability are null; for example playUtils null with availability present passes.
			if (playUtils == null && availability == null || apiBuilder == null || connectionCallbacks == null
					|| failedCallback == null || locationServices == null || api == null || apiClient == null
					|| locationRequest == null || locationListener == null || pendingResult == null || status == null
					|| resultCallback == null || safetyNet == null || safetyNetApi == null || attestResult == null) {
				throw new ReflectionException();
			}
			playUtilsClass = playUtils;
			availabilityClass = availability;
			apiBuilderClass = apiBuilder;
			connectionCallbacksClass = connectionCallbacks;
			failedCallbackClass = failedCallback;
			locationServicesClass = locationServices;
			apiClass = api;
			apiClientClass = apiClient;
			locationRequestClass = locationRequest;
			locationListenerClass = locationListener;
			pendingResultClass = pendingResult;
			statusClass = status;
			resultCallbackClass = resultCallback;
			safetyNetClass = safetyNet;
			attestResultClass = attestResult;

			// SafetyNet.API feeds addApi in createGoogleApiClient, while attestApi's declared type
			// is where attest is looked up below.
			Field safetyNetApiKey = ReflectionLookup.findField(safetyNetClass, "API");
			Field attestApi = ReflectionLookup.findField(safetyNetClass, StringUtil2.decodeStringSecure("20056"));
			Field fusedApi = ReflectionLookup.findField(locationServicesClass, "API");
			Field fusedLocationApi = ReflectionLookup.findField(locationServicesClass, "FusedLocationApi");
			Field secondaryPriorityConstant = ReflectionLookup.findField(locationRequestClass, StringUtil2.decodeStringSecure("20057"));
			Field lowPowerPriorityConstant = ReflectionLookup.findField(locationRequestClass, "PRIORITY_LOW_POWER");
			Field alternatePriorityConstant = ReflectionLookup.findField(locationRequestClass, StringUtil2.decodeStringSecure("20058"));
			Field balancedPriorityConstant = ReflectionLookup.findField(locationRequestClass, "PRIORITY_BALANCED_POWER_ACCURACY");
			// All eight fields must exist, including the four priority constants read at the end
			// of the constructor.
			if (fusedApi == null || fusedLocationApi == null || secondaryPriorityConstant == null
					|| lowPowerPriorityConstant == null || alternatePriorityConstant == null
					|| balancedPriorityConstant == null || safetyNetApiKey == null || attestApi == null) {
				throw new ReflectionException();
			}
			apiField = safetyNetApiKey;
			attestApiField = attestApi;
			fusedApiField = fusedApi;
			fusedLocationApiField = fusedLocationApi;
			secondaryPriorityField = secondaryPriorityConstant;
			lowPowerPriorityField = lowPowerPriorityConstant;
			alternatePriorityField = alternatePriorityConstant;
			balancedPriorityField = balancedPriorityConstant;

			Method buildClient = ReflectionLookup.findMethod(apiBuilderClass, StringUtil2.decodeStringSecure("20059"), new Class[0]);
			Method addApi = ReflectionLookup.findMethod(apiBuilderClass, "addApi", apiClass);
			Method addConnectionCallbacks = ReflectionLookup.findMethod(apiBuilderClass, StringUtil2.decodeStringSecure("20060"),
					connectionCallbacksClass);
			Method addConnectionFailedListener = ReflectionLookup.findMethod(apiBuilderClass, "addOnConnectionFailedListener",
					failedCallbackClass);
			Method failedListener = ReflectionLookup.findMethod(apiBuilderClass, StringUtil2.decodeStringSecure("20061"),
					Handler.class);
			Method connect = ReflectionLookup.findMethod(apiClientClass, "connect");
			Method disconnect = ReflectionLookup.findMethod(apiClientClass, StringUtil2.decodeStringSecure("20062"), new Class[0]);
			Method isSuccess = ReflectionLookup.findMethod(statusClass, "isSuccess");
			Method setResultCallback = ReflectionLookup.findMethod(pendingResultClass, StringUtil2.decodeStringSecure("20063"),
					resultCallbackClass);
			Method setPriority = ReflectionLookup.findMethod(locationRequestClass, "setPriority", int.class);
			Method setInterval = ReflectionLookup.findMethod(locationRequestClass, StringUtil2.decodeStringSecure("20064"), long.class);
			Method setFastestInterval = ReflectionLookup.findMethod(locationRequestClass, "setFastestInterval", long.class);
			// Lookups use the declared type of the FusedLocationApi field, so they target the
			// interface through which the static field is accessed.
			Method fusedClient = ReflectionLookup.findMethod(fusedLocationApiField.getType(), StringUtil2.decodeStringSecure("20065"),
					apiClientClass);
			Method requestLocationUpdates = ReflectionLookup.findMethod(fusedLocationApiField.getType(), "requestLocationUpdates",
					apiClientClass, locationRequestClass, locationListenerClass, Looper.class);
			Method removeLocationUpdates = ReflectionLookup.findMethod(fusedLocationApiField.getType(),
					StringUtil2.decodeStringSecure("20066"), apiClientClass, locationListenerClass);
			Method attest = ReflectionLookup.findMethod(attestApiField.getType(), "attest", apiClientClass, byte[].class);
			Method resultStatus = ReflectionLookup.findMethod(attestResultClass, StringUtil2.decodeStringSecure("20067"), new Class[0]);
			Method getJwsResult = ReflectionLookup.findMethod(attestResultClass, "getJwsResult");
			if (buildClient == null || connect == null || isSuccess == null || disconnect == null || addApi == null
					|| setPriority == null || setInterval == null || setFastestInterval == null
					|| addConnectionCallbacks == null || addConnectionFailedListener == null || setResultCallback == null
					|| fusedClient == null || requestLocationUpdates == null || removeLocationUpdates == null
					|| attest == null || resultStatus == null || getJwsResult == null || failedListener == null) {
				throw new ReflectionException();
			}

			// prefer the check on the availability class, else use the static one of the utils class
			String availabilityCheckName = StringUtil2.decodeStringSecure("20068");
			Method availabilityCheck = ReflectionLookup.findMethod(availabilityClass, availabilityCheckName, Context.class);
			Method getInstance = ReflectionLookup.findMethod(availabilityClass, "getInstance");
			if (getInstance == null) {
				availabilityCheck = ReflectionLookup.findMethod(playUtilsClass, availabilityCheckName, Context.class);
				if (availabilityCheck == null) {
					throw new ReflectionException();
				}
			}
			buildClientMethod = buildClient;
			connectMethod = connect;
			isSuccessMethod = isSuccess;
			disconnectMethod = disconnect;
			addApiMethod = addApi;
			failedListenerMethod = failedListener;
			setPriorityMethod = setPriority;
			setIntervalMethod = setInterval;
			setFastestIntervalMethod = setFastestInterval;
			addConnectionCallbacksMethod = addConnectionCallbacks;
			addConnectionFailedListenerMethod = addConnectionFailedListener;
			setResultCallbackMethod = setResultCallback;
			availabilityCheckMethod = availabilityCheck;
			getInstanceMethod = getInstance;
			requestLocationUpdatesMethod = requestLocationUpdates;
			removeLocationUpdatesMethod = removeLocationUpdates;
			fusedClientMethod = fusedClient;
			attestMethod = attest;
			statusMethod = resultStatus;
			getJwsResultMethod = getJwsResult;

			// Static constants read with a null receiver; all four must be readable or the whole
			// resolution fails.
			Object secondaryValue = ReflectionLookup.getFieldValue(null, secondaryPriorityField);
			Object lowPowerValue = ReflectionLookup.getFieldValue(null, lowPowerPriorityField);
			Object alternateValue = ReflectionLookup.getFieldValue(null, alternatePriorityField);
			Object balancedValue = ReflectionLookup.getFieldValue(null, balancedPriorityField);
			if (secondaryValue == null || lowPowerValue == null || alternateValue == null || balancedValue == null) {
				throw new ReflectionException();
			}
			secondaryPriority = secondaryValue;
			alternatePriority = alternateValue;
			balancedPriority = balancedValue;
		}

		/**
		 * Thrown when a required Google Play Services class, field or method cannot be resolved.
		 */
		public class ReflectionException extends Exception {}
	}
}
