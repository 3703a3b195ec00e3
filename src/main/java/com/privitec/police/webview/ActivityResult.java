/*
 * One onActivityResult call as a value, passed through ResultHandleFragment's stream so
 * subscribers can match requestCode and test for RESULT_OK.
 */
package com.privitec.police.webview;

import android.app.Activity;
import android.content.Intent;

public class ActivityResult {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isOk() {
        // Any other code, including RESULT_CANCELED and custom codes, counts as not ok.
        return resultCode == Activity.RESULT_OK;
    }

    public Intent getData() {
        return data;
    }
}
