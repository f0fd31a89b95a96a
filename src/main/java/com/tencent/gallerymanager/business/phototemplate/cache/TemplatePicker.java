/*
 * Chooses one template for an image. It takes a random template tagged with one of the image's
 * tags, else a random default template, else a random template of type 0. Each image tag is tried
 * at most once, in random order.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class TemplatePicker {


    private static volatile TemplatePicker instance;

    private TemplatePicker() {

    }

    public static TemplatePicker getInstance() {
        if (instance == null) {
            synchronized (TemplatePicker.class) {
                if (instance == null) {
                    instance = new TemplatePicker();
                }
            }
        }
        return instance;
    }

    private TemplateInfo findTemplateByCategory(int category, ArrayList<TemplateInfo> templates) {
        ArrayList<TemplateInfo> matched = new ArrayList<>();
        for (TemplateInfo info : templates) {
            // The break adds each template at most once; a tag entry that is not an integer is
            // logged and skipped.
            if (info.getTagsJson().length() > 0) {
                for (int i = 0; i < info.getTagsJson().length(); ++i) {
                    try {
                        if (category == info.getTagsJson().getInt(i)) {
                            matched.add(info);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (matched.size() > 0) {
            // One match is picked at random from all matches, not the first one found.
            return matched.get(NumberUtils.randomInt(0, matched.size() - 1));
        }
        return null;
    }

    public TemplateInfo pickTemplateForImage(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return null;
        }
        ArrayList<TemplateInfo> templates = TemplateCache.getInstance().getTemplatesByType(0);
        if (CollectionUtils.isCollectionEmpty(templates)) {
            return null;
        }
        // Example: tags [5, 9], with T1 tagged [9] and T2 tagged [7]. If 5 is drawn it matches
        // nothing and is removed, leaving [9], which returns T1. The copy keeps imageInfo.tagIds
        // untouched by the removals.
        if (!CollectionUtils.isCollectionEmpty(imageInfo.tagIds)) {
            ArrayList<Integer> tags = new ArrayList<>(imageInfo.tagIds);
            do {
                int randomIndex = NumberUtils.randomInt(0, tags.size() - 1);
                int category = tags.get(randomIndex);
                TemplateInfo matched = findTemplateByCategory(category, templates);
                if (matched != null) {
                    return matched;
                }
                tags.remove(randomIndex);
            } while(!CollectionUtils.isCollectionEmpty(tags));
        }
        // Reached when the image has no tags or none of them match; default templates take
        // precedence over the whole type-0 list.
        ArrayList<TemplateInfo> assigned = TemplateCache.getInstance().getDefaultTemplates();
        if (!CollectionUtils.isCollectionEmpty(assigned)) {
            return assigned.get(NumberUtils.randomInt(0, assigned.size() - 1));
        }
        return templates.get(NumberUtils.randomInt(0, templates.size() - 1));
    }
}
