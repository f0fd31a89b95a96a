/*
 * Runs a trigger request received over IPC, choosing one of three trigger overloads from the
 * fields the bundle carries, and replies with an empty bundle.
 */
package app.push.trigger;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

public class TriggerFunction implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, Bundle param) {
        ITriggerService service = (ITriggerService) PushServiceCenter.getInstance().getService(10001);
        int triggerId = param.getInt("key_trigger_id");
        Intent intent = param.getParcelable("key_intent");
        long uid = param.getLong("key_uid", 0);
        // TriggerProxy sets key_uid only when a callback is given, as (pid << 32) + hashCode,
        // which is positive for any pid of 1 or more. When the key is absent it reads as 0, and
        // the presence of an intent decides which overload runs.
        if (uid > 0) {
            //需要返回结果
            service.trigger(triggerId, intent, uid);
        } else {
            if (intent != null) {
                //带intent的trigger
                service.trigger(triggerId, intent);
            } else {
                //无intent的trigger
                service.trigger(triggerId);
            }
        }
        return new Bundle();
    }
}
