/*
 * Checks a server for a newer app version and, if the user agrees, downloads and installs it.
 * execute tests connectivity, then WorkTask posts the app's process name and version name as JSON
 * to the configured URL and maps the reply onto Result. A code of 200 with data status "1" shows
 * the release note, and confirming starts DownloadTask, which saves the file under the public
 * Downloads folder with progress shown and then opens the system installer. Other replies finish
 * the calling Activity and open MainActivity, at once or after the error tip closes, so the
 * context must be an Activity.
 */
package com.privitec.police.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.privitec.police.R;
import com.privitec.police.ui.activity.MainActivity;
import com.privitec.police.ui.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UpdateTask {
    /**
     * Content type of the version-check request body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public void execute(Context context) {
        // With no connected network nothing is started; only an error dialog appears.
        if (isNetworkConnected(context)) {
            new WorkTask(context).execute();
        } else {
            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("系统提示:手机网络连接失败，请打开网络")
                    .show();
        }
    }

    private boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as offline; otherwise the network must be
        // both available and connected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    private void requestPermission(final Context context) {
        // Runtime storage permissions exist only from API 23; the request returns at once without
        // waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    // 下载版本
    private class DownloadTask extends AsyncTask<String, String, Result> {

        /**
         * Downloads the installer from the URL passed to execute, behind a non-cancelable progress
         * dialog that onProgressUpdate rewrites with received and total megabytes.
         */
        private SweetAlertDialog dialog;
        private Context context;

        private DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setContentText("下载新版本");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Result doInBackground(String... params) {
            // On success only the file is set, so the code is whatever a new Result holds;
            // onPostExecute treats any code other than 1 as failure, and an exception stores code
            // 0 with its message.
            Result r = new Result();
            try {
                File file = getFileFromServer(params[0]);
                r.setFile(file);
            } catch (Exception e) {
                Log.e("版本更新失败", Log.getStackTraceString(e));
                r.setCode(0);
                r.setMsg(e.getMessage());
            }
            return r;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result.getCode() != 1) {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("版本更新失败").setContentText("新版本下载失败" + result.getMsg()).show();
            } else {
                File file = result.getFile();
                // A null file means external storage was not mounted, so nothing was downloaded.
                if (file == null) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("版本更新失败").setContentText("下载新版本失败").show();
                } else {
                    installApk(file);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values holds bytes received and the total length, both as text, in the order
            // publishProgress sends them.
            dialog.setContentText(mb(values[0]) + "/" + mb(values[1]) + "MB");
        }

        private String mb(String v) {
            // Converts bytes to megabytes with two decimals, rounding half up: 1572864 bytes gives
            // 1.50.
            BigDecimal m = new BigDecimal(1024 * 1024);
            return new BigDecimal(v).divide(m, 2, BigDecimal.ROUND_HALF_UP).toString();
        }

        public File getFileFromServer(String path) throws Exception {
            // 判断SD卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                    conn.setConnectTimeout(5000);
                    // 获取到文件的大小
                    int length = conn.getContentLength();
                    // The name is the text after the URL's last slash, e.g. a URL ending in
                    // /app-release.apk saves as app-release.apk in the public Downloads folder,
                    // replacing any file of that name.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path.substring(path.lastIndexOf("/") + 1));
                    File dir = file.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bis = new BufferedInputStream(conn.getInputStream());
                    // Reads 4 KB at a time and publishes the running total after each chunk;
                    // length is the size the server reported, or -1 when it sent none.
                    byte[] buffer = new byte[1024 * 4];
                    int len = -1;
                    int total = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        total = total + len;
                        publishProgress(String.valueOf(total), String.valueOf(length));
                    }
                    return file;
                } finally {
                    // If an exception came before a stream was opened its variable is still null;
                    // the NullPointerException from close is caught and logged like any close
                    // failure, so the first exception still propagates.
                    try {
                        bis.close();
                    } catch (Exception e) {
                        Log.e("下载新版本失败", Log.getStackTraceString(e));
                    }
                    try {
                        bos.close();
                    } catch (Exception e) {
                        Log.e("下载新版本失败", Log.getStackTraceString(e));
                    }
                }
            }
            // Reached only when external storage is not mounted.
            return null;
        }

        /**
         * 安装应用
         *
         * @param file
         */
        protected void installApk(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            // 判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0版本使用，在manifest中配置provider ，content:xxx://name/xxxx
                Uri contentUri = FileProvider.getUriForFile(context, "com.privitec.police.fileprovider", file);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    // 检测版本
    private class WorkTask extends AsyncTask<Void, Void, Result> {

        /**
         * Asks the server whether an update exists, behind a non-cancelable progress dialog.
         */
        private SweetAlertDialog dialog;
        private Context context;

        private WorkTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setContentText("版本更新");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result r = null;
            try {
                OkHttpClient client = new OkHttpClient();
                JSONObject requestJson = new JSONObject();
                // The body is {"appid": process name, "version": version name}; the process name
                // is the package name unless the manifest sets another.
                requestJson.put("appid", context.getApplicationInfo().processName);
                requestJson.put("version", Util.getVersionName());

                RequestBody body = RequestBody.create(JSON, requestJson.toJSONString());
                Request request = new Request.Builder()
                        .url(context.getString(R.string.apk_version_url))
                        .post(body)
                        .build();
                // Any failure here, such as a network error, a missing body or a reply that can't
                // be read as JSON for Result, becomes a Result with code 0 and the exception
                // message.
                String resultString = client.newCall(request).execute().body().string();
                // 版本检测
                Log.d("updateTask", resultString);
                JSONObject.parse(resultString);
                r = JSONObject.parseObject(resultString, Result.class);
            } catch (Exception e) {
                Log.e("版本更新失败", Log.getStackTraceString(e));
                r = new Result();
                r.setCode(0);
                r.setMsg(e.getMessage());
            }
            return r;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Only code 200 counts as a successful check; closing the error tip finishes this
            // Activity and opens MainActivity, so the app continues without updating.
            if (result.getCode() != 200) {
                SweetAlertDialog errorDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setContentText("版本更新失败" + result.getMsg());
                // 提示关闭后再进入首页
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((Activity) context).finish();
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                });
                errorDialog.show();
            } else {

                // Status "1" marks an available update; missing data or any other status means no
                // update, and the app goes straight to MainActivity.
                if (result.getData() != null && "1".equals(result.getData().getStatus())) {

                    requestPermission(context);

                    try {
                        final Result.Version version = result.getData();
                        String versionName = version.getVersion();
                        String description = version.getNote();
                        final String url = version.getUrl();
                        // The note may contain the two characters backslash and n; the regex turns
                        // each such pair into a real line break. A null note throws here and is
                        // caught below, showing an error dialog instead.
                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("版本更新内容")
                                .setContentText("版本升级" + versionName + "\n" + description.replaceAll("\\\\n", "\n"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The download starts only on confirm; in this path this
                                        // Activity is not finished, so the installer opens on top
                                        // of it.
                                        new DownloadTask(context).execute(url);
                                        sDialog.dismissWithAnimation();
                                    }
                                }).show();
                    } catch (Exception e) {
                        Log.e("版本更新失败", Log.getStackTraceString(e));
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setContentText("版本更新失败" + e.getMessage()).show();

                    }
                } else {
                    ((Activity) context).finish();
                    context.startActivity(new Intent(context, MainActivity.class));
                }
            }
        }
    }
}
