/*
 * Maps a numeric config-file id to a new strategy object that knows how to apply that file, and
 * callers then run execute on it. Each call builds a fresh object, so calls share no state. Ids
 * that are not listed fall to the default branch and yield null, so callers must null-check before
 * executing.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.business.phototemplate.cache.StickerConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerConfigStrategy;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigStrategy;
import com.tencent.gallerymanager.search.config.ClassifySearchConfigSaver;
import com.tencent.gallerymanager.search.config.LocationSearchConfigSaver;
import com.tencent.gallerymanager.usage.config.UsageConfigStrategy;
import com.tencent.gallerymanager.ui.main.cleanup.clear.config.ClearPathCleaner;

/**
 * 配置文件处理工厂类，以策略模式处理不同配置文件内容
 */
public class ConfigFileStrategyFactory {
    /**
     * Returns a new handler for a known id and null for any other id. For example, 40417 yields an
     * AdConfigStrategy, and an unlisted value such as 0 returns null. Adding a config file means
     * adding a case here, and each id can appear only once because Java rejects duplicate case
     * labels.
     */
    public static ConfigFileStrategy create(int fileId) {
        String log = "IConfigFileStrategy：" + fileId;

        switch (fileId) {
            case 40848: {
                return new ProcessConfigStrategy();
            }
            case 40516: {
                return new ResourceConfigStrategy();
            }
            case 40417: {
                return new AdConfigStrategy();
            }
            case 40381: {
                return new RecommendConfigStrategy();
            }
            case 40760: {
                return new PushConfigStrategy();
            }
            case 40548: {
                return new DrawmanConfigStrategy();
            }
            case 40485: {
                return new SplashConfigStrategy();
            }
            // The template and sticker handlers come from the photo template cache package rather
            // than this one.
            case 40896: {
                String tag_p = TemplateConfigParser.TAG;
                String detailLog = "【ConfigFileStrategyFactory】 > PTemplateConfigFileStrategy， fileId = " + fileId;
                return new TemplateConfigStrategy();
            }
            case 40905: {
                String tag_p = StickerConfigParser.TAG;
                String detailLog = "【ConfigFileStrategyFactory】 > PStickerConfigFileStrategy， fileId = " + fileId;
                return new StickerConfigStrategy();
            }

            case 40792: {
                return new LocalConfigStrategy();
            }
            case 40786: {
                return new SceneConfigStrategy();
            }
            case 40923:{
                return new MakeVideoBannerStrategy();
            }
            case 40535: {
                return new ConfigSyncStrategy();
            }
            case 40560: {
                return new DynamicEffectConfigStrategy();
            }
            case 40881: {
                // Ids 40881, 40833, 40871, 40872, 40906 and 40894 each map to a dependency
                // strategy that refreshes an online dependency config when its file parses to a
                // non-null value.
                return new MnnDepStrategy();
            }
            case 40833: {
                return new OpenCVDepStrategy();
            }
            case 40871: {
                return new PAGDepStrategy();
            }

            case 40872: {
                return new FlutterDepStrategy();
            }
            case 40906: {
                return new FaceParseDepStrategy();
            }
            case 40894: {
                return new FaceClusterDepStrategy();
            }
            // Handlers from other packages, such as usage, cleanup and search, plug in here too,
            // since any ConfigFileStrategy implementation can be returned.
            case 40524:
                return new UsageConfigStrategy();
            case 40752:
                return new ClearPathCleaner();
            case 40895: {
                return new ConfigUpdateStrategy();
            }
            case 40604: {
                return new ClassifySearchConfigSaver();
            }
            case 40605: {
                return new LocationSearchConfigSaver();
            }
            // Unknown ids leave the switch and reach the null return below.
            default:
                break;
        }
        return null;
    }
}
