/*
 * Reads the Wi-Fi connection details and the active network type from the system services. It then
 * walks the network interfaces for the first non-loopback IPv4 and IPv6 address and bundles
 * everything with the VPN flag into a NetworkDetails. Each value stays null when its source is
 * missing. A SecurityException from the services goes to PermissionDenialTracker, and the
 * interface walk still runs afterwards.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalsalio.internal.rl.profiling.NetworkUtils;
import com.dalsalio.internal.rl.profiling.TdLogger;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the state of the device's network.
 */
public final class SystemInfoReader {

    private static final String TAG = TdLogger.buildTag(SystemInfoReader.class);

    private SystemInfoReader() {
    }

    public static NetworkDetails readNetworkDetails(ContextHolder holder) {
        Context context = holder.context;
        String bssid = null;
        String ssid = null;
        String rssi = null;
        String mac = null;
        String wfs = null;
        String networkType = null;
        // One try covers both services, so a SecurityException from a Wi-Fi call also skips the
        // connectivity read and networkType stays null.
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                bssid = info.getBSSID();
                ssid = info.getSSID();
                // Signal and frequency become text only once a connection info exists, so without
                // one they stay null rather than "0".
                rssi = String.valueOf(info.getRssi());
                mac = info.getMacAddress();
                wfs = String.valueOf(info.getFrequency());
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (active != null) {
                networkType = active.getTypeName();
            }
        } catch (SecurityException e) {
            PermissionDenialTracker.recordSecurityException(e);
        }
        String ipv4 = null;
        String ipv6 = null;
        try {
            // When there are no interfaces the list can be null; Collections.list then throws
            // NullPointerException, caught below, and both addresses stay null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    // The first match wins for each address family, in the order the platform
                    // lists interfaces and addresses; later addresses of the same family are
                    // skipped.
                    if (ipv4 == null && address instanceof Inet4Address) {
                        ipv4 = address.getHostAddress();
                    } else if (ipv6 == null && address instanceof Inet6Address) {
                        ipv6 = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            TdLogger.logInfo(TAG, e.toString());
        }
        // The VPN check runs outside both try blocks, so any exception it throws reaches the
        // caller.
        return new NetworkDetails(bssid, ssid, rssi, networkType, ipv4, ipv6, mac, wfs,
                String.valueOf(NetworkUtils.isVpnActive(context)));
    }
}
