/*
 * Orders ChoiceItem entries by descending getPriority(), so the higher value sorts first; for
 * example, priorities 5 and 2 give 5 before 2, and equal priorities return 0.
 */
package com.tencent.gallerymanager.business.choice.sorter;

import com.tencent.gallerymanager.business.choice.model.ChoiceItem;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 推荐大项排序方案： 优先级优先
 */
public class ChoicePriorityComparator implements Serializable, Comparator<ChoiceItem> {

    @Override
    public int compare(ChoiceItem choice1, ChoiceItem choice2) {
        // The usual sign is reversed here: a lower priority on choice1 returns 1, which pushes it
        // later in the list.
        if (choice1.getPriority() < choice2.getPriority()) {
            return 1;
        } else if (choice1.getPriority() > choice2.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }
}
