// Stand-in for the RxPermissions library, which no registry here serves: only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Predicate;

/**
 * Asks for runtime permissions and emits the answers. Permissions already granted are answered
 * synchronously on subscribe; the others go through the system dialog, asked by a headless
 * framework fragment on the main thread, and are emitted on the main thread.
 */
public class RxPermissions {
    public static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions((Activity) context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions)
                .all(new Predicate<Permission>() {
                    @Override
                    public boolean test(Permission permission) {
                        return permission.granted;
                    }
                })
                .toObservable();
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> e) {
                final ObservableEmitter<Permission> emitter = e.serialize();
                final List<String> pending = new ArrayList<String>();
                for (String name : permissions) {
                    if (isGranted(name)) {
                        emitter.onNext(new Permission(name, true));
                    } else {
                        pending.add(name);
                    }
                }
                if (pending.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        askUser(pending.toArray(new String[pending.size()]), emitter);
                    }
                });
            }
        });
    }

    private boolean isGranted(String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void askUser(final String[] permissions, final ObservableEmitter<Permission> emitter) {
        if (emitter.isDisposed()) {
            return;
        }
        PermissionsFragment fragment = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                fragment = attachFragment();
            } catch (IllegalStateException ex) {
                fragment = null;
            }
        }
        if (fragment == null) {
            // Cannot ask (old platform or activity going away): not granted.
            for (String name : permissions) {
                emitter.onNext(new Permission(name, false));
            }
            emitter.onComplete();
            return;
        }
        fragment.ask(permissions, new Callback() {
            @Override
            public void onResult(String[] asked, int[] grantResults) {
                for (int i = 0; i < permissions.length; i++) {
                    boolean granted = false;
                    for (int j = 0; asked != null && grantResults != null
                            && j < asked.length && j < grantResults.length; j++) {
                        if (permissions[i].equals(asked[j])) {
                            granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                            break;
                        }
                    }
                    emitter.onNext(new Permission(permissions[i], granted));
                }
                emitter.onComplete();
            }
        });
    }

    private PermissionsFragment attachFragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /**
     * Headless fragment that asks the system. The system answers one request at a time and only
     * routes to this fragment the answers to its own requests, so answers are matched in order.
     */
    public static class PermissionsFragment extends Fragment {
        public static final int REQUEST_CODE = 42;

        private final LinkedList<Callback> pending = new LinkedList<Callback>();

        public PermissionsFragment() {
        }

        void ask(String[] permissions, Callback callback) {
            pending.add(callback);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Callback callback = pending.poll();
            if (callback != null) {
                callback.onResult(permissions, grantResults);
            }
        }
    }
}
