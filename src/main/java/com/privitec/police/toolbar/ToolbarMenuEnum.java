/*
 * Maps each toolbar menu choice to the menu resource that BaseActivity inflates.
 */
package com.privitec.police.toolbar;

import com.privitec.police.R;

/**
 * 标题栏菜单
 */
public enum ToolbarMenuEnum {
    PopupIcon(R.menu.popup_icon);

    public final int menuRes;

    ToolbarMenuEnum(int menuRes) {
        this.menuRes = menuRes;
    }
}
