/*
 * Static helpers that read the device's network state through a ConnectivityManager, obtained by a
 * decoded service name. getSystemProxy reports the default proxy as a string, and isVpnActive
 * reports whether the active network runs over a VPN transport. Both return a neutral value (null
 * or false) instead of failing when the service or its data is missing.
 */
package com.dalsalio.internal.rl.profiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.PermissionDenialTracker;

import javax.annotation.Nonnull;

public class NetworkUtils {

    private static final String TAG = TdLogger.buildTag(NetworkUtils.class);

    private NetworkUtils() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getSystemProxy(final ContextHolder contextHolder) {
        Object service = contextHolder.context.getSystemService(StringUtil2.decodeStringSecure("18458"));
        if (!(service instanceof ConnectivityManager)) {
            TdLogger.logWarning(TAG, "Service is not valid");
            return null;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) service;
        String proxy = null;
        ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
        if (proxyInfo != null) {
            final String host = proxyInfo.getHost();
            final int port = proxyInfo.getPort();
            final String proxyLogPrefix = StringUtil2.decodeStringSecure("18459");
            if (StringChecks.isNotEmpty(host) && (port > 0)) {
                proxy = host + ":" + port;
                TdLogger.NoOp.debug(TAG, proxyLogPrefix + proxy);
            } else {
                Uri pacUri = proxyInfo.getPacFileUrl();
                if (pacUri != null) {
                    String pacProxy = pacUri.toString();
                    TdLogger.NoOp.debug(TAG, proxyLogPrefix + pacProxy);
                    if (StringChecks.isNotEmpty(pacProxy)) {
                        proxy = pacProxy;
                    }
                }
            }
        }
        return proxy;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isVpnActive(@Nonnull final Context context) {
        // Every failure path ends in false. A SecurityException is also passed to
        // PermissionDenialTracker, while other exceptions are only logged. A null active network
        // or null capabilities likewise returns false.
        try {
            final Object connService =
                    context.getSystemService(StringUtil2.decodeStringSecure("18460"));
            if (connService instanceof ConnectivityManager) {
                final ConnectivityManager connMan = (ConnectivityManager) connService;
                final Network activeNetwork = connMan.getActiveNetwork();
                if (null != activeNetwork) {
                    final NetworkCapabilities networkCapabilities =
                            connMan.getNetworkCapabilities(activeNetwork);
                    if (null != networkCapabilities) {
                        // 4 is NetworkCapabilities.TRANSPORT_VPN
                        return networkCapabilities.hasTransport(4);
                    }
                }
            }
        } catch (final SecurityException exc) {
            TdLogger.logInfo(TAG, exc.getMessage());
            PermissionDenialTracker.recordSecurityException(exc);
        } catch (final Exception exc) {
            TdLogger.logInfo(TAG, exc.toString());
        }
        return false;
    }

}
