/*
 * Lists hosts on the phone's Wi‑Fi subnet for Weex JavaScript and returns them as a JSON array of
 * objects keyed "ip", plus "mac" on the neighbour-table path. A scan call stores the context,
 * activity and callback in fields. It then calls getNetworkInfo, which reads the Wi‑Fi address and
 * passes it to discover to start one UDPThread probe per subnet address. Last, it calls readArp,
 * which either runs ScanDeviceTool's ping sweep on a new thread (Android S and later) or parses
 * "ip neigh show". Both paths finish by invoking the stored callback.
 */
package com.example.athree_LANScan;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LANScanModule extends WXModule {
    private static final String TAG = "caprintModule###";
    /**
     * Static, so every scan call overwrites these for all module instances; getNetworkInfo reads
     * Mainactivity to reach the Wi‑Fi service.
     */
    public static Context mContext;
    public static Activity Mainactivity;
    private String WIP;
    private TextView mHello;
    private String myIp;
    private String myWifiName;
    private String myMac;
    private ArrayList<Map<String, Object>> arpList = new ArrayList<>();
    /**
     * Read when results are delivered, not when scan is called, so a second scan before the
     * background thread finishes sends the first scan's results to the newer callback.
     */
    private JSCallback mCallback;
    /**
     * The instance context must be an Activity or the cast throws before any callback is made.
     * getNetworkInfo must run before readArp so the probes go out before the neighbour table is
     * read.
     */
    @JSMethod(uiThread = true)
    public void scan(final JSCallback Callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        mCallback = Callback;
        getNetworkInfo();
        readArp();
    }

    private void readArp() {
        BufferedReader br = null;
        Process process = null;
        try {
            // On this path the method returns right after starting the thread, so finally runs
            // with br and process still null and the callback arrives later from that thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                new Thread() {
                    @Override
                    public void run() {
                        ScanDeviceTool scanDeviceTool = new ScanDeviceTool();
                        List<String> iplist=scanDeviceTool.scan();
                        JSONArray list = new JSONArray();
                        // Each entry becomes an object with only an "ip" key, including the status
                        // text and error messages that ScanDeviceTool puts in its list.
                        for (int i=0;i<iplist.size();i++){
                            String ip=iplist.get(i);
                            JSONObject jo = new JSONObject();
                            jo.put("ip",ip);
                            list.add(jo);
                        }
                        mCallback.invoke(list);
                    }
                }.start();
                return;
            }
            // The NetBIOS probes from discover have only just been sent, and a host that misses
            // the first ARP request answers the kernel's retry a second later; wait for both
            // before reading the neighbour table.
            Thread.sleep(1500);
            process = Runtime.getRuntime().exec("ip neigh show");
            process.waitFor();
            if (process.exitValue() != 0) {
                throw new Exception("Unable to access ARP entries");
            }
            br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;

            JSONArray list = new JSONArray();
            while ((line = br.readLine()) != null) {
                String[] parts = line.split("\\s+");
                // Lines with four or fewer fields have no MAC column and are skipped.
                if (parts.length <= 4) {
                    continue;
                }
                String ip = parts[0];
                String mac = parts[4];
                // An IP literal is parsed without a DNS lookup; link-local (169.254.x.x, fe80::)
                // and loopback neighbours are dropped.
                InetAddress addr = InetAddress.getByName(ip);
                if (addr.isLinkLocalAddress() || addr.isLoopbackAddress()) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("ip",ip);
                jo.put("mac",mac);
                list.add(jo);
            }
            mCallback.invoke(list);
        } catch (Exception e) {
            mCallback.invoke(new JSONArray());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                // Also closes its streams, which the nonzero exit path would leave open.
                process.destroy();
            }
        }
    }

    /**
     * Leaves myIp unset when Wi‑Fi is off or the service lookup fails; in that case discover is
     * not reached, but scan still calls readArp.
     */
    private void getNetworkInfo() {
        WifiManager wm = null;
        try {
            wm = (WifiManager) Mainactivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
        }
        try {
            if (wm != null && wm.isWifiEnabled()) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi.getRssi() != -200) {
                    myIp = getWifiIPAddress(wi.getIpAddress());
                }
                myWifiName = wi.getSSID();//获取被连接上wifi的名字

                myMac = wi.getBSSID();//获取所连接热点的MAC地址
                Log.e("######connectWifiInfo", "WIFI: " + myWifiName+
                        "\nWiFiIP: " + myIp+
                        "\nMAC: " + myMac);
                // A null myIp makes discover throw, and the catch below swallows it, so no probes
                // are sent.
                discover(myIp);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void discover(String myIp) {
        if (!myIp.equals("")) {
            String prefix = myIp.substring(0, myIp.lastIndexOf(".") + 1);
            for (int i = 2; i < 255; i++) {
                String ip = prefix + String.valueOf(i);
                if (!ip.equals(myIp)) {
                    UDPThread thread = new UDPThread(ip);
                    thread.start();
                }
            }
        }
    }

    private String getWifiIPAddress(int ipAddress) {
        String ip = "";
        if (ipAddress == 0) {
            return "";
        }
        int a = ipAddress & 0x000000FF;
        int b = (ipAddress >>= 8) & 0x000000FF;
        int c = (ipAddress >>= 8) & 0x000000FF;
        int d = (ipAddress >>= 8) & 0x000000FF;
        byte[] byteAddress = new byte[]{(byte) a, (byte) b, (byte) c, (byte) d};
        try {
            InetAddress inetAddress = InetAddress.getByAddress(byteAddress);
            ip = inetAddress.toString();
            if (ip.length() > 1) {
                ip = ip.substring(1, ip.length());
            }
        } catch (Exception ex) {
        }
        return ip;
    }

    /**
     * Returns 1 when the current time is after the parsed "yyyy-MM-dd HH:mm:ss" value, 0 when it
     * is equal or later, and 1 when parsing fails.
     */
    private int TimeCompare(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = new Date(System.currentTimeMillis());
            Date endDate = sdf.parse(date);
            long between = startDate.getTime() - endDate.getTime();
            if (between > 0) {
                Log.w("ddd", "ddddddd");
                return 1;
            } else {
                Log.w("2ddd", "2ddddddd");
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * flag chooses invokeAndKeepAlive, which leaves the callback usable for further calls, over
     * invoke, which is single-use; a null callback sends nothing.
     */
    public static void detailData(JSCallback Callback, boolean flag, JSONObject data) {
        if (Callback != null) {
            Log.e("#####", data.toJSONString() + " ");
            if (flag) {
                Callback.invokeAndKeepAlive(data);
            } else {
                Callback.invoke(data);
            }
        }
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
        Log.e("####", "onActivityDestroy");
    }
}
