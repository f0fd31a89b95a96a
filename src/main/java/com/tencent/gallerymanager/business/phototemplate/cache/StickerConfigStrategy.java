/*
 * Refreshes the sticker cache from the parsed sticker config plus the stickers embedded in each
 * available template, then reports the outcome. Only a successful parse touches the cache; a
 * failed one is reported as it stands.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

import java.util.ArrayList;
import java.util.List;

public class StickerConfigStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        // 直接获取文件解析器对象，获取解析后的配置文件信息
        StickerParseResult result = (StickerParseResult) ConfigFileAccessor.getStickerConfig();
        if(result == null) {
            return;
        }
        if (result.isSuccess()) {
            // Copied so that adding the template stickers does not grow the list held by the parse
            // result.
            ArrayList<StickerInfo> stickerInfos = new ArrayList<>(result.getStickers());

            List<TemplateInfo> templateInfos = TemplateCache.getInstance().getAvailableTemplates();
            for (TemplateInfo info: templateInfos) {
                if (info == null || info.stickers == null) {
                    continue;
                }
                stickerInfos.addAll(info.stickers);
            }
            int suc = StickerCache.getInstance().refreshStickers(stickerInfos, true);
            // The cache's return value replaces the parse outcome: zero counts as success, and
            // anything else becomes the reported error code.
            result.setResult(suc == 0, suc);
        }
        StickerConfigParser.reportResult(result, "en0_");
    }
}
