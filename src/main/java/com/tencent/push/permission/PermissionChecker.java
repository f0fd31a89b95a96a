/*
 * Adapts PermissionManager to the service contract: returns 0 when needsGuide is true for the
 * permission, otherwise -1.
 */
package com.tencent.push.permission;

import com.tencent.gallerymanager.permission.PermissionManager;


public final class PermissionChecker implements app.service.contract.PermissionChecker {
    @Override
    public int checkPermission(int permission) {
        return PermissionManager.needsGuide(permission) ? 0 : -1;
    }
}
