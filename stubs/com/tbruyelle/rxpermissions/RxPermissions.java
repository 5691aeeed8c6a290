/*
 * Stand-in for RxPermissions (not served by any registry). The system's permission prompt is the
 * device's part: this emits, for each permission, what the system holds now (granted, and whether
 * it would show a rationale).
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * RxPermissions itself prompts for ungranted permissions and emits them after the user
     * answers.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> results = new ArrayList<>();
        for (String name : permissions) {
            results.add(new Permission(name,
                    activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED,
                    activity.shouldShowRequestPermissionRationale(name)));
        }
        return Observable.from(results);
    }
}
