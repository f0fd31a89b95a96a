package com.tencent.gallerymanager.bean;

import com.tencent.gallerymanager.model.BaseSmartChoiceCardItem;

/**
 * A smart-choice photo card: one photo offered for deletion, with the classification category and
 * label it was picked by (reported with what the user did with it).
 */
public class PhotoCardInfo extends BaseSmartChoiceCardItem {
    public String path;
    public int category;
    public int label;
}
