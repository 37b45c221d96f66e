/*
 * Holds the nine network values unchanged: the constructor stores them in a fixed positional
 * order, and each getter returns its final field as given, without computing or checking anything.
 */
package com.dalsalio.internal.risk.profiling;

import javax.annotation.Nullable;

/**
 * The device's current network: the Wi-Fi access point, the addresses and whether a VPN is up; null
 * for what is unknown.
 */
public class NetworkDetails {
    @Nullable
    private final String bssid;
    @Nullable
    private final String ssid;
    /**
     * Kept as text rather than a number, so readers must parse it themselves.
     */
    @Nullable
    private final String rssi;
    @Nullable
    private final String networkType;
    @Nullable
    private final String ipv4;
    @Nullable
    private final String ipv6;
    @Nullable
    private final String mac;
    @Nullable
    private final String wfs;
    @Nullable
    private final String vpn;

    /**
     * Every argument is a nullable String, so swapping two of them, such as ssid and bssid or ipv4
     * and ipv6, still compiles. Callers must keep exactly this order.
     */
    public NetworkDetails(@Nullable String bssid, @Nullable String ssid, @Nullable String rssi,
                          @Nullable String networkType, @Nullable String ipv4, @Nullable String ipv6,
                          @Nullable String mac, @Nullable String wfs, @Nullable String vpn) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.networkType = networkType;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.mac = mac;
        this.wfs = wfs;
        this.vpn = vpn;
    }

    @Nullable
    public String getBssid() {
        return bssid;
    }

    @Nullable
    public String getSsid() {
        return ssid;
    }

    @Nullable
    public String getRssi() {
        return rssi;
    }

    @Nullable
    public String getNetworkType() {
        return networkType;
    }

    @Nullable
    public String getIpv4() {
        return ipv4;
    }

    @Nullable
    public String getIpv6() {
        return ipv6;
    }

    @Nullable
    public String getMac() {
        return mac;
    }

    /** The Wi-Fi frequency in MHz. */
    @Nullable
    public String getWfs() {
        return wfs;
    }

    @Nullable
    public String getVpn() {
        // This is text as the caller passed it, not a boolean, so readers compare strings rather
        // than test a flag.
        return vpn;
    }
}
