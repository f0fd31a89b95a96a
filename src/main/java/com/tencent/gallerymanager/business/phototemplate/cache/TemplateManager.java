/*
 * Groups the available templates by category for the UI and notifies listeners when a new grouping
 * is ready. loadTemplates reads the category order from TemplateCategories and builds the grouping
 * from TemplateCache on a pool thread. It swaps the grouping in under the instance lock, then
 * calls each listener on that same thread. The getters and the listener methods share that lock.
 * The instance registers with the EventBus on creation and reloads when a TemplateEvent of type
 * 100, 200 or 300 arrives on the main thread.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.touch.TemplateEvent;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateManager {

    /**
     * Volatile so that the double-checked lock in getInstance does not hand out a partly built
     * instance.
     */
    private static volatile TemplateManager instance;
    private LinkedHashMap<Integer, ArrayList<TemplateInfo>> templatesByCategory;
    private ArrayList<Integer> categoryIds;
    private ArrayList<TemplateListener> listeners;

    private TemplateManager() {
        templatesByCategory = new LinkedHashMap<>();
        categoryIds = new ArrayList<>();
        listeners = new ArrayList<>();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(TemplateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the live list, but loadTemplates replaces the list rather than mutating it, so a
     * list obtained earlier keeps the old ids after a reload.
     */
    public synchronized ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    public synchronized ArrayList<TemplateInfo> getTemplatesByCategory(int category) {
        ArrayList<TemplateInfo> arrayList = templatesByCategory.get(category);
        // An unknown category yields a fresh empty list rather than null.
        return arrayList == null ? new ArrayList<>(): arrayList;
    }

    public void loadTemplates() {
        // Read on the calling thread before the task is queued; the worker only sees this
        // snapshot.
        final ArrayList<Integer> categoryIdList = TemplateCategories.getCategoryIds();
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                ArrayList<TemplateInfo> allTemplateInfos = TemplateCache.getInstance().getAvailableTemplates();
                LinkedHashMap<Integer, ArrayList<TemplateInfo>> mData = new LinkedHashMap<>();
                for (int i = 0; i < allTemplateInfos.size(); i++) {
                    TemplateInfo item = allTemplateInfos.get(i);
                    // A template can sit in several categories and is added to each one that
                    // TemplateCategories lists; ids not in that list are dropped. Entries of the
                    // template list must be non-null.
                    if (item.getCategoryIds() != null) {
                        for (int j = 0; j < item.getCategoryIds().length(); j++) {// 模板可属于多个分类
                            int categoryId = item.getCategoryIds().optInt(j);
                            if (categoryIdList.contains(categoryId)) {
                                ArrayList<TemplateInfo> templateInfos = mData.get(categoryId);
                                if (templateInfos == null) {
                                    templateInfos = new ArrayList<>();
                                    mData.put(categoryId, templateInfos);
                                }
                                templateInfos.add(item);
                            }
                        }
                    }
                }

                ArrayList<Integer> results = new ArrayList<>(mData.keySet().size());

                Set<Integer> keySet = mData.keySet();
                // Orders the grouped keys by categoryIdList rather than by insertion order. With
                // categoryIdList [3, 1, 2], template A in [1, 3] and B in [2], mData holds keys 1,
                // 3, 2 and results becomes [3, 1, 2].
                for (int i = 0;  i < categoryIdList.size(); ++i) {
                    for (Integer key: keySet) {
                        if (key.intValue() == categoryIdList.get(i).intValue()) {
                            results.add(key);
                            break;
                        }
                    }
                }

                // The lock is the TemplateManager. Listeners are called on the worker thread, not on
                // the main thread.
                synchronized (TemplateManager.this) {
                    // New copies are swapped in whole, so readers holding the lock see either the
                    // old grouping or the new one. Listeners run while the lock is held. A
                    // listener that adds or removes listeners inside onTemplatesLoaded would
                    // change the list during this iteration.
                    categoryIds = new ArrayList<>(results);
                    templatesByCategory = new LinkedHashMap<>(mData);
                    for (TemplateListener l: listeners) {
                        if (l != null) {
                            l.onTemplatesLoaded();
                        }
                    }
                }
            }
        }, "loadTemplate");
    }

    public synchronized void removeListener(TemplateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TemplateEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case 100:
                case 200:
                case 300:
                    loadTemplates();
                    break;
            }
        }
    }

    public interface TemplateListener {

        void onTemplatesLoaded();
    }
}
