/*
 * Replaces the stored GIF effect list with the one in the drawman config file, then warms caches
 * for it. The new list is written to the effect DAO, the count is saved in preferences and the
 * font URLs go to EffectCache. The effects are then read back; their previews are prefetched
 * through Glide on the app handler, and their source files are queued for download on the calling
 * thread. Nothing happens when the config or its list is null.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.drawman.DrawmanConfig;
import com.tencent.gallerymanager.database.GifEffectDao;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectCache;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Collection;

/**
 * 画人图配置文件更新策略
 */
public class DrawmanConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadDrawmanConfig();
    }

    private void loadDrawmanConfig() {
        DrawmanConfig drawmanConfig = ConfigFileAccessor.getDrawmanConfig();
        if (drawmanConfig == null) {
            return;
        }
        applyDrawmanConfig(drawmanConfig);
    }

    private void applyDrawmanConfig(DrawmanConfig drawmanConfig) {
        if (drawmanConfig != null) {
            GifEffectDao gifEffectDao = GifEffectDao.getInstance(AppContextHolder.appContext);
            // A null list keeps the existing rows, while an empty non-null list still clears them
            // and inserts nothing.
            if (null != drawmanConfig.drawmanList) {

                // Deleting first makes insertAll a full replacement rather than a merge, so
                // effects dropped from the config disappear.
                gifEffectDao.deleteAll();

                PrefStore.getInstance().setLongValue("G_E_C_C_V", drawmanConfig.count);
                EffectCache.saveFontUrls(drawmanConfig);
                gifEffectDao.insertAll(drawmanConfig.drawmanList);
                // The effects are read back from the DAO instead of using the input list, so both
                // loops below see the rows as stored. The same collection is shared by the posted
                // preview work and the download loop.
                final Collection<EffectInfo> effects = gifEffectDao.loadAllEffects().values();
                // Preview requests start from the app handler's thread. The download loop below
                // runs immediately on the calling thread without waiting for them.
                AppManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Previews are requested as a 90dp square, converted to pixels without an
                        // Activity, so each ModelKey carries the same width and height.
                        int dp = GalleryActionUtils.dpToPxNoActivity(90.0f);
                        for (EffectInfo e : effects) {
                            String log = "setConfigFileonResourceReady:" + e.previewUrl;
                            // Empty preview URLs are skipped. The target's callback does nothing
                            // with the bitmap, so each request only fills Glide's caches, using
                            // DiskCacheStrategy.ALL at low priority.
                            if (!TextUtils.isEmpty(e.previewUrl)) {
                                Glide.with(AppContextHolder.appContext)
                                        .asBitmap()
                                        .load(new ModelKey(e.previewUrl, dp, dp))
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.LOW))
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                            }
                                        });
                            }
                        }
                    }
                });
                // A source file is queued for every stored effect whose srcUrl is non-empty.
                for (EffectInfo e : effects) {
                    String log = "pre download:" + e.srcUrl;
                    if (!TextUtils.isEmpty(e.srcUrl)) {
                        EffectCache.downloadEffectFile(e, true);
                    }
                }
            }
        }
    }


}
