/*
 * Gathers network details in two steps. collect reads them from the platform through the input's
 * context and keeps them in a field, and populate later writes each detail into the shared buffer
 * under its profile key. populate writes nothing until collect has succeeded, so collect must run
 * first.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.util.Map;

public class NetworkCollector extends DataCollector {
    private NetworkDetails wifiInfo;

    public NetworkCollector(long id) {
        super(id);
    }

    @Override
    public DataCollector.CollectorType getCollectorType() {
        return DataCollector.CollectorType.COLLECTOR_TYPE_NETWORK;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> buffer) throws InterruptedException {
        // Without a context nothing is read, and any reading from an earlier call stays in place.
        if (input.getContext() == null) {
            return;
        }
        wifiInfo = SystemInfoReader.readNetworkDetails(input.getContext());
    }

    @Override
    public void populate(Map<String, String> buffer) {
        if (buffer == null || wifiInfo == null) {
            return;
        }

        // This value is written for every detail that is null, so all ten keys get an entry once
        // populate is past its checks.
        String defaultValue = StringUtil2.decodeStringSecure("19330");

        buffer.put(ProfileKey.NETWORK_INFO_BSSID.getKey(), (wifiInfo.getBssid() == null) ? defaultValue : wifiInfo.getBssid());
        // The SSID goes into the buffer twice, once as a hash of its bytes and once as plain text
        // under a separate key.
        buffer.put(ProfileKey.NETWORK_INFO_SSID_HASH.getKey(), (wifiInfo.getSsid() == null) ? defaultValue : StringHelper.hash(wifiInfo.getSsid().getBytes()));
        buffer.put(ProfileKey.NETWORK_INFO_SSID.getKey(), (wifiInfo.getSsid() == null) ? defaultValue : wifiInfo.getSsid());
        buffer.put(ProfileKey.NETWORK_INFO_RSSI.getKey(), (wifiInfo.getRssi() == null) ? defaultValue : wifiInfo.getRssi());
        buffer.put(ProfileKey.NETWORK_INFO_TYPE.getKey(), (wifiInfo.getNetworkType() == null) ? defaultValue : wifiInfo.getNetworkType());
        buffer.put(ProfileKey.NETWORK_INFO_IPV4.getKey(), (wifiInfo.getIpv4()) == null ? defaultValue : wifiInfo.getIpv4());
        buffer.put(ProfileKey.NETWORK_INFO_IPV6.getKey(), (wifiInfo.getIpv6() == null) ? defaultValue : wifiInfo.getIpv6());
        buffer.put(ProfileKey.NETWORK_INFO_MAC.getKey(), (wifiInfo.getMac() == null) ? defaultValue : wifiInfo.getMac());
        buffer.put(ProfileKey.NETWORK_INFO_WFS.getKey(), (wifiInfo.getWfs() == null) ? defaultValue : wifiInfo.getWfs());
        buffer.put(ProfileKey.NETWORK_INFO_VPN.getKey(), (wifiInfo.getVpn() != null) ? wifiInfo.getVpn() : defaultValue);
    }
}
