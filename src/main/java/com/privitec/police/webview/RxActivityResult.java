/*
 * Starts an activity for a result and returns the outcome as an RxJava Observable instead of
 * through an onActivityResult override. Each FragmentManager gets one headless
 * ResultHandleFragment, found or added under a fixed tag. The returned stream waits until that
 * fragment's attached-state stream emits true. It then launches the intent from the fragment and
 * switches to the fragment's result publisher. Results are filtered down to the caller's request
 * code, so several callers can share one fragment.
 */
package com.privitec.police.webview;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class RxActivityResult {
    /**
     * Tag under which the single result-handling fragment of a FragmentManager is added and looked
     * up, so repeated calls reuse it instead of stacking new fragments.
     */
    private static final String FRAGMENT_TAG = "_RESULT_HANDLE_FRAGMENT_";

    /**
     * Activity variant with no launch options; it delegates with null options.
     */
    public static Observable<ActivityResult> startActivityForResult(Activity activity, final Intent intent, final int requestCode) {
        return startActivityForResult(activity.getFragmentManager(), intent, requestCode, null);
    }

    public static Observable<ActivityResult> startActivityForResult(Activity activity, final Intent intent, final int requestCode, Bundle options) {
        return startActivityForResult(activity.getFragmentManager(), intent, requestCode, options);
    }

    /**
     * Fragment variant; it uses the fragment's own FragmentManager, so the helper fragment sits
     * beside the caller fragment.
     */
    public static Observable<ActivityResult> startActivityForResult(Fragment fragment, final Intent intent, final int requestCode) {
        return startActivityForResult(fragment.getFragmentManager(), intent, requestCode, null);
    }

    public static Observable<ActivityResult> startActivityForResult(Fragment fragment, final Intent intent, final int requestCode, Bundle options) {
        return startActivityForResult(fragment.getFragmentManager(), intent, requestCode, options);
    }


    private static Observable<ActivityResult> startActivityForResult(FragmentManager fragmentManager, final Intent intent, final int requestCode, final Bundle options) {
        // Reuses the helper fragment left by an earlier call on the same FragmentManager.
        ResultHandleFragment fragment = (ResultHandleFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        //如果Fragment没有附加，则初始化Fragment
        if(fragment == null) {
            fragment = new ResultHandleFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, FRAGMENT_TAG);
            // commit only schedules the transaction, so the fragment is not attached when this
            // returns; the attached-state stream below covers that gap.
            ft.commit();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && fragment.isDetached()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.attach(fragment);
            ft.commit();
        }

        //在使用startActivityForResult方法之前需要保证Fragment已经附加了
        //监听Fragment附加事件
        final ResultHandleFragment finalFragment = fragment;
        // Emissions of false are dropped, so nothing is launched until the fragment reports that
        // it is attached.
        return fragment.getIsAttachedBehavior().filter(new Predicate<Boolean>() {
            @Override
            public boolean test(Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        }).flatMap(new Function<Boolean, ObservableSource<ActivityResult>>() {
            @Override
            public ObservableSource<ActivityResult> apply(Boolean aBoolean) throws Exception {
                //调用startActivityForResult方法
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The overload that takes an options Bundle needs API 16; older devices launch
                    // without the options.
                    finalFragment.startActivityForResult(intent, requestCode, options);
                }
                else {
                    finalFragment.startActivityForResult(intent, requestCode);
                }
                // From here the stream carries the fragment's results instead of the attached
                // flag.
                return finalFragment.getResultPublisher();
            }
        }).filter(new Predicate<ActivityResult>() {
            @Override
            public boolean test(ActivityResult result) throws Exception {
                // Keeps only results for this call, e.g. with requestCode 209 a result tagged 1
                // from another caller is dropped.
                if(result.getRequestCode() == requestCode) {
                    return true;
                }
                return false;
            }
        });
    }
}
