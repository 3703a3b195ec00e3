/*
 * Base screen that lets a subclass set its toolbar title and menu, sends menu clicks to one
 * overridable hook, and offers a dialog that opens this app's system settings page when a
 * permission is off. It also reports each resume and pause to PreventHackingUtil. initToolbar
 * stores the menu choice and invalidates the options menu, so the framework calls
 * onCreateOptionsMenu again and inflates the chosen resource.
 */
package com.privitec.police;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.privitec.police.toolbar.ToolbarMenuEnum;
import com.privitec.police.ui.activity.ComBaseActivity;
import com.privitec.police.ui.dialog.DialogUtil;
import com.privitec.police.ui.utils.PreventHackingUtil;

public class BaseActivity extends ComBaseActivity {
    /**
     * Null means no menu resource is inflated; it is set only through initToolbar.
     */
    private ToolbarMenuEnum toolbarMenu;

    /**
     * 设置标题栏的标题和菜单
     */
    public void initToolbar(String title, ToolbarMenuEnum menuEnum) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        toolbarMenu = menuEnum;
        // Without this, a menu chosen after the options menu was first built would not show until
        // the framework rebuilt the menu on its own.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbarMenu != null) {
            getMenuInflater().inflate(toolbarMenu.menuRes, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuClick(item);
        // Returning true for every item marks the click as handled, and
        // super.onOptionsItemSelected is not called here.
        return true;
    }

    /**
     * 标题栏菜单点击
     */
    protected void onMenuClick(MenuItem item) {
    }

    /**
     * 权限未开启时提示去设置中开启
     */
    public void showPermissionDialog(String message, String cancelText, String openText, String title) {
        final DialogUtil.DialogParams params = new DialogUtil.DialogParams(message, cancelText, openText, title);
        params.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.dismiss();
            }
        });
        params.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package Uri makes the settings screen open on this app's own details page.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        DialogUtil.showPermissionDialog(this, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreventHackingUtil.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreventHackingUtil.getInstance().onPause(this);
    }
}
