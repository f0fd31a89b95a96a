package com.tencent.gallerymanager.feature.sort.item;

/**
 * An item ranked by a score (a classification's confidence); ClassifyScoreComparator puts the
 * highest first.
 */
public interface ScoredItem {
    float getScore();
}
