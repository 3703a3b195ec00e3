/*
 * Exposes two Rx streams. A BehaviorSubject starts at false and replays the latest attach state,
 * so a late subscriber still sees whether the fragment is attached. A PublishSubject emits each
 * onActivityResult as an ActivityResult.
 */
package com.privitec.police.webview;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * 无界面的Fragment，代为startActivityForResult并转发结果
 */
public class ResultHandleFragment extends Fragment {
    private final BehaviorSubject<Boolean> isAttachedBehavior = BehaviorSubject.createDefault(false);
    private final PublishSubject<ActivityResult> resultPublisher = PublishSubject.create();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttachedBehavior.onNext(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttachedBehavior.onNext(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A PublishSubject does not replay, so a result that arrives before anyone subscribes is
        // lost.
        resultPublisher.onNext(new ActivityResult(requestCode, resultCode, data));
    }

    public Observable<Boolean> getIsAttachedBehavior() {
        return isAttachedBehavior;
    }

    public Observable<ActivityResult> getResultPublisher() {
        return resultPublisher;
    }
}
