/*
 * Opening this screen immediately runs the update check, passing itself as the Activity context.
 */
package com.privitec.police.update;

import android.app.Activity;
import android.os.Bundle;

public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateTask().execute(this);
    }

}
