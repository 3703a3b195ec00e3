package com.privitec.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/** What the tests share: the local server, waiting on the main looper, and the web page's side of the bridge. */
public class TestUtil {

    /** A provider of the host's (contacts, media) that answers every query with these rows, in the projection's order. */
    public static class Rows extends ContentProvider {
        /**
         * Static and shared by every test: set it before the query and reset it afterwards. Each
         * row needs one value per projected column, or MatrixCursor throws.
         */
        public static Object[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so ContactUtil's query needs rows of {name,
            // number}.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The local server on the loopback port that the server settings name. */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // A fixed loopback port, so only one such server can run at a time.
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        return server;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in real time; the condition is checked after each idle, about every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity that the given one started for a result, once the Rx chain that starts it has run. */
    public static Intent startedForResult(Activity activity) throws Exception {
        // A one-element array, because the lambda can only capture effectively final variables.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** The user refuses every permission of the system's request that the activity made. */
    public static void refusePermissions(Activity activity) {
        // Reads the permission request intent the activity started and answers it.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] refused = new int[names.length];
        // One DENIED per requested name, in the same order.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));
    }

    /** An app on the device that answers the intent, such as a browser or a camera. */
    public static void installAppFor(Activity activity, Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // A made-up package and class; only its presence matters to queries for the intent.
        app.activityInfo.packageName = "app";
        app.activityInfo.name = "App";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Calls a method of the javascriptObject that the activity put on its WebView, as the page does. */
    public static void callBridge(WebView webView, String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("javascriptObject");
        // Matches on name and argument count only; every argument is passed as a string.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Asks the page's bridge for the location and lets looper time pass until AMap's answer reaches the page. */
    public static JSONObject locate(WebView webView, String hook) throws Exception {
        callBridge(webView, "getLocation", hook);
        waitFor(() -> {
            // Each round moves the looper clock on by one second, so delayed location work can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return lastCallback(webView, hook) != null;
        });
        return lastCallback(webView, hook);
    }

    /** The JSON that the last javascript:appCallback(hook, json) handed to the page, or null. */
    public static JSONObject lastCallback(WebView webView, String hook) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:appCallback(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // Drops the prefix and the final ")" and wraps the rest in brackets: appCallback("h",
        // {...}) parses as ["h", {...}].
        JSONArray args = JSON.parseArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
        // The first argument must be the hook the caller asked with.
        assertEquals(hook, args.getString(0));
        return JSON.parseObject(args.getString(1));
    }
}
