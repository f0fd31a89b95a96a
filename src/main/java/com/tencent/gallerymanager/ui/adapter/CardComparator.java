package com.tencent.gallerymanager.ui.adapter;

import com.tencent.gallerymanager.bean.SmartCard;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders smart-choice cards newest first, by the time their photos were taken (an album by its
 * last photo); the welcome card goes first.
 */
public class CardComparator implements Comparator<SmartCard>, Serializable {
    @Override
    public int compare(SmartCard lhs, SmartCard rhs) {
        return Long.compare(time(rhs), time(lhs));
    }

    private static long time(SmartCard card) {
        switch (card.type) {
            case 0:
                return Long.MAX_VALUE;
            case 1:
                return card.albumCard != null ? card.albumCard.endTime : 0;
            case 2:
                return card.photoCard != null ? card.photoCard.mCreateTime : 0;
            case 3:
                return card.gifCard != null ? card.gifCard.takenTime : 0;
            default:
                return 0;
        }
    }
}
