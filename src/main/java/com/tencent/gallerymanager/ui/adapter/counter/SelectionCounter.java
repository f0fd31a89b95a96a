/*
 * Keeps running tallies over gallery items: flaggedCount for items whose type
 * BaseTaskAdapter.isNormalType accepts, selectedCount for selected items, and, per option key, how
 * many items fail that key's SelectionMatcher. The static add and remove methods update one or two
 * counters at once, named adapter and section helpers in their parameters, by asking each matcher
 * in the map whether the item matches its key. Each add or remove that goes ahead leaves an entry
 * in keyCounts for every key in the matcher map, 0 if no item has failed it yet. isBalancedFor
 * then compares the three tallies, and copyFrom or the copy constructor clone one counter's state
 * into another.
 */
package com.tencent.gallerymanager.ui.adapter.counter;

import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;

import java.util.HashMap;

public class SelectionCounter {
    /**
     * Raised by add methods and lowered by remove methods for each item whose itemType passes
     * isNormalType, whether or not it is selected or matches any key.
     */
    public int flaggedCount = 0;
    /**
     * Counts selected items; the add methods count only those that also match activeInsertKey's
     * matcher.
     */
    public int selectedCount = 0;
    /**
     * Per key, the number of counted items that fail that key's matcher; a key whose matcher
     * accepted an item holds 0 until a failing item arrives. The field is public and could be
     * reassigned, which is why getCountForKey and isBalancedFor check it for null.
     */
    public HashMap<OptionType, Integer> keyCounts = new HashMap<>(  );

    public SelectionCounter() {

    }

    /**
     * Works because the keyCounts initializer runs before this body, so copyFrom has a map to
     * clear and fill; the argument must be non-null.
     */
    public SelectionCounter(SelectionCounter selectionCounter) {
        copyFrom( selectionCounter );
    }

    /**
     * Synchronized on the instance, as getCountForKey is; the other members take no lock.
     */
    public synchronized void reset() {
        flaggedCount = 0;
        selectedCount = 0;
        keyCounts.clear();
    }

    /**
     * Undoes one add on both counters; a null counter is skipped. matchers and every value in it
     * must be non-null. As in addItemToBothHelpers, selectedCount drops only for a selected item
     * that matches activeInsertKey.
     */
    static public void removeItemFromBothHelpers(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter adapterHelper, SelectionCounter sectionHelper, OptionType activeInsertKey) {
        if (galleryItem != null) {
            // Because && short-circuits, the active key's matcher is only looked up for selected
            // items here, while the add methods look it up for every item.
            if (galleryItem.selected && matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {
                if (adapterHelper != null) {
                    adapterHelper.selectedCount--;
                }
                if (sectionHelper != null) {
                    sectionHelper.selectedCount--;
                }
            }
            // Depends only on item type, so unselected and non-matching normal items lower
            // flaggedCount as well.
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                if (adapterHelper != null) {
                    adapterHelper.flaggedCount--;
                }
                if (sectionHelper != null) {
                    sectionHelper.flaggedCount--;
                }
            }
            // For each key, a failing item lowers that key's count, e.g. 2 becomes 1; an absent
            // entry is created as 0 rather than -1.
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (adapterHelper != null) {
                        if (adapterHelper.keyCounts.containsKey( key )) {
                            adapterHelper.keyCounts.put( key, adapterHelper.getCountForKey( key ) - 1 );
                        } else {
                            adapterHelper.keyCounts.put( key, 0 );
                        }
                    }
                    if (sectionHelper != null) {
                        if (sectionHelper.keyCounts.containsKey( key )) {
                            sectionHelper.keyCounts.put( key, sectionHelper.getCountForKey( key ) - 1 );
                        } else {
                            sectionHelper.keyCounts.put( key, 0 );
                        }
                    }
                } else {
                    if (adapterHelper != null && !adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                    if (sectionHelper != null && !sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                }
            }
        }
    }

