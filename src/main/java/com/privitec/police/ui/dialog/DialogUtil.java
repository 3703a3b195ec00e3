/*
 * Static builders for the app's dialogs on the R.style.dialog theme: centered confirm dialogs with
 * one or two buttons, a permission prompt, and loading dialogs. These dialogs are sized to the
 * screen width minus 30 density units on each side, except a bottom-docked one, and none close on
 * an outside touch. A DialogParams object carries message, button texts, title and listeners into
 * a builder. The builder writes the finished Dialog back into it, so DialogParams.dismiss can
 * close it later. The show methods swallow exceptions from show() and still return the dialog, and
 * most return null for a null context or params.
 */
package com.privitec.police.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MainApplication;
import com.privitec.police.R;

public class DialogUtil {

    /**
     * 初始化中间显示对话框
     *
     * @param context      上下文
     * @param dialogLayout 布局
     */
    public static Dialog initializeDialog(Context context, int dialogLayout) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogLayout);
        Window dialogWindows = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindows.getAttributes();
        // Example: a screen width of 1080 with density 3 gives 1080 − 3 × 30 × 2 = 900.
        layoutParams.width = Math.round(MainApplication.getIns().getScreenWidth() -
                MainApplication.getIns().getDensity() * 30 * 2);
        dialogWindows.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 初始化对话框
     *
     * @param context      上下文
     * @param dialogLayout 布局
     * @param i            位置:0底部
     */
    public static Dialog initializeDialog(Context context, int dialogLayout, Integer i, Boolean horizontal) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogLayout);
        Window dialogWindows = dialog.getWindow();
        int width = MainApplication.getIns().getScreenWidth();
        WindowManager.LayoutParams layoutParams = dialogWindows.getAttributes();
        // Checking for null first keeps a null i from throwing during unboxing. i equal to 0 docks
        // a full-width dialog at the bottom, and any other value keeps the inset width without
        // setting gravity.
        if (i != null && i == 0) {
            dialogWindows.setGravity(Gravity.BOTTOM);
            layoutParams.width = width;
        } else {
            layoutParams.width = Math.round(width - MainApplication.getIns().getDensity() * 30 * 2);
        }
        dialogWindows.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 构建一个一个按钮的对话框
     *
     * @param context  活动
     * @param paramsIn 对话框参数
     */
    private static Dialog initializeOneButtonDialog(Context context, DialogParams paramsIn) {
        Dialog dialog = initializeDialog(context, R.layout.failure_dialog_layout);
        // The title row starts visible and is hidden only when isTitleVisible is false. With an
        // empty title, the layout's own title text stays.
        LinearLayout linearLayout = dialog.findViewById(R.id.ll_one_title);
        linearLayout.setVisibility(View.VISIBLE);
        if (paramsIn.isTitleVisible) {
            TextView tvOneButtonTitle = dialog.findViewById(R.id.d_one_title_tv);
            if (!TextUtils.isEmpty(paramsIn.title)) {
                tvOneButtonTitle.setText(paramsIn.title);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        TextView tvOneButtonMsg = dialog.findViewById(R.id.message01);
        tvOneButtonMsg.setText(paramsIn.messageText);
        TextView textView_confirm = dialog.findViewById(R.id.confirmButton01);
        // Without a confirm listener, this code attaches no click handler to the button.
        if (paramsIn.confirmListener != null) {
            textView_confirm.setOnClickListener(paramsIn.confirmListener);
        }
        paramsIn.dialog = dialog;
        // A null key listener is allowed and leaves the dialog's default key handling in place.
        dialog.setOnKeyListener(paramsIn.onKeyListener);
        return dialog;
    }

    /**
     * 构建一个两个按钮的对话框
     *
     * @param context   上下文
     * @param paramsIn  对话框参数
     */
    private static Dialog initializeTwoButtonDialog(Context context, DialogParams paramsIn) {
        // Follows the same steps as the one-button builder, with separate cancel and confirm
        // buttons and an optionally centered message.
        Dialog dialog = initializeDialog(context, R.layout.dialog_layout);
        LinearLayout linearLayout = dialog.findViewById(R.id.ll_two_title);
        linearLayout.setVisibility(View.VISIBLE);
        if (paramsIn.isTitleVisible) {
            TextView tvTwoButtonTitle = dialog.findViewById(R.id.d_two_title_tv);
            if (!TextUtils.isEmpty(paramsIn.title)) {
                tvTwoButtonTitle.setText(paramsIn.title);

            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        View linearLayout_two = dialog.findViewById(R.id.two_button_layout);
        linearLayout_two.setVisibility(View.VISIBLE);
        TextView button_confirm = dialog.findViewById(R.id.confirmButton);
        TextView button_cancel = dialog.findViewById(R.id.cancelButton);
        // Both button texts are set unconditionally, so a null text in DialogParams leaves that
        // button blank.
        button_confirm.setText(paramsIn.confirmButtonText);
        button_cancel.setText(paramsIn.cancelButtonText);
        TextView message = dialog.findViewById(R.id.message);
        message.setText(paramsIn.messageText);
        if (paramsIn.isMessageAlignCenter) {
            // setTextAlignment exists only from API 17 on, so older devices fall back to centering
            // by gravity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                message.setGravity(Gravity.CENTER);
            }
        }
        if (paramsIn.confirmListener != null) {
            button_confirm.setOnClickListener(paramsIn.confirmListener);
        }
        if (paramsIn.cancelListener != null) {
            button_cancel.setOnClickListener(paramsIn.cancelListener);
        }
        paramsIn.dialog = dialog;
        dialog.setOnKeyListener(paramsIn.onKeyListener);
        return dialog;
    }

    /**
     * Returns the dialog even when show() threw. With a null context, createLoadingDialog yields
     * null, the show call fails inside the try, and null is returned.
     */
    public static Dialog showLoadingDialog(Context context, int loadStr) {
        Dialog dialog = createLoadingDialog(context, loadStr);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context, int loadStrId) {
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so sizing comes from the dialog window attributes set below.
        View layout = inflater.inflate(R.layout.loading_layout,null);
        TextView loadTv = layout.findViewById(R.id.loading_tv);
        loadTv.setText(context.getString(loadStrId));
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        Window dialogWindows = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindows.getAttributes();
        lp.width = Math.round(MainApplication.getIns().getScreenWidth() -
                MainApplication.getIns().getDensity() * 30 * 2);
        dialogWindows.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        // Back can cancel this dialog, while touches outside it cannot.
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Uses the default loading_txt string resource as the label.
     */
    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, R.string.loading_txt);
    }

    /**
     * 显示只有一个按钮的对话框
     */
    public static Dialog showOneButtonDialog(Context context, DialogParams paramsIn) {
        if (context == null || paramsIn == null) {
            return null;
        }
        Dialog dialog = initializeOneButtonDialog(context, paramsIn);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 显示有两个按钮的对话框
     */
    public static Dialog showTwoButtonDialog(Context context, DialogParams paramsIn) {

        if (context == null || paramsIn == null) {
            return null;
        }
        Dialog dialog = initializeTwoButtonDialog(context, paramsIn);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 显示有两个按钮的对话框,是去开权限的对话框
     */
    public static Dialog showPermissionDialog(Context context, DialogParams paramsIn) {
        if (context == null || paramsIn == null) {
            return null;
        }
        // Uses the same centered width rules, but with its own layout and no title row. It is
        // built inline and shown right away.
        Dialog dialog = initializeDialog(context, R.layout.dialog_layout_second_button);

        TextView message = dialog.findViewById(R.id.dialog_content);
        TextView button_cancel = dialog.findViewById(R.id.dialog_cancle);
        TextView button_confirm = dialog.findViewById(R.id.dialog_open);

        message.setText(paramsIn.messageText);
        button_confirm.setText(paramsIn.confirmButtonText);
        button_cancel.setText(paramsIn.cancelButtonText);
        if (paramsIn.isMessageAlignCenter) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                message.setGravity(Gravity.CENTER);
            }
        }
        if (paramsIn.confirmListener != null) {
            button_confirm.setOnClickListener(paramsIn.confirmListener);
        }
        if (paramsIn.cancelListener != null) {
            button_cancel.setOnClickListener(paramsIn.cancelListener);
        }
        paramsIn.dialog = dialog;
        dialog.setOnKeyListener(paramsIn.onKeyListener);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * Does nothing for a null dialog, dismisses only one that is showing, and ignores any
     * exception from the dismiss call.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the content and callbacks for one dialog and, after a builder runs, the Dialog that
     * builder produced.
     */
    public static class DialogParams {

        public DialogParams() {
        }

        /**
         * @param isTitle true显示标题，默认显示
         * @param objects 0：对话框消息；1：取消；2：确认；3：标题
         */
        public DialogParams(boolean isTitle, boolean no, String... objects) {
            // Fields are assigned in order until the arguments run out, and the index error is
            // swallowed. Passing only a message and a cancel text leaves confirm text and title
            // null. isTitleVisible is set first, so it always takes the argument.
            try {
                isTitleVisible = isTitle;
                messageText = objects[0];
                cancelButtonText = objects[1];
                confirmButtonText = objects[2];
                title = objects[3];
            } catch (Exception e) {
            }
        }

        /**
         * @param objects 0：对话框消息；1：取消；2：确认；3：标题
         */
        public DialogParams(boolean isTitle, String... objects) {
            // Uses the same positional mapping and the same tolerance for short argument lists as
            // the constructor above.
            try {
                isTitleVisible = isTitle;
                messageText = objects[0];
                cancelButtonText = objects[1];
                confirmButtonText = objects[2];
                title = objects[3];
            } catch (Exception e) {
            }
        }

        /**
         * @param objects 0：对话框消息；1：取消；2：确认；3：标题
         */
        public DialogParams(String... objects) {
            // Like the constructors above, but the title is always marked visible.
            try {
                isTitleVisible = true;
                messageText = objects[0];
                cancelButtonText = objects[1];
                confirmButtonText = objects[2];
                title = objects[3];
            } catch (Exception e) {
            }
        }

        // 显示的message
        private String messageText;
        // 两个button时，取消的text
        private String cancelButtonText;
        // 两个buttton时确定的text
        private String confirmButtonText;
        // 默认显示标题，不显示传false
        private boolean isTitleVisible = true;
        // message是否居中显示
        private boolean isMessageAlignCenter;
        // 标题
        private String title;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;
        private DialogInterface.OnKeyListener onKeyListener;

        /**
         * Set by the builder that used these params, so dismiss() reaches the last dialog built.
         * Before any build it is null, and dismiss does nothing.
         */
        private Dialog dialog;

        /**
         * Returns this so calls can chain. The listener setters below return nothing and cannot be
         * chained.
         */
        public DialogParams setMsg(String msg) {
            this.messageText = msg;
            return this;
        }

        public DialogParams setMessageAlignCenter(boolean messageAlignCenter) {
            isMessageAlignCenter = messageAlignCenter;
            return this;
        }

        public DialogParams setTitle(String title) {
            this.title = title;
            return this;
        }


        public void setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
        }


        public void setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
        }

        public void setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public void dismiss() {
            DialogUtil.dismiss(dialog);
        }
    }

    /**
     * 等待数据dialog
     */
    public static LoadingDialog showMLoadingDialog(LoadingDialog mLoadingDialog, Context context, String mText) {
        // The caller must keep the returned instance, because reassigning the parameter here does
        // not change the caller's variable. Passing the same instance back reuses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context);
        }
        // Text is set only when the dialog is newly shown, and after show() because the text view
        // is created in LoadingDialog.onCreate. A call while it is already showing keeps the old
        // text.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingDialog.setmText(mText);
        }
        return mLoadingDialog;
    }

    /**
     * @param mLoadingDialog 取消等待数据dialog
     */
    public static void isNotActivityDialogDismiss(LoadingDialog mLoadingDialog) {
        // Does nothing for null, and prints any exception from isShowing or dismiss instead of
        // throwing it.
        if (mLoadingDialog == null) {
            return;
        }
        try {
            if (mLoadingDialog.isShowing()) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
