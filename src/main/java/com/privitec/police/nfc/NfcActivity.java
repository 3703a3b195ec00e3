/*
 * Screen that either writes a bill number to an NFC tag or reads text from one, chosen by whether
 * the starting intent carries billNo. Tags reach handleIntent from the launching intent or, while
 * the screen is in front, through foreground dispatch, which relaunches this single-top activity
 * and lands in onNewIntent. On success the text goes back as the sResult extra with RESULT_OK and
 * the screen closes; on failure a toast appears and the screen stays open for another tap.
 */
package com.privitec.police.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import com.privitec.police.BaseActivity;
import com.privitec.police.R;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * NFC读卡/写卡：有billNo时写卡，否则读卡，结果以sResult返回
 */
public class NfcActivity extends BaseActivity {
    private NfcAdapter nfcAdapter;
    private String billNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_activity);
        billNo = getIntent().getStringExtra("billNo");
        TextView tipTv = findViewById(R.id.nfc_tv);
        tipTv.setText(billNo == null ? getString(R.string.nfc_read_tip) : getString(R.string.nfc_write_tip, billNo));

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // No adapter means the device has no NFC, and a disabled adapter gets a different message;
        // either way the caller gets RESULT_CANCELED.
        if (adapter == null || !adapter.isEnabled()) {
            toast(getString(adapter == null ? R.string.nfc_not_support : R.string.nfc_not_enabled));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        nfcAdapter = adapter;
        //由系统NFC分发启动时直接处理
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && !isFinishing()) {
            // SINGLE_TOP makes the tag intent reach this instance through onNewIntent instead of
            // stacking a new copy.
            Intent intent = new Intent(this, NfcActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_MUTABLE lets the system fill in the tag extras when it fires the intent; null
            // filters and tech lists ask for every kind of tag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Other actions, such as a plain launch, are ignored and the screen waits for a tag.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (billNo != null) {
            if (writeTag(tag)) {
                finishWithResult(billNo);
            } else {
                toast(getString(R.string.nfc_write_fail));
            }
            return;
        }
        String text = null;
        // Any exception while parsing counts as a read failure, the same as an empty result.
        try {
            text = readText(intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(text)) {
            toast(getString(R.string.nfc_read_fail));
        } else {
            finishWithResult(text);
        }
    }

    /**
     * 取第一条NDEF文本记录(NFC Forum Text RTD)
     */
    private String readText(Parcelable[] rawMessages, Tag tag) {
        // When the intent carries no messages, falls back to the NDEF message cached on the tag at
        // discovery, if the tag supports NDEF.
        if ((rawMessages == null || rawMessages.length == 0) && tag != null && Ndef.get(tag) != null) {
            rawMessages = new Parcelable[]{Ndef.get(tag).getCachedNdefMessage()};
        }
        if (rawMessages == null) {
            return null;
        }
        for (Parcelable raw : rawMessages) {
            if (raw == null) {
                continue;
            }
            for (NdefRecord record : ((NdefMessage) raw).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    //状态字节：bit7为编码(1=UTF-16)，低6位为语言代码长度
                    Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
                    int langLength = payload[0] & 0x3F;
                    // The text starts after the status byte and the language code. Example:
                    // payload 02 'z' 'h' 'A' 'B' has status 0x02, so UTF-8 and language length 2,
                    // and the text is the 2 bytes from offset 3, "AB".
                    return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
                }
            }
        }
        return null;
    }

    /**
     * 把billNo以NDEF文本记录写入卡片
     */
    private boolean writeTag(Tag tag) {
        if (tag == null) {
            return false;
        }
        // createTextRecord builds the same status-byte layout that readText parses, here with
        // language code zh.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("zh", billNo));
        try {
            // A tag already formatted for NDEF is written directly; an unformatted but formattable
            // tag is formatted with the message in one step. Any other tag, or any I/O error,
            // returns false.
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
                return true;
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void finishWithResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra("sResult", result));
        finish();
    }
}
