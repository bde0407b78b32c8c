/*
 * Wraps runtime permission requests in an Observable. request first checks every permission
 * against the activity and answers at once when all are granted. Otherwise it finds or adds a
 * retained, view-less RequestFragment under a fixed tag, gives it a fresh PublishSubject and asks
 * the system through it. The fragment's result callback folds the grant array into one boolean,
 * emits it and completes the subject.
 */
package com.beldanex.fans.basic.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as an Observable: request emits once, true when every permission is
 * granted. Permissions not yet granted are asked through a headless fragment of the activity.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (isGranted(permissions)) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragment.setRetainInstance(true);
            // commitNow attaches the fragment synchronously, so the requestPermissions call below
            // runs on a fragment already added to the activity.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Boolean> subject = PublishSubject.create();
        // The fragment holds one subject at a time, and a later request replaces it.
        fragment.subject = subject;
        fragment.requestPermissions(permissions, REQUEST_CODE);
        // A PublishSubject replays nothing, so the caller should subscribe right away, before the
        // permission result is delivered.
        return subject;
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result array counts as denied; otherwise one denied entry makes the whole
            // answer false, so [granted, denied] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> s = subject;
            // The subject is cleared before emitting, so a repeated callback is ignored. A
            // subscriber that starts a new request during onNext also keeps its own new subject.
            subject = null;
            s.onNext(granted);
            s.onComplete();
        }
    }
}
