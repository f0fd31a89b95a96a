/*
 * Applies a parsed template config: it stores the templates in TemplateCache, pushes the stickers
 * they embed into StickerCache, and reports the outcome.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.strategy.ConfigFileStrategy;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;

import java.util.ArrayList;
import java.util.List;

public class TemplateConfigStrategy implements ConfigFileStrategy {

    @Override
    public void execute() {
        // 直接获取文件解析器对象，获取解析后的配置文件信息
        TemplatePagingState result = (TemplatePagingState) ConfigFileAccessor.getTemplateConfig();
        if(result == null) {
            return;
        }
        if (result.isHasMore()) {
            List<TemplateInfo> peTemplateInfos = result.getTemplates();
            int templateSuc = TemplateCache.getInstance().setTemplates(peTemplateInfos);
            // The cache's return code overwrites the parse outcome, with zero meaning success; the
            // sticker refresh below still runs when it is non-zero.
            result.setPaging(templateSuc == 0, templateSuc);

            ArrayList<StickerInfo> pStickerInfos = new ArrayList<StickerInfo>();
            for (TemplateInfo info: peTemplateInfos) {
                if (info == null || info.stickers == null) {
                    continue;
                }
                pStickerInfos.addAll(info.stickers);
            }
            // Only template stickers are passed here, with false, whereas StickerConfigStrategy
            // passes config stickers plus template stickers with true.
            StickerCache.getInstance().refreshStickers(pStickerInfos, false);
        }
        TemplateConfigParser.reportResult(result, "en0_");
    }
}