    /**
     * Adapter-only form of removeItemFromBothHelpers, but selectedCount drops for any selected item;
     * a null item or counter changes nothing.
     */
    public static void removeItemFromAdapterHelper(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter adapterHelper) {
        if (galleryItem != null && adapterHelper != null) {
            if (galleryItem.selected) {
                adapterHelper.selectedCount--;
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                adapterHelper.flaggedCount--;
            }
            // Same per-key bookkeeping as removeItemFromBothHelpers: a failing item lowers the
            // key's count and an absent key is created as 0.
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, adapterHelper.getCountForKey( key ) - 1 );
                    } else {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                } else {
                    if (!adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                }
                if (adapterHelper != null) {
                    String hi = key + ";" + "adapterHelper:" + adapterHelper.flaggedCount + ";" + adapterHelper.selectedCount + ";" + adapterHelper.getCountForKey( key );
                }
            }
        }
    }

    /**
     * Section-only form of removeItemFromBothHelpers, but selectedCount drops for any selected item;
     * a null item or counter changes nothing.
     */
    public static void removeItemFromSectionHelper(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter sectionHelper) {
        if (galleryItem != null && sectionHelper != null) {
            if (galleryItem.selected) {
                sectionHelper.selectedCount--;
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                sectionHelper.flaggedCount--;
            }
            // Per-key steps match removeItemFromAdapterHelper, applied to the section counter.
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, sectionHelper.getCountForKey( key ) - 1 );
                    } else {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                } else {
                    if (!sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                }
                String hi = key + ";" + "sectionHelper:" + sectionHelper.flaggedCount + ";" + sectionHelper.selectedCount + ";" + sectionHelper.getCountForKey( key );
            }
        }
    }

    /**
     * Adds one item, but selectedCount and flaggedCount change only on sectionHelper while
     * keyCounts rise on both counters; a null item changes nothing and a null counter is skipped.
     * matchers needs a non-null matcher for activeInsertKey and for every key, because the active
     * key's matcher is called before any counter is checked for null.
     */
    public static void addItemPreferSecond(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter adapterHelper, SelectionCounter sectionHelper, OptionType activeInsertKey) {
        if (galleryItem != null) {
            if (matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {//必须得是正在添加的key路线上的item。才能出现选中
                if (galleryItem.selected && sectionHelper != null) {
                    sectionHelper.selectedCount++;
                }
            }
            // adapterHelper's flaggedCount and selectedCount are not touched in this method.
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                if (sectionHelper != null) {
                    sectionHelper.flaggedCount++;
                }
            }

            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                // A failing item raises that key's count, starting at 1 when the key is absent;
                // two failing items therefore give 2.
                if (!matcher.matches( galleryItem, key )) {
                    if (adapterHelper != null) {
                        if (adapterHelper.keyCounts.containsKey( key )) {
                            adapterHelper.keyCounts.put( key, adapterHelper.getCountForKey( key ) + 1 );
                        } else {
                            adapterHelper.keyCounts.put( key, 1 );
                        }
                    }
                    if (sectionHelper != null) {
                        if (sectionHelper.keyCounts.containsKey( key )) {
                            sectionHelper.keyCounts.put( key, sectionHelper.getCountForKey( key ) + 1 );
                        } else {
                            sectionHelper.keyCounts.put( key, 1 );
                        }
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (adapterHelper != null && !adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                    if (sectionHelper != null && !sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                }
            }
        }
    }

    /**
     * Overwrites this counter with the other's counts, copying the entries into this instance's
     * own map. The argument must be non-null, and copying a counter onto itself empties keyCounts
     * because clear runs before putAll.
     */
    public void copyFrom(SelectionCounter selectionCounter) {
        this.flaggedCount = selectionCounter.flaggedCount;
        this.selectedCount = selectionCounter.selectedCount;
        keyCounts.clear();
        keyCounts.putAll( selectionCounter.keyCounts );
    }

    /**
     * Counts one item into both counters, each skipped when null: selectedCount rises for a
     * selected item matching activeInsertKey, flaggedCount for a normal-type item, and keyCounts
     * per key as in addItemPreferSecond. removeItemFromBothHelpers undoes exactly these steps as
     * long as the matchers give the same answers for the item.
     */
    public static void addItemToBothHelpers(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter adapterHelper, SelectionCounter sectionHelper, OptionType activeInsertKey) {
        if (galleryItem != null) {
            // Example: a selected normal item that matches active key A and fails key B gives each
            // counter selectedCount +1, flaggedCount +1, keyCounts[B] +1, and keyCounts[A] set to
            // 0 if absent.
            if (matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {
                if (galleryItem.selected) {
                    if (adapterHelper != null) {
                        adapterHelper.selectedCount++;
                    }
                    if (sectionHelper != null) {
                        sectionHelper.selectedCount++;
                    }
                }
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                if (adapterHelper != null) {
                    adapterHelper.flaggedCount++;
                }
                if (sectionHelper != null) {
                    sectionHelper.flaggedCount++;
                }
            }
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (adapterHelper != null) {
                        if (adapterHelper.keyCounts.containsKey( key )) {
                            adapterHelper.keyCounts.put( key, adapterHelper.getCountForKey( key ) + 1 );
                        } else {
                            adapterHelper.keyCounts.put( key, 1 );
                        }
                    }
                    if (sectionHelper != null) {
                        if (sectionHelper.keyCounts.containsKey( key )) {
                            sectionHelper.keyCounts.put( key, sectionHelper.getCountForKey( key ) + 1 );
                        } else {
                            sectionHelper.keyCounts.put( key, 1 );
                        }
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (adapterHelper != null && !adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                    if (sectionHelper != null && !sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                }
            }
        }
    }

    /**
     * Updates only adapterHelper's keyCounts; selectedCount and flaggedCount stay as they are, and
     * activeInsertKey is never read, so the active key needs no matcher here.
     */
    public static void addItemToAdapterHelper(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter adapterHelper, OptionType activeInsertKey) {
        if (galleryItem != null && adapterHelper != null) {
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, adapterHelper.getCountForKey( key ) + 1 );
                    } else {
                        adapterHelper.keyCounts.put( key, 1 );
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (!adapterHelper.keyCounts.containsKey( key )) {
                        adapterHelper.keyCounts.put( key, 0 );
                    }
                }
                String hi = key + ";" + "adapterHelper:" + adapterHelper.flaggedCount + ";" + adapterHelper.selectedCount + ";" + adapterHelper.getCountForKey( key );
            }
        }
    }

    /**
     * Section-only form of addItemToBothHelpers with the same three updates; a null item or
     * counter is caught before the active key's matcher is looked up, so nothing happens then.
     */
    public static void addItemToSectionHelper(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter sectionHelper, OptionType activeInsertKey) {
        if (galleryItem != null && sectionHelper != null) {
            if (matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {
                if (galleryItem.selected) {
                    sectionHelper.selectedCount++;
                }
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                sectionHelper.flaggedCount++;
            }
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, sectionHelper.getCountForKey( key ) + 1 );
                    } else {
                        sectionHelper.keyCounts.put( key, 1 );
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (!sectionHelper.keyCounts.containsKey( key )) {
                        sectionHelper.keyCounts.put( key, 0 );
                    }
                }
                String hi = key + ";" + "sectionHelper:" + sectionHelper.flaggedCount + ";" + sectionHelper.selectedCount + ";" + sectionHelper.getCountForKey( key );
            }
        }
    }


    /**
     * Returns 0 for a null key, a null or empty map, an absent key or a null stored value, and
     * otherwise the stored count, which removals can bring below 0.
     */
    synchronized public int getCountForKey(OptionType key) {
        if (key != null) {
            if (keyCounts != null && keyCounts.size() > 0) {
                if (keyCounts.containsKey( key )) {
                    Integer ret = keyCounts.get( key );
                    return ret != null ? ret : 0;
                }
            }
        }
        return 0;
    }

    /**
     * Whether the flagged count equals the selected count plus the count recorded for the key.
     */
    public boolean isBalancedFor(OptionType key) {
        if (keyCounts == null) {
            return ((flaggedCount == selectedCount));
        } else {
            // A key no update has touched counts as 0, so balance falls back to flaggedCount ==
            // selectedCount.
            if (!keyCounts.containsKey( key )) {
                return ((flaggedCount == selectedCount));
            } else {
                // Example: flaggedCount 5, selectedCount 3 and keyCounts[key] 2 give true; with
                // selectedCount 2 it gives false.
                return ((flaggedCount == selectedCount + getCountForKey( key )));
            }
        }
    }

    /**
     * Single-counter form of addItemToBothHelpers with the same rules; the active key's matcher is
     * looked up only after the item and counter pass their null checks.
     */
    public static void addItemToHelper(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter selectionCounter, OptionType activeInsertKey) {
        if (galleryItem != null && selectionCounter != null) {
            if (matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {
                if (galleryItem.selected) {
                    selectionCounter.selectedCount++;
                }
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                selectionCounter.flaggedCount++;
            }
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (selectionCounter.keyCounts.containsKey( key )) {
                        selectionCounter.keyCounts.put( key, selectionCounter.getCountForKey( key ) + 1 );
                    } else {
                        selectionCounter.keyCounts.put( key, 1 );
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (!selectionCounter.keyCounts.containsKey( key )) {
                        selectionCounter.keyCounts.put( key, 0 );
                    }
                }
            }
        }
    }


    /**
     * Performs the same steps as addItemToHelper on the given counter.
     */
    public static void addItemToHelperBoxed(GalleryItem galleryItem, HashMap<OptionType, SelectionMatcher> matchers, SelectionCounter selectionCounter, OptionType activeInsertKey) {
        if (galleryItem != null && selectionCounter != null) {
            if (matchers.get( activeInsertKey ).matches( galleryItem, activeInsertKey )) {
                if (galleryItem.selected) {
                    selectionCounter.selectedCount++;
                }
            }
            if (BaseTaskAdapter.isNormalType( galleryItem.itemType )) {
                selectionCounter.flaggedCount++;
            }
            for (OptionType key : matchers.keySet()) {
                SelectionMatcher matcher = matchers.get( key );
                if (!matcher.matches( galleryItem, key )) {
                    if (selectionCounter.keyCounts.containsKey( key )) {
                        selectionCounter.keyCounts.put( key, selectionCounter.getCountForKey( key ) + 1 );
                    } else {
                        selectionCounter.keyCounts.put( key, 1 );
                    }
                } else {//已匹配的key：没有计数时置为0
                    if (!selectionCounter.keyCounts.containsKey( key )) {
                        selectionCounter.keyCounts.put( key, 0 );
                    }
                }
            }
        }
    }
}
