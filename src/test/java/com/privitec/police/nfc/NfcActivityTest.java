/*
 * Robolectric tests for NfcActivity. A page's read request travels through the web bridge to
 * NfcActivity, and the text record it reads comes back to the page's callback. A failed card write
 * leaves the activity open and waiting. A disabled adapter cancels it at start-up. The @Before
 * method turns NFC on before every test, so nfcOffCancels switches the adapter off again before
 * building its activity.
 */
package com.privitec.police.nfc;

import static com.privitec.police.TestUtil.callBridge;
import static com.privitec.police.TestUtil.lastCallback;
import static com.privitec.police.TestUtil.startedForResult;
import static com.privitec.police.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;

import com.privitec.police.R;
import com.privitec.police.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NfcActivityTest {
    @Before
    public void nfcOn() {
        // The NFC system feature is declared first, and only then is the default adapter fetched
        // and its shadow enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    public void readFromPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The NFC permission is granted after MainActivity is set up but before the bridge call,
        // so the bridge's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC);
        WebView webView = main.findViewById(R.id.webView);
        // Calling the bridge method with callback name "hook" makes MainActivity start NfcActivity
        // for a result, which startedForResult then reads.
        callBridge(webView, "handleReadNFC", "hook");
        Intent started = startedForResult(main);
        assertEquals(NfcActivity.class.getName(), started.getComponent().getClassName());

        // NfcActivity is built from the exact intent MainActivity started, so its result can be
        // handed back under the same request.
        ActivityController<NfcActivity> c = Robolectric.buildActivity(NfcActivity.class, started).setup();
        NdefMessage msg = new NdefMessage(NdefRecord.createTextRecord("en", "A123"));
        // The text record "A123" arrives through newIntent as an NDEF_DISCOVERED intent with a
        // one-element message array, as a card tap would deliver it to a running activity.
        c.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{msg}));
        NfcActivity nfc = c.get();
        // A successful read finishes the activity at once with RESULT_OK and the record text in
        // the "sResult" extra.
        assertTrue(nfc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nfc).getResultCode());
        Intent result = shadowOf(nfc).getResultIntent();
        assertEquals("A123", result.getStringExtra("sResult"));

        // The result intent is fed back to MainActivity against the original started intent, so
        // the request code matches.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        // The page callback is delivered asynchronously, so the test polls until a reply for
        // "hook" exists.
        waitFor(() -> lastCallback(webView, "hook") != null);
        assertEquals("A123", lastCallback(webView, "hook").getString("resultInfo"));
    }

    @Test
    public void writeFailureKeepsWaiting() {
        // The billNo extra puts the activity on the writing path, which the nfc_write_fail toast
        // below confirms.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NfcActivity.class).putExtra("billNo", "B456");
        ActivityController<NfcActivity> c = Robolectric.buildActivity(NfcActivity.class, start).setup();
        // 带NDEF技术的卡，写卡时会真正走到卡片I/O
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1}), ClassParameter.from(int[].class, new int[]{6}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}), ClassParameter.from(long.class, 0L));
        // The tag-discovered intent triggers a write attempt, and the write fails.
        c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nfc_write_fail), ShadowToast.getTextOfLatestToast());
        // After a failed write the activity stays open and sets no OK result, so another card can
        // still be presented.
        assertFalse(c.get().isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void nfcOffCancels() {
        // The adapter is disabled before the activity is built, because the check happens during
        // setup.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        NfcActivity nfc = Robolectric.buildActivity(NfcActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nfc_not_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(nfc.isFinishing());
        // With NFC off, the activity shows the nfc_not_enabled toast, finishes, and reports
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nfc).getResultCode());
    }
}
