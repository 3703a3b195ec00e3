/*
 * Borderless wait dialog that shows a frame animation and an optional line of text, on the
 * CommonLibWaitDialog theme unless another theme is given. Its views are looked up in onCreate,
 * which runs on the first show(). setmText therefore has to follow a show() to reach the text
 * view.
 */
package com.privitec.police.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitec.police.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {

    private TextView mTextView = null;
    private String mText = null;
    private ImageView mAnimImageView = null;
    private AnimationDrawable mAnim = null;

    public LoadingDialog(Context context) {
        super(context, R.style.CommonLibWaitDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_nobutton_main);

        //位置居中显示
        getWindow().setGravity(Gravity.CENTER);
        // Alpha 1.0 on both the window and the root view keeps the dialog fully opaque, whatever
        // the theme sets.
        float alpha = 1.0f;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);

        View view_tip_nobutton = findViewById(R.id.rootView);
        view_tip_nobutton.setAlpha(alpha);
        mAnimImageView = findViewById(R.id.dialog_waiting_anim);
        // The image's background must be an AnimationDrawable for this cast. The animation starts
        // as soon as the dialog is created.
        mAnim = (AnimationDrawable) mAnimImageView.getBackground();
        mTextView = findViewById(R.id.dialog_nobutton_text);
        mAnim.start();
    }

    public void setmText(String mText) {
        this.mText = mText;
        // A null text is stored but leaves the current label unchanged.
        if (mText != null)
            mTextView.setText(mText);
    }

    public void setDismiss(final LoadingDialog dialog, final int waitTime) {
        // 固定在 2 秒后关闭
        final Timer timer = new Timer();
        // The task runs once on the Timer's own thread. It stops this dialog's animation,
        // dismisses the dialog passed in, then cancels the timer so its thread ends.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mAnim.stop();
                dialog.dismiss();
                timer.cancel();
            }
        }, 2000L);
    }

    public void setActivityHighlight(boolean isHighlight) {
        // A dimAmount of 0 turns off dimming behind the dialog. false changes nothing and leaves
        // the theme's dim.
        if (isHighlight) {
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }
    }
}
