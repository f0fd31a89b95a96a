package app.service.contract;

/**
 * Permission state for the push core, looked up through ServiceManager. checkPermission returns 0
 * when the permission with that index is usable.
 */
public interface PermissionChecker {
    int checkPermission(int permission);
}
