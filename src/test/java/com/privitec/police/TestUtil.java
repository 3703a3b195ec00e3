package com.privitec.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/** What the tests share: the local server, waiting on the main looper, and the web page's side of the bridge. */
public class TestUtil {

    /** The local server on the loopback port that the server settings name. */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        return server;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** Calls a method of the javascriptObject that the activity put on its WebView, as the page does. */
    public static void callBridge(WebView webView, String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("javascriptObject");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The JSON that the last javascript:appCallback(hook, json) handed to the page, or null. */
    public static JSONObject lastCallback(WebView webView, String hook) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:appCallback(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        JSONArray args = JSON.parseArray("[" + url.substring(prefix.length(), url.length() - 1) + "]");
        assertEquals(hook, args.getString(0));
        return JSON.parseObject(args.getString(1));
    }
}
