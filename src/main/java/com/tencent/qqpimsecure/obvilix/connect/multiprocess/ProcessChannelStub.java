/*
 * Receiving end of every cross-process request. It checks the caller's uid and copies the incoming
 * bundle with this class loader. It then instantiates the named IPCFunction by reflection and
 * returns its reply. Any failure yields null, which senders treat as not delivered.
 */
package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import app.push.ipc.ProcessChannel;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

/**
 * 负责收包结构反序列化。
 * 
 */
public class ProcessChannelStub extends ProcessChannel.Stub
{
    @Override
    public Bundle sendRequest(ProcessChannel srcChannel, String functionName, Bundle data)
    {
        Bundle ret = null;
        try
        {
            int uid = ObviLixProxy.getUid();
            // A positive uid from ObviLixProxy limits callers to that uid; zero or less skips the
            // check.
            if (uid > 0 && uid != Binder.getCallingUid())
            {
                return ret;
            }

            Bundle bundleData = new Bundle();
            {
                // A null payload reaches the handler as an empty bundle, never as null.
                if (data != null)
                {
                    // setClassLoader
                    Bundle t = data;
                    Parcel p = Parcel.obtain();
                    p.writeBundle(t);
                    p.setDataPosition(0);
                    bundleData.putAll(p.readBundle(getClass().getClassLoader()));
                    p.recycle();
                }

            }

            // A fresh instance is made per request, so the named class needs an accessible
            // no-argument constructor.
            IPCFunction function = (IPCFunction) Class.forName(functionName, true, getClass().getClassLoader())
                    .newInstance();

            Channel channel = new Channel(srcChannel);

            ret = function.handleRequest(channel, bundleData);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return ret;
    }
}
