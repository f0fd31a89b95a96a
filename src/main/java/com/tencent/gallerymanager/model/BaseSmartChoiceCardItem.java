/*
 * Serializable base with three extension strings and a creation time that defaults to 0.
 */
package com.tencent.gallerymanager.model;

import java.io.Serializable;

public class BaseSmartChoiceCardItem implements Serializable {
    public String mExtend1 = "";
    public String mExtend2 = "";
    public String mExtend3 = "";
    public long mCreateTime = 0;
}
