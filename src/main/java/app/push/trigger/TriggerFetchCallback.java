/*
 * One-shot fetch listener for a TriggerTask: a result is passed to the task's callback only when
 * the task's uid is not positive and a callback exists. The listener then unregisters itself from
 * the fetch service.
 */
package app.push.trigger;

import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService;
import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;

class TriggerFetchCallback implements IFetchCallback
{
    final TriggerTask owner;
    final IDataFetchService service;

    TriggerFetchCallback(TriggerTask task, IDataFetchService fetchService)
    {
        owner = task;
        service = fetchService;
    }

    @Override
    public void onCallback(int errCode, int triggerId, int payType)
    {
        if (owner.uid <= 0 && owner.callback != null)
        {
            owner.callback.onCallback(errCode, triggerId, payType);
        }
        service.removeFetchCallback(this);//自动注销
    }
}
