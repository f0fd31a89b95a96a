// Stand-in for the vendor permission-guide SDK's confirm callback (pelmelix.common.module.pgsdk.ConfirmCallback); the app calls none of its members.
package pelmelix.common.module.pgsdk;

public interface ConfirmCallback {
}
