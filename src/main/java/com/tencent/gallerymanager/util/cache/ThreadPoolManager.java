/*
 * Runs named Runnables on one shared executor and keeps track of them. Tasks from
 * enqueueWithPriority join the FIFO pendingTasks and are handed to the executor one per scheduler
 * message on the manager's own handler thread. Direct and background submissions skip that list;
 * they are executed from a posted runnable that also grows the pool. Each submitted task sits in
 * queuedTasks until its worker's onBeforeExecute moves it into runningTasks, and onAfterExecute
 * removes it there, so cancel, isQueued and isRunning search those two collections. taskLock
 * guards the task collections, listenerLock the listener lists, and observer callbacks are posted
 * to the scheduler thread.
 */
package com.tencent.gallerymanager.util.cache;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ThreadPoolManager implements MonitoredThreadPoolExecutor.ExecuteListener {
    /**
     * volatile so the double-checked getInstance cannot hand out a half-built instance.
     */
    private static volatile ThreadPoolManager instance;
    /**
     * Together with pauseStartTime, the time after which a paused scheduler resumes itself; 0 or
     * less turns that off.
     */
    private static long pauseDuration;
    private static long pauseStartTime;
    protected MonitoredThreadPoolExecutor executor;
    private ReentrantReadWriteLock taskLock;
    protected SafePriorityBlockingQueue<Runnable> workQueue;
    /**
     * FIFO of tasks from enqueueWithPriority still waiting for dispatchNext; direct and background
     * tasks do not enter it.
     */
    protected LinkedList<PoolTask> pendingTasks;
    /**
     * Every submitted task that has not begun running, whichever path it came by; onBeforeExecute
     * takes it out.
     */
    protected ArrayList<PoolTask> queuedTasks;
    /**
     * Maps each running task to its worker thread. PoolTask keeps Object identity equality, so
     * each entry is one submission even when the same Runnable is submitted twice.
     */
    protected HashMap<PoolTask, Thread> runningTasks;
    private ArrayList<StartListener> startListeners;
    private ArrayList<TaskObserver> taskObservers;
    private ReentrantReadWriteLock listenerLock;
    private HandlerThread handlerThread;
    private SchedulerHandler scheduler;
    private FreeThreadFactory freeThreadFactory;
    /**
     * False until a task starts; onBeforeExecute reads it to decide whether to fire
     * StartListener.onFirstStart.
     */
    private boolean started;
    private volatile boolean paused;
    /**
     * Target pool size: the available processors, at least 4.
     */
    private int coreThreads;

    /**
     * Wraps a caller's Runnable with its TaskInfo. The executor queue orders these wrappers, and
     * they, not the caller's Runnable, are what the executor runs and the collections hold.
     */
    class PoolTask implements Runnable, Comparable<PoolTask> {
        private TaskInfo info = new TaskInfo();

        public PoolTask(int priority, Runnable runnable, String name, boolean flagged, Object tag) {
            if (name == null || name.length() == 0) {
                name = runnable.getClass().getName();
            }
            this.info.state = 1;
            this.info.priority = priority;
            this.info.name = name;
            this.info.task = runnable;
            this.info.flagged = flagged;
            this.info.tag = tag;
            // submitTime feeds the waiting bonus in compareTo.
            this.info.submitTime = System.currentTimeMillis();
        }

        // The longer a task waits, the more its priority value grows (one step per 200 ms)
        @Override
        public int compareTo(PoolTask poolTask) {
            int waited = (int) (Math.abs(System.currentTimeMillis() - this.info.submitTime) / 200L);
            int priority = this.info.priority;
            if (waited > 0) {
                priority += waited;
            }
            // The queue head is the least element, so the larger aged value goes first. For
            // example, A at priority 10 submitted 600 ms ago counts 10+3=13 against a fresh B at
            // 12, and A.compareTo(B) = 12-13 = -1 puts A ahead.
            return poolTask.info.priority - priority;
        }

        public TaskInfo getInfo() {
            return this.info;
        }

        @Override
        public void run() {
            // Exceptions from the caller's task pass to the executor, which hands them to
            // afterExecute.
            if (!(this.info == null || this.info.task == null)) {
                this.info.task.run();
            }
        }
    }

    /**
     * Runs on the manager's handler thread; message 1 dispatches the next pending task.
     */
    class SchedulerHandler extends Handler {
        public SchedulerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Drops any other queued message-1 copies, so a burst of submissions collapses
                    // into one chain. dispatchNext sends a fresh message while pendingTasks is
                    // non-empty, giving one task per message.
                    removeMessages(message.what);
                    if (ThreadPoolManager.this.isPaused()) {
                        // While paused, resume once the pause has lasted too long, otherwise check again in a second
                        long currentTimeMillis = System.currentTimeMillis();
                        // Example: with pauseDuration 5000 and a pause that began 6000 ms ago,
                        // resetIdle runs; even then, dispatch waits for the message one second
                        // later.
                        if (!(ThreadPoolManager.pauseDuration <= 0 || Math.abs(ThreadPoolManager.pauseStartTime - currentTimeMillis) <= ThreadPoolManager.pauseDuration)) {
                            ThreadPoolManager.this.resetIdle();
                        }
                        sendEmptyMessageDelayed(1, 1000);
                        return;
                    }
                    ThreadPoolManager.this.dispatchNext();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs a rejected task on a new plain Thread named reject_thread_<n>, outside the pool, so the
     * executor's beforeExecute and afterExecute hooks are not called for it.
     */
    public static class NewThreadRejectionHandler implements RejectedExecutionHandler {
        private AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            new Thread(runnable, "reject_thread_" + this.threadCounter.getAndIncrement()).start();
        }
    }

    /**
     * The unlocked check skips the monitor once the instance exists; the locked check stops two
     * threads from both constructing one.
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public ThreadPoolManager() {
        this.taskLock = new ReentrantReadWriteLock();
        this.workQueue = new SafePriorityBlockingQueue(5);
        this.pendingTasks = new LinkedList();
        this.queuedTasks = new ArrayList();
        this.runningTasks = new HashMap();
        this.executor = null;
        this.startListeners = new ArrayList();
        this.taskObservers = new ArrayList();
        this.listenerLock = new ReentrantReadWriteLock();
        this.started = false;
        this.paused = false;
        this.coreThreads = availableCpuThreads();
        // Core size 0 with an unbounded queue means execute only starts a worker when none exists.
        // Other tasks wait in the queue until adjustPoolSize or the submit paths raise the core
        // size. Threads above the core size exit after 3 idle seconds.
        this.executor = new MonitoredThreadPoolExecutor(0, this.coreThreads + 2, 3, TimeUnit.SECONDS, this.workQueue, new NewThreadRejectionHandler());
        // Routes the executor's per-task hooks to onBeforeExecute and onAfterExecute below.
        this.executor.setListener(this);
        this.handlerThread = new HandlerThread("TMS_THREAD_POOL_HANDLER");
        this.handlerThread.start();
        // getLooper blocks until the handler thread's Looper is ready, so the scheduler can post
        // at once.
        this.scheduler = new SchedulerHandler(this.handlerThread.getLooper());
    }

    private void ensureFreeThreadFactory() {
        if (this.freeThreadFactory == null) {
            this.freeThreadFactory = new FreeThreadFactory();
        }
    }

    /**
     * Example: 2 processors give 4, while 8 give 8.
     */
    private int availableCpuThreads() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        if (availableProcessors < 4) {
            return 4;
        }
        return availableProcessors;
    }

    private void dispatchNext() {
        PoolTask poolTask = null;
        this.taskLock.writeLock().lock();
        try {
            Iterator it;
            // Takes only the head of the FIFO, so each message starts at most one task.
            if (!(this.pendingTasks.isEmpty() || (it = this.pendingTasks.iterator()) == null || !it.hasNext())) {
                poolTask = (PoolTask) it.next();
                it.remove();
            }
            // Re-arms the scheduler while tasks remain, under the same lock that
            // enqueueWithPriority adds under.
            if (!this.pendingTasks.isEmpty()) {
                this.scheduler.sendEmptyMessage(1);
            }
        } finally {
            this.taskLock.writeLock().unlock();
        }
        // The task is executed after the lock is released, so a worker whose onBeforeExecute needs
        // taskLock is not held up.
        if (poolTask != null) {
            // Example: with coreThreads 8 and 4 active workers, 4+4 <= 8, so the sizes reset to 8
            // and any growth from direct or background submissions shrinks back.
            if (this.executor.getActiveCount() + 4 <= this.coreThreads) {
                adjustPoolSize(true);
            }
            this.executor.execute(poolTask);
            Iterator it2 = getTaskObservers().iterator();
            while (it2.hasNext()) {
                ((TaskObserver) it2.next()).onActiveCountChanged(poolTask.getInfo(), this.executor.getActiveCount());
            }
        }
    }

    private boolean isPaused() {
        return this.paused;
    }

    private void init() {
    }

    /**
     * Shares LooperHolder's host Looper, whose thread ignores quit and interrupt and is recreated
     * if it dies.
     */
    public Looper getHostLooper() {
        init();
        return LooperHolder.getHostLooper();
    }

    /**
     * Starts a ManagedHandlerThread with priority 10 and blocks until its Looper exists.
     */
    public Looper startLooperThread(String name) {
        HandlerThread newHandlerThread = newHandlerThread(name);
        newHandlerThread.start();
        return newHandlerThread.getLooper();
    }

    /**
     * The list is a snapshot taken under the read lock, but the TaskInfo objects in it are the
     * live ones, whose fields keep changing.
     */
    public List<TaskInfo> getRunningTasks() {
        this.taskLock.readLock().lock();
        try {
            List<TaskInfo> arrayList = new ArrayList();
            for (PoolTask info : this.runningTasks.keySet()) {
                arrayList.add(info.getInfo());
            }
            return arrayList;
        } finally {
            this.taskLock.readLock().unlock();
        }
    }

    /**
     * Scans linearly, matching the caller's Runnable with equals against each running task's
     * wrapped runnable. Returns the first match's thread, or null when none is running or runnable
     * is null.
     */
    public Thread findThreadOf(Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        this.taskLock.readLock().lock();
        try {
            Iterator it = this.runningTasks.keySet().iterator();
            if (it != null) {
                PoolTask found = null;
                while (it.hasNext()) {
                    PoolTask poolTask = (PoolTask) it.next();
                    if (!(poolTask == null || poolTask.getInfo() == null || !runnable.equals(poolTask.getInfo().task))) {
                        found = poolTask;
                        break;
                    }
                }
                return found != null ? (Thread) this.runningTasks.get(found) : null;
            }
            return null;
        } finally {
            this.taskLock.readLock().unlock();
        }
    }

    /**
     * Copies under the read lock, so callers can notify observers without holding the lock and
     * without meeting concurrent changes.
     */
    public ArrayList<TaskObserver> getTaskObservers() {
        ArrayList<TaskObserver> arrayList = new ArrayList();
        this.listenerLock.readLock().lock();
        try {
            arrayList.addAll(this.taskObservers);
            return arrayList;
        } finally {
            this.listenerLock.readLock().unlock();
        }
    }

    public ArrayList<StartListener> getStartListeners() {
        ArrayList<StartListener> arrayList = new ArrayList();
        this.listenerLock.readLock().lock();
        try {
            arrayList.addAll(this.startListeners);
            return arrayList;
        } finally {
            this.listenerLock.readLock().unlock();
        }
    }

    /**
     * Interrupting only sets the flag, and the task must react to it. A task not running is
     * removed from pendingTasks, queuedTasks and the executor queue.
     */
    public void cancel(Runnable runnable) {
        Thread findThreadOf = findThreadOf(runnable);
        if (findThreadOf != null) {
            findThreadOf.interrupt();
        } else {
            removeQueued(runnable);
        }
    }

    /**
     * True for any submitted task that has not started, including ones still in pendingTasks; the
     * match uses equals against the wrapped runnable.
     */
    public boolean isQueued(Runnable runnable) {
        this.taskLock.readLock().lock();
        try {
            Iterator it = this.queuedTasks.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    PoolTask poolTask = (PoolTask) it.next();
                    if (!(poolTask == null || poolTask.getInfo() == null || !runnable.equals(poolTask.getInfo().task))) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            this.taskLock.readLock().unlock();
        }
    }

    public boolean isRunning(Runnable runnable) {
        return findThreadOf(runnable) != null;
    }

    /**
     * Returns an unstarted thread; 10 is passed to HandlerThread as its Android thread priority.
     */
    public HandlerThread newHandlerThread(String name) {
        init();
        return LooperHolder.createHandlerThread(name, 10);
    }

    public HandlerThread newHandlerThreadWithPriority(String name, int priority) {
        init();
        return LooperHolder.createHandlerThread(name, priority);
    }

    /**
     * Threads are unstarted and non-daemon; the factory is created on first use.
     */
    public Thread newThread(Runnable runnable, String name) {
        ensureFreeThreadFactory();
        return this.freeThreadFactory.newThread(runnable, name, 10);
    }

    public Thread newThreadWithPriority(Runnable runnable, String name, int priority) {
        ensureFreeThreadFactory();
        return this.freeThreadFactory.newThread(runnable, name, priority);
    }

    /**
     * Removes only the first match, from all three places, and returns true. Returns false for
     * null or for no match, and running tasks are not touched.
     */
    public boolean removeQueued(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        this.taskLock.writeLock().lock();
        try {
            Iterator it = this.queuedTasks.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    PoolTask poolTask = (PoolTask) it.next();
                    if (!(poolTask == null || poolTask.getInfo() == null || !runnable.equals(poolTask.getInfo().task))) {
                        it.remove();
                        this.pendingTasks.remove(poolTask);
                        this.executor.remove(poolTask);
                        return true;
                    }
                }
            }
            return false;
        } finally {
            this.taskLock.writeLock().unlock();
        }
    }

    /**
     * Only tasks submitted with flagged true and an equal tag are removed, from pendingTasks,
     * queuedTasks and the executor queue.
     */
    public void removeByTag(Object tag) {
        // Unlike removeQueued, keeps scanning so every match is removed; a null tag does nothing.
        if (tag != null) {
            this.taskLock.writeLock().lock();
            try {
                Iterator it = this.queuedTasks.iterator();
                while (it.hasNext()) {
                    PoolTask poolTask = (PoolTask) it.next();
                    if (poolTask != null) {
                        if (poolTask.getInfo().flagged && tag.equals(poolTask.getInfo().tag)) {
                            it.remove();
                            this.pendingTasks.remove(poolTask);
                            this.executor.remove(poolTask);
                        }
                    }
                }
            } finally {
                this.taskLock.writeLock().unlock();
            }
        }
    }

    /**
     * Drops only waiting tasks; tasks already running carry on.
     */
    public void cancelByTag(Object tag) {
        removeByTag(tag);
    }

    /**
     * Clears the pause and its time window; the scheduler sees this on its next one-second check.
     */
    public void resetIdle() {
        this.taskLock.writeLock().lock();
        try {
            this.paused = false;
            pauseStartTime = 0;
            pauseDuration = 0;
        } finally {
            this.taskLock.writeLock().unlock();
        }
    }

    /**
     * Runs on the worker thread just before the task.
     */
    @Override
    public void onBeforeExecute(Thread thread, Runnable runnable) {
        boolean found = false;
        PoolTask poolTask = null;
        this.taskLock.writeLock().lock();
        try {
            Iterator it = this.queuedTasks.iterator();
            if (it != null) {
                poolTask = (PoolTask) runnable;
                while (it.hasNext()) {
                    PoolTask poolTask2 = (PoolTask) it.next();
                    // equals here is identity, so only this exact submission matches.
                    if (poolTask2 != null && poolTask2.equals(poolTask)) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
            }
        } finally {
            this.taskLock.writeLock().unlock();
        }
        // A task missing from queuedTasks runs with no timing, no runningTasks entry and no
        // events.
        if (!found) {
            return;
        }
        poolTask.getInfo().startTime = System.currentTimeMillis();
        // Debug.threadCpuTimeNanos is per thread; afterExecute reads it on the same worker, so the
        // difference is this task's CPU time.
        poolTask.getInfo().cpuStartTime = Debug.threadCpuTimeNanos();
        this.taskLock.writeLock().lock();
        try {
            this.runningTasks.put(poolTask, thread);
        } finally {
            this.taskLock.writeLock().unlock();
        }
        int i = poolTask.getInfo().priority;
        if (i > 19) {
            i = 19;
        } else if (i < 0) {
            i = 0;
        }
        // Applies the task's priority to the worker itself, clamped to 0..19, and renames the
        // worker. Both persist until another task's onBeforeExecute sets them again.
        Process.setThreadPriority(i);
        thread.setName(poolTask.getInfo().name);
        poolTask.getInfo().threadId = thread.getId();
        // Read before posting, so only a task that finds started false fires onFirstStart, on the
        // scheduler thread along with onStart.
        final boolean wasStarted = this.started;
        final PoolTask startedTask = poolTask;
        this.scheduler.post(new Runnable() {
            @Override
            public void run() {
                if (!wasStarted) {
                    Iterator it = ThreadPoolManager.this.getStartListeners().iterator();
                    while (it.hasNext()) {
                        ((StartListener) it.next()).onFirstStart();
                    }
                }
                Iterator it2 = ThreadPoolManager.this.getTaskObservers().iterator();
                while (it2.hasNext()) {
                    ((TaskObserver) it2.next()).onStart(startedTask.getInfo());
                }
            }
        });
        this.started = true;
    }

    /**
     * Runs on the worker thread after the task, including when it threw; the exception itself is
     * not used.
     */
    @Override
    public void onAfterExecute(Runnable runnable, Throwable th) {
        boolean found = false;
        final PoolTask poolTask = (PoolTask) runnable;
        this.taskLock.writeLock().lock();
        try {
            Iterator it = this.runningTasks.keySet().iterator();
            if (it != null) {
                while (it.hasNext()) {
                    PoolTask poolTask2 = (PoolTask) it.next();
                    if (poolTask2 != null && poolTask2.equals(poolTask)) {
                        it.remove();
                        found = true;
                        break;
                    }
                }
            }
        } finally {
            this.taskLock.writeLock().unlock();
        }
        // Only tasks that onBeforeExecute recorded get durations and onFinish.
        if (found) {
            // From here on startTime and cpuStartTime hold the elapsed durations
            poolTask.getInfo().startTime = System.currentTimeMillis() - poolTask.getInfo().startTime;
            // Example: 3,000,000 ns of worker CPU at start and 5,000,000 at the end leave
            // cpuStartTime at 2,000,000.
            poolTask.getInfo().cpuStartTime = Debug.threadCpuTimeNanos() - poolTask.getInfo().cpuStartTime;
            this.scheduler.post(new Runnable() {
                @Override
                public void run() {
                    // The write lock is held while iterating the live observer list instead of a
                    // copy, so the list cannot change during the loop.
                    ThreadPoolManager.this.listenerLock.writeLock().lock();
                    try {
                        Iterator it = ThreadPoolManager.this.taskObservers.iterator();
                        while (it.hasNext()) {
                            TaskObserver taskObserver = (TaskObserver) it.next();
                            taskObserver.onFinish(poolTask.getInfo());
                        }
                    } finally {
                        ThreadPoolManager.this.listenerLock.writeLock().unlock();
                    }
                    // Same shrink check as dispatchNext, made after a task has finished.
                    if (ThreadPoolManager.this.executor.getActiveCount() + 4 <= ThreadPoolManager.this.coreThreads) {
                        ThreadPoolManager.this.adjustPoolSize(true);
                    }
                }
            });
        }
    }

    /**
     * Common tasks use priority 10 and go through pendingTasks and the scheduler's one-at-a-time
     * dispatch.
     */
    public void submitCommon(Runnable runnable, String name) {
        submitCommonFlagged(runnable, name, false, null);
    }

    public void submitCommonFlagged(Runnable runnable, String name, boolean flagged, Object tag) {
        enqueueWithPriority(10, runnable, name, flagged, tag);
    }

    public void submitDirect(Runnable runnable, String name) {
        submitDirectFlagged(runnable, name, false, null);
    }

    /**
     * Skips pendingTasks: the scheduler executes the task as soon as it runs the posted runnable,
     * growing the pool by one core thread per call up to 18.
     */
    public void submitDirectFlagged(final Runnable runnable, String name, boolean flagged, Object tag) {
        final PoolTask poolTask = new PoolTask(10, runnable, name, flagged, tag);
        this.taskLock.writeLock().lock();
        try {
            this.queuedTasks.add(poolTask);
        } finally {
            this.taskLock.writeLock().unlock();
        }
        this.scheduler.post(new Runnable() {
            @Override
            public void run() {
                // Example: core 8 and max 10 become max 10 and core 9; the next call gives max 11
                // and core 10. Raising the core size lets the executor start a worker for a
                // waiting task.
                if (ThreadPoolManager.this.executor.getCorePoolSize() < 18) {
                    ThreadPoolManager.this.executor.execute(poolTask);
                    // The maximum is raised first: a core size above the maximum is refused.
                    ThreadPoolManager.this.executor.setMaximumPoolSize(ThreadPoolManager.this.executor.getCorePoolSize() + 2);
                    ThreadPoolManager.this.executor.setCorePoolSize(ThreadPoolManager.this.executor.getCorePoolSize() + 1);
                } else {
                    // At core size 18 the pool stops growing, and the task joins the executor
                    // queue at priority 10.
                    poolTask.info.priority = 10;
                    ThreadPoolManager.this.executor.execute(poolTask);
                }
                Iterator it = ThreadPoolManager.this.getTaskObservers().iterator();
                while (it.hasNext()) {
                    ((TaskObserver) it.next()).onActiveCountChanged(poolTask.getInfo(), ThreadPoolManager.this.executor.getActiveCount());
                }
            }
        });
    }

    public void submitLowPriority(Runnable runnable, String name) {
        submitWithPriority(19, runnable, name);
    }

    public void submitWithPriority(int priority, Runnable runnable, String name) {
        enqueueWithPriority(priority, runnable, name, false, null);
    }

    /**
     * Both lists get the task under one write lock, so readers see it in both or in neither.
     */
    public void enqueueWithPriority(int priority, Runnable runnable, String name, boolean flagged, Object tag) {
        this.taskLock.writeLock().lock();
        try {
            PoolTask poolTask = new PoolTask(priority, runnable, name, flagged, tag);
            this.pendingTasks.add(poolTask);
            this.queuedTasks.add(poolTask);
            // Only a signal; dispatch happens on the scheduler thread.
            this.scheduler.sendEmptyMessage(1);
        } finally {
            this.taskLock.writeLock().unlock();
        }
    }

    public void submitBackground(Runnable runnable, String name) {
        submitBackgroundFlagged(runnable, name, false, null);
    }

    public void submitBackgroundFlagged(Runnable runnable, String name, boolean flagged, Object tag) {
        // Priority 0 sorts behind higher values in the executor queue until waiting raises it, and
        // onBeforeExecute sets the worker to priority 0.
        final PoolTask poolTask = new PoolTask(0, runnable, name, flagged, tag);
        this.taskLock.writeLock().lock();
        try {
            this.queuedTasks.add(poolTask);
        } finally {
            this.taskLock.writeLock().unlock();
        }
        this.scheduler.post(new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.this.executor.execute(poolTask);
                // Grows only when the planned number of threads are all busy. Example: coreThreads
                // 8, 8 active and core 8 give max 10 and core 9.
                if (ThreadPoolManager.this.executor.getActiveCount() >= ThreadPoolManager.this.coreThreads && ThreadPoolManager.this.executor.getCorePoolSize() < 18) {
                    // The maximum is raised first: a core size above the maximum is refused.
                    ThreadPoolManager.this.executor.setMaximumPoolSize(ThreadPoolManager.this.executor.getCorePoolSize() + 2);
                    ThreadPoolManager.this.executor.setCorePoolSize(ThreadPoolManager.this.executor.getCorePoolSize() + 1);
                } else {
                    // Otherwise only lifts the sizes to coreThreads. From the initial core 0 and
                    // max 10 with coreThreads 8, this sets max 10, core 8, then max 8.
                    ThreadPoolManager.this.adjustPoolSize(false);
                }
                Iterator it = ThreadPoolManager.this.getTaskObservers().iterator();
                while (it.hasNext()) {
                    ((TaskObserver) it.next()).onActiveCountChanged(poolTask.getInfo(), ThreadPoolManager.this.executor.getActiveCount());
                }
            }
        });
    }

    /**
     * Tagged submissions set flagged, which removeByTag requires.
     */
    public void submitBackgroundTagged(Runnable runnable, String name, Object tag) {
        submitBackgroundFlagged(runnable, name, true, tag);
    }

    public void submitWithPriorityTagged(int priority, Runnable runnable, String name, Object tag) {
        enqueueWithPriority(priority, runnable, name, true, tag);
    }

    public void submitCommonTagged(Runnable runnable, String name, Object tag) {
        submitCommonFlagged(runnable, name, true, tag);
    }

    /**
     * The outer read lock keeps both checks in one view with no writer in between; the inner read
     * locks are reentrant.
     */
    public boolean isPendingOrRunning(Runnable runnable) {
        this.taskLock.readLock().lock();
        try {
            return isRunning(runnable) || isQueued(runnable);
        } finally {
            this.taskLock.readLock().unlock();
        }
    }

    @Deprecated
    public void submitLegacyCommon(Runnable runnable) {
        submitCommon(runnable, "common_thread");
    }

    @Deprecated
    public void submitLegacyHigh(Runnable runnable) {
        // Takes the background route: priority 0, executed at once rather than through
        // pendingTasks.
        submitBackground(runnable, "high_thread");
    }

    /**
     * When resetToCore is true the sizes are reset to coreThreads even after growth to 18. When resetToCore is false
     * they are only raised to it.
     */
    private void adjustPoolSize(boolean resetToCore) {
        // Example: with coreThreads 8 after growth to core 18 and max 20, max stays 20, then core
        // drops to 8 and max drops to 8.
        if (resetToCore || this.executor.getCorePoolSize() < this.coreThreads) {
            // The maximum is raised first: a core size above the maximum is refused.
            this.executor.setMaximumPoolSize(Math.max(this.coreThreads, this.executor.getMaximumPoolSize()));
            this.executor.setCorePoolSize(this.coreThreads);
            // Lowered only after the core size, so the maximum is not set below the current core.
            this.executor.setMaximumPoolSize(this.coreThreads);
        }
    }

    // The callers submit work under the names below as well; a null name falls back to the
    // runnable's class name.

    public void submitLegacyCommon(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void submitLegacyHigh(Runnable runnable, String name) {
        submitBackground(runnable, name);
    }

    /**
     * Like the other aliases here, queues through pendingTasks at priority 10.
     */
    public void execute(Runnable runnable) {
        submitCommon(runnable, null);
    }

    public void execute(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void addTask(Runnable runnable) {
        submitCommon(runnable, null);
    }

    public void addTask(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void submit(Runnable runnable) {
        submitCommon(runnable, null);
    }

    public void submit(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void submitTask(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void submitNamedTask(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    public void executeWithName(Runnable runnable, String name) {
        submitCommon(runnable, name);
    }

    /** The int is the task's priority, as in submitWithPriority (10 is the common one). */
    public void addTypeTask(int priority, Runnable runnable, String name) {
        submitWithPriority(priority, runnable, name);
    }

    /**
     * Returns an unstarted ManagedHandlerThread; the caller starts and quits it.
     */
    public HandlerThread createHandlerThread(String name) {
        return newHandlerThread(name);
    }

    public HandlerThread createHandlerThread(String name, int priority) {
        return newHandlerThreadWithPriority(name, priority);
    }
}
