// Stand-in for the MTLoadingManager library, which no registry here serves: only the members this app calls.
package com.mt.mtloadingmanager;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A non-cancelable waiting dialog (spinner and text). show and hide may be called from any thread:
 * both run on the activity's UI thread, in call order.
 */
public class LoadingManager {
    private final Activity activity;
    private Dialog dialog;
    private TextView textView;

    public LoadingManager(Activity activity) {
        this.activity = activity;
    }

    public void show(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (dialog == null) {
                    createDialog();
                }
                textView.setText(text);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void hide(String ignored) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void createDialog() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        textView = new TextView(activity);
        textView.setPadding(padding, 0, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(textView);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
