/*
 * Keeps one shared client that forwards Message objects to DownloadAppLocalService through a
 * Messenger. When sendMessage has a Messenger it sends at once. Otherwise it queues the message
 * and binds and starts the service. onServiceConnected builds the Messenger and drains the queue
 * in order while holding the same instance monitor that sendMessage uses, so a new send waits
 * until the backlog is flushed. onServiceDisconnected drops the Messenger, so the next send queues
 * and binds again.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.util.UiUtils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadAppLocalClient {
    protected static final String TAG = "d";
    private static volatile DownloadAppLocalClient instance;
    private Messenger messenger;
    private Queue<Message> pendingMessages = new LinkedBlockingQueue<>();
    private Context context = AppContextHolder.context;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is the same monitor as the synchronized sendMessage, so the nested sendMessage
            // call below re-enters it rather than blocking.
            synchronized (DownloadAppLocalClient.this) {
                messenger = new Messenger(service);

                while (pendingMessages.peek() != null) {
                    Message msg = pendingMessages.poll();
                    if (null != msg) {
                        // The messenger field is now set, so sendMessage sends directly instead of
                        // putting the message back on the queue.
                        sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };

    /**
     * Double-checked locking relies on instance being volatile, so a thread that skips the lock
     * still sees a fully built object.
     */
    public static DownloadAppLocalClient getInstance() {
        if (null == instance) {
            synchronized (DownloadAppLocalClient.class) {
                if (null == instance) {
                    instance = new DownloadAppLocalClient();
                }
            }
        }
        return instance;
    }

    public synchronized void sendMessage(Message message) {
        // Reads the field once so the null check and the send use the same Messenger even if a
        // disconnect clears the field.
        Messenger messenger = this.messenger;
        if (null != messenger) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Every send made while unbound queues its message and calls bindService again.
            pendingMessages.add(message);
            bindService();
        }
    }

    public void bindService() {
        Intent intent = new Intent(context, DownloadAppLocalService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks
        // above fire once it binds.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        UiUtils.safeStartService(context, intent, "DownloadAppLocalServiceClient");
    }
}
