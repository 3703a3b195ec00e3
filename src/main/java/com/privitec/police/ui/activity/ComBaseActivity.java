/*
 * Base activity that keeps one reusable Toast and one lazily created LoadingDialog per screen, and
 * registers each instance with ActivityStackManager when it is created. Each public helper takes
 * an isUiThread flag: true does the view work directly, while false hands it to the UI thread,
 * toasts through runOnUiThread and dialogs through BaseHandler messages whose what codes are the
 * three public constants. The direct paths and the handler share the same dialog field, so show
 * and dismiss always act on one instance. A show is ignored while that dialog is already showing.
 */
package com.privitec.police.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privitec.police.ui.dialog.LoadingDialog;
import com.privitec.police.ui.utils.ActivityStackManager;

import java.lang.ref.WeakReference;

public class ComBaseActivity extends AppCompatActivity {
    private LoadingDialog loading;
    /**
     * 展示的对话框消息类型
     */
    public final int baseHandlerMsgWhatShowDialog = 1;
    /**
     * 消失的对话框消息类型
     */
    public final int baseHandlerMsgWhatDismissDialog = 2;

    /**
     * Message code for a delayed check that dismisses the loading dialog only if the window has
     * lost focus; see dismissNetWaitingDialogBipartition.
     */
    public final int baseHandlerMsgWhatDismissDialogJudgeAppBipartition = 4;

    /**
     * Created on first use and then reused. Later calls only swap the text and show it again, so
     * quick successive messages replace each other instead of queuing separate toasts.
     */
    Toast toast;

    public void toast(String toastString, boolean isUiThread) {
        if (isUiThread) {
            this.toast(toastString);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast(toastString);
                }
            });
        }
    }

    public void toast(String errString) {
        if (toast == null) {
            toast = Toast.makeText(this, errString, Toast.LENGTH_SHORT);
        } else {
            toast.setText(errString);
        }
        toast.show();
    }

    /**
     * Created along with the activity, so its messages are handled on the thread that constructs
     * the activity. This lets background callers show or dismiss the dialog without touching views
     * themselves.
     */
    private BaseHandler baseHandler = new BaseHandler(this);

    private class BaseHandler extends Handler {
        private WeakReference<ComBaseActivity> baseActivity;

        public BaseHandler(ComBaseActivity baseActivity) {
            this.baseActivity = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops processing once the weakly referenced activity has been collected.
            if (baseActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case baseHandlerMsgWhatDismissDialog:
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }

                    break;
                case baseHandlerMsgWhatShowDialog:

                    if (loading == null) {
                        loading = new LoadingDialog(ComBaseActivity.this);
                    }
                    if (!loading.isShowing()) {
                        loading.show();
                    }
                    break;
                case baseHandlerMsgWhatDismissDialogJudgeAppBipartition:
                    // Focus is read when the delayed message arrives, not when it was posted. The
                    // dialog is dismissed only if the window is unfocused at that moment.
                    boolean hasWindow = ComBaseActivity.this.hasWindowFocus();
                    if (!hasWindow) {
                        dismissNetWaitingDialog(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void showNetWaitingDialog(boolean isUiThread) {
        if (isUiThread) {
            if (loading == null) {
                loading = new LoadingDialog(this);
            }
            if (!loading.isShowing()) {
                loading.show();
            }
        } else {
            baseHandler.sendMessage(baseHandler.obtainMessage(baseHandlerMsgWhatShowDialog));
        }
    }

    /**
     * Only the direct path applies txt and the back-key listener. From other threads just the
     * plain show message is sent, so the dialog appears with its previous or default text.
     */
    public void showWaitingDialogListener(boolean isUiThread, boolean isLogin, String txt) {

        if (isUiThread) {
            if (loading == null) {
                loading = new LoadingDialog(this);
            }
            if (!loading.isShowing()) {
                // setmText comes after show because LoadingDialog finds its text view in onCreate,
                // which runs on the first show.
                loading.show();
                loading.setmText(txt);
                if (isLogin) {
                    // With isLogin, pressing back while the dialog is up finishes the activity.
                    // Returning false still lets the dialog handle the key in its usual way.
                    loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) { //监听按键
                                finish();
                            }
                            return false; //默认返回 false
                        }
                    });
                }
            }

        } else {
            baseHandler.sendMessage(baseHandler.obtainMessage(baseHandlerMsgWhatShowDialog));
        }
    }


    public void dismissNetWaitingDialog(boolean isUiThread) {
        if (isUiThread) {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
        } else {
            baseHandler.sendMessage(baseHandler.obtainMessage(baseHandlerMsgWhatDismissDialog));
        }
    }

    public void dismissNetWaitingDialogBipartition() {
        // Example: a call at time t posts message code 4, which the handler processes at about t +
        // 500 ms.
        baseHandler.sendMessageDelayed(baseHandler.obtainMessage(baseHandlerMsgWhatDismissDialogJudgeAppBipartition), 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        ActivityStackManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
