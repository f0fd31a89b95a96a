// Stand-in for the vendor permission-guide SDK's push listener (pelmelix.common.module.pgsdk.manager.shark.ISharkPushListener); the app calls none of its members.
package pelmelix.common.module.pgsdk.manager.shark;

public interface ISharkPushListener {
}
