/*
 * Sends tagged messages to Logcat when the app is debuggable, and appends ERROR-level ones to a
 * dated text file on external storage. The two-argument e/i/w/d/v methods put the tag in front of
 * the text and call log. log checks Debug.logable for Logcat and OUT_LEVEL for the file. e with a
 * Throwable logs the text, then walks the cause chain through printTrace. delLogFile removes the
 * file dated SDCARD_LOG_FILE_SAVE_DAYS before today. The one-argument d/i/e write only to Logcat,
 * in 3000-character pieces under a fixed tag.
 */
package com.privitec.police.ui.utils;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.MainApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MyLog {
    /**
     * Sub-path under MYLOG_SD_DIR, used both when writing and when deleting log files.
     */
    private static final String LOG_FILE_NAME="sdmcc/log/";//文件保存路径
    /**
     * logable is computed once, when the interface is first used, so it stays fixed for the
     * process. If MainApplication.getIns() is not ready by then, isDebugMode catches the exception
     * and logging to Logcat stays off.
     */
    public interface Debug {//静态内部接口，不需要实例化，可以通过MyLog.Debug.logable取值，
        boolean logable = isDebugMode();
    }

    private static boolean MY_DEVELOPING_LOG = true;//开发过程的打印日志
    private static boolean MYLOG_WRITE_SD_SWITCH  = true ;    // 日志文件总开关
    /**
     * Only levels at or above this reach the file. ERROR is the highest of the five levels log
     * handles, so only e calls are written.
     */
    private static final int OUT_LEVEL =Log.ERROR ;  //日志权限，只输出级别比WARN更高的日志
    /**
     * Resolved once, when the class loads.
     */
    private static String MYLOG_SD_DIR          = Environment    // 日志文件在sdcard中的路径
            .getExternalStorageDirectory().getPath();
    /**
     * Read only by delLogFile; with 1, it targets yesterday's file.
     */
    private static int    SDCARD_LOG_FILE_SAVE_DAYS =1 ;    // sd卡中日志文件的最多保存天数
    private static String MYLOG_SD_FILE         =  "log.txt";      // 日志文件名
    /**
     * Formats the timestamp in each entry's header; it is used only inside the synchronized
     * writeLogToSd.
     */
    private static SimpleDateFormat mylogsdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * These are reassigned on every write and closed in its finally block, so they carry nothing
     * from one call to the next.
     */
    private static FileWriter  fileWriter;
    private static BufferedWriter bufferedWriter ;
    private static File logFile;

    /**
     * For example, e("Main","boom") logs "[Main]boom" under tag "Main".
     */
    public static void e (String clazz,String text) {
        log (clazz,"[" + clazz + "]" + text, Log.ERROR);
    }

    public static void i (String clazz,String text) {
        log (clazz,"[" + clazz + "]" + text, Log.INFO);
    }

    public static void w (String clazz,String text) {
        log (clazz,"[" + clazz + "]" + text, Log.WARN);
    }

    public static void d (String clazz,String text) {
        log (clazz,"[" + clazz + "]" + text, Log.DEBUG);
    }

    public static void v (String clazz,String text) {
        log (clazz,"[" + clazz + "]" + text, Log.VERBOSE);
    }
    /**
     * The text gets a trailing newline, and a null cause logs the text alone. Each trace level
     * becomes a separate e call, so in the file each one gets its own header line.
     */
    public static void e (String clazz,String text, Throwable cause) {
        e(clazz,text+"\n");
        if(null == cause)
        {
            return ;
        }
        printTrace(clazz,cause,false);
    }
    /**
     * Builds a Java-style trace: "Caused by: " before nested causes, then one "\tat frame" line
     * per stack element, logged as one error entry. It then recurses on getCause until it is null.
     */
    private static void printTrace(String clazz,Throwable cause, boolean isCaused)
    {
        StringBuffer buffer = new StringBuffer();
        if (isCaused) {
            buffer.append("Caused by: ");
        }
        buffer.append(cause.toString());
        buffer.append("\n");
        StackTraceElement[] trace = cause.getStackTrace();
        if(null != trace)
        {
            for (int i = 0; i < trace.length; i++) {
                buffer.append("\tat ");
                buffer.append(trace[i].toString());
                buffer.append("\n");
            }
            e(clazz,buffer.toString());
        }
        Throwable ourCause = cause.getCause();
        if (ourCause == null){
            return ;
        }
        printTrace(clazz,ourCause, true);
    }

    /**
     * Logcat and file output are decided on their own, so an ERROR entry reaches the file even
     * when the app is not debuggable. Levels outside the five cases are skipped by the switch.
     */
    private static void log(String clazz,String msg, int level) {
        if (Debug.logable)
        {
            switch (level)
            {
                case Log.DEBUG:
                    Log.d(clazz, msg);
                    break;
                case Log.INFO:
                    Log.i(clazz, msg);
                    break;
                case Log.VERBOSE:
                    Log.v(clazz, msg);
                    break;
                case Log.WARN:
                    Log.w(clazz, msg);
                    break;
                case Log.ERROR:
                    Log.e(clazz, msg);
                    break;
            }
        }
        if ((MYLOG_WRITE_SD_SWITCH) && (level>=OUT_LEVEL))
        {
            // The level is written as its number, so Log.ERROR appears as "6".
            writeLogToSd(String.valueOf(level),clazz, msg);
        }
    }

    /**
     *写日志到sd卡
     *
     */
    private static synchronized void writeLogToSd(String level, String tag, String text) {
        // One Date feeds both the file name and the header, so each entry lands in the file for
        // the day its timestamp shows.
        Date nowtime = new Date();
        String needWriteFile = new SimpleDateFormat("yyyy-MM-dd")
                .format(nowtime);
        // The header reads "yyyy-MM-dd HH:mm:ss level tag", for example "... 6 Main".
        String needWriteMessage = mylogsdf.format(nowtime) + " " +level+" "+tag;

        if(isUseSD()){
            try {
                File dir = new File(MYLOG_SD_DIR + File.separator+LOG_FILE_NAME);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The file name is the date pattern followed directly by log.txt, with no
                // separator, so there is one file per day.
                logFile = new File(MYLOG_SD_DIR
                        + File.separator + LOG_FILE_NAME +File.separator+ needWriteFile + MYLOG_SD_FILE);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                // The writer opens in append mode, and each entry is written as header, newline,
                // text, newline and one more "\n".
                fileWriter = new FileWriter(logFile, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(needWriteMessage);
                bufferedWriter.newLine();
                bufferedWriter.write(text);
                bufferedWriter.newLine();
                bufferedWriter.write("\n");
                bufferedWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeWriter(fileWriter);
                closeWriter(bufferedWriter);
            }
        }else{
            // When storage is not mounted, the entry is dropped and the user sees a tip message
            // instead.
            MainApplication.getIns().tip("sd卡不能使用");
        }

    }
    private static void closeWriter(Writer writer){
        if(writer!=null){
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测SD卡是否可用
     */
    private static boolean isUseSD() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 删除制定的日志文件
     */
    public static void delLogFile() {
        Date nowtime = new Date();

        Calendar time = Calendar.getInstance();
        time.setTime(nowtime);
        // Calendar is lenient by default, so day 0 rolls back. On the 1st, with 1 save day, this
        // yields the last day of the previous month.
        time.set(Calendar.DAY_OF_MONTH, nowtime.getDate()
                - SDCARD_LOG_FILE_SAVE_DAYS);
        String needDelFile = new SimpleDateFormat("yyyy-MM-dd").format(time
                .getTime());
        File file = new File(MYLOG_SD_DIR + File.separator+LOG_FILE_NAME +File.separator+ needDelFile + MYLOG_SD_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean isDebugMode() {
        try {
            ApplicationInfo info = MainApplication.getIns().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //因为android的log输入的最大字符数有限制
    public static void d(String msg) {
        // Only while logable; these never write to the file. A 7000-character message goes out as
        // pieces starting at 0, 3000 and 6000, and the last piece holds 1000 characters. i and e
        // below differ only in level.
        if (msg == null) {
            return;
        }
        if (Debug.logable) {
            if (msg.length() > 3000) {
                for (int i = 0; i < msg.length(); i += 3000) {
                    if (i + 3000 < msg.length()) {
                        Log.d("--sdcmcc--", msg.substring(i, i + 3000));
                    } else {
                        Log.d("--sdcmcc--", msg.substring(i, msg.length()));
                    }
                }
            } else {
                Log.d("--sdcmcc--", msg);
            }
        }
    }
    //因为android的log输入的最大字符数有限制
    public static void i(String msg) {
        if (msg == null) {
            return;
        }
        if (Debug.logable) {
            if (msg.length() > 3000) {
                for (int i = 0; i < msg.length(); i += 3000) {
                    if (i + 3000 < msg.length()) {
                        Log.i("--sdcmcc--", msg.substring(i, i + 3000));
                    } else {
                        Log.i("--sdcmcc--", msg.substring(i, msg.length()));
                    }
                }
            } else {
                Log.i("--sdcmcc--", msg);
            }
        }
    }
    //因为android的log输入的最大字符数有限制
    public static void e(String msg) {
        if (msg == null) {
            return;
        }
        if (Debug.logable) {
            if (msg.length() > 3000) {
                for (int i = 0; i < msg.length(); i += 3000) {
                    if (i + 3000 < msg.length()) {
                        Log.e("--sdcmcc--", msg.substring(i, i + 3000));
                    } else {
                        Log.e("--sdcmcc--", msg.substring(i, msg.length()));
                    }
                }
            } else {
                Log.e("--sdcmcc--", msg);
            }
        }
    }
}
