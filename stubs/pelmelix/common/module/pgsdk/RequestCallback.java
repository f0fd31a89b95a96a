// Stand-in for the vendor permission-guide SDK's result callback (pelmelix.common.module.pgsdk.RequestCallback).
package pelmelix.common.module.pgsdk;

public interface RequestCallback {
    void onCallback(int[] permissionIds, int[] states);
}
