/*
 * Turns a string into the upper-case hex form of its AES/CBC/PKCS5Padding ciphertext, using the
 * class's fixed key and IV encoded as UTF-8. EncryptAutoring passes the bytes to EncryptAES and
 * the result to parseByte2HexStr. A null input or a failure at any step gives back an empty string
 * rather than an exception.
 */
package com.privitec.police.ui.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    public static final String KEY_AUTO ="1234567890123456";
    public static final String IV_KEY_AUTO ="1234567890123456";

    // 加密
    public static byte[] EncryptAES(byte[] iv,byte[] sKey, byte[] str ){
        // Any exception, such as a key length AES rejects or an IV that is not 16 bytes, makes
        // this return null instead of throwing.
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key,zeroIv);
            byte[] encrypted = cipher.doFinal(str);
            return encrypted;
        } catch (Exception e) {
            return null;
        }

    }
    /**
     * PKCS5 padding rounds the input up to whole 16-byte blocks, so a 5-byte UTF-8 string becomes
     * one block and 32 hex characters.
     */
    public static String EncryptAutoring(String str){
            byte[] encrypted = null;
        try {
            if(str ==null){
                return "";
            }
            encrypted = EncryptAES(IV_KEY_AUTO.getBytes("UTF-8"),KEY_AUTO.getBytes("UTF-8"),str.getBytes("UTF-8"));

            if(encrypted ==null){
                return "";
            }
            return parseByte2HexStr(encrypted);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
       return "";
    }
    /**
     * 将二进制转换成16进制
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF reads the signed byte as 0 to 255, so -1 becomes "ff"; a one-digit
            // result such as 10 -> "a" gets a leading zero, so every byte takes exactly two
            // characters ("0A").
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
