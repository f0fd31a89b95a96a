/*
 * Loads the template square data by reloading the cached copy first, then fetching the latest
 * topics JSON over the network. The fetched JSON replaces the stored copy only when it is
 * non-empty and differs from it. The static loading flag is shared by all callers, so only one
 * loadData run can start until refreshData's task clears the flag. Results go out on the default
 * EventBus: CodeEvent 3 after new data is stored, and CodeEvent 4 when the request returns no
 * response. An unchanged or empty response posts nothing.
 */
package com.tencent.gallerymanager.ui.main.moment.f0;

import BrariTia.GetTopicReq;
import BrariTia.GetTopicResp;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TemplateSquareManager {

    private static volatile TemplateSquareManager instance = null;
    /**
     * loadData's compare-and-set sets this flag, and only the end of refreshData's task clears it,
     * so a direct refreshData call also clears it.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);

    public static TemplateSquareManager getInstance() {
        if (null == instance) {
            synchronized (TemplateSquareManager.class) {
                if (null == instance) {
                    instance = new TemplateSquareManager();
                }
            }
        }
        return instance;
    }

    public static boolean isLoading() {
        return loading.get();
    }

    public void loadData() {
        // compareAndSet makes the check and the set one atomic step, so two concurrent calls
        // cannot both schedule a load.
        if (loading.compareAndSet(false, true)) {
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    TemplateSquareCache.getInstance().reload();
                    // refreshData only queues a second task on the low-priority pool, so this task
                    // ends right after the cache reload.
                    refreshData();
                }
            }, "load_template_square_data");
        }
    }

    /**
     * 刷新模板广场数据
     */
    public void refreshData() {
        ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
            @Override
            public void run() {
                final GetTopicResp resp = (GetTopicResp) SharkSender.sendBigData(7618,
                        new GetTopicReq(DeviceInfoUtil.getEncodedGuid(SharkNetworkManager.getInstance().getGuid())),
                        new GetTopicResp());
                if (null != resp) {
                    final String newJson = resp.topicsJson;
                    final String cacheJson = TemplateSquareCache.readCacheJson();
                    if (!TextUtils.isEmpty(newJson) && !newJson.equals(cacheJson)) {
                        PrefsUtil.getPrefs(AppContextHolder.appContext, "template_square_file_cache")
                                .putString("template_square_cache_key", newJson);
                        TemplateSquareCache.getInstance().reload();
                        EventBus.getDefault().post(new CodeEvent(3));
                    }
                } else {
                    EventBus.getDefault().post(new CodeEvent(4));
                }
                loading.set(false);
            }
        }, "refreshTemplateSquareData");
    }

}
