// Stand-in for the vendor permission-guide SDK's network-result callback (pelmelix.common.module.pgsdk.manager.shark.ISharkCallBack).
package pelmelix.common.module.pgsdk.manager.shark;

import com.qq.taf.jce.JceStruct;

public interface ISharkCallBack {
    void onFinish(int cmd, int seq, int resultType, int errorCode, JceStruct response);
}
