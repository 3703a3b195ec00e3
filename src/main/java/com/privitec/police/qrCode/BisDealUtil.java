/*
 * Helper routines for scanned code text: one gathers name=number pairs from a URL into a Bundle,
 * and the others cut a string at its last '?', '&', '=' or 'Android'. All methods are static and
 * keep no state.
 */
package com.privitec.police.qrCode;

import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 业务处理工具
 */
public class BisDealUtil {

    /**
     * 获得Url的参数名和参数值字符串
     */
    public static Bundle obtainBundle(String url){
        // Only lowercase letters, '=' and digits match, so 'a1?id=42&x=y' yields just id=42;
        // mixed-case names or non-digit values are skipped.
        Pattern re = Pattern.compile("[a-z]+=\\d+");
        Matcher matcher = re.matcher(url);
        Bundle bundle = new Bundle();
        while (matcher.find()) {
            String key_value = matcher.group();
            int index = key_value.indexOf("=");
            if(index==-1){
                return null;
            }

            String str1 = key_value.substring(0,index);
            String str2 = key_value.substring(index+1, key_value.length());
            // A repeated name overwrites the earlier value, so the last occurrence wins.
            bundle.putString(str1, str2);
        }
        // Callers get null rather than an empty Bundle when nothing matched.
        if(bundle.isEmpty()){
            return null;
        }
        return bundle;
    }

    /**
     * 获得类名,二维码路径中的参数省略
     * @param dataName 二维码路径名
     * @return 类名
     */
    public static String obtainClsName(String dataName) {
        String str = dataName;
        // Cuts at the last '?', so 'pkg.Cls?a=1' gives 'pkg.Cls'; text without '?' is returned
        // whole.
        int index = str.lastIndexOf("?");
        if(index != -1){
            str  = str.substring(0, index);
        }
        return str;
    }

    /**
     * 获得url类名,截去最后一个&之后的部分
     */
    public static String obtainUrlClsName(String url) {
        String str = url;
        // Cuts at the last '&', so 'u?id=1&t=2' gives 'u?id=1'.
        int index = str.lastIndexOf("&");
        if(index != -1){
            str  = str.substring(0, index);
        }
        return str;
    }

    /**
     * 获得二维码路径中的变量值
     * @param dataName 二维码路径
     * @return 变量值
     */
    public static String obtainValueName(String dataName) {
        String str = null;
        // Returns the text after the last '=', or null when there is none; 'x?p=activity&qrcode'
        // gives 'activity&qrcode'.
        int index = dataName.lastIndexOf("=");
        if(index != -1){
            str = dataName.substring(index+1);
        }
        return str;
    }

    /**
     * 截取Url地址中最后一个Android之前的部分
     */
    public static String subStringUrl(String dataName) {
        String str = dataName;
        // The match is case-sensitive, and text without 'Android' is returned whole.
        int index = str.lastIndexOf("Android");
        if(index != -1){
            str  = str.substring(0, index);
        }
        return str;
    }

}
