/*
 * Receives a search's return code and the sha values of the matched photos.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.search;

import java.util.List;

public interface SearchResultListener {
    void onResult(int retCode, List<String> photoList);
}
