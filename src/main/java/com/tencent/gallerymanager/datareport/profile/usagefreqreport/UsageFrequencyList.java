/*
 * Serializable wrapper around a list of UsageFrequency entries; the list stays null until
 * assigned.
 */
package com.tencent.gallerymanager.datareport.profile.usagefreqreport;

import java.io.Serializable;
import java.util.ArrayList;

public class UsageFrequencyList implements Serializable {

    private static final long serialVersionUID = 1L;
    public ArrayList<UsageFrequency> mUsageList;
}
