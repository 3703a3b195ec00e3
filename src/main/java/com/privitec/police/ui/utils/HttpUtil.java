/*
 * Reports the device's active network through ConnectivityManager in three ways: as a type label,
 * as Wi-Fi connected or connecting, and as any network connected. Each method queries the system
 * service again, and nothing is cached between calls.
 */
package com.privitec.police.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil {

    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_MOBILE_FLOW = "GPRS";
    public static final String NETWORK_OTHER = "其他";
    public static final String NETWORK_NONE = "无网络";

    /**
     * Gives WIFI, GPRS or the "other" label when an active network exists and is available, and
     * NETWORK_NONE when there is none. Any exception during the lookup yields NETWORK_OTHER, not
     * NETWORK_NONE.
     */
    public static String checkNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info=manager.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                if(netType == ConnectivityManager.TYPE_WIFI){
                    return NETWORK_WIFI;
                }
                else if(netType == ConnectivityManager.TYPE_MOBILE){
                    return NETWORK_MOBILE_FLOW;
                }else{
                    return NETWORK_OTHER;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return NETWORK_OTHER;
        }
        return NETWORK_NONE;
    }

    /**
     * A network that is still connecting counts as connected here, and the result is true only
     * when that network's type is TYPE_WIFI.
     */
    public static boolean isWifiConnect(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        boolean isConnect = networkInfo != null && networkInfo.isConnectedOrConnecting();
        //如果网络已经连接，判断该连接是否是WIFI
        if (isConnect) {
            int netType = networkInfo.getType();
            if (netType != ConnectivityManager.TYPE_WIFI) {
                return false;
            } else {
                return true;
            }
        }else {
            return false;
        }
    }

    /**
     * Stricter than isWifiConnect, because isConnected is false while a network is still
     * connecting. A null service or no active network both give false.
     */
    public static boolean isNetOk(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

}
