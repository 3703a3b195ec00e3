/*
 * Thin static wrapper over one private SharedPreferences file named by INFOFILE. Every method
 * first fetches the file again through initSPFile into the static sp, then reads it or edits it.
 * Writes use commit, which persists synchronously and returns whether it succeeded. getInfoString
 * and putInfoString behave like getString and putString.
 */
package com.privitec.police.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

  /**
   * Shared by every call and overwritten by each one, so their values only matter inside a single
   * method.
   */
  public static SharedPreferences sp;
  public static SharedPreferences.Editor editor;
  public final static String INFOFILE = "andwuye_sp";

  /**
   * commit writes on the calling thread and returns false when the write fails.
   */
  public static boolean putString(Context context, String key, String string) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    editor.putString(key, string);
    return editor.commit();
  }

  public static String getString(Context context, String key, String defaultString) {
    initSPFile(context, INFOFILE);
    return sp.getString(key, defaultString);
  }

  /**
   * The Integer is unboxed, so a null value throws NullPointerException.
   */
  public static boolean putInt(Context context, String key, Integer value) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    editor.putInt(key, value);
    return editor.commit();
  }

  /**
   * A null default also fails when unboxed. A key holding a non-int value makes getInt throw
   * ClassCastException.
   */
  public static int getInt(Context context, String key, Integer defaultInt) {

    initSPFile(context, INFOFILE);
    return sp.getInt(key, defaultInt);
  }

  public static boolean putBoolean(Context context, String key, boolean value) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    editor.putBoolean(key, value);
    return editor.commit();
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    initSPFile(context, INFOFILE);
    return sp.getBoolean(key, defaultValue);
  }

  /**
   * The commit result is discarded, so callers cannot tell whether the removal was saved.
   */
  public static void removeKey(Context context, String key) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    editor.remove(key);
    editor.commit();
  }

  /**
   * Removes every key in the file, including ones written by other code.
   */
  public static void dealClean(Context context) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    //删除当前文件下的所有SP值
    editor.clear();
    editor.commit();
  }

  /**
   * Every caller passes INFOFILE, so all methods share one file.
   */
  private static void initSPFile(Context context, String spFile) {
    sp = context.getSharedPreferences(spFile, Context.MODE_PRIVATE);
  }


  /**
   * 获取内置 SP变量
   */
  public static String getInfoString(Context context, String key, String defstr) {
    // Same behaviour as getString.
    initSPFile(context, INFOFILE);
    return sp.getString(key, defstr);
  }

  /**
   * 保存内置 SP变量
   */
  public static boolean putInfoString(Context context, String key, String string) {
    initSPFile(context, INFOFILE);
    editor = sp.edit();
    editor.putString(key, string);
    return editor.commit();
  }
}
