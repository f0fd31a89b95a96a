// Stand-in for the vendor permission-guide SDK's "next page" callback (pelmelix.common.module.pgsdk.PageNextCallback).
package pelmelix.common.module.pgsdk;

public interface PageNextCallback {
    void onCallback();
}
