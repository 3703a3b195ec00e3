package com.privitec.police.update;

import static com.privitec.police.TestUtil.startServer;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.privitec.police.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // one storage, as on a device: the shadow keeps the public folders apart from the storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String content(SweetAlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"status\":\"1\",\"version\":\"2.0\","
                + "\"note\":\"修复问题\",\"url\":\"http://127.0.0.1:18080/apk/police.apk\"}}"));
        byte[] apk = "APK-BYTES".getBytes();
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        waitFor(() -> content((SweetAlertDialog) ShadowDialog.getLatestDialog()).contains("版本升级2.0"));
        RecordedRequest check = server.takeRequest();
        assertEquals("POST", check.getMethod());
        assertEquals("1.0", JSON.parseObject(check.getBody().readUtf8()).getString("version"));

        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("content://com.privitec.police.fileprovider/download/police.apk", install[0].getData().toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "police.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void noNewVersionGoesOnToMain() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"status\":\"0\"}}"));
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failuresShowTheErrorDialog() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"msg\":\"服务异常\"}"));
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        waitFor(() -> content((SweetAlertDialog) ShadowDialog.getLatestDialog()).equals("版本更新失败服务异常"));
        assertFalse(activity.isFinishing()); // the message stays until it is closed
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UpdateActivity.class).setup();
        assertEquals("系统提示:手机网络连接失败，请打开网络", content((SweetAlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(1, server.getRequestCount());
    }
}
