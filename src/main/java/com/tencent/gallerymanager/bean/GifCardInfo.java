package com.tencent.gallerymanager.bean;

import com.tencent.gallerymanager.model.BaseSmartChoiceCardItem;

import java.util.ArrayList;

/**
 * A smart-choice GIF card: a GIF made from a burst of similar photos, with the still picture of its
 * first frame (originPath); both files are the scan's own and live in its cache until kept or
 * thrown away.
 */
public class GifCardInfo extends BaseSmartChoiceCardItem {
    public String gifPath;
    public String originPath;
    public ArrayList<String> framePaths = new ArrayList<>();
    public long takenTime;
}
