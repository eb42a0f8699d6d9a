/*
 * Checks connectivity through ConnectivityManager, shows the no-network toast and finds the
 * device's IPv4 address. isConnected and isnetWorkAvilable are aliases of haveInternet, so all
 * three always agree.
 */
package com.renlario.childrenpalace.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.renlario.childrenpalace.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {

	/**
	 * 当前网络是否已连接
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as having no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return haveInternet(context);
	}

	public static boolean isnetWorkAvilable(Context context) {
		return haveInternet(context);
	}

	public static void notWorkToast(Context context) {
		Toast.makeText(context, R.string.toast_network, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 本机的 IPv4 地址（非回环），没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return null;
			}
			for (NetworkInterface networkInterface : Collections.list(interfaces)) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// A 4-byte address is IPv4; the first non-loopback one in interface order is
					// returned, even if other interfaces also have one.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// The failure is only logged, and the method falls through to return null.
			Logger.e("NetworkUtils", "读取本机地址失败", e);
		}
		return null;
	}
}
