/*
 * Runs one trigger on the worker thread: checks the gate, lets the strategy choose a resource
 * type, then builds parameters and starts a recommendation fetch, or reports error code 12 when
 * refused. A refusal goes by broadcast for a positive uid, otherwise to a non-null callback. On
 * success the callback is wrapped in TriggerFetchCallback.
 */
package app.push.trigger;

import obvilix.recommend.ipc.RecommendDataFetcher;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService;
import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;
import com.tencent.qqpimsecure.pushcore.common.configdao.ConfigDao;

import java.util.Map;

/**
 * 负责外层的触发策略执行，根据策略获得内容数据。
 */
class TriggerTask implements Runnable
{
    final TriggerServiceImpl owner;
    final int triggerId;
    final IFetchCallback callback;
    /**
     * Positive when results should be broadcast; 0 from the plain trigger overloads.
     */
    final long uid;

    TriggerTask(TriggerServiceImpl service, int id, IFetchCallback callback, long u)
    {
        owner = service;
        triggerId = id;
        this.callback = callback;
        uid = u;
    }

    @Override
    public void run()
    {
        boolean isAllow = owner.canTrigger();
        // Type 3 stays when no strategy is set; a strategy returning 0 refuses the trigger.
        int dataResType = 3;
        if (isAllow)//屏幕点亮且用户已解锁时才处理
        {
            if (owner.strategy != null)
            {
                // The strategy sees the new id, the previous accepted id and the last trigger
                // time.
                dataResType = owner.strategy.onTrigger(triggerId, owner.triggerId, owner.lastTriggerTime);
            }
        }
        if (isAllow && dataResType != 0)//不允许触发，直接不处理
        {
            //更新参数
            owner.triggerId = triggerId;
            // Built only after the id is stored above, since parameter building reads it from the
            // service.
            Map<Integer, String> params = owner.buildParamMap(dataResType);
            IDataFetchService service = (IDataFetchService) PushServiceCenter.getInstance().getService(10002);
            //添加监听
            if (callback != null)
            {
                service.addFetchCallback(new TriggerFetchCallback(this, service));
            }
            String sessionId = owner.genSessionId();
            // Types 3, 2, 1 and 4 pass the flags (true,true,false), (false,true,false),
            // (true,false,false) and (true,true,true) to fetchRecommendData.
            if (dataResType == 3)
            {
                ((RecommendDataFetcher) service).fetchRecommendData(owner.triggerId, sessionId, params, true, true, false, uid);
            }
            else if (dataResType == 2)
            {
                ((RecommendDataFetcher) service).fetchRecommendData(owner.triggerId, sessionId, params, false, true, false, uid);
            }
            else if (dataResType == 1)
            {
                ((RecommendDataFetcher) service).fetchRecommendData(owner.triggerId, sessionId, params, true, false, false, uid);
            }
            else if (dataResType == 4)
            {
                ((RecommendDataFetcher) service).fetchRecommendData(owner.triggerId, sessionId, params, true, true, true, uid);
            }
            // Persisted so the strategy's next call sees this time, even after a restart.
            owner.lastTriggerTime = System.currentTimeMillis();
            ConfigDao.getInstance().putLong("last_trigger_time", owner.lastTriggerTime);
        }
        else
        {
            if (uid > 0)
            {
                owner.broadcastTriggerResult(12, triggerId, 0, uid);
            }
            else if (callback != null)
            {
                callback.onCallback(12, triggerId, 0);
            }
        }
    }
}
