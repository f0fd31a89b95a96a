/*
 * Core-process side of the handshake, kept as a singleton. A package-internal broadcast brings a
 * proxy's ProcessChannel binder, which is sent ConnectFunction on the worker handler. Each proxy
 * that answers is kept in mProxyChannels. init registers that receiver and, one second later, asks
 * running proxies to resend their binders. broadcastEvent then sends a function to every known
 * proxy and drops those that reply null. All list access is synchronized on mProxyChannels.
 */
package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import app.push.ipc.ProcessChannel;

import com.tencent.qqpimsecure.obvilix.common.BaseReceiver;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 客户端跟节点交流通道
 * 
 */
public class CoreChannel
{
    private static final String TAG = "CoreChannel";

    public static CoreChannel getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passed as the source channel on every request, so proxies can call back into this process.
     */
    private ProcessChannel mMyChannel = new ProcessChannelStub();

    /**
     * Holds proxies that answered the handshake; dead or failing ones are pruned lazily.
     */
    private final List<Channel> mProxyChannels = new ArrayList<Channel>();

    /**
     * Extra key of the inner bundle that ProxyChannel.sendBinderBroadcast fills.
     */
    static final String KEY_DATA_BUNDLE = "key_data_bundle";

    /**
     * Key of the proxy's binder inside that bundle.
     */
    static final String KEY_CONNECT_BINDER = "key_core_connect_binder";

    /**
     * Each send is a synchronous binder call made while holding the list lock, so a slow proxy
     * delays every other user of the list.
     */
    public void broadcastEvent(Class<? extends IPCFunction> function, Bundle bundle)
    {
        synchronized (mProxyChannels)
        {
            Iterator<Channel> it = mProxyChannels.iterator();

            while (it.hasNext())
            {
                Channel channel = it.next();

                Bundle ret = sendRequest(function, channel, bundle);

                // A null reply covers a dead binder, a thrown call, and a remote side that
                // rejected or failed the request; any of these drops the proxy.
                if (ret == null)
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * 进行一些初始化。
     */
    public void init()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("push_core_core_channel_broadcast");

        try
        {
            // The flagged registerReceiver overload exists from API 33, and ContextCompat covers
            // older versions. Both register the receiver as not exported and deliver to it on the
            // worker handler.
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

        // After one second, this asks every proxy in the package to resend its binder, which then
        // reaches mConnectReceiver.
        ObviLixProxy.getWorkerHandler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                {
                    Intent intent = new Intent();
                    intent.setPackage(ObviLixProxy.getApplicationContext().getPackageName());
                    intent.setAction("push_core_proxy_channel_broadcast");
                    try
                    {
                        ObviLixProxy.getApplicationContext().sendBroadcast(intent);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Returns null when the channel or its binder is missing or dead, the call throws, or the
     * remote side returns null; otherwise it returns a copy of the reply.
     */
    public Bundle sendRequest(Class<? extends IPCFunction> function, Channel clientChannel, Bundle bundle)
    {
        Bundle ret = null;
        if (clientChannel != null && clientChannel.mProcessChannel != null)
        {
            try
            {
                if (clientChannel.mProcessChannel.asBinder().isBinderAlive())
                {
                    Bundle reply = clientChannel.mProcessChannel.sendRequest(mMyChannel, function.getName(), bundle);
                    if (reply != null)
                    {
                        Bundle bundleret = new Bundle();
                        {
                            // setClassLoader
                            Bundle t = reply;
                            // The reply goes through a Parcel so its contents are unparcelled with
                            // this class's class loader and custom Parcelables resolve.
                            Parcel p = Parcel.obtain();
                            p.writeBundle(t);
                            p.setDataPosition(0);
                            bundleret.putAll(p.readBundle(getClass().getClassLoader()));
                            p.recycle();
                        }
                        ret = bundleret;
                    }
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private BaseReceiver mConnectReceiver = new BaseReceiver()
    {
        @Override
        public void doOnReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                final Bundle bundle = intent.getBundleExtra(KEY_DATA_BUNDLE);
                if (bundle != null)
                {

                    IBinder binder = null;

                    // Bundle.getBinder exists from API 18; older versions reach the hidden
                    // getIBinder by reflection, and the binder stays null if that fails.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        binder = bundle.getBinder(KEY_CONNECT_BINDER);
                    }
                    else
                    {
                        try
                        {
                            Method method = Bundle.class.getMethod("getIBinder", String.class);
                            method.setAccessible(true);
                            Object result = method.invoke(bundle, KEY_CONNECT_BINDER);
                            if (result instanceof IBinder)
                                binder = (IBinder) result;
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (binder != null)
                    {
                        try
                        {
                            final ProcessChannel processChannel = ProcessChannel.Stub.asInterface(binder);
                            // The handshake runs later as its own worker task.
                            ObviLixProxy.getWorkerHandler().post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Channel dstChannel = new Channel(processChannel);
                                    // ConnectFunction makes the proxy store this process's
                                    // channel; only a non-null reply admits the proxy.
                                    Bundle ret = sendRequest(ConnectFunction.class, dstChannel, null);

                                    if (ret != null)
                                    {
                                        synchronized (mProxyChannels)
                                        {
                                            Iterator<Channel> it = mProxyChannels.iterator();

                                            boolean add = true;
                                            // The scan removes dead channels as it goes. A live
                                            // channel with the same binder means the proxy is
                                            // already known, so no duplicate is added. The scan
                                            // stops at that match, so dead entries after it stay
                                            // for now.
                                            while (it.hasNext())
                                            {
                                                Channel channel = it.next();
                                                if (!channel.isAlive())
                                                {
                                                    it.remove();
                                                    continue;
                                                }
                                                if (channel.equals(dstChannel))
                                                {
                                                    add = false;
                                                    break;
                                                }
                                            }
                                            if (add)
                                                mProxyChannels.add(dstChannel);
                                        }
                                    }
                                }
                            });
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private interface InstanceHolder
    {
        /**
         * The holder class creates the instance on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        CoreChannel INSTANCE = new CoreChannel();
    }

    private CoreChannel()
    {
    }
}
