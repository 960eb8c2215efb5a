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
        if (callback == null) {
            // Re-created by the system without a request: nothing to do.
            detach();
            return;
        }
        if (!requested) {
            requested = true;
            requestPermissions(platformNames(missing), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> allGranted = new ArrayList<>(granted);
        List<String> denied = new ArrayList<>();
        Activity activity = getActivity();
        for (String p : missing) {
            // An answer the platform did not give (e.g. a cancelled request) counts as denied.
            if (isGranted(platformName(p), permissions, grantResults)
                    || (activity != null && XXPermissions.isGranted(activity, p))) {
                allGranted.add(p);
            } else {
                denied.add(p);
            }
        }
        OnPermissionCallback cb = callback;
        callback = null;
        detach();
        XXPermissions.report(cb, allGranted, denied);
    }

    private void detach() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return false;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /** READ_MEDIA_IMAGES is asked as READ_EXTERNAL_STORAGE before Android 13. */
    private static String platformName(String permission) {
        if (android.os.Build.VERSION.SDK_INT < 33 && Permission.READ_MEDIA_IMAGES.equals(permission)) {
            return Permission.READ_EXTERNAL_STORAGE;
        }
        return permission;
    }

    private static String[] platformNames(List<String> permissions) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platformName(permissions.get(i));
        }
        return names;
    }
}
