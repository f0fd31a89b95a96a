/*
 * Serializable record pairing a date string with an integer frequency count.
 */
package com.tencent.gallerymanager.datareport.profile.usagefreqreport;

import java.io.Serializable;

public class UsageFrequency implements Serializable {

    private static final long serialVersionUID = 1L;
    public String mDate = "";
    public int mFrequency = 0;
}
