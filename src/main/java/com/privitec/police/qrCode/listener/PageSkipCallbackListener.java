/*
 * Callback for returning from a page jump with one result object.
 */
package com.privitec.police.qrCode.listener;

/**
 * 界面跳转后回调
 *
 */
public interface PageSkipCallbackListener {

    public void pageSkipComeback(Object obj);
}
