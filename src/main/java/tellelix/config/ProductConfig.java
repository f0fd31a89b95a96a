/*
 * Product settings and rule checks supplied by the host; TableNames and RuleGate read them through
 * AppContext, and TelleLixInit uses the user id.
 */
package tellelix.config;

import java.util.List;

/**
 * 产品配置
 */
public interface ProductConfig {
    int[] getSupportedIds();
    int getProductId();
    boolean isAllowed(int tid,int actInfo);
    boolean isSupported(int tid);
    boolean isEnabled();
    int getUserId();
    int getVersionCode();
    String getImei();
    String getAppKey();
    String getChannel();
    String getPackageName();
    List<TaskInfo> getTaskList();
    boolean isTaskFinished(int taskId);
    int getMaxCount();
    boolean isInRange(int tid,int actInfo);

}
