// Stand-in for the vendor permission-guide SDK's network interface (pelmelix.common.module.pgsdk.manager.ITaijiSharkNetwork), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import pelmelix.common.module.pgsdk.manager.shark.ISharkCallBack;
import pelmelix.common.module.pgsdk.manager.shark.ISharkPushListener;
import pelmelix.common.module.pgsdk.manager.shark.SharkHandler;

public interface ITaijiSharkNetwork {
    boolean isSupportPush();

    void registerSharkPush(int psid, JceStruct jceStruct, int uin, ISharkPushListener listener);

    WeakReference<SharkHandler> sendShark(int cmd, JceStruct req, JceStruct rsp, int uin, ISharkCallBack callBack);
}
