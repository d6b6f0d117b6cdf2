/*
 * Ping sweep of the local /24: scan takes the first non-loopback IPv4 address, cuts it to its
 * prefix and pings .1 to .254 in parallel through a thread pool. Addresses that answer are
 * collected in mIpList. mIpList is shared by all ping tasks and begins with a status line, so
 * callers get text and error messages mixed with addresses. scan blocks its caller, polling once a
 * second until the pool ends, so it has to run off the main thread, as LANScanModule does.
 */
package com.example.athree_LANScan;

import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanDeviceTool {
	private static final String TAG = "ScanDeviceTool";
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAXIMUM_POOL_SIZE = 255;
	private Runtime mRun = Runtime.getRuntime();
	private Process mProcess = null;
	/**
	 * One echo request with a 3‑second deadline, so each task takes at most about three seconds.
	 */
	private String mPing = "ping -c 1 -w 3 ";
	private ThreadPoolExecutor mExecutor;
	// 本机IP的索引，如本机ip:192.168.0.103,则索引为192.168.0.
	private String mLocAddress;
	// 本机IP地址
	private String mDevAddress;
	//扫描到的ip列表（多个扫描线程会同时写入）
	private List<String> mIpList = Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * 扫描手机所在网关下的所有电子设备
	 * @return 扫描到设备List<String>ip列表
	 */
	public List<String> scan(){
		//得到本机的ip地址
		mDevAddress = getHostIP();
		//得到本机ip地址的索引，如本机ip地址为192.168.0.103,则索引为192.168.0.
		mLocAddress = getLocAddrIndex(mDevAddress);
		Log.d(TAG, "开始扫描设备,本机Ip为：" + mDevAddress);
        // Added before any address, so the returned list is never empty.
        mIpList.add("开始扫描设备,本机Ip为：" + mDevAddress);
        // The prefix is null when getHostIP found no address, and only the status line is
        // returned.
        if(TextUtils.isEmpty(mLocAddress)){
        	Log.e(TAG, "扫描失败，请检查wifi网络");
        	return mIpList;
        }else {
			// A queue of one forces new threads. Task 1 starts the core thread, task 2 waits in
			// the queue, and later tasks each start a thread. With 254 tasks there are at most 254
			// workers, under the limit of 255, so none are rejected.
			mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 2000, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<Runnable>(CORE_POOL_SIZE));
			for (int i = 1; i < 255; i++) {
				//每次循环 内部类不能访问局部变量
				final int lastAddress = i;
				Runnable ping = new Runnable() {
					@Override
					public void run() {
						String command = mPing + mLocAddress + lastAddress;
						String ipAddress = mLocAddress + lastAddress;
						Process process = null;
						try {
							process = mRun.exec(command);
							int value = process.waitFor();
							Log.d(TAG, "正在扫描的IP地址为：" + ipAddress + "返回值为：" + value);
							//0代表ping的通的。
							if (value == 0) {
								Log.d(TAG, "扫描成功,Ip地址为：" + ipAddress);
								 // Many pool threads add at once, which is why the list is
								 // synchronized.
								 mIpList.add(ipAddress);
							} else {
								Log.d(TAG, "扫描失败");
							}
						} catch (Exception e) {
							Log.e(TAG, "扫描异常" + e.toString());
							mIpList.add("扫描异常："+e.getLocalizedMessage());
						} finally {
							if(process != null){
								//销毁ping进程
								process.destroy();
							}
						}
					}
				};
				mExecutor.execute(ping);
			}
			// shutdown lets submitted tasks finish; isTerminated turns true only after all 254
			// have ended.
			mExecutor.shutdown();
			while (true) {
				try {
					if (mExecutor.isTerminated()) {
						Log.d(TAG, "扫描结束,总共成功扫描到" + mIpList.size() + "个设备.");
						break;
					}
				} catch (Exception e) {
				}
				try {
					// Adds up to one second of waiting after the last ping ends.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return mIpList;
		}
	}
	
	/**
	 * 关闭扫描释放资源
	 */
	public void destory(){
		// shutdownNow interrupts running tasks; an interrupted waitFor lands in the task's catch,
		// which adds an error entry to the list.
		if(mExecutor != null){
			mExecutor.shutdownNow();
		}
	}
	
	/**
	 * 获取移动设备本地IP
	 *
	 * @return
	 */
	private String getLocAddress(){
	     // Keeps overwriting, so it returns the last non-loopback IPv4 address across all
	     // interfaces, or "" if there is none.
	     String ipaddress = "";
	     try {
	         Enumeration<NetworkInterface> en = NetworkInterface
	                 .getNetworkInterfaces();
	         // 遍历所有的网络接口
	         while (en.hasMoreElements()) {
	             NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
	             Enumeration<InetAddress> inet = nif.getInetAddresses();
	             // 遍历每一个接口绑定的所有ip
	             while (inet.hasMoreElements()) {
	                 InetAddress ip = inet.nextElement();
	                 if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
	                     ipaddress = ip.getHostAddress();
	                 }
	             }
	         }
	     } catch (SocketException e) {
	         Log.e("", "获取本地ip地址失败");
	         e.printStackTrace();
	     }
	     Log.i(TAG, "本机IP:" + ipaddress);
	     return ipaddress;
	 }
	
	public String getHostIP() {
	String hostIp = null;
	try {
	Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
	InetAddress ia = null;
	while (nis.hasMoreElements()) {
	NetworkInterface ni = nis.nextElement();
	Enumeration<InetAddress> ias = ni.getInetAddresses();
	while (ias.hasMoreElements()) {
	     ia = ias.nextElement();
	     if (ia instanceof Inet6Address) {
	     continue;// skip ipv6
	     }
	     String ip = ia.getHostAddress();
	     // 过滤掉127.0.0.1
	     if (!"127.0.0.1".equals(ip)) {
	     hostIp = ia.getHostAddress();
	     return hostIp;
	     }
	 	}
	}
	} catch (SocketException e) {
	Log.i("yao", "SocketException");
	// The failure text goes into the result list, so it reaches the caller as an entry.
	mIpList.add("SocketException："+e.getLocalizedMessage());
	e.printStackTrace();
	}
	return hostIp;
	}

	/**
	 * 获取本地IP地址的索引值，即局域网网段前缀
	 * @param ipAddress 本地IP地址
	 * @return 本地IP的索引
	 */
	private String getLocAddrIndex(String ipAddress){
		if(ipAddress != null && !ipAddress.equals("")){
			return ipAddress.substring(0,ipAddress.lastIndexOf(".") + 1);
		}
		return null;
	}
}
