/*
 * Immutable value describing one configured tab: an id, a position, a prior, a url, and start and
 * end strings. CloudTab uses position as both tab id and bubble position, url for the bubble, and
 * getClickPrefix as its preference key. equals, hashCode and toString all cover the six fields, so
 * equal beans hash equally.
 */
package com.tencent.gallerymanager.ui.main.tab.config;

import kotlin.jvm.internal.Intrinsics;

public final class TabConfigBean {


    private final int id;


    private final int position;

    private final int prior;


    private final String url;

    private final String start;


    private final String end;

    public final String getEnd() {
        return this.end;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getPrior() {
        return this.prior;
    }

    /**
     * The key is the fixed prefix followed by the id, so id 7 gives tab_cloud_config_click_prefix7
     * and each config keeps its own flag.
     */
    public final String getClickPrefix() {
        StringBuilder sb = new StringBuilder();
        sb.append("tab_cloud_config_click_prefix");
        sb.append(this.id);
        return sb.toString();
    }

    public final String getStart() {
        return this.start;
    }

    public final String getUrl() {
        return this.url;
    }

    public TabConfigBean(int id, int position, int prior, String url, String start, String end) {
        this.id = id;
        this.position = position;
        this.prior = prior;
        this.url = url;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TabConfigBean) {
                TabConfigBean other = (TabConfigBean) obj;
                // Intrinsics.areEqual is null-safe, so two null strings count as equal.
                if (this.id == other.id && this.position == other.position && this.prior == other.prior
                        && Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.start, other.start)
                        && Intrinsics.areEqual(this.end, other.end)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TabConfigBean(id=" + this.id + ", position=" + this.position + ", prior=" + this.prior + ", url=" + this.url + ", start=" + this.start + ", end=" + this.end + ")";
    }

    /**
     * Folds the fields in order with multiplier 31, and a null string adds 0. For id 1, position
     * 2, prior 3 and all strings null, the running value is 31806, then 985986, then 30565566.
     */
    @Override
    public int hashCode() {
        Integer boxedId = this.id;
        Integer boxedPosition = this.position;
        Integer boxedPrior = this.prior;
        int emptyHash = 0;
        int result = ((boxedId * 31 + boxedPosition) * 31 + boxedPrior) * 31;
        String text = this.url;
        int textHash;
        if (text != null) {
            textHash = text.hashCode();
        } else {
            textHash = 0;
        }

        result = (result + textHash) * 31;
        text = this.start;
        if (text != null) {
            textHash = text.hashCode();
        } else {
            textHash = 0;
        }

        // textHash is reused here to hold the running result before end's hash is added.
        textHash = (result + textHash) * 31;
        String endText = this.end;
        result = emptyHash;
        if (endText != null) {
            result = endText.hashCode();
        }

        return textHash + result;
    }
}
