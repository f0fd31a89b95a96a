package app.result;

import java.util.ArrayList;

/**
 * 结果回调接口类
 *
 */
public interface ListResultCallback {
    /**
     * 操作结果回调方法
     *
     * @param result 操作结果码
     * @param data   响应数据内容列表
     * @param cookie 请求标识ID
     */
    void onListResult(int result, ArrayList<String> data, int cookie);
}
