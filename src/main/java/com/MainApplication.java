/*
 * Holds the running Application in a static field so code without a Context can read screen width
 * and density and show short toasts.
 */
package com;

import android.app.Application;
import android.widget.Toast;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs, so getIns returns null before then.
     */
    private static MainApplication ins;

    public static MainApplication getIns() {
        return ins;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public void tip(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
