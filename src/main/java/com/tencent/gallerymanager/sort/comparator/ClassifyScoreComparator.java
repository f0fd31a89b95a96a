/*
 * Orders scored items from highest to lowest score by returning 1 when the left score is smaller;
 * equal scores give 0.
 */
package com.tencent.gallerymanager.sort.comparator;

import java.io.Serializable;
import java.util.Comparator;

public class ClassifyScoreComparator implements Comparator<com.tencent.gallerymanager.feature.sort.item.ScoredItem>,
        Serializable {
	@Override
	public int compare(com.tencent.gallerymanager.feature.sort.item.ScoredItem lhs, com.tencent.gallerymanager.feature.sort.item.ScoredItem rhs) {
		if (lhs.getScore() < rhs.getScore()) {
			return 1;
		} else if (lhs.getScore() > rhs.getScore()) {
			return -1;
		} else {
			return 0;
		}
	}
}
