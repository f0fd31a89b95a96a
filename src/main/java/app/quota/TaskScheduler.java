/*
 * Queues task/account pairs and redeems them one at a time through PointsManager on the "gcp"
 * handler thread. Message 1 loads stored pairs on the executor, deletes unsupported ones, appends
 * new ones to pendingTasks and posts message 2. Message 2 redeems the head of the queue unless a
 * redemption is in flight. Each callback clears redeeming; unless the state is -3, it removes the
 * head and posts message 2 again. pendingTasks and redeeming are shared between the handler
 * thread, the executor and callers, and are touched under the TaskScheduler.class lock.
 */
package app.quota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sync.remote.SwitchCallback;

import java.util.ArrayList;
import java.util.List;

public class TaskScheduler {
    /**
     * 待处理的任务
     */
    public static List<PointsRange> pendingTasks = new ArrayList<>();


    private static class InstanceHolder {
        static TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return InstanceHolder.instance;
    }

    private Handler handler = null;
    /**
     * Set by loadPendingTasks and cleared only when message 2 finds the queue empty. resume uses
     * it to choose between a reload and posting message 2 directly.
     */
    private boolean running = false;
    // True while a redemption of the head waits for its callback. Guarded by TaskScheduler.class.
    private boolean redeeming = false;

    /**
     * Created lazily on first use.
     */
    private Handler getHandler() {
        if (handler == null) {
            Looper looper = AppContext.getInstance().getExecutor().getHandlerThreadLooper("gcp");
            // Built on the executor's looper, so handleMessage calls run one at a time on that
            // thread.
            handler = new Handler(looper){
                @Override
                public void handleMessage(Message msg) {
                    int what = msg.what;
                    switch (what) {
                        case 1:
                            loadPendingTasks();
                            break;
                        case 2:
                        {
                            final PointsRange current;
                            synchronized (TaskScheduler.class) {
                                // Ends this message while a redemption is in flight. The callback
                                // posts message 2 itself when done, so no two redemptions overlap.
                                if (redeeming) {
                                    break;
                                }
                                if (pendingTasks.size() > 0) {
                                    current = pendingTasks.get(0);
                                    redeeming = true;
                                } else {
                                    current = null;
                                }
                            }
                            if (current != null) {
                                final int taskId = current.second;
                                PointsManager.getInstance().doRedeem(taskId, null, true, false, new SwitchCallback() {
                                    @Override
                                    public void onStateChanged(int state, int taskId1, boolean accId) {
                                        synchronized (TaskScheduler.class) {
                                            redeeming = false;
                                        }

                                        // On -3 the head stays queued and nothing is reposted, so
                                        // processing waits for enqueue, resume or a reload to post
                                        // message 2.
                                        if (state == -3) {
                                            return;
                                        }
                                        if (state == 0) {
                                            // Only state 0 deletes the stored row. With other
                                            // states the pair leaves memory only, so the next load
                                            // queues it again.
                                            new TaskAccountDao().deleteByTaskId(taskId);
                                        }

                                        // 将完成的任务移除
                                        synchronized (TaskScheduler.class) {
                                            pendingTasks.remove(current);
                                        }
                                        handler.sendEmptyMessage(2);
                                    }
                                }, false);
                            } else {
                                // Clearing running on an empty queue lets resume start a fresh
                                // load.
                                running = false;
                            }
                        }
                            break;
                    }
                }
            };
        }
        return handler;
    }


    private void loadPendingTasks() {
        // Set before the asynchronous query. If no supported pairs are found, no message 2 is
        // posted and running stays true, so resume then only posts message 2 when the queue is
        // non-empty.
        running = true;
        AppContext.getInstance().getExecutor().addTask(new Runnable() {
            @Override
            public void run() {
                TaskAccountDao accountDao = new TaskAccountDao();
                final List<PointsRange> pairs = accountDao.queryAll();
                if (pairs != null && pairs.size() > 0) {
                    List<PointsRange> pairList = new ArrayList<>();
                    for (PointsRange pair : pairs) {
                        int taskId = pair.second;
                        if (isSupported(taskId)) {
                            pairList.add(pair);
                        } else {
                            // Unsupported pairs are deleted by pair.first. pair.second holds the task
                            // id.
                            accountDao.deleteById(pair.first);
                        }
                    }
                    if (pairList.size() > 0) {
                        synchronized (TaskScheduler.class) {
                            for (PointsRange pair : pairList) {
                                // Duplicates are detected by first, so a pair already queued by
                                // enqueue is not added twice.
                                if (!isQueued(pair)) {
                                    pendingTasks.add(pair);
                                }
                            }
                        }
                        getHandler().sendEmptyMessage(2);
                    }
                }

            }
        }, "task");
    }

    /**
     * Iterates the shared list, so callers hold the TaskScheduler.class lock.
     */
    private static boolean isQueued(PointsRange pair) {
        long id = pair.first;
        for (PointsRange queued : pendingTasks) {
            if (queued.first == id) {
                return true;
            }
        }
        return false;
    }

    public void enqueue(final int taskId, final long accountId) { // 插入任务, 只有可执行的, 才需要插入数据库
        if (isSupported(taskId)) {
            // Only supported ids are stored. A null result from the insert queues nothing.
            PointsRange range = new TaskAccountDao().insertTaskAccount(taskId, accountId);
            if (range != null) {
                synchronized (TaskScheduler.class) {
                    pendingTasks.add(range);
                }
                // Removing before sending leaves a single pending message 2 from repeated enqueue
                // calls.
                getHandler().removeMessages(2);
                getHandler().sendEmptyMessage(2);
            }
        }
    }


    public void scheduleProcessing (long duration) {
        // Each call restarts the wait. For example, calls with 5000 and then 0 load at once, and
        // the 5000 ms message is dropped.
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessageDelayed(1, duration);
    }

    /**
     * Linear scan of the configured ids. An empty array supports nothing, so enqueue stores
     * nothing.
     */
    public boolean isSupported(int taskId) {
        tellelix.config.ProductConfig config = AppContext.getInstance().getTaskConfig();
        int[] taskIds = config.getSupportedIds();
        for (int id : taskIds) {
            if (taskId == id) {
                return true;
            }
        }
        return false;
    }


    public void resume() {
        synchronized (TaskScheduler.class) {
           // If no load has started or the last one emptied the queue, it reloads at once.
           // Otherwise it nudges the existing queue.
           if (!running) {
               scheduleProcessing(0);
           } else {
                 if (pendingTasks.size() > 0) {
                    getHandler().sendEmptyMessage(2);
                 }
           }
        }
    }
}
