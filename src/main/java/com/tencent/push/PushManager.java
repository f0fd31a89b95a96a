/*
 * Wires the app's push handling into PushServiceCenter. It fetches the trigger, data-fetch and
 * handle services by ids 10001, 10002 and 10003. It then adds TriggerParamFiller as a parameter
 * getter, enables a data source and maps business ids 1–25 to handlers. Each id in 1–25 gets
 * exactly one handler, and one instance of each handler class is shared by all its ids. Content
 * lists are routed through ContentListHandler to RecommendHelper.
 */
package com.tencent.push;

import com.tencent.push.handler.BabyClusterPushHandler;
import com.tencent.push.handler.BigPhotoPushHandler;
import com.tencent.push.handler.DailyPushHandler;
import com.tencent.push.handler.PlainTextPushHandler;
import com.tencent.push.handler.StatsPushHandler;
import com.tencent.push.handler.WechatPushHandler;
import com.tencent.push.recommend.RecommendHelper;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.api.trigger.TriggerParamGetter;

public final class PushManager {
    /**
     * Eager singleton: the holder builds the instance when its class is initialized, and INSTANCE
     * just reads it.
     */
    public static final PushManager INSTANCE = InstanceHolder.SHARED.getInstance();
    private final TriggerParamGetter paramGetter = TriggerParamFiller.INSTANCE;

    private static final class InstanceHolder {
        public static final InstanceHolder SHARED = new InstanceHolder();
        private static final PushManager instance = new PushManager();

        public final PushManager getInstance() {
            return instance;
        }
    }

    public final void registerHandlers() {
        ((ITriggerService) PushServiceCenter.getInstance().getService(10001)).addParamGetter(this.paramGetter);
        IDataFetchService dataFetchService = (IDataFetchService) PushServiceCenter.getInstance().getService(10002);
        // i is declared here and reused by the loop below, which registers ids 1 to 5.
        int i = 1;
        dataFetchService.set997DataSourceEnable(true);
        IPushHandleService handleService = (IPushHandleService) PushServiceCenter.getInstance().getService(10003);
        PlainTextPushHandler plainTextHandler = new PlainTextPushHandler();
        // The plain-text handler is the common business handler and is also mapped to ids 1–5 and
        // 23.
        handleService.setCommonBusinessHandler(plainTextHandler);
        for (; i <= 5; i++) {
            handleService.addBusinessHandler(i, plainTextHandler);
        }
        handleService.addBusinessHandler(23, plainTextHandler);
        // The single daily handler instance serves ids 6, 7, 8 and 15.
        DailyPushHandler dailyHandler = new DailyPushHandler();
        handleService.addBusinessHandler(6, dailyHandler);
        handleService.addBusinessHandler(7, dailyHandler);
        handleService.addBusinessHandler(8, dailyHandler);
        handleService.addBusinessHandler(15, dailyHandler);
        // Big-photo ids are 10, 11, 13, 16 and 17. Stats ids below are 9, 12, 14 and 18–20.
        BigPhotoPushHandler bigPhotoHandler = new BigPhotoPushHandler();
        handleService.addBusinessHandler(10, bigPhotoHandler);
        handleService.addBusinessHandler(11, bigPhotoHandler);
        handleService.addBusinessHandler(13, bigPhotoHandler);
        handleService.addBusinessHandler(16, bigPhotoHandler);
        handleService.addBusinessHandler(17, bigPhotoHandler);
        StatsPushHandler statsHandler = new StatsPushHandler();
        handleService.addBusinessHandler(9, statsHandler);
        handleService.addBusinessHandler(12, statsHandler);
        handleService.addBusinessHandler(14, statsHandler);
        handleService.addBusinessHandler(18, statsHandler);
        handleService.addBusinessHandler(19, statsHandler);
        handleService.addBusinessHandler(20, statsHandler);
        WechatPushHandler wechatHandler = new WechatPushHandler();
        handleService.addBusinessHandler(21, wechatHandler);
        handleService.addBusinessHandler(22, wechatHandler);
        BabyClusterPushHandler babyClusterHandler = new BabyClusterPushHandler();
        handleService.addBusinessHandler(24, babyClusterHandler);
        handleService.addBusinessHandler(25, babyClusterHandler);
        // The chain is ContentListHandler, then RecommendListCallback, then
        // RecommendHelper.INSTANCE.recommend(list).
        RecommendListCallback callback = new RecommendListCallback(RecommendHelper.INSTANCE);
        handleService.setContentListHandler(new ContentListHandler(callback));
    }
}
