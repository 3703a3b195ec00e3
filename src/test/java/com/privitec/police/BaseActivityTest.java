/*
 * Robolectric tests that use LoginActivity to check what BaseActivity and its helpers give every
 * screen: the warning after going to the background, the texts that the dialog helpers show, and
 * the dated error log file.
 */
package com.privitec.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.privitec.police.ui.activity.LoginActivity;
import com.privitec.police.ui.dialog.DialogUtil;
import com.privitec.police.ui.utils.MyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Reads a TextView's text inside a dialog by id; an id that is not in the dialog gives
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backgroundWarningAfterAPauseButNotAfterAQuickResume() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A pause quickly followed by resume must not produce the warning; only the final pause,
        // left alone, may.
        controller.pause().resume(); // another screen of the app came and went
        controller.pause(); // the app went to the background
        // The test relies on a 2.5 second real-time wait being long enough for the warning to be
        // posted before the looper is idled.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("切换至后台运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsShowTheirTexts() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One-button dialog with null button texts; only the title and message are checked.
        Dialog one = DialogUtil.showOneButtonDialog(activity, new DialogUtil.DialogParams("已过期", null, null, "提示"));
        assertTrue(one.isShowing());
        assertEquals("提示", text(one, R.id.d_one_title_tv));
        assertEquals("已过期", text(one, R.id.message01));

        // Dismissing through params must close the same dialog that was shown.
        DialogUtil.DialogParams params = new DialogUtil.DialogParams(false, "确认退出？", "取消", "退出");
        Dialog two = DialogUtil.showTwoButtonDialog(activity, params);
        assertEquals("确认退出？", text(two, R.id.message));
        assertEquals("取消", text(two, R.id.cancelButton));
        assertEquals("退出", text(two, R.id.confirmButton));
        params.dismiss();
        assertFalse(two.isShowing());

        // This helper returns no dialog, so the dialog is fetched as the latest one shown.
        activity.showWaitingDialogListener(true, false, "请稍候");
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("请稍候", text(waiting, R.id.dialog_nobutton_text));
        activity.dismissNetWaitingDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void errorLogGoesToItsDatedFileOnTheCard() throws Exception {
        // Storage is marked mounted first, since the log is expected on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyLog.e("Test", "出错了");
        String card = ReflectionHelpers.getStaticField(MyLog.class, "MYLOG_SD_DIR");
        // The expected path is MYLOG_SD_DIR, then sdmcc/log/, then the date as yyyy-MM-dd joined
        // to log.txt with no separator.
        File log = new File(card, "sdmcc/log/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "log.txt");
        // The line must hold the tag in brackets directly before the message.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("[Test]出错了"));
    }
}
