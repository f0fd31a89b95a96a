package app.report.callback;

import java.util.ArrayList;

/**
 * 上报回调接口
 */
public interface ReportListener {
    /**
     * 上报字符串数据
     *
     * @param cmd       上报类型标识
     * @param sChargeId 上报数据内容
     */
    void reportString(int cmd, ArrayList<String> sChargeId); ;
}
