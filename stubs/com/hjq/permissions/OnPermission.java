// Stand-in for hjq XXPermissions (old API): result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** @param all whether every requested permission is granted */
    void hasPermission(List<String> granted, boolean all);

    /** @param never whether a denied permission can no longer be asked for in a dialog */
    void noPermission(List<String> denied, boolean never);
}
