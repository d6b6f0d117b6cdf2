/*
 * Checks LANScanModule through LANScanExample.scanOnWifi, which runs a scan with the Wi-Fi address
 * set to this host's IP and returns the array its callback got. One test runs at Robolectric's own
 * SDK level, another forces SDK_INT to 30 to reach the other scan path, and a third checks how
 * detailData picks the callback method.
 */
package com.example.athree_LANScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Runs in the phone's namespace of the LAN stand-in: the phone 10.77.0.1, hosts .20 and .30. */
@RunWith(RobolectricTestRunner.class)
public class LANScanModuleTest {
    @Test
    public void scanPingsTheSubnetFromAndroid12On() throws Exception {
        JSONArray answer = LANScanExample.scanOnWifi();

        // Element 0 is not a host: its "ip" field holds a start message ending in the phone's
        // address, so hosts are read from index 1.
        assertEquals("开始扫描设备,本机Ip为：10.77.0.1", answer.getJSONObject(0).getString("ip"));
        Set<String> ips = new HashSet<>();
        for (int i = 1; i < answer.size(); i++) {
            ips.add(answer.getJSONObject(i).getString("ip"));
        }
        // A set makes the check independent of reply order; on this path the phone's own address
        // counts among the hosts.
        assertEquals(new HashSet<>(Arrays.asList("10.77.0.1", "10.77.0.20", "10.77.0.30")), ips);
    }

    @Test
    public void scanReadsTheNeighboursBelowAndroid12() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing 30 selects the other branch; the finally block puts the real value back so later
        // tests in this JVM are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Starts from an empty neighbour table, so only this scan's NetBIOS probes can fill it.
            Runtime.getRuntime().exec(new String[]{"ip", "neigh", "flush", "all"}).waitFor();
            JSONArray answer = LANScanExample.scanOnWifi();

            Map<String, String> macs = new HashMap<>();
            for (int i = 0; i < answer.size(); i++) {
                JSONObject entry = answer.getJSONObject(i);
                macs.put(entry.getString("ip"), entry.getString("mac"));
            }
            // Here every entry is a host, and neither a start message nor the phone's own address
            // appears, only the two others.
            assertEquals(new HashSet<>(Arrays.asList("10.77.0.20", "10.77.0.30")), macs.keySet());
            for (String mac : macs.values()) {
                assertTrue(mac, mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void detailDataKeepsTheCallbackAliveOnlyWhenAsked() {
        final List<String> calls = new ArrayList<>();
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                calls.add("invoke " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                calls.add("keepAlive " + data);
            }
        };
        JSONObject data = new JSONObject();
        data.put("ip", "10.77.0.20");

        LANScanModule.detailData(callback, true, data);
        LANScanModule.detailData(callback, false, data);
        // A null callback must be skipped without throwing, so it adds nothing to calls.
        LANScanModule.detailData(null, true, data);

        // The order shows that true routes to invokeAndKeepAlive and false to invoke, each passed
        // the same data unchanged.
        assertEquals(Arrays.asList("keepAlive {\"ip\":\"10.77.0.20\"}", "invoke {\"ip\":\"10.77.0.20\"}"), calls);
    }
}
