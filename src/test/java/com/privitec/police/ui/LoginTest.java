/*
 * Tests for LoginActivity against a MockWebServer. Each test starts a fresh server and a fresh
 * activity, and tearDown shuts the server. A successful admin login opens WebViewActivity on the
 * admin page with the mobile number in the URL fragment. A refusal shows the server's own message.
 * Form errors are caught locally, and no request is sent.
 */
package com.privitec.police.ui;

import static com.privitec.police.TestUtil.startServer;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.privitec.police.R;
import com.privitec.police.ui.activity.LoginActivity;
import com.privitec.police.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MockWebServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Both fields are set on every call, so values from an earlier call in the same test are
     * overwritten before the button is clicked.
     */
    private void login(String mobile, String password) {
        ((EditText) activity.findViewById(R.id.login_telnumber_edit)).setText(mobile);
        ((EditText) activity.findViewById(R.id.login_pass_word_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void adminLoginOpensTheReportPage() throws Exception {
        // The body carries success as the string "true", not as a boolean.
        server.enqueue(new MockResponse().setBody("{\"success\":\"true\"}"));
        login("13800000000", "p@ss word");
        final Intent[] next = new Intent[1];
        // The server reply is handled asynchronously, so the test polls until an activity with an
        // explicit component has been started.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/hewuye/index.html#/HealthReporting/adminReportMain?adminMobile=13800000000",
                next[0].getStringExtra("url"));
        // The credentials go as query parameters and are URL-encoded. "p@ss word" becomes
        // "p%40ss%20word": the @ turns into %40 and the space into %20.
        assertEquals("/bpi/loginInfo/validateAdminLogin?mobile=13800000000&password=p%40ss%20word",
                server.takeRequest().getPath());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":\"false\",\"msg\":\"密码错误\"}"));
        login("13800000000", "wrong");
        // On refusal, the server's "msg" field is shown as the toast text.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formErrorsSendNothing() {
        // The checks run in this order: empty mobile, a number not accepted as a mobile (this one
        // starts with 2), then empty password. Each one stops the login with its own toast.
        login("", "x");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login("23800000000", "x");
        assertEquals("您输入的手机号不是正规手机号，请重新输入！", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // A request count of zero shows that none of the rejected forms reached the network.
        assertEquals(0, server.getRequestCount());
    }
}
