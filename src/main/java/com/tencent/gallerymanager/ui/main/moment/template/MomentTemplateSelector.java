/*
 * Picks a TemplateConfigItem from the topic templates held by the TemplateSquareCache singleton,
 * skipping any whose vipFlag is 1 or more. selectTemplate tries a remembered id first, then a
 * random template whose singleImageTags include the first tag collected from the images, then any
 * random template. getTemplateById looks up an id and falls back to a random pick. A random entry
 * of getTemplates() serves as the last resort when no non-VIP topic template exists.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.moment.edit.view.tag.TagOrderUtil;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.util.RandomUtil;

import java.util.ArrayList;

public class MomentTemplateSelector {
    public static TemplateConfigItem selectTemplateForImages(ArrayList<ImageInfo> images) {
        // Passing -1 skips the id lookup, so the choice comes only from image tags or from chance.
        return selectTemplate(images, -1);
    }

    /**
     * 根据图片标签选择模板
     */
    public static TemplateConfigItem selectTemplate(ArrayList<ImageInfo> images, int lastId) {
        // The result is null only when no non-VIP topic template exists and getTemplates() is null
        // or empty.
        TemplateConfigItem templateConfigItem = null;
        ArrayList<TemplateConfigItem> ts = TemplateSquareCache.getInstance().getTopicTemplates();
        ArrayList<TemplateConfigItem> templates = new ArrayList<>(ts.size());
        for (TemplateConfigItem item : ts) {
            if (item.vipFlag < 1){
                templates.add(item);
            }
        }
        // Any lastId of 0 or more is matched, and the first template with that id is returned
        // directly.
        if (lastId > -1 && templates.size() > 0) {
            for (TemplateConfigItem item : templates) {
                if (lastId == item.templateId) {
                    return item;
                }
            }
        }
        int tag = -1;
        // A null or empty image list leaves tag at -1, which skips the tag step.
        if (images != null && images.size() > 0) {
            tag = TagOrderUtil.firstTag(TagOrderUtil.collectTags(images));
        }
        if (tag > -1) {
            //获取属于此标签的所有模板
            ArrayList<TemplateConfigItem> templates1 = new ArrayList<>();
            for (int i = 0; i < templates.size(); i++) {
                TemplateConfigItem item = templates.get(i);
                // Tags are compared as decimal strings, so tag 12 matches the entry "12".
                if (item.singleImageTags.contains(String.valueOf(tag))) {
                    templates1.add(templates.get(i));
                }
            }
            //选择合适的模板
            if (templates1.size() > 0) {
                // randomInt receives both ends of the index range, 0 and size minus 1.
                int index = RandomUtil.randomInt(0, templates1.size() - 1);
                templateConfigItem = templates1.get(index);
            }
        }
        if (templateConfigItem == null) {
            if (templates.size() > 0) {
                int index = RandomUtil.randomInt(0, templates.size() - 1);
                templateConfigItem = templates.get(index);
            } else {
                // Reached when every topic template is VIP or the topic list is empty. This list
                // is not filtered by vipFlag.
                ArrayList<TemplateConfigItem> list = TemplateSquareCache.getInstance().getTemplates();
                if (list != null && !list.isEmpty()) {
                    return list.get(RandomUtil.randomInt(0,list.size() - 1));
                }
            }
        }
        return templateConfigItem;
    }

    /**
     * 根据id获取对应的Template
     */
    public static TemplateConfigItem getTemplateById(int id) {
        TemplateConfigItem templateConfigItem = null;
        ArrayList<TemplateConfigItem> ts = TemplateSquareCache.getInstance().getTopicTemplates();
        // Unlike selectTemplate, a null or empty topic list returns null here without trying
        // getTemplates().
        if (ts != null && !ts.isEmpty()) {
            ArrayList<TemplateConfigItem> templates = new ArrayList<>(ts.size());
            for (TemplateConfigItem item : ts) {
                if (item.vipFlag < 1){
                    templates.add(item);
                }
            }
            // Only positive ids are looked up, so id 0 goes straight to the random fallback.
            if (id > 0 && templates.size() > 0) {
                for (int i = 0; i < templates.size(); i++) {
                    if (id == templates.get(i).templateId) {
                        return templates.get(i);
                    }
                }
            }
            if (templates.size() > 0) {
                int index = RandomUtil.randomInt(0, templates.size() - 1);
                templateConfigItem = templates.get(index);
            } else {
                ArrayList<TemplateConfigItem> list = TemplateSquareCache.getInstance().getTemplates();
                if (list != null && !list.isEmpty()) {
                    return list.get(RandomUtil.randomInt(0, list.size() - 1));
                }
            }
        }
        return templateConfigItem;
    }
}
