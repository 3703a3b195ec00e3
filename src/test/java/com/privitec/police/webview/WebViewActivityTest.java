package com.privitec.police.webview;

import static com.privitec.police.TestUtil.callBridge;
import static com.privitec.police.TestUtil.installAppFor;
import static com.privitec.police.TestUtil.lastCallback;
import static com.privitec.police.TestUtil.refusePermissions;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privitec.police.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:18080/hewuye/index.html#/report";
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheUrlWithProgressAndRefreshReloads() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        ProgressBar progress = activity.findViewById(R.id.progress);
        View loading = activity.findViewById(R.id.loading_tv);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.refresh), shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).getTitle());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeLocatesExportsAndTakesPictures() throws Exception {
        callBridge(webView, "getLocation", "");
        assertEquals("未提供回调方法", ShadowToast.getTextOfLatestToast());
        // the user refuses: the page hears it (AMap itself answers in MainActivityTest: one client a process)
        callBridge(webView, "getLocation", "it's");
        refusePermissions(activity);
        waitFor(() -> lastCallback(webView, "it's") != null);
        assertEquals("授权失败", lastCallback(webView, "it's").getString("errorInfo"));

        callBridge(webView, "exportData", "http://127.0.0.1:18080/export.xls");
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        installAppFor(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        callBridge(webView, "appHandleCamera", "cam");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> lastCallback(webView, "cam") != null);
        assertEquals(1, lastCallback(webView, "cam").getIntValue("errorCode"));
        byte[] jpeg = Base64.decode(lastCallback(webView, "cam").getString("resultInfo").replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
        assertEquals(0xD8FF, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
    }
}
