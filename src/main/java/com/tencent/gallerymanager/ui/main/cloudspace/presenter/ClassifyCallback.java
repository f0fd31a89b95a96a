/*
 * When a classify search reports back, posts a ClassifyLoadTask carrying this callback and the
 * result to the presenter activity's UI thread; the status code is ignored.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter;

import com.tencent.gallerymanager.ui.main.cloudspace.search.SearchResultListener;

import java.util.ArrayList;
import java.util.List;

class ClassifyCallback implements SearchResultListener {
    final ArrayList<String> items;
    final TagSearchPresenter presenter;

    ClassifyCallback(TagSearchPresenter presenter, ArrayList<String> list) {
        this.presenter = presenter;
        this.items = list;
    }

    @Override
    public void onResult(int status, List<String> result) {
        this.presenter.activity.runOnUiThread(new ClassifyLoadTask(this, result));
    }
}
