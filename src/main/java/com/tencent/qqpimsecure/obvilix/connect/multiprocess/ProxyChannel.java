/*
 * Proxy-process side, kept as a singleton, that queues outgoing IPCFunction requests until it has
 * a live channel to the core process. sendRequest tries to send on the worker handler right away.
 * If that fails, it queues the task and broadcasts this process's binder. The core answers with
 * ConnectFunction, which calls setCoreChannel; that flushes the queue in start order and notifies
 * listeners. The constructor also registers a receiver, so a core that starts later and asks for
 * binders gets this one too.
 */
package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.push.ipc.ProcessChannel;

import com.tencent.qqpimsecure.obvilix.common.BaseReceiver;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProxyChannel
{
    private static final String TAG = "ProxyChannel";

    public static ProxyChannel getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    // 待发送的任务，按创建时间排序。
    private final List<PendingTask> mPendingTasks = new ArrayList<PendingTask>();

    private final List<ICoreConnectListener> mCoreListeners = new ArrayList<ICoreConnectListener>();

    /**
     * Passed as the source on each request and broadcast as this process's binder.
     */
    private ProcessChannel mMyChannel = new ProcessChannelStub();

    /**
     * Written under this object's lock but read without it in sendRequest(PendingTask).
     */
    private Channel mCoreChannel;

    /**
     * Runs on the first getInstance call. A failed registration is only logged, and the proxy then
     * cannot hear the core's startup request.
     */
    private ProxyChannel()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_core_proxy_channel_broadcast");
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                ObviLixProxy.getApplicationContext()
                        .registerReceiver(mConnectReceiver, filter, null, ObviLixProxy.getWorkerHandler(),
                                Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                ContextCompat.registerReceiver(ObviLixProxy.getApplicationContext(), mConnectReceiver, filter, null,
                        ObviLixProxy.getWorkerHandler(), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 移除同类型的待发送任务。
     *
     * @param function
     *        任务类型
     */
    private void removeTaskByType(Class<? extends IPCFunction> function)
    {
        synchronized (mPendingTasks)
        {
            Iterator<PendingTask> it = mPendingTasks.iterator();
            while (it.hasNext())
            {
                PendingTask task = it.next();
                // Compares Class identity, so every pending task of that function is removed.
                if (task.function == function)
                {
                    it.remove();
                }
            }
        }
    }

    private void sendBinderBroadcast()
    {
        Intent intent = new Intent();
        intent.setPackage(ObviLixProxy.getApplicationContext().getPackageName());
        intent.setAction("push_core_core_channel_broadcast");

        Bundle b = new Bundle();
        // Uses the same API-18 split as CoreChannel's receiver. If reflection fails, the bundle
        // goes out without a binder, and the core ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            b.putBinder(CoreChannel.KEY_CONNECT_BINDER, mMyChannel.asBinder());
        }
        else
        {
            try
            {
                Method method = Bundle.class.getMethod("putIBinder", String.class, IBinder.class);
                method.setAccessible(true);
                method.invoke(b, CoreChannel.KEY_CONNECT_BINDER, mMyChannel.asBinder());
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        intent.putExtra(CoreChannel.KEY_DATA_BUNDLE, b);
        // Delivered only within this package, matching the core's non-exported receiver.
        ObviLixProxy.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Collections.sort is stable, so tasks run in ascending startTime order and equal times keep
     * their insertion order.
     */
    private void sortPendingTasks()
    {
        synchronized (mPendingTasks)
        {
            Collections.sort(mPendingTasks, new Comparator<PendingTask>() {
                @Override
                public int compare(PendingTask lhs, PendingTask rhs)
                {
                    if (lhs.startTime < rhs.startTime)
                        return -1;
                    else if (lhs.startTime == rhs.startTime)
                        return 0;
                    else
                        return 1;
                }
            });
        }
    }

    public void addCoreConnectListener(ICoreConnectListener listener)
    {
        synchronized (mCoreListeners)
        {
            mCoreListeners.add(listener);
        }
    }

    /**
     * 发消息。
     * 
     * @param function
     *        功能。
     * 
     * @param data
     *        消息体。
     * 
     * @param timeout
     *        如果指定时间之内无法建立连接，则消息丢弃。
     */
    public void sendRequest(final Class<? extends IPCFunction> function, final Bundle data, final long timeout)
    {
        // All queue work runs on the worker thread, in posting order.
        ObviLixProxy.getWorkerHandler().post(new Runnable() {
            @Override
            public void run()
            {
                PendingTask task = new PendingTask();
                task.function = function;
                task.bundle = data;
                task.startTime = System.currentTimeMillis();
                task.timeout = timeout;
                // 如果已经发过同类的消息，这个消息还没发送，新的消息将替换旧的消息。
                removeTaskByType(function);
                if (!sendRequest(task))
                {
                    synchronized (mPendingTasks)
                    {
                        mPendingTasks.add(task);
                        sortPendingTasks();
                    }
                    // Every failed send rebroadcasts the binder to prompt a core handshake.
                    sendBinderBroadcast();
                }
            }
        });
    }

    /**
     * Reached from ConnectFunction while handling the core's handshake, so it usually runs on a
     * binder thread; the flush is posted to the worker.
     */
    void setCoreChannel(Channel channel)
    {
        synchronized (this)
        {
            mCoreChannel = channel;
        }
        // 发送积压的任务并通知监听者。
        ObviLixProxy.getWorkerHandler().post(new Runnable() {
            @Override
            public void run()
            {
                synchronized (mPendingTasks)
                {
                    Iterator<PendingTask> it = mPendingTasks.iterator();
                    while (it.hasNext())
                    {
                        PendingTask task = it.next();
                        // A task with timeout 0 or less never expires. For example, a task with
                        // timeout 5000 that started 6000 ms ago is dropped unsent.
                        if (task.timeout > 0 && System.currentTimeMillis() - task.startTime > task.timeout)
                        {
                            it.remove();
                            continue;
                        }
                        // The flush stops at the first failure, leaving that task and later ones
                        // queued for the next setCoreChannel or sendRequest.
                        if (!sendRequest(task))
                        {
                            break;
                        }
                        else
                        {
                            it.remove();
                        }
                    }
                    sortPendingTasks();
                }
                // Listeners are notified even when the flush stopped early.
                synchronized (mCoreListeners)
                {
                    for (ICoreConnectListener listener : mCoreListeners)
                    {
                        listener.onConnected();
                    }
                }
            }
        });
    }

    private BaseReceiver mConnectReceiver = new BaseReceiver()
    {
        @Override
        public void doOnReceive(Context context, Intent intent)
        {
            // The core asks at startup; replying with the binder starts a handshake even when
            // nothing is queued.
            sendBinderBroadcast();
        }
    };

    /**
     * 发送任务。
     * 
     * @param task
     *        待发送任务，包含实际数据。
     * 
     * @return 发送成功（核心进程表示收到了消息）。
     */
    private boolean sendRequest(PendingTask task)
    {
        // Returns true only when the core binder is alive and the core returns a non-null bundle;
        // a null from its uid check or a failed handler counts as failure.
        boolean ret = false;
        try
        {
            if (mCoreChannel != null && mCoreChannel.mProcessChannel.asBinder().isBinderAlive())
            {
                Bundle result = mCoreChannel.mProcessChannel.sendRequest(mMyChannel, task.function.getName(), task.bundle);
                if (result != null)
                {
                    ret = true;
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    private static class PendingTask
    {
        private Class function;

        private Bundle bundle;

        /**
         * Wall-clock milliseconds from System.currentTimeMillis, used for ordering and expiry.
         */
        private long startTime;

        /**
         * In milliseconds; 0 or less means the task is kept until it is sent.
         */
        private long timeout;

        @Override
        public String toString()
        {
            return "function=" + function.getName() + ", start="
                    + startTime + ", timeout=" + timeout;
        }
    }

    private interface InstanceHolder
    {
        ProxyChannel INSTANCE = new ProxyChannel();
    }


    /**
     * Called on the worker thread each time the core channel is set, so it can fire more than
     * once.
     */
    public interface ICoreConnectListener
    {
        /**
         * 客户端成功获得核心进程的binder。
         */
        public void onConnected();
    }
}
