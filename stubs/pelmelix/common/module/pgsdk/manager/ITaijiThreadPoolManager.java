// Stand-in for the vendor permission-guide SDK's thread-pool interface (pelmelix.common.module.pgsdk.manager.ITaijiThreadPoolManager), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;

public interface ITaijiThreadPoolManager {
    void addCostTimeTask(Runnable runnable, String threadName);

    void addTask(Runnable runnable, String threadName);

    void addTask(int priority, Runnable runnable, String threadName);

    void addUrgentTask(Runnable runnable, String threadName);

    void addUrgentWeakTask(Runnable runnable, String threadName, Object object);

    void addWeakTask(Runnable runnable, String threadName, Object object);

    void addWeakTask(int priority, Runnable runnable, String threadName, Object object);

    boolean containsTask(Runnable runnable);

    boolean containsTaskOfCaller(long callerId);

    Looper getHandlerThreadLooper(String threadName);

    List<TaskInfo> getRunningTasks();

    void interruptTask(Runnable runnable);

    boolean isTaskAwaiting(Runnable runnable);

    boolean isTaskRunning(Runnable runnable);

    HandlerThread newFreeHandlerThread(String name, int priority);

    HandlerThread newFreeHandlerThread(String name);

    Thread newFreeThread(Runnable runnable, String name);

    boolean removeTask(Runnable runnable);

    void removeWeakTask(Runnable runnable);

    void removeWeakTaskOfObject(Object object);

    class TaskInfo {
        public long addTime;
        public long cpuTime;
        public long ident;
        public boolean isWeakTask;
        public String name;
        public Object owner;
        public int priority;
        public int taskType;
        public Runnable trueTask;
        public long usedTime;
    }
}
