/*
 * Fixed answers for a ProductConfig consumer. Nine ids are listed as supported, three of them are
 * rejected by isSupported, a four-task list is built per request, and the remaining queries return
 * constants.
 */
package app.ads;

import tellelix.config.ProductConfig;
import tellelix.config.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumLockConfig implements ProductConfig {
    private int[] appIds = new int[]{100004, 100005, 100002, 100001, 100006, 100007, 200001, 200002, 200003};
    private int[] exceptIds = new int[]{200001, 200002, 200003};

    /**
     * A new list is built on every getTaskList call, so a caller may change it without affecting
     * later results. Tasks 100001 and 100002 are type 0 with limit 10, and tasks 100004 and 100005
     * are type 1 with limits 5 and 3.
     */
    private List<TaskInfo> createTasks() {
        List<TaskInfo> list = new ArrayList<>();
        TaskInfo t1 = new TaskInfo();
        t1.taskId = 100001;
        t1.limit = 10;
        t1.state = 1;
        t1.type = 0;
        list.add(t1);

        TaskInfo t2 = new TaskInfo();
        t2.taskId = 100002;
        t2.limit = 10;
        t2.state = 1;
        t2.type = 0;
        list.add(t2);

        TaskInfo appTask = new TaskInfo();
        appTask.taskId = 100004;
        appTask.limit = 5;
        appTask.state = 1;
        appTask.type = 1;
        list.add(appTask);

        TaskInfo bcTask = new TaskInfo();
        bcTask.taskId = 100005;
        bcTask.limit = 3;
        bcTask.state = 1;
        bcTask.type = 1;
        list.add(bcTask);
        return list;
    }

    @Override
    public int[] getSupportedIds() {
        return appIds;
    }

    /**
     * False only for the three except ids. Any other value, even one outside appIds, gives true.
     */
    @Override
    public boolean isSupported(int id) {
        for (int each : exceptIds) {
            if (id == each) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getProductId() {
        return 30;
    }

    /**
     * The range argument is ignored, so the result is true only for id 1.
     */
    @Override
    public boolean isInRange(int id, int range) {
        return 1 == id;
    }

    /**
     * b is ignored, and the result is true for every a other than 1.
     */
    @Override
    public boolean isAllowed(int a, int b) {
        if (a < 1 || a > 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<TaskInfo> getTaskList() {
        return createTasks();
    }

    /**
     * True when cmd is any of the nine appIds, including the three that isSupported rejects. The
     * loop keeps scanning after a match, which does not change the result.
     */
    @Override
    public boolean isTaskFinished(int cmd) {
        boolean finished = false;
        for (int i = 0; i < appIds.length; i++) {
            if (cmd == appIds[i]) {
                finished = true;
            }
        }
        return finished;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getImei() {
        return null;
    }

    @Override
    public int getUserId() {
        return 0;
    }

    @Override
    public int getMaxCount() {
        return 0;
    }
}
