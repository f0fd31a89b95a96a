/*
 * Keeps one process-wide cached copy of the VIP purchase history and refreshes it from the server
 * on a pool thread. syncFromServer replaces the cache and posts a HistoryChangedEvent, and
 * listeners then read a snapshot through getHistory. Both sides lock on the list itself.
 */
package com.tencent.gallerymanager.ui.main.more.manager;

import BELNONOR.GetVipBuyHistoryReq;
import BELNONOR.GetVipBuyHistoryResp;
import BELNONOR.VipBuyHistoryItem;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.main.more.event.HistoryChangedEvent;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VipBuyHistoryManager {


    /**
     * Double-checked lazy creation; the volatile field keeps another thread from seeing a partly
     * built instance.
     */
    public static VipBuyHistoryManager getInstance() {
        if (instance == null) {
            synchronized (VipBuyHistoryManager.class) {
                if (instance == null) {
                    instance = new VipBuyHistoryManager();
                }
            }
        }
        return instance;
    }

    private ArrayList<VipBuyHistoryItem> historyList = new ArrayList<>();
    private static volatile VipBuyHistoryManager instance = null;

    private VipBuyHistoryManager() {
    }

    /**
     * Returns a copy so callers can iterate or keep it while a sync clears and refills the cached
     * list.
     */
    public ArrayList<VipBuyHistoryItem> getHistory() {
        synchronized (historyList) {
            return new ArrayList<>(historyList);
        }
    }

    public void syncFromServer() {
        //同步服务器购买历史数据
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                GetVipBuyHistoryReq req = new GetVipBuyHistoryReq();
                req.setComm(DeviceInfoUtil.getCommInfo());

                GetVipBuyHistoryResp resp = (GetVipBuyHistoryResp) SharkSender.sendData(7736, req, new GetVipBuyHistoryResp());
                // A null response, a non-zero ret or a null product list leaves the old cache
                // untouched and posts no event.
                if (resp != null && resp.ret == 0) {
                    //成功
                    if (resp.historyProductList != null) {
                        synchronized (historyList) {
                            historyList.clear();
                            historyList.addAll(resp.historyProductList);
                            EventBus.getDefault().post(new HistoryChangedEvent());
                        }
                    }
                }
            }
        }, "SyncVipBuyHistory");
    }
}
