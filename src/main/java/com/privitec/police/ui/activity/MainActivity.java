/*
 * Hosts the web app in a WebView and gives its pages a JavaScript bridge for native features:
 * photo, album, video and file picks that end in a multipart upload, QR scans, NFC reads and
 * writes, contacts, one-shot location, dialing, browsing and downloads. Each bridge call takes a
 * hook key from the page, and each outcome is handed back through jsCallback, which runs the
 * page's appCallback with that key and a JSON string whose errorCode is 1 on success and 0 on
 * failure. Camera, album, video and file requests leave through startActivityForResult and finish
 * in onActivityResult, so their hook key waits in the shared webHookKey field. QR and NFC requests
 * use RxActivityResult and keep the key in their closures, while location keeps it in the bridge
 * object's locationHook until answered.
 */
package com.privitec.police.ui.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MainApplication;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.mt.mtloadingmanager.LoadingManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privitec.police.BaseActivity;
import com.privitec.police.R;
import com.privitec.police.contact.Contact;
import com.privitec.police.contact.ContactUtil;
import com.privitec.police.nfc.NfcActivity;
import com.privitec.police.qrCode.ui.CaptureActivity;
import com.privitec.police.ui.utils.MyLog;
import com.privitec.police.ui.utils.PictureCompressUtil;
import com.privitec.police.ui.utils.UriUtils;
import com.privitec.police.webview.ActivityResult;
import com.privitec.police.webview.RxActivityResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends BaseActivity {
    private   WebSettings webSettings;
    private   WebView webView;
    /**
     * Hook key of the latest camera, album, video or file request, read by onActivityResult to
     * answer the page. Only one such request is tracked at a time: a second call before the first
     * returns replaces the key, and both results are then reported under the newer key.
     */
    private   String webHookKey;

    /**
     * Shown with an uploading message by uploadOk and hidden in both of its OkHttp callbacks.
     */
    private   LoadingManager loadingManager;

    /**
     * Time of the back press that last showed the exit hint; onKeyDown compares it with the
     * current time using a 2000 ms window. Starting at 0 means the first press with no history
     * always shows the hint rather than exiting.
     */
    private long exitTime = 0;
    /**
     * Request codes 102, 103, 104 and 211 are handled in the switch of onActivityResult; the QR
     * code 209 and NFC code 210 are used with RxActivityResult and fall to the default branch
     * there.
     */
    public static final int REQUEST_CODE_RECORD_CAMERA = 102;  // 拍照
    public static final int REQUEST_CODE_RECORD_ALBUM = 103;  // 相册
    public static final int REQUEST_CODE_RECORD_VIDEO = 104;  // 视频
    public static final int REQUEST_CODE_RECORD_QRCODE = 209;  // 扫码
    public static final int REQUEST_CODE_RECORD_NFC = 210;  // NFC
    public static final int REQUEST_CODE_RECORD_FILE = 211;  // 文件
    /**
     * The single bridge instance, registered under the name javascriptObject; location() also
     * reads and clears its locationHook.
     */
    private JavaScriptObject javascriptObject;
    /**
     * Loading view, shown while page progress is below 100 and hidden at 100.
     */
    private LinearLayout loadimg;
    /**
     * Path the camera app is told to write the photo to; set just before the capture starts and
     * read back in onActivityResult to compress and upload that same file.
     */
    private String imageFilePath;

    /**
     * Last location result as a JSON string; it is static, so it lives on past this activity and
     * is overwritten by each new fix.
     */
    public static String locationResult = "";  //定位的参数
    /**
     * Created lazily in location() and destroyed and cleared in onDestroy, so each activity
     * instance that asks for location gets a client again.
     */
    public static AMapLocationClient locationClient = null;  //定位的初始化
    /**
     * Built once, on the first granted location request, with battery-saving, one-shot and
     * no-cache settings; being static, it stays set across activity instances because onDestroy
     * does not clear it.
     */
    private static AMapLocationClientOption locationOption = null;  //定位模式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first: it looks up webView and loadimg, which initWebParams
        // dereferences right away.
        initView();
        loadimg.setVisibility(View.VISIBLE);
        initWebParams();

        //Android7.0调用相机报FileUriExposedException解决
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // Needed by uploadOk to show progress while a file is sent.
        loadingManager = new LoadingManager(this);

    }

    /**
     * Finds the WebView and loading view, registers the bridge, and maps the back key to WebView
     * history.
     */
    private void initView() {

        webView = findViewById(R.id.webView);
        loadimg = findViewById(R.id.loading_img);
        //注册js接口
        javascriptObject = new JavaScriptObject(this);
        // Page scripts reach the bridge as window.javascriptObject; only its methods marked
        // @JavascriptInterface are callable from JavaScript.
        webView.addJavascriptInterface(javascriptObject, "javascriptObject");

        // Consumes only the key-down of BACK, and only while the WebView has history to go back
        // to; every other key, and BACK on the first page, returns false so the activity's
        // onKeyDown can handle the exit prompt.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //表示按返回键时的操作
                        if (webView.canGoBack()) { //表示按返回键
                            webView.goBack();   //后退
                            return true;    //已处理
                        }
                    }
                }
                return false;
            }
        });
    }

    /*
     * 初始化WebView
     * */
    private void initWebParams() {
        // Third-party cookies can only be enabled per WebView from Lollipop on, where this
        // CookieManager method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        loadimg.setVisibility(View.VISIBLE);
        // Goes through the local loadUrl, which closes the activity when the configured home URL
        // is malformed instead of loading it.
        loadUrl(getString(R.string.home_url));

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//显示缩放控件
        // Starts the page at 25 percent zoom; with wide viewport and overview mode set below, the
        // page is first laid out zoomed out to fit the screen width.
        webView.setInitialScale(25);    //为25%，最小缩放等级

        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小

        //下面是实现WEB自适应屏幕
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Passwords are not stored by the WebView, while form data is (setSaveFormData below).
        webSettings.setSavePassword(false);//不保存密码
        // These three settings keep page scripts from reading local files through file URLs or
        // from using file pages to reach other origins.
        webSettings.setAllowFileAccess(false); //禁用文件访问
        webSettings.setAllowFileAccessFromFileURLs(false); //禁止加载file://类型的url
        webSettings.setAllowUniversalAccessFromFileURLs(false);//禁止通过AJAX访问 file://url资源
        webSettings.setSaveFormData(true);
        webSettings.setLoadsImagesAutomatically(true);//加载图片排除图片影响
        // Render priority and the fixed 18 px default font size apply to every page loaded in this
        // WebView.
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//高优先级
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认模式
        webSettings.setDefaultFontSize(18);//默认18
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is switched on only when MyLog reports debug mode,
            // so release builds keep it off.
            WebView.setWebContentsDebuggingEnabled(MyLog.isDebugMode());
        }
        //不允许https页面中加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may not load any http sub-resource; such requests are blocked rather
            // than shown with a warning.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Applies the remaining settings, including user agent, geolocation, storage and the
        // removal of built-in JavaScript interfaces, before JavaScript is enabled.
        setParam();

        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        //针对一些web页面生效
        webView.requestFocus();

        webView.setWebChromeClient(new WebChromeClient());
        //在当前WebView中打开链接
        webView.setWebViewClient(new WebViewClient());

        webSettings.setLoadsImagesAutomatically(true);
        //监听加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    MyLog.i("加载完成1。。。。。");
                    loadimg.setVisibility(View.GONE);
                } else {
                    loadimg.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Sets user agent, zoom controls, geolocation and storage options, removes interfaces the
     * platform may inject, requests focus for text input, and empties the cache.
     */
    private void setParam() {
        // An app-private directory named database, created by getDir if absent, used as the
        // WebView's geolocation permission store.
        final String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // Sets the platform's default user agent explicitly, so pages see the same string a stock
        // WebView would send.
        String userAgent = WebSettings.getDefaultUserAgent(this);
        webSettings.setUserAgentString(userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//设置是否显示缩放控件
            // Hides the on-screen zoom buttons while pinch zoom, enabled earlier, keeps working.
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setAppCacheEnabled(true);//设置应用缓存
        // DOM storage and database support let the web app keep localStorage and Web SQL data
        // between page loads.
        webSettings.setDomStorageEnabled(true);    //设置HTML5缓存
        webSettings.setDatabaseEnabled(true);
        // Lets media start playing without a user tap on the page.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //removeJavascriptInterface
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 添加获取focus
        webView.setFocusable(true);
        // Focus is requested so soft-keyboard input reaches form fields on the page.
        webView.setFocusableInTouchMode(true);
        webView.requestFocusFromTouch();
        //清除缓存
        webView.clearCache(true);
    }


    /**
     * Checks the URL with java.net.URL before loading; a string the parser rejects, such as one
     * with no scheme, throws MalformedURLException and the activity finishes instead of showing a
     * blank page.
     */
    private void loadUrl(String url) {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            finish();
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns results from the camera, album, video and file pickers into an upload, answering
        // the page under webHookKey.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or capture returns without any callback, so the page's hook stays
        // unanswered.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The camera writes to the EXTRA_OUTPUT path and may return no intent, so missing data is
        // an error only for the other codes; those report errorCode 0 with a missing-file message.
        if (data == null && requestCode != REQUEST_CODE_RECORD_CAMERA) {
            JSONObject obj = new JSONObject();
            obj.put("errorCode", 0);
            obj.put("errorInfo", "未获取到文件");
            jsCallback(webHookKey, obj.toJSONString());
            return;
        }
        Uri uri = null;
        String path = null;
        if (requestCode != REQUEST_CODE_RECORD_CAMERA) {
            // For every non-camera code data is non-null here, because the check above already
            // returned when it was null.
            uri = data.getData();
        }

        switch (requestCode) {
            case REQUEST_CODE_RECORD_ALBUM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Resolves the content URI from the picker to a file-system path, which is
                    // needed to name and compress the file.
                    path = UriUtils.getPath(this, uri);
                }
                //path  原图地址，压缩到缓存目录，原图不动；不能压缩时上传原图
                File compressed = new File(getCacheDir(), new File(path).getName());
                try {
                    // Compresses the picture at path into the cache copy, passing 1024 and false
                    // as the remaining arguments.
                    new PictureCompressUtil().compressByQuality(path, compressed.getPath(), 1024, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When compression throws, the original file is uploaded instead of a possibly
                    // partial cache copy.
                    compressed = new File(path);
                }
                // The delete flag is true only when a cache copy is being sent: a cache path
                // differs from the original path, while the fallback makes both equal and gives
                // false, so the user's original is never deleted.
                uploadOk(compressed, getString(R.string.upload_image_url), webHookKey, !compressed.getPath().equals(path));
                break;
            case REQUEST_CODE_RECORD_CAMERA:

                try {
                    // Compresses the photo in place over itself; if that throws, the uncompressed
                    // photo is still uploaded below.
                    new PictureCompressUtil().compressByQuality(imageFilePath, imageFilePath, 1024, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The photo was created by this app at imageFilePath, so it is deleted once the
                // server responds.
                uploadOk(new File(imageFilePath), getString(R.string.upload_image_url), webHookKey, true);
                break;
            case REQUEST_CODE_RECORD_FILE:
                String file = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    file = UriUtils.getPath(this, uri);
                }

                // The picked file belongs to the user, so delete is false; it goes to the same
                // upload address as images.
                uploadOk(new File(file), getString(R.string.upload_image_url), webHookKey, false);
                break;
            case REQUEST_CODE_RECORD_VIDEO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = UriUtils.getPath(this, uri);
                }
                // The recorded video is resolved from the returned URI, uploaded to the same
                // address, and deleted once a response arrives.
                uploadOk(new File(path), getString(R.string.upload_image_url), webHookKey, true);
                break;

            // QR and NFC results, and any other code, are handled elsewhere or ignored.
            default:
                break;
        }
    }

    /**
     * js回调函数
     *
     * @param hookKey 回调key
     * @param result  返回內容
     */
    public void jsCallback(final String hookKey, final String result) {

        // Nothing is sent when the WebView is gone or the key is empty, so a bridge call made with
        // an empty hook never hears back.
        if (webView != null && !TextUtils.isEmpty(hookKey)) {

            // Posted to the UI thread because the WebView may only be driven from there, while
            // callers include OkHttp and bridge threads. Both arguments become JS string literals,
            // so a result of {"errorCode":0} reaches appCallback as a string the page has to
            // parse.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 参数以JSON字符串字面量传入，避免内容中的引号破坏脚本
                    webView.loadUrl("javascript:appCallback(" + JSONObject.toJSONString(hookKey) + ","
                            + JSONObject.toJSONString(result) + ")");
                }
            });
        }
    }


    private class JavaScriptObject {
        /**
         * The activity itself, passed in initView; used for permission requests, contacts and
         * system services.
         */
        private Context context;

        /**
         * Hook of the pending location request, set by getLocation and cleared by location() once
         * the page has been answered.
         */
        public String locationHook = null;  //定位专用的回调函数(参数)

        public JavaScriptObject(Context context) {
            this.context = context;
        }

        /**
         * 扫码
         */
        @JavascriptInterface
        public void normalTdcodeIgnoreLogin(final String hookKey) {
            // Asks for the camera permission, then opens CaptureActivity in its simple mode and
            // returns the scanned text to the page.
            final RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);// 创建一个Intent对象
                                    intent.putExtra("fromWebView", true);//启动来自webview的页面
                                    intent.putExtra("simpleScanner", true);//启动简单版的页面

                                    // RxActivityResult delivers the scanner's result as an
                                    // observable; the subscription is made on a new thread and
                                    // results are observed on the main thread.
                                    RxActivityResult.startActivityForResult(MainActivity.this, intent, REQUEST_CODE_RECORD_QRCODE)
                                            .subscribeOn(Schedulers.newThread())//子线程处理
                                            .observeOn(AndroidSchedulers.mainThread())//主线程更新UI
                                            .subscribe(new Observer<ActivityResult>() {
                                                // Kept so the subscription can be disposed once the
                                                // matching result arrives.
                                                Disposable d;

                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    this.d = d;
                                                }

                                                @Override
                                                public void onNext(final ActivityResult result) {

                                                    // Results for other request codes are skipped and
                                                    // the subscription stays open, waiting for the
                                                    // scanner's own result.
                                                    if (result.getRequestCode() != REQUEST_CODE_RECORD_QRCODE) {
                                                        return;
                                                    }
                                                    // Disposed after the first matching result, so later
                                                    // results cannot answer this hook a second time.
                                                    if (!d.isDisposed()) {
                                                        d.dispose();
                                                    }

                                                    // A failed or cancelled scan, or one without text,
                                                    // ends silently: the page receives no callback.
                                                    if (result == null || !result.isOk()) {
                                                        return;//没有数据
                                                    }

                                                    final Intent intent = result.getData();
                                                    if (intent == null || TextUtils.isEmpty(intent.getStringExtra("sResult"))) {
                                                        return;
                                                    }

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Success carries errorCode 1 and the scanned text
                                                            // from the sResult extra under resultInfo.
                                                            JSONObject obj = new JSONObject();

                                                            obj.put("errorCode", 1);
                                                            obj.put("resultInfo", intent.getStringExtra("sResult"));
                                                            jsCallback(hookKey, obj.toJSONString());
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Errors from the result stream reach the page as
                                                    // errorCode 0 with the throwable's text.
                                                    JSONObject obj = new JSONObject();

                                                    obj.put("errorCode", 0);
                                                    obj.put("errorInfo", e.toString());

                                                    jsCallback(hookKey, obj.toJSONString());
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });

                                } catch (Exception e) {

                                    // An exception while starting the scanner is only printed; the
                                    // page gets no callback for it.
                                    e.printStackTrace();
                                }
                            } else {
                                // On denial the page is told at once with errorCode 0, then a
                                // dialog built by showPermissionDialog offers to open the
                                // settings.
                                JSONObject obj = new JSONObject();

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");

                                jsCallback(hookKey, obj.toJSONString());


                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");
                            }
                        }

                    });
        }

        /*
         * @name toHandleCamera
         * @description 根据Js发过来的指令，选择跳转到相机还是相册，并上传图片
         * @isCallBack 是
         */
        @JavascriptInterface
        public void toHandleCamera(final String hookKey) {
            // Stored before the permission prompt because onActivityResult has only this field to
            // know which hook to answer.
            webHookKey = hookKey;
            RxPermissions rxPermissions = RxPermissions.getInstance(context);
            // RxPermissions emits one Boolean for the whole set: true only when camera, write and
            // read storage are all granted.
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        // Offers two choices, album and camera; each ends in onActivityResult with
                        // its own request code.
                        ActionSheetDialog dialog = new ActionSheetDialog(MainActivity.this)
                                .builder()
                                .setTitle("请选择");
                        dialog.addSheetItem("相册", null,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Opens a content picker limited to images; the result
                                        // comes back as REQUEST_CODE_RECORD_ALBUM.
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(intent, REQUEST_CODE_RECORD_ALBUM);
                                    }
                                });
                        dialog.addSheetItem("拍照", null,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The file name is the text of new Date() plus .jpg in the
                                        // external storage root; Date.toString() includes spaces
                                        // and colons, and the name changes each second.
                                        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + new Date() + ".jpg"; //图片路径
                                        // A file URI is handed to the camera app as EXTRA_OUTPUT,
                                        // so the picture lands at imageFilePath and the returned
                                        // intent may carry no data.
                                        Uri imageUri = Uri.fromFile(new File(imageFilePath));
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(intent, REQUEST_CODE_RECORD_CAMERA);
                                    }
                                }).show();
                    } else {
                        // Same denial path as in the other bridge methods: errorCode 0 for the
                        // page, then the settings dialog.
                        JSONObject obj = new JSONObject();

                        obj.put("errorCode", 0);
                        obj.put("errorInfo", "授权失败");

                        jsCallback(hookKey, obj.toJSONString());
                        //未授权
                        showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                , getResources().getString(R.string.dialog_cancle_text)
                                , getResources().getString(R.string.dialog_open_text)
                                , "");
                    }

                }

            });

        }


        /*
         * @name toHandleOnlyCamera
         * @description 根据Js发过来的指令，跳转到相机拍照并上传图片
         * @isCallBack 是
         */
        @JavascriptInterface
        public void toHandleOnlyCamera(final String hookKey) {
            // Camera-only variant of toHandleCamera; the hook waits in webHookKey the same way.
            webHookKey = hookKey;

            RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        // Builds the same date-based path as the camera choice in toHandleCamera,
                        // and onActivityResult reads it back from imageFilePath.
                        imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/" + new Date() + ".jpg"; //图片路径
                        Uri imageUri = Uri.fromFile(new File(imageFilePath));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, REQUEST_CODE_RECORD_CAMERA);
                    } else {
                        JSONObject obj = new JSONObject();

                        obj.put("errorCode", 0);
                        obj.put("errorInfo", "授权失败");

                        jsCallback(hookKey, obj.toJSONString());
                        //未授权
                        showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                , getResources().getString(R.string.dialog_cancle_text)
                                , getResources().getString(R.string.dialog_open_text)
                                , "");
                    }

                }

            });

        }

        /*
         * @name handleVideo
         * @description 根据Js发过来的指令，跳转到相机录像并上传视频
         * @isCallBack 是
         */
        @JavascriptInterface
        public void handleVideo(final String hookKey) {
            // Records a video and uploads it; only the camera permission is requested here.
            webHookKey = hookKey;

            RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                // This output path is not kept in a field; onActivityResult
                                // uploads whatever path the returned intent's URI resolves to.
                                String fileName = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + "/" + new Date() + ".mp4";
                                Uri imageUri = Uri.fromFile(new File(fileName));
                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                //设置最大清晰度
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                //最大时长
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);

                                startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                            } else {
                                JSONObject obj = new JSONObject();

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");

                                jsCallback(hookKey, obj.toJSONString());
                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");
                            }

                        }

                    });


        }

        /**
         * 获取联系人
         *
         * @param hookKey 回调key
         */
        @JavascriptInterface
        public void getPhoneContacts(final String hookKey) {

            // Reads the device contacts and returns them in a single callback.
            final RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.READ_CONTACTS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {

                            JSONObject obj = new JSONObject();
                            if (aBoolean) {
                                // Contacts are read right inside the permission callback, and the
                                // list is serialized by fastjson under contactList.
                                ContactUtil contactUtil = new ContactUtil(context);
                                List<Contact> list = contactUtil.getPhoneContacts();

                                obj.put("errorCode", 1);
                                obj.put("contactList", list);
                            } else {
                                // Denial gives errorCode 0 and shows the permission dialog; unlike
                                // the camera methods, the callback is sent after the dialog, by
                                // the shared line below.
                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");
                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");

                            }
                            // One callback for both branches, so the page is always answered once
                            // per call.
                            jsCallback(hookKey, obj.toJSONString());
                        }
                    });
        }

        /**
         * 获取定位
         *
         * @param hookKey 回调key
         */
        @JavascriptInterface
        public void getLocation(String hookKey) {
            // Without a hook there is nowhere to send the result, so a toast is shown and no
            // location is started.
            if (TextUtils.isEmpty(hookKey)) {
                toast("未提供回调方法");
                return;
            }
            // Stored before location() starts, because the fix arrives later in the location
            // listener, which reads this field.
            this.locationHook = hookKey;
            location();  //高德定位
        }

        /**
         * 打开浏览器
         *
         * @param url 浏览器地址
         */
        @JavascriptInterface
        public void exportUrl(String url) {
            // Opens the URL in an external browser through openBrowser; any exception it raises is
            // shown as a long toast.
            try {
                openBrowser(this.context, url);
            } catch (Exception err) {
                Toast.makeText(this.context.getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
                err.printStackTrace();
            }
        }

        /**
         * 读取NFC
         *
         * @param hookKey 回调key
         */
        @JavascriptInterface
        public void handleReadNFC(final String hookKey) {
            // NFC is a normal-protection permission granted at install, so this request is
            // normally granted right away.
            final RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.NFC)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                Intent intent = new Intent(MainActivity.this, NfcActivity.class);// 创建一个Intent对象
                                // Started without a billNo extra, which is what separates a read
                                // from the write in handleWriteNFC.
                                RxActivityResult.startActivityForResult(MainActivity.this, intent, REQUEST_CODE_RECORD_NFC)
                                        .subscribeOn(Schedulers.newThread())//子线程处理
                                        .observeOn(AndroidSchedulers.mainThread())//主线程更新UI
                                        .subscribe(new Observer<ActivityResult>() {
                                            Disposable d;

                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                this.d = d;
                                            }

                                            @Override
                                            public void onNext(final ActivityResult result) {

                                                // Results with other request codes are skipped while
                                                // the subscription stays open.
                                                if (result.getRequestCode() != REQUEST_CODE_RECORD_NFC) {
                                                    return;
                                                } else {
                                                    // Disposed on the first NFC result so the hook is
                                                    // answered at most once; empty or failed results end
                                                    // without a callback.
                                                    if (!d.isDisposed()) {
                                                        d.dispose();
                                                    }
                                                    if (result == null || !result.isOk()) {
                                                        return;//没有数据
                                                    }
                                                    final Intent intent = result.getData();
                                                    if (intent == null || TextUtils.isEmpty(intent.getStringExtra("sResult"))) {
                                                        return;
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The card data is also printed to standard output
                                                            // before it is sent to the page.
                                                            System.out.println(intent.getStringExtra("sResult"));
                                                            JSONObject obj = new JSONObject();

                                                            obj.put("errorCode", 1);
                                                            // The card data from the sResult extra goes back
                                                            // under resultInfo with errorCode 1.
                                                            obj.put("resultInfo", intent.getStringExtra("sResult"));

                                                            jsCallback(hookKey, obj.toJSONString());
                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Stream errors reach the page as errorCode 0 with
                                                // the throwable's text.
                                                JSONObject obj = new JSONObject();

                                                obj.put("errorCode", 0);
                                                obj.put("errorInfo", e.toString());

                                                jsCallback(hookKey, obj.toJSONString());
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            } else {
                                // Denial answers the page with errorCode 0, then opens the
                                // settings dialog.
                                JSONObject obj = new JSONObject();

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");

                                jsCallback(hookKey, obj.toJSONString());
                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");
                            }

                        }

                    });
        }

        /**
         * 写卡
         *
         * @param hookKey 回调key
         * @param billNo  单据号
         */
        @JavascriptInterface
        public void handleWriteNFC(final String hookKey, final String billNo) {
            // Same flow as handleReadNFC, except that NfcActivity receives the bill number to
            // write.
            final RxPermissions rxPermissions = RxPermissions.getInstance(context);
            rxPermissions.request(Manifest.permission.NFC)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                Intent intent = new Intent(MainActivity.this, NfcActivity.class);// 创建一个Intent对象
                                // The bill number goes to NfcActivity as the billNo extra; its
                                // result comes back in sResult like a read.
                                intent.putExtra("billNo", billNo);
                                RxActivityResult.startActivityForResult(MainActivity.this, intent, REQUEST_CODE_RECORD_NFC)
                                        .subscribeOn(Schedulers.newThread())//子线程处理
                                        .observeOn(AndroidSchedulers.mainThread())//主线程更新UI
                                        .subscribe(new Observer<ActivityResult>() {
                                            Disposable d;

                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                this.d = d;
                                            }

                                            @Override
                                            public void onNext(final ActivityResult result) {
                                                // Foreign request codes are skipped; the first NFC
                                                // result disposes the subscription.
                                                if (result.getRequestCode() != REQUEST_CODE_RECORD_NFC) {
                                                    return;
                                                } else {
                                                    if (!d.isDisposed()) {
                                                        d.dispose();
                                                    }
                                                    if (result == null || !result.isOk()) {
                                                        return;//没有数据
                                                    }
                                                    final Intent intent = result.getData();
                                                    if (intent == null || TextUtils.isEmpty(intent.getStringExtra("sResult"))) {
                                                        return;
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            System.out.println(intent.getStringExtra("sResult"));
                                                            JSONObject obj = new JSONObject();

                                                            obj.put("errorCode", 1);
                                                            obj.put("resultInfo", intent.getStringExtra("sResult"));

                                                            jsCallback(hookKey, obj.toJSONString());
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Stream errors reach the page as errorCode 0 with
                                                // the throwable's text.
                                                JSONObject obj = new JSONObject();

                                                obj.put("errorCode", 0);
                                                obj.put("errorInfo", e.toString());
                                                jsCallback(hookKey, obj.toJSONString());
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            } else {
                                // Denial answers the page with errorCode 0, then opens the
                                // settings dialog.
                                JSONObject obj = new JSONObject();

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");

                                jsCallback(hookKey, obj.toJSONString());
                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");
                            }

                        }

                    });

        }

        /*
         * @name handlerFileUpload
         * @description 根据Js发过来的指令跳转选择文件并上传
         * @isCallBack 是
         */
        @JavascriptInterface
        public void handlerFileUpload(final String hookKey, final String type) {
            // The hook waits in webHookKey; the picked file is uploaded in onActivityResult with
            // delete set to false.
            webHookKey = hookKey;

            RxPermissions rxPermissions = RxPermissions.getInstance(context);
            // Only read access to storage is needed to pick an existing file.
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                // Limits the picker to content that can be opened as a stream,
                                // which the upload needs.
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType(type);
                                startActivityForResult(intent, REQUEST_CODE_RECORD_FILE);
                            } else {
                                JSONObject obj = new JSONObject();

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", "授权失败");

                                jsCallback(hookKey, obj.toJSONString());
                                //未授权
                                showPermissionDialog(getResources().getString(R.string.camera_permission) + getResources().getString(R.string.permission)
                                        , getResources().getString(R.string.dialog_cancle_text)
                                        , getResources().getString(R.string.dialog_open_text)
                                        , "");
                            }
                        }

                    });
        }

        /**
         * 打开拨号
         *
         * @param param 电话号码
         */
        @JavascriptInterface
        public void handlerCallPhone(String param) {
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; param is
            // appended to tel: as given.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + param));
            startActivity(intent);
        }

        /**
         * 下载文件，失败时用浏览器打开
         */
        @JavascriptInterface
        public void handlerDownloadFile(String uri, String name) {
            // Downloads into the public Downloads folder through the system DownloadManager; any
            // exception while building or queueing the request falls back to opening the URI in a
            // browser.
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
                // Lets the media scanner index the file once the download finishes.
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                // A notification is shown while downloading and stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // name must resolve to a path inside the Downloads folder: report.pdf passes,
                // while ../report.pdf resolves to its parent and throws, which sends the URI to
                // the browser instead.
                if (!isInsideDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)) {
                    throw new IllegalArgumentException("文件名无效");
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

                // The system service does the download in the background; the id that enqueue
                // returns is not kept.
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);

                downloadManager.enqueue(request);
            } catch (Exception err) {
                // Fallback: the same URI opens in a browser; if that fails too, its message is
                // shown as a toast.
                try {
                    openBrowser(this.context, uri);
                } catch (Exception err1) {
                    Toast.makeText(this.context.getApplicationContext(), err1.getMessage(), Toast.LENGTH_LONG).show();
                    err1.printStackTrace();
                }
            }
        }

        /**
         * Compares canonical paths, which resolve .. and symbolic links. The added separator keeps
         * a sibling such as Download2 from matching a base of Download, and a name of . resolves
         * to the folder itself, giving false.
         */
        private boolean isInsideDir(File dir, String name) throws IOException {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }

    }

    /**
     * 定位
     */
    private void location() {
        // Requests location permission, starts a one-shot fix and answers the hook stored in
        // locationHook with it, or with the failure.
        RxPermissions rxPermissions = RxPermissions.getInstance(this);

        // RxPermissions emits true only when both coarse and fine location are granted.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {  //授权成功
                    if (locationClient == null) {
                        // Built on the application instance rather than the activity; the listener
                        // set below, however, still holds this activity, which onDestroy releases.
                        locationClient = new AMapLocationClient(MainApplication.getIns());
                    }
                    if (locationOption == null) {
                        locationOption = new AMapLocationClientOption();
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                        locationOption.setOnceLocation(true);
                        locationOption.setLocationCacheEnable(false);
                    }

                    //设置定位监听
                    locationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation location) {
                            // A null location is ignored without stopping the client or answering
                            // the page.
                            if (location == null) {
                                return;
                            }
                            MyLog.i("定位返回信息：" + location);

                            JSONObject obj = new JSONObject();

                            // An AMap error code of 0 means a valid fix; it is mapped to errorCode
                            // 1 for the page, and any other code to 0 with the SDK's error text.
                            if (location.getErrorCode() == 0) {
                                // Coordinates are sent as strings made by concatenation, for
                                // example a double 116.4 becomes the text 116.4.
                                String longitude = location.getLongitude() + "";  //经度
                                String latitude = location.getLatitude() + "";

                                String province = location.getProvince();
                                String city = location.getCity();
                                String cityNoSuffix = location.getCity(); //城市
                                if (!TextUtils.isEmpty(cityNoSuffix)) {
                                    cityNoSuffix.replace("市", "");
                                }
                                MyLog.i("定位经纬度：" + longitude + "," + latitude + "地理位置：" + province + "-"
                                        + city + "-" + location.getDistrict() + "城市编码：" + location.getAdCode());

                                // Nested under location in the reply, with country, province,
                                // city, district, codes and address as the SDK reports them.
                                JSONObject locationObj = new JSONObject();

                                locationObj.put("longitude", longitude);
                                locationObj.put("latitude", latitude);
                                locationObj.put("country", location.getCountry());
                                locationObj.put("province", province);
                                locationObj.put("city", city);
                                locationObj.put("cityCode", location.getCityCode());
                                locationObj.put("district", location.getDistrict());
                                locationObj.put("adCode", location.getAdCode());
                                locationObj.put("address", location.getAddress());

                                obj.put("location", locationObj);
                                obj.put("errorCode", 1);
                                obj.put("errorInfo", "");

                            } else {
                                //定位失败
                                MyLog.i("AmapError", "location Error, ErrCode:"
                                        + location.getErrorCode() + ", errInfo:"
                                        + location.getErrorInfo());

                                obj.put("errorCode", 0);
                                obj.put("errorInfo", location.getErrorInfo());
                            }

                            // Saved in the static field even when no hook is waiting, so the last
                            // result stays available.
                            locationResult = obj.toJSONString();

                            // The hook is answered once and cleared, and the client is stopped, so
                            // later fixes cannot call the page again for the same request.
                            if (!TextUtils.isEmpty(javascriptObject.locationHook)) {
                                jsCallback(javascriptObject.locationHook, locationResult);
                                javascriptObject.locationHook = null;
                            }
                            //停止定位
                            locationClient.stopLocation();
                        }
                    });

                    // Starts the fix; the result arrives later in the listener set above.
                    locationClient.startLocation();
                } else {

                    // On denial the page hears errorCode 0 only if a hook is waiting; no settings
                    // dialog is shown here, unlike the bridge methods.
                    JSONObject obj = new JSONObject();

                    obj.put("errorCode", 0);
                    obj.put("errorInfo", "授权失败");

                    if (!TextUtils.isEmpty(javascriptObject.locationHook)) {

                        jsCallback(javascriptObject.locationHook, obj.toJSONString());
                        javascriptObject.locationHook = null;
                    }
                }


            }
        }, new Consumer<Throwable>() {
            // Errors from the permission stream are printed and, if a hook is waiting, sent to the
            // page with errorCode 0, after which the hook is cleared.
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (!TextUtils.isEmpty(javascriptObject.locationHook)) {
                    JSONObject obj = new JSONObject();
                    obj.put("errorCode", 0);
                    obj.put("errorInfo", throwable.toString());
                    jsCallback(javascriptObject.locationHook, obj.toJSONString());
                    javascriptObject.locationHook = null;
                }
            }
        });
    }

    /**
     * 释放定位，其监听持有本页面
     */
    @Override
    protected void onDestroy() {
        // The location client is destroyed and cleared because its listener holds this activity;
        // the next location() call creates a new one, while the static option is kept.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 打开浏览器
     *
     * @param context 页面上下文
     * @param url     浏览器地址
     */
    public static void openBrowser(Context context, String url) {
        // 创建Intent，为跳转到浏览器做准备
        Intent intent = new Intent();
        // 设置动作（打开网络浏览器）
        intent.setAction(Intent.ACTION_VIEW);
        // 设置URL
        intent.setData(Uri.parse(url));
        // 判断用户是否安装有浏览器
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // The chooser is shown only when some app can view the URL; otherwise a short toast
            // asks for a browser. Being static, it can be called from the bridge with its own
            // context.
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传文件
     *
     * @param file    文件对象
     * @param url     上传地址
     * @param hookKey 回调key
     * @param delete  上传后是否删除文件(本应用拍摄或压缩的文件)
     */
    public void uploadOk(final File file, String url, final String hookKey, final boolean delete) {
        // Sends the file as a multipart form to url and answers hookKey with the server's JSON,
        // deleting the file after any response when delete is true.
        loadingManager.show("上传中");
        // A new client is built for each upload, with 60-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // Every file is sent as application/octet-stream whatever its real type.
        final MediaType fileType = MediaType.parse("application/octet-stream");

        // form表单提交
        RequestBody fileBody = RequestBody.create(fileType, file);

        // The form has two parts: a platform field with the value 4 and the file itself under the
        // name file, carrying the file's own name.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM) // 表单提交的数据的type
                .addFormDataPart("platform", "4") //这个是用来添加 extra data，将key=value加入到form中
                .addFormDataPart("file", file.getName(), fileBody)

                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // Runs asynchronously; the callbacks come on an OkHttp thread, and jsCallback moves the
        // page update to the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the file is kept, even when delete is true, and the page
                // gets errorCode 0 with the exception text.
                loadingManager.hide(null);
                JSONObject obj = new JSONObject();
                obj.put("errorCode", 0);
                obj.put("errorInfo", e.toString());
                jsCallback(hookKey, obj.toJSONString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //上传完成后删除本应用的文件
                if (delete) {
                    // Deletion happens on any HTTP response, before the body is read, including
                    // error statuses.
                    file.delete();
                }
                loadingManager.hide(null);

                JSONObject obj = new JSONObject();

                // The code follows the HTTP status: a 2xx gives 1, while for example 500 gives 0
                // but its body is still parsed into resultInfo.
                obj.put("errorCode", response.isSuccessful() ? 1 : 0);
                try {
                    // The body must be a JSON object; reading failures and bodies fastjson cannot
                    // parse replace the result with errorCode 0 and the exception text.
                    final String body = response.body().string();
                    obj.put("resultInfo", JSONObject.parseObject(body));
                } catch (IOException | JSONException e) {
                    obj.put("errorCode", 0);
                    obj.put("errorInfo", e.toString());
                }

                // Exactly one callback per response, whatever the status or parse outcome.
                jsCallback(hookKey, obj.toJSONString());


            }
        });
    }


    /**
     * On the first page, the first back press shows a hint and a second one within 2000 ms closes
     * the activity. For example, presses 1500 ms apart exit, while 2500 ms apart show the hint
     * again and restart the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history available this returns false and leaves going back to the WebView's own
            // key listener.
            if (!webView.canGoBack()) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }
        return false;
    }

}
