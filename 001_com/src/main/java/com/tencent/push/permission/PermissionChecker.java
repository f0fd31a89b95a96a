package com.tencent.push.permission;

import com.tencent.gallerymanager.permission.PermissionManager;

import common.framework.push.core.api.base.permission.IPermissionChecker;

public final class PermissionChecker implements IPermissionChecker {
    @Override
    public int checkPermission(int permission) {
        // Returns 0 when PermissionManager.needsGuide is true for this permission, otherwise -1.
        return PermissionManager.needsGuide(permission) ? 0 : -1;
    }
}
