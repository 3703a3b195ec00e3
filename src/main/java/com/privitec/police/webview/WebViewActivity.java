/*
 * Hosts a WebView page and gives it a JavaScript bridge for native features: one-shot device
 * location, QR code scanning, camera thumbnails and opening links in an external browser. onCreate
 * reads the target url and title from the launch intent, registers the bridge object, applies
 * WebView settings and loads the page. A bridge method records a page-supplied callback name,
 * obtains a runtime permission through RxPermissions and starts the native work. The result comes
 * back as a JSON string with errorCode 1 for success or 0 for failure, delivered through
 * jsCallback as a call to the page's global appCallback function. The location client and its last
 * result are static, so all instances of this activity share them.
 */
package com.privitec.police.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.MainApplication;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privitec.police.BaseActivity;
import com.privitec.police.R;
import com.privitec.police.qrCode.ui.CaptureActivity;
import com.privitec.police.toolbar.ToolbarMenuEnum;
import com.privitec.police.ui.utils.MyLog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

///包装webview
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progress;
    private LinearLayout loading;
    /**
     * Single bridge instance; it also holds the pending callback names for location and camera
     * requests, which the result handlers read.
     */
    private JavaScriptObject javascriptObject;

    private String url;

    private String title;

    /**
     * Request code for the QR scanner launch; the scanner result is also checked against it.
     */
    public static final int RequestCodeTwoDimensionCodeFromWebView = 209;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        // Asks for storage access with request code 0; no handler here reacts to the answer, so
        // the page loads whether or not it is granted.
        requestPermission(this);
        initView();

        // Extras are read before initWebParams because that method loads the url only if one was
        // supplied.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (extras != null) {
                initIntent(extras);
            }
        }
        // title stays null when the intent has no "title" extra.
        initToolbar(title, ToolbarMenuEnum.PopupIcon);
        initWebParams();
    }

    /**
     * 申请外部储存读写权限
     *
     * @param mContext
     */
    private void requestPermission(Activity mContext) {
        // 申请存取sdcard权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                mContext,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
            }
        }
    }

    /**
     * The bridge must be registered before any page loads, so initView runs before initWebParams.
     */
    private void initView() {
        webView = findViewById(R.id.webview);
        loading = findViewById(R.id.loading_tv);
        progress = findViewById(R.id.progress);
        javascriptObject = new JavaScriptObject(this);
        // Pages reach the bridge as the global object javascriptObject, e.g.
        // javascriptObject.getLocation('onLoc').
        webView.addJavascriptInterface(javascriptObject,"javascriptObject");
    }

    private void initIntent(Bundle extras) {
        Intent intent = getIntent();
        if(intent == null)
            return;

        // The url comes from the extras Bundle and the title from the Intent. Both read the same
        // intent extras.
        url = extras.getString("url");
        if(intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebParams() {
        // From API 21 third-party cookies are off by default, so they are enabled for this
        // WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // With no url the loading view stays as laid out and nothing is loaded.
        if(!TextUtils.isEmpty(url)) {
            loading.setVisibility(View.VISIBLE);
            loadUrl(url);
        }
        webSettings = webView.getSettings();

        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true);  //显示变倍控件

        // Initial zoom of 25 percent. Together with the wide viewport and overview mode it fits
        // wide pages to the screen.
        webView.setInitialScale(25);
        webView.getSettings().setUseWideViewPort(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不保存用户名和密码，防明文存储盗取
        webSettings.setSavePassword(false);
        //防止File协议盗取私密文件
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //保存表单数据
        webSettings.setSaveFormData(true);
        // 加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDefaultFontSize(18);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//解决内容宽度超出屏幕宽度问题


        webSettings.setUseWideViewPort(true);

        //缩放操作
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true);  //显示变倍控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when MyLog reports debug mode.
            WebView.setWebContentsDebuggingEnabled(MyLog.isDebugMode());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP subresources on HTTPS pages from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setParam sets the user agent, geolocation, storage and focus options and clears the
        // cache before JavaScript is enabled below.
        setParam();

        webSettings.setJavaScriptEnabled(true);

        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // 加载图片
        webSettings.setLoadsImagesAutomatically(true);

        //进度条
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100. At 100 both the loading view and the progress bar are
                // hidden. Below 100 only the loading view is shown again, so after the first full
                // load the bar stays hidden.
                progress.setProgress(newProgress);
                if (newProgress == 100) {
                    MyLog.i("加载完成1。。。。。");
                    // 网页加载完成
                    loading.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                } else {
                    // 加载中
                    loading.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Static, so one location client serves every instance of this activity. It is created lazily
     * in location() and released in onDestroy.
     */
    public static AMapLocationClient locationClient = null;
    private static AMapLocationClientOption locationOption = null;
    /**
     * Last location JSON delivered, kept even after the callback name is cleared.
     */
    public static String locationResult = "";

    private void loadUrl(String u) {
        // The URL object is built only to validate the string, e.g. "example.com/page" has no
        // protocol and throws.
        try {
            URL url = new URL(u);
        } catch (MalformedURLException e) {
            // An unparseable url closes the activity instead of showing an empty WebView.
            this.finish();
            return;
        }
        webView.loadUrl(u);
    }

    private void setParam() {
        // getDir creates or opens a private app directory, used below as the geolocation database
        // path.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();// 设置定位的数据库路径
        webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setGeolocationDatabasePath(dir);// 设置定位的数据库路径
        webSettings.setAppCacheEnabled(true);  //开启应用程序的H5缓存功能
        //后两项设置 可以使js得到支持
        webSettings.setDomStorageEnabled(true);  //DOM Storage
        webSettings.setDatabaseEnabled(true);   //启用或禁止WebView访问数据库
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Takes these three interface names off the WebView so pages only see the bridge
        // registered in initView.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocusFromTouch();
        // Passing true also clears cached files on disk; the cache is per application, so every
        // WebView in the app is affected.
        webView.clearCache(true);//删除缓存
    }

    /**
     * Gets one location fix for the pending locationHook. It requests coarse and fine location,
     * builds the static client on first use and answers the page once through jsCallback. The hook
     * is cleared after every path that answers, so each getLocation call gets at most one reply.
     */
    @SuppressLint("CheckResult")
    private void location() {
        //启动定位
        RxPermissions.getInstance(WebViewActivity.this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean isGranted) throws Exception {
                                   // isGranted is true only when all requested permissions were
                                   // granted.
                                   if (isGranted) {

                                       //初始化定位
                                       if (locationClient == null) {
                                           // Created with the application context, so the client
                                           // is not tied to this activity's context.
                                           locationClient = new AMapLocationClient(MainApplication.getIns());
                                       }
                                       if (locationOption == null) {
                                           // The option object is static and built once, so its
                                           // settings stay the same for later activities.
                                           locationOption = new AMapLocationClientOption();
                                           //低功耗定位模式：仅用网络定位（Wi-Fi和基站定位）
                                           locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

                                           //获取一次定位结果
                                           locationOption.setOnceLocation(true);
                                           //关闭缓存机制
                                           locationOption.setLocationCacheEnable(false);
                                       }

                                       //给定位客户端对象设置定位监听
                                       locationClient.setLocationListener(new AMapLocationListener() {
                                           @Override
                                           public void onLocationChanged(final AMapLocation aMapLocation) {
                                               // A null fix is ignored and the hook stays pending.
                                               if (aMapLocation == null) {
                                                   return;
                                               }
                                               MyLog.i("定位返回信息：" + aMapLocation);
                                               JSONObject jsonObject = new JSONObject();

                                               // AMap reports success as error code 0. The JSON
                                               // sent to the page uses the opposite scheme, with 1
                                               // for success and 0 for failure.
                                               if (aMapLocation.getErrorCode() == 0) {
                                                   String longitude = "" + aMapLocation.getLongitude();//经度
                                                   String latitude = "" + aMapLocation.getLatitude();//纬度
                                                   String province = aMapLocation.getProvince();
                                                   String city = aMapLocation.getCity();
                                                   String cityCode = aMapLocation.getCity();
                                                   if (!TextUtils.isEmpty(cityCode)) {
                                                       cityCode.replace("市", "");
                                                   }
                                                   MyLog.i("定位经纬度：" + longitude + "," + latitude + "地理位置：" + province
                                                           + "-" + city + "-" + aMapLocation.getDistrict() + "城市编码：" + aMapLocation.getAdCode());
                                                   JSONObject location = new JSONObject();
                                                   location.put("longitude", longitude);
                                                   location.put("latitude", latitude);
                                                   location.put("country", aMapLocation.getCountry());
                                                   location.put("province", province);
                                                   location.put("city", city);
                                                   location.put("cityCode", aMapLocation.getCityCode());
                                                   location.put("district", aMapLocation.getDistrict());
                                                   location.put("adCode", aMapLocation.getAdCode());
                                                   location.put("address", aMapLocation.getAddress());
                                                   jsonObject.put("location", location);
                                                   // errorCode 1 with an empty errorInfo marks success
                                                   // for the page.
                                                   jsonObject.put("errorCode", 1);
                                                   jsonObject.put("errorInfo", "");
                                               } else {
                                                   //定位失败
                                                   MyLog.i("AmapError", "location Error, ErrCode:"
                                                           + aMapLocation.getErrorCode() + ", errInfo:"
                                                           + aMapLocation.getErrorInfo());
                                                   //定位失败回调
                                                   jsonObject.put("errorCode", 0);
                                                   jsonObject.put("errorInfo", aMapLocation.getErrorInfo());
                                               }
                                               locationResult = jsonObject.toJSONString();

                                               // The hook may already be empty, for example if
                                               // another fix arrived first. Then the result is only
                                               // stored in locationResult.
                                               if (!TextUtils.isEmpty(javascriptObject.locationHook)) {
                                                   jsCallback(javascriptObject.locationHook, locationResult);
                                                   // Clearing the hook keeps a later fix from calling
                                                   // the page twice. stopLocation below stops further
                                                   // updates.
                                                   javascriptObject.locationHook = null;
                                               }
                                               //定位结束
                                               locationClient.stopLocation();
                                           }
                                       });

                                       //开始定位
                                       locationClient.startLocation();
                                   } else {
                                       //用户授权失败
                                       JSONObject jsonObject = new JSONObject();
                                       // Denied permission answers the page with errorCode 0 and
                                       // does not start the client.
                                       jsonObject.put("errorCode", 0);
                                       jsonObject.put("errorInfo", "授权失败");

                                       if (!TextUtils.isEmpty(javascriptObject.locationHook)) {
                                           jsCallback(javascriptObject.locationHook, jsonObject.toJSONString());
                                           javascriptObject.locationHook = null;
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // A failing permission request also answers the page, with the
                                   // exception text as errorInfo.
                                   throwable.printStackTrace();
                                   if (!TextUtils.isEmpty(javascriptObject.locationHook)) {
                                       JSONObject jsonObject = new JSONObject();
                                       jsonObject.put("errorCode", 0);
                                       jsonObject.put("errorInfo", throwable.toString());
                                       jsCallback(javascriptObject.locationHook, jsonObject.toJSONString());
                                       javascriptObject.locationHook = null;
                                   }
                               }
                           }
                );
    }

    /**
     * Opens url in an external app through a chooser titled "请选择浏览器".
     */
    public static void openBrowser(Context mContext, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles ACTION_VIEW for the Uri. In
        // that case a short toast is shown instead of letting startActivity throw.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            //有浏览器
            mContext.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(mContext.getApplicationContext(), "请下载浏览器",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照返回：缩略图以JPEG的data URL交给页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful camera results are handled. A cancelled capture sends nothing to the
        // page, so cameraHook gets no reply.
        if (requestCode != JavaScriptObject.REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // The camera app returns a thumbnail Bitmap in the "data" extra.
        Object photo = data == null ? null : data.getParcelableExtra("data");
        if (photo instanceof Bitmap) {
            // JPEG at quality 90, then Base64 with NO_WRAP so the data URL has no line breaks
            // inside the JavaScript string.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jsonObject.put("errorCode", 1);
            jsonObject.put("resultInfo", "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } else {
            jsonObject.put("errorCode", 0);
            jsonObject.put("errorInfo", "未获取到照片");
        }
        // Answers the hook stored by appHandleCamera; cameraHook is not cleared here.
        jsCallback(javascriptObject.cameraHook, jsonObject.toJSONString());
    }

    /**
     * 释放定位，其监听持有本页面
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the static client makes the next location() call build a new one. Because the
        // client is shared, destroying any instance releases it for all.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    protected void onMenuClick(MenuItem item) {
        super.onMenuClick(item);
        switch (item.getItemId()) {
            // The refresh menu item reloads the current page when the WebView exists.
            case R.id.refresh:
                if(webView != null)
                webView.reload();
                break;
        }
    }

    /**
     * 连接H5
     */
    private class JavaScriptObject {

        /**
         * Request code passed to startActivityForResult for the camera and matched in
         * onActivityResult.
         */
        static final int REQUEST_IMAGE_CAPTURE = 1;
        private Context context;

        /**
         * Set by getLocation and cleared after a reply. It is read from the location callbacks.
         */
        public String locationHook = null;
        /**
         * Set by appHandleCamera before the permission request, so onActivityResult can still find
         * it after the camera returns.
         */
        public String cameraHook = null;

        public JavaScriptObject(Context context) {
            this.context = context;
        }

        /**
         * 应用获取位置
         *
         * @param hook
         */
        @JavascriptInterface
        public void getLocation(String hook) {
            // A null or empty callback name gets only a toast, because there would be no function
            // to answer.
            if (null == hook || hook.equals("")) {
                toast("未提供回调方法");
                return;
            }
            // A second call before the first reply overwrites the hook, so only the latest caller
            // is answered.
            locationHook = hook;
            location();
        }

        //普通二维码 免登录
        @JavascriptInterface
        public void normalTdcodeIgnoreLogin(final String hookKey) {
            // Asks for camera permission, opens the scanner and sends its text result to hookKey.
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) throws Exception {
                            if (isGranted) {
                                try {
                                    // The extras fromWebView and simpleScanner are passed to
                                    // CaptureActivity.
                                    Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
                                    intent.putExtra("fromWebView", true);
                                    intent.putExtra("simpleScanner", true);
                                    // The result stream is subscribed on a new thread and observed
                                    // on the main thread.
                                    RxActivityResult.startActivityForResult(WebViewActivity.this, intent, RequestCodeTwoDimensionCodeFromWebView)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<ActivityResult>() {
                                                Disposable disposable;

                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    disposable = d;
                                                }

                                                @Override
                                                public void onNext(ActivityResult activityResult) {
                                                    // Results with other request codes are ignored and
                                                    // the subscription stays open.
                                                    if (activityResult.getRequestCode() != RequestCodeTwoDimensionCodeFromWebView) {
                                                        return;
                                                    }
                                                    // Disposing after the first matching result ends the
                                                    // subscription, so a later scan cannot call this
                                                    // page hook again.
                                                    if (!disposable.isDisposed()) {
                                                        disposable.dispose();
                                                    }
                                                    if (activityResult == null || !activityResult.isOk()) {
                                                        //返回异常或者取消
                                                        return;
                                                    }
                                                    final Intent resultData = activityResult.getData();
                                                    // The scanned text comes in the "sResult" extra. An
                                                    // empty or missing value sends no callback.
                                                    if (resultData == null || TextUtils.isEmpty(resultData.getStringExtra("sResult"))) {
                                                        return;
                                                    }
                                                    // Builds the success JSON with the scanned text as
                                                    // resultInfo.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //返回成功
                                                            JSONObject jsonObject = new JSONObject();
                                                            jsonObject.put("errorCode", 1);
                                                            jsonObject.put("resultInfo", resultData.getStringExtra("sResult"));
                                                            jsCallback(hookKey, jsonObject.toJSONString());
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A stream error is reported as errorCode 0 with the
                                                    // exception text.
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("errorCode", 0);
                                                    jsonObject.put("errorInfo", e.toString());
                                                    jsCallback(hookKey, jsonObject.toJSONString());
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // On denial the page gets errorCode 0 and the user is shown the
                                // permission dialog from BaseActivity.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("errorCode", 0);
                                jsonObject.put("errorInfo", "授权失败");
                                jsCallback(hookKey, jsonObject.toJSONString());
                                showPermissionDialog(getResources().getString(R.string.camera_permission) +
                                                getResources().getString(R.string.permission),
                                        getResources().getString(R.string.dialog_cancle_text),
                                        getResources().getString(R.string.dialog_open_text),"");
                            }
                        }
                    });
        }

        @JavascriptInterface
        public void exportData(final String url) {
            try {
                // Passes the page-supplied url to openBrowser; any exception is only printed.
                openBrowser(context, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //调用系统相机
        @JavascriptInterface
        public void appHandleCamera(final String hookKey) {
            // Stored first because the reply arrives later in onActivityResult, not in this call.
            cameraHook = hookKey;

            RxPermissions.getInstance(context)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) throws Exception {
                            if (isGranted) {
                                try {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // When no app resolves ACTION_IMAGE_CAPTURE nothing is
                                    // launched and the page gets no reply.
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(takePictureIntent, JavaScriptObject.REQUEST_IMAGE_CAPTURE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // Same denial reply and dialog as the QR scanner path.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("errorCode", 0);
                                jsonObject.put("errorInfo", "授权失败");
                                jsCallback(hookKey, jsonObject.toJSONString());
                                showPermissionDialog(getResources().getString(R.string.camera_permission) +
                                                getResources().getString(R.string.permission),
                                        getResources().getString(R.string.dialog_cancle_text),
                                        getResources().getString(R.string.dialog_open_text),"");
                            }
                        }
                    });

        }
    }

    /**
     * Delivers a JSON result to the page by calling appCallback(hookKey, json). It may be called
     * from any thread, since loading the script is posted to the UI thread.
     */
    public void jsCallback(final String hookKey, final String json) {

        // An empty hook means no page function is waiting, so nothing is sent.
        if(webView != null && !TextUtils.isEmpty(hookKey)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both arguments are escaped before going into single-quoted literals, e.g.
                    // json {"a":"it's"} becomes 'it\'s' inside the script.
                    webView.loadUrl("javascript:appCallback" + "('" + escapeJs(hookKey) + "','" + escapeJs(json) + "')");
                }
            });
        }
    }

    // 转义单引号字符串字面量中的反斜杠和单引号
    private static String escapeJs(String value) {
        // null passes through unchanged, and concatenation in jsCallback then writes the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again, e.g. a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

}
