package com.example.athree_LANScan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the Weex host's part on Robolectric, on the phone's Wi-Fi of the LAN stand-in, and
 * prints what a page's scan call gets back. Run with mvn test -Dtest=LANScanExample.
 */
@RunWith(RobolectricTestRunner.class)
public class LANScanExample {
    @Test
    public void scan() throws Exception {
        scanOnWifi();
    }

    /** Scans as a page would and returns the array the callback received. */
    static JSONArray scanOnWifi() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The module reads the phone's address from WifiManager's connection info, so the shadow
        // connection is given the address that getHostIP reports.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(new ScanDeviceTool().getHostIP()));
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);

        LANScanModule module = new LANScanModule();
        // No Weex engine attaches an instance here, so one is set by hand. It wraps this activity,
        // and that gives the module a Context.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // A blocking queue lets this thread wait for an answer that may arrive on another thread.
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        module.scan(new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("scan: " + data);
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive answers go into the same queue, so they count as answers too.
                invoke(data);
            }
        });
        // Only the first answer is returned; later ones are only printed. If none comes within 60
        // seconds, this returns null.
        return (JSONArray) answers.poll(60, TimeUnit.SECONDS);
    }
}
