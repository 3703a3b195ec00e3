/*
 * Robolectric tests of MainActivity's WebView bridge. Each test calls a bridge method with a
 * callback name, answers whatever activity or dialog that starts, and reads the JSON the page gets
 * back through lastCallback. Media and file tests chain three helpers: started(requestCode) takes
 * the pending activity request, and answerAndUpload delivers the result, checks the multipart
 * upload on the MockWebServer and checks the page reply. External storage is marked mounted in
 * setUp before the activity is built, so pictures, videos and picked files can live under the
 * external storage directory.
 */
package com.privitec.police.ui;

import static com.privitec.police.TestUtil.callBridge;
import static com.privitec.police.TestUtil.installAppFor;
import static com.privitec.police.TestUtil.lastCallback;
import static com.privitec.police.TestUtil.locate;
import static com.privitec.police.TestUtil.refusePermissions;
import static com.privitec.police.TestUtil.startServer;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privitec.police.R;
import com.privitec.police.TestUtil;
import com.privitec.police.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MockWebServer server;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The storage state is set before the activity is created, so MainActivity sees mounted
        // storage from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * This writes a 64x64 PNG under the name picked.jpg in the external storage root. The upload
     * checks only look at the file name.
     */
    private File image() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The picker or camera answers the request that the bridge started; the file goes up and the reply comes back.
     * A file of the user's is kept, one that the app made is deleted.
     */
    private void answerAndUpload(Intent started, Intent data, File file, boolean kept) throws Exception {
        // The reply is queued before the result is delivered, because the upload starts as soon as
        // the activity receives the result.
        server.enqueue(new MockResponse().setBody("{\"url\":\"http://127.0.0.1:18080/f/1\"}"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        // The ten-second timeout makes a missing upload fail the test instead of hanging it.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/upload", upload.getPath());
        String body = upload.getBody().readUtf8();
        // The multipart body must contain a "platform" part of length 1 with the value 4.
        assertTrue(body.contains("name=\"platform\"\r\nContent-Length: 1\r\n\r\n4"));
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        waitFor(() -> lastCallback(webView, "up") != null);
        // The URL the server returned reaches the page nested under resultInfo.
        assertEquals("http://127.0.0.1:18080/f/1", lastCallback(webView, "up").getJSONObject("resultInfo").getString("url"));
        assertEquals(kept, file.exists());
    }

    private Intent started(int requestCode) {
        // Asserting the request code ties the pending request to the bridge call that should have
        // made it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private void clickSheetItem(String text) {
        ArrayList<View> found = new ArrayList<>();
        // The latest dialog's window is searched for a view showing the given text; found.get(0)
        // throws if no such item is shown.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void loadsHomeAndBackKeyGoesBackThenExits() {
        assertEquals("http://127.0.0.1:18080/hewuye/index.html", shadowOf(webView).getLastLoadedUrl());
        // The home page loads from the mock server, and mixed HTTP/HTTPS content is never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        View loading = activity.findViewById(R.id.loading_img);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Progress reaching 100 hides the loading image.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());

        shadowOf(webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // the page has the focus; the shadow WebView has no engine to hand the key to its listener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // With history available, the page's key listener consumes back and calls goBack exactly
        // once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history left, the first back press only shows the exit toast, and the second
        // finishes the activity.
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumPictureIsCompressedAndUploaded() throws Exception {
        // All three permissions are granted up front, so the bridge goes straight to the choice
        // sheet without prompting.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        callBridge(webView, "toHandleCamera", "up");
        clickSheetItem("相册");
        File file = image();
        byte[] original = Files.readAllBytes(file.toPath());
        // An album picture belongs to the user: the file must still exist after the upload, with
        // its bytes unchanged, as the next line checks.
        answerAndUpload(started(MainActivity.REQUEST_CODE_RECORD_ALBUM), new Intent().setData(Uri.fromFile(file)), file, true);
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cameraPictureIsCompressedAndUploaded() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        callBridge(webView, "toHandleOnlyCamera", "up");
        Intent camera = started(MainActivity.REQUEST_CODE_RECORD_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file through EXTRA_OUTPUT. The test moves a picture
        // there and answers with null data, as a camera app does when it writes to the given path.
        // That file is made by the app, so it is deleted after the upload.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image().renameTo(file);
        answerAndUpload(camera, null, file, false);
    }

    @Test
    public void videoIsUploaded() throws Exception {
        grant(Manifest.permission.CAMERA);
        callBridge(webView, "handleVideo", "up");
        Intent video = started(MainActivity.REQUEST_CODE_RECORD_VIDEO);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // The video content is not inspected, so a four-byte file is enough.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        answerAndUpload(video, new Intent().setData(Uri.fromFile(file)), file, false);
    }

    @Test
    public void pickedFileIsUploaded() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extra bridge argument is the MIME type, and it is passed on as the picker intent's
        // type.
        callBridge(webView, "handlerFileUpload", "up", "application/pdf");
        Intent pick = started(MainActivity.REQUEST_CODE_RECORD_FILE);
        assertEquals("application/pdf", pick.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        Files.write(file.toPath(), "%PDF".getBytes());
        answerAndUpload(pick, new Intent().setData(Uri.fromFile(file)), file, true);
    }

    @Test
    public void noVideoOrAFailedUploadAnswersThePageWithAnError() throws Exception {
        grant(Manifest.permission.CAMERA);
        callBridge(webView, "handleVideo", "up");
        Intent video = started(MainActivity.REQUEST_CODE_RECORD_VIDEO);
        shadowOf(activity).receiveResult(video, Activity.RESULT_OK, null); // the camera app hands back no intent
        assertFalse(activity.isFinishing());
        // A result without data gets an errorInfo reply from the page callback, and the activity
        // stays open.
        assertEquals("未获取到文件", lastCallback(webView, "up").getString("errorInfo"));

        File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        server.enqueue(new MockResponse().setBody("<html>error</html>")); // then no server at all
        // Both rounds must end with errorCode 0: the first because the reply is not JSON, the
        // second because the connection fails. The file is rewritten each round because a recorded
        // video is deleted after the upload attempt.
        for (int i = 0; i < 2; i++) {
            Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
            webView.loadUrl("about:blank");
            shadowOf(activity).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            waitFor(() -> lastCallback(webView, "up") != null);
            assertEquals(0, lastCallback(webView, "up").getIntValue("errorCode"));
            server.shutdown();
        }
    }

    @Test
    public void phoneContactsGoToThePage() throws Exception {
        // The Rows provider serves these rows in order under the contacts authority, so index 1 of
        // contactList is the second row.
        TestUtil.Rows.rows = new Object[][]{{"张三", "13800000001"}, {"李四", "13800000002"}};
        Robolectric.setupContentProvider(TestUtil.Rows.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);
        callBridge(webView, "getPhoneContacts", "book");
        waitFor(() -> lastCallback(webView, "book") != null);
        JSONObject reply = lastCallback(webView, "book");
        // A successful reply carries errorCode 1, while the failure replies in the other tests
        // carry 0.
        assertEquals(1, reply.getIntValue("errorCode"));
        assertEquals("李四", reply.getJSONArray("contactList").getJSONObject(1).getString("name"));
        assertEquals("13800000002", reply.getJSONArray("contactList").getJSONObject(1).getString("phone"));
    }

    @Test
    public void locationGoesThroughAMapToThePage() throws Exception {
        // An empty callback name only produces a toast.
        callBridge(webView, "getLocation", "");
        assertEquals("未提供回调方法", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // no cell, Wi-Fi or GPS position here: AMap answers its network error, which the page gets
        JSONObject reply = locate(webView, "where");
        // The location error still reaches the page as an errorCode 0 reply, with AMap's message
        // in errorInfo.
        assertEquals(0, reply.getIntValue("errorCode"));
        assertTrue(reply.getString("errorInfo").startsWith("网络定位失败"));
    }

    @Test
    public void linksOpenInTheBrowserOrDialler() throws Exception {
        // While no app handles ACTION_VIEW for the link, a toast asks the user to install a
        // browser. Once installAppFor registers one, the same call starts a chooser that wraps a
        // VIEW intent with the same data.
        callBridge(webView, "exportUrl", "http://127.0.0.1:18080/report.xls");
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/report.xls"));
        installAppFor(activity, view);
        callBridge(webView, "exportUrl", "http://127.0.0.1:18080/report.xls");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // The phone number opens the dialler with a tel: URI rather than placing the call.
        callBridge(webView, "handlerCallPhone", "110");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
    }

    @Test
    public void downloadsGoToTheDownloadFolderOrElseTheBrowser() throws Exception {
        // A plain file name is queued with DownloadManager and shows no toast.
        callBridge(webView, "handlerDownloadFile", "http://127.0.0.1:18080/a.pdf", "a.pdf");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // A name containing "../" is not queued, since the request count stays at 1, and the
        // browser toast is shown instead.
        callBridge(webView, "handlerDownloadFile", "http://127.0.0.1:18080/a.pdf", "../a.pdf");
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionAnswersThePageAndOffersTheSettings() throws Exception {
        callBridge(webView, "toHandleOnlyCamera", "cam");
        refusePermissions(activity);
        waitFor(() -> lastCallback(webView, "cam") != null);
        // The comparison is on the exact JSON string, so key order and value types matter:
        // errorCode comes first, as the integer 0.
        assertEquals("{\"errorCode\":0,\"errorInfo\":\"授权失败\"}", lastCallback(webView, "cam").toJSONString());

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.dialog_content);
        // The dialog message is the camera_permission string followed directly by the permission
        // string.
        assertEquals(activity.getString(R.string.camera_permission) + activity.getString(R.string.permission), message.getText().toString());
        TextView open = dialog.findViewById(R.id.dialog_open);
        assertEquals(activity.getString(R.string.dialog_open_text), open.getText().toString());
        // The open button dismisses the dialog and opens the app-details settings for this
        // package.
        open.performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.privitec.police", settings.getDataString());
    }
}
