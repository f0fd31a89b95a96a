/*
 * Groups the topic templates from TemplateSquareCache into an insertion-ordered map keyed as
 * categoryId&&tag. One shared instance is created lazily through kotlin's Lazy, with
 * TemplateGroupLazyFactory as its builder. GroupKeyHelper builds keys and splits them back into
 * the id and name. refreshMakeMoments rebuilds the map and stores it in a static cache shared by
 * all instances.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TemplateGroupHolder {
    public final static GroupKeyHelper Companion = new GroupKeyHelper(null);
    private final static String TAG = Reflection.getOrCreateKotlinClass(TemplateGroupHolder.class).getSimpleName();


    /**
     * Static, so every instance shares it; each refresh replaces it as a whole.
     */
    private static LinkedHashMap<String, ArrayList<TemplateConfigItem>> makeMomentsCache = null;

    private static final Lazy lazyInstance = LazyKt.lazy(TemplateGroupLazyFactory.INSTANCE);

    private TemplateGroupHolder() {
    }

    public TemplateGroupHolder(DefaultConstructorMarker marker) {
        this();
    }

    public static final Lazy getLazyInstance() {
        return lazyInstance;
    }

    /**
     * Always rebuilds from the template cache and never returns the earlier map.
     */
    public final LinkedHashMap<String, ArrayList<TemplateConfigItem>> refreshMakeMoments() {
        String log = "getMakeMoments this = " + this + ", makeMoments = " + makeMomentsCache;
        LinkedHashMap<String, ArrayList<TemplateConfigItem>> linkedHashMap = buildMakeMoments();
        makeMomentsCache = linkedHashMap;

        return linkedHashMap;
    }

    public static final String nameOfKey(String key) {
        return Companion.getNameFromKey(key);
    }


    public final LinkedHashMap<String, ArrayList<TemplateConfigItem>> buildMakeMoments() {

        TemplateSquareCache templateDataMgr = TemplateSquareCache.getInstance();
        // 从缓存取出来数据
        ArrayList<TemplateConfigItem> templates = templateDataMgr.getTopicTemplates();
        // 将模板分分类
        LinkedHashMap map = new LinkedHashMap();
        // A null or empty template list gives an empty map, and null entries are skipped.
        if ((templates != null) && (templates.size() > 0)) {
            for (TemplateConfigItem tmp : templates) {
                if (tmp == null)
                    continue;

                String key = Companion.makeKey(tmp.categoryId, tmp.tag);
                // Groups keep the order in which their key first appears, and each group keeps the
                // cache's template order.
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList());
                }
                ArrayList<TemplateConfigItem> items = (ArrayList<TemplateConfigItem>) map.get(key);
                if (items != null) {
                    items.add(tmp);
                }
            }
        }

        return map;

    }

    public static final class GroupKeyHelper {
        private GroupKeyHelper() {
        }

        public GroupKeyHelper(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the one holder created on first access; kotlin's lazy() with no mode argument
         * synchronises that creation.
         */
        public final TemplateGroupHolder getInstance() {
            return (TemplateGroupHolder) getLazyInstance().getValue();
        }

        /**
         * Parses the part before the first &&, e.g. 12&&travel gives 12; a non-numeric first part
         * throws NumberFormatException.
         */
        public final int getCategoryIdFromKey(String key) {
            return Integer.parseInt(
                    (StringsKt.split(key,
                            new String[]{"&&"}, false, 0).get(0))
            );

        }

        /**
         * Returns the second part, e.g. 12&&travel gives travel. A null tag yields the text null,
         * a key without && throws IndexOutOfBoundsException, and a tag containing && is cut at
         * that point.
         */
        public final String getNameFromKey(String key) {
            return StringsKt.split(key,
                    new String[]{"&&"}, false, 0).get(1);
        }

        // 分组键格式: 分类ID&&标签
        public final String makeKey(int categoryId, String tag) {
            return categoryId + "&&" + tag;

        }

    }
}
