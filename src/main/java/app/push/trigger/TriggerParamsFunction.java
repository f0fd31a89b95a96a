/*
 * Collects trigger parameters for a request received over IPC and returns them in a bundle. A
 * local TriggerParamSetter gathers values into a map and auto-fill ids into a list. The trigger
 * proxy then runs either all getters or only the custom getters for the requested ids, and both
 * collections are put into the reply.
 */
package app.push.trigger;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamSetter;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.IPCFunction;

import java.util.ArrayList;
import java.util.TreeMap;

public class TriggerParamsFunction implements IPCFunction {
    @Override
    public Bundle handleRequest(Channel channel, final Bundle param) {
        Bundle result = new Bundle();
        int triggerId = param.getInt("key_trigger_id");
        Intent intent = param.getParcelable("key_intent");
        ArrayList<Integer> paramIds = param.getIntegerArrayList("key_param_ids");
        TriggerProxy service = (TriggerProxy) PushServiceCenter.getInstance().getService(10001);
        // The TreeMap keeps entries ordered by param id, and putting the same id twice keeps the
        // last value.
        final TreeMap<Integer, String> paramMap = new TreeMap<Integer, String>();
        final ArrayList<Integer> autoFillIds = new ArrayList<Integer>();
        TriggerParamSetter setter = new TriggerParamSetter() {

            @Override
            public void put(int paramId, String value) {
                paramMap.put(paramId, value);
            }

            @Override
            public void autoFillDefaultParam(int paramId) {
                // Each auto-fill id is kept once, in the order it was first requested.
                if (!autoFillIds.contains(paramId)) {
                    autoFillIds.add(paramId);
                }
            }
        };
        // With no id list, or an empty one, every plain and custom getter runs. Otherwise only the
        // custom getters registered for the listed ids are asked, and unknown ids add nothing.
        if (paramIds == null || paramIds.isEmpty()) {
            service.fillAllParams(setter, triggerId, intent);
        } else {
            for (Integer paramId : paramIds) {
                service.fillCustomParam(paramId, setter, triggerId, intent);
            }
        }
        result.putSerializable("key_param_map", paramMap);
        result.putIntegerArrayList("key_param_auto_list", autoFillIds);
        return result;
    }
}
