// Part of the XXPermissions stand-in: a headless platform fragment that asks for the missing
// permissions, receives the answer and removes itself.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private List<String> granted;
    private List<String> missing;
    private OnPermissionCallback callback;
    private boolean requested;

    static void request(Activity activity, List<String> granted, List<String> missing, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.granted = granted;
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!requested) {
            requested = true;
            // Each missing permission goes straight to the platform request here, while the
            // library checks the API level first.
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> allGranted = new ArrayList<>(granted);
        List<String> denied = new ArrayList<>();
        for (String p : missing) {
            // An answer the platform did not give (e.g. a cancelled request) counts as denied.
            if (isGranted(p, permissions, grantResults)) {
                allGranted.add(p);
            } else {
                denied.add(p);
            }
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        XXPermissions.report(callback, allGranted, denied);
    }

    private static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
