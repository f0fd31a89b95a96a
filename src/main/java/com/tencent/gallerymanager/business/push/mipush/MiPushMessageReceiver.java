/*
 * Handles Xiaomi push callbacks. Arrival, click and pass-through messages record the message's
 * topic or alias, and click messages then go on to processClickMessage. onCommandResult records
 * the outcome of register, alias, account, topic and accept-time commands in the fields, and
 * onReceiveRegisterResult passes the registration result on to MiPushManager. The fields belong to
 * this receiver instance and are not saved elsewhere.
 */
package com.tencent.gallerymanager.business.push.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wscl.common.log.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Last values seen in callbacks; each is written only from a successful command or from a
     * message's topic or alias, and starts as null.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.info("PushConst", "onReceivePassThroughMessage is called... ");
        // A null message is ignored before any field is touched.
        if (message == null) {
            return;
        }

        // Topic takes priority: alias is recorded only when the topic is null or empty, and an
        // empty alias leaves mAlias unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Logger.info("PushConst", "onReceivePassThroughMessage is called, content = " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        handleClickMessage(context, message, null);
    }

    /**
     * Public entry that also accepts a payload; the framework click callback passes null for it. A
     * null message returns before anything is recorded or forwarded.
     */
    public void handleClickMessage(Context context, MiPushMessage message, byte[] payload) {
        Logger.info("PushConst", "onNotificationMessageClicked is called...");

        if (message == null) {
            return;
        }

        Logger.info("PushConst", "onNotificationMessageClicked is called, content = " + message.toString());

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        processClickMessage(message, payload);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival only records topic or alias and logs; it does not reach processClickMessage.
        Logger.info("PushConst", "onNotificationMessageArrived is called...");
        if (message == null) {
            return;
        }

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Logger.info("PushConst", "onNotificationMessageArrived is called, content = " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.info("PushConst", "onCommandResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null rather than throwing: with arguments ["id"],
        // arg1 is "id" and arg2 is null.
        String arg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String arg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // A result code of 0 means success; only then is the matching field updated, while
        // failures just log the argument and the reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = arg1;
                Logger.info("PushConst", "onCommandResult, " + "注册成功， mRegId = " + mRegId);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "注册失败，" + " mRegId = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = arg1;
                Logger.info("PushConst", "onCommandResult, " + "设置别名成功, mAlias = " + mAlias);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "设置别名失败, mAlias = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            // On success the argument is stored, the same as for set-alias; the unset-account and
            // topic removal branches below do likewise.
            if (message.getResultCode() == 0L) {
                mAlias = arg1;
                Logger.info("PushConst", "onCommandResult, " + "撤销别名成功, mAlias = " + mAlias);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "撤销别名失败, mAlias = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = arg1;
                Logger.info("PushConst", "onCommandResult, " + "设置账号成功, mAccount = " + mAccount);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "设置账号失败，" + "mAccount = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = arg1;
                Logger.info("PushConst", "onCommandResult, " + "撤销账号成功, mAccount = " + mAccount);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "撤销账号失败，" + "mAccount = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = arg1;
                Logger.info("PushConst", "onCommandResult, " + "设置标签成功， topic = " + mTopic);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "设置标签失败， topic = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = arg1;
                Logger.info("PushConst", "onCommandResult, " + "撤销标签成功， topic = " + mTopic);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "撤销标签失败， topic = " + arg1 + ", 原因：" + message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the only command using both arguments, as the start and end of the
            // receive window.
            if (message.getResultCode() == 0L) {
                mStartTime = arg1;
                mEndTime = arg2;
                Logger.info("PushConst", "onCommandResult, " + "设置接收时间段成功， 开始时间 = " +
                        mStartTime + ", 结束时间 = " + mEndTime);
            } else {
                Logger.info("PushConst", "onCommandResult, " + "设置接收时间段成功， 开始时间 = " +
                        arg1 + ", 结束时间 = " + arg2 + ", 原因：" + message.getReason());
            }
        } else {
            // Any other command is only logged with its reason; no field changes.
            Logger.info("PushConst", "onCommandResult, " + "不明消息，原因：" + message.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.info("PushConst", "onReceiveRegisterResult is called...");
        if (message == null) {
            return;
        }
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                MiPushManager.getInstance().reportToken(0, mRegId);
            } else {
                message.getReason();
                // The long result code is narrowed to int, keeping only its low 32 bits.
                MiPushManager.getInstance().reportToken((int) message.getResultCode(), null);
            }
        }
    }

    public void processClickMessage(MiPushMessage message, byte[] payload) {

    }
}
