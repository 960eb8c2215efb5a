// Stand-in for XXPermissions' OnPermissionCallback: the result of a permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * In this stub, never is always false, while the library sets it for a permission denied for good.
 */
public interface OnPermissionCallback {

    /** The granted permissions; all is true when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions. */
    void onDenied(List<String> permissions, boolean never);
}
