/*
 * Reads and caches the app's package info to report its version name, version code and data
 * directory, and offers small helpers for mobile-number checks, a random id, the current time and
 * the device brand. The version getters share one cached PackageInfo that the first of them to run
 * loads; if loading fails they return empty text or "0".
 */
package com.privitec.police.ui.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.MainApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * Filled lazily by getAppInfo and stays null if the package lookup fails, so each getter
     * retries the lookup on its next call.
     */
    private static PackageInfo packInfo;

    public static String getVersionName() {
        if (packInfo == null) {
            getAppInfo();
        }
        return packInfo != null ? packInfo.versionName : "";
    }

    public static String getApkDataDir() {
        if (packInfo == null) {
            getAppInfo();
        }
        return (packInfo != null && packInfo.applicationInfo != null ? packInfo.applicationInfo.dataDir : "");
    }

    public static Serializable getVersionCode() {
        if (packInfo == null) {
            getAppInfo();
        }
        // Returns the boxed int code when the info loaded, otherwise the string "0", so the return
        // type has to cover both.
        return (packInfo != null ? packInfo.versionCode : "0");
    }


    private static void getAppInfo() {
        PackageManager pm = MainApplication.getIns().getPackageManager();
        try {
            packInfo = pm.getPackageInfo(MainApplication.getIns().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static String DEVICEKEY = "";



    //检测手机号码的合法性
    public static boolean isValidMobile(String mobiles) {
        // The whole string must be 11 digits starting with 1, e.g. "13800138000" passes while
        // "1380013800" (10 digits) fails.
        if (TextUtils.isEmpty(mobiles)) return false;
        return mobiles.matches("[1]\\d{10}");
    }


    public static boolean isValidPhoneNum(String phoneNum) {
        Pattern pattern = Pattern.compile("^[1]\\d{10}");
        Matcher matchers = pattern.matcher(phoneNum);
        // Same rule as isValidMobile, but each failure also shows the user a tip giving the
        // reason.
        if (TextUtils.isEmpty(phoneNum)) {
            MainApplication.getIns().tip("手机号不能为空");
            return false;
        } else if (!matchers.matches()) {
            MainApplication.getIns().tip("您输入的手机号不是正规手机号，请重新输入！");
            return false;
        }
        return true;
    }

    //获取随机值

    public static String getRandomUUID(){
        // Removing the dashes leaves 32 hex characters, and the first 16 are kept.
        return  UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }

    //获取当前时间
    public static String getCurrentTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
