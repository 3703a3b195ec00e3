/*
 * Tests for QR scanning that feed synthetic preview frames into CaptureActivity's camera callback.
 * The scan helper opens the activity, first proves that a blank frame is ignored, then paints a QR
 * code into the frame's luma bytes and expects the activity to finish. The decoded text then takes
 * one of two paths. When the page started the scan, it returns through MainActivity to the page's
 * callback. Otherwise it opens CodeTwoMessage. Separate tests cover the missing-camera exit and
 * CodeTwoMessage's copy button and its URL redirect.
 */
package com.privitec.police.qrCode;

import static com.privitec.police.TestUtil.callBridge;
import static com.privitec.police.TestUtil.lastCallback;
import static com.privitec.police.TestUtil.startedForResult;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privitec.police.R;
import com.privitec.police.qrCode.ui.CaptureActivity;
import com.privitec.police.qrCode.ui.CodeTwoMessage;
import com.privitec.police.ui.activity.MainActivity;
import com.privitec.police.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    // 启动扫码页并喂一帧含二维码的预览
    private CaptureActivity scan(Intent intent, String text) throws Exception {
        // This registers camera 0 so the activity can open a camera. ShadowCamera keeps this list
        // in static state, which is why noCamera clears it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The private camera field is read by reflection, so the test drives the very Camera
        // instance whose preview callback the activity set.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(a);
        Camera.Size s = camera.getParameters().getPreviewSize();
        // The buffer has the YUV 4:2:0 size of width times height times 3/2. For a 320x240 preview
        // that is 76800 luma bytes plus 38400 chroma bytes, 115200 in all.
        byte[] frame = new byte[s.width * s.height * 3 / 2];
        // Every byte is set to 255 here, so the frame holds no code.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame); // 空白帧：继续等
        assertFalse(a.isFinishing());
        // The code is encoded at the preview's own width and height with a UTF-8 hint, so the
        // Chinese text in scanFromWebPage survives the round trip.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Only the first width×height bytes, the luma plane, are rewritten: dark modules become 0
        // and light ones 255. The chroma tail keeps its 255 fill.
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                frame[y * s.width + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode finishes the activity, which is why scan's callers can read its
        // result or its next started activity.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void scanFromWebPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // The bridge method normalTdcodeIgnoreLogin, with callback name "hook", makes MainActivity
        // start CaptureActivity for a result.
        callBridge(webView, "normalTdcodeIgnoreLogin", "hook");
        Intent started = startedForResult(main);
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());

        CaptureActivity capture = scan(started, "扫码结果 42");
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // The scan result is handed back against the started intent, and the decoded text then
        // appears as resultInfo in the page callback.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> lastCallback(webView, "hook") != null);
        assertEquals("扫码结果 42", lastCallback(webView, "hook").getString("resultInfo"));
    }

    @Test
    public void scanShowsMessage() throws Exception {
        // A plain launch has no caller waiting for a result, so the decoded text goes on to
        // CodeTwoMessage in its "content" extra.
        CaptureActivity a = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "hello");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CodeTwoMessage.class.getName(), next.getComponent().getClassName());
        assertEquals("hello", next.getStringExtra("content"));
    }

    @Test
    public void noCamera() {
        ShadowCamera.clearCameraInfo(); // 静态状态不随测试重置
        // With no camera registered, the activity finishes during setup, reports RESULT_CANCELED,
        // and shows a toast.
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeTwoMessage() {
        Context app = RuntimeEnvironment.getApplication();
        CodeTwoMessage text = Robolectric.buildActivity(CodeTwoMessage.class,
                new Intent(app, CodeTwoMessage.class).putExtra("content", "hello")).setup().get();
        // The copy button puts the content on the clipboard as the first item of the primary clip,
        // then shows a toast.
        text.findViewById(R.id.code2_btn).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制", ShadowToast.getTextOfLatestToast());

        // Content ending in "&qrcode" makes CodeTwoMessage open WebViewActivity straight away,
        // with that suffix removed. Here "…?b=activity&qrcode" becomes "…?b=activity".
        CodeTwoMessage url = Robolectric.buildActivity(CodeTwoMessage.class, new Intent(app, CodeTwoMessage.class)
                .putExtra("content", "http://127.0.0.1:18080/a?b=activity&qrcode")).setup().get();
        Intent next = shadowOf(url).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/a?b=activity", next.getStringExtra("url"));
    }
}
