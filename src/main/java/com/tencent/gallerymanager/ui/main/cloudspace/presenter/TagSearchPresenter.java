/*
 * Runs the tag search of the cloud photo screen as three states: normal, tag bar open, and
 * classify result shown. Tapping the search button creates the tag cache if needed and builds its
 * display list on a worker thread. Back on the UI thread it feeds the tag view and opens the tag
 * bar. Selecting a tag starts a CloudSearchManager search whose callback writes classifyKeys,
 * loaded and the result adapter through the package-private fields. setMode keeps the title, tag
 * bar, tag animation and scroll arrows in line with the state.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.ListAdapterBase;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.main.cloudspace.AllCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudClassifyCache;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.CloudPhotoFragment;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.view.TagSearchView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;

public class TagSearchPresenter implements TagAdapter.OnTagSelectListener, View.OnClickListener {
    private int state = TagSearchPresenter.MODE_NORMAL;
    AllCloudPhotoActivity activity;
    /**
     * Created on the first search-button tap; while null, applyClassify does nothing.
     */
    CloudClassifyCache tagData;
    TagSearchView tagSearchView;
    private View tagBar;
    /**
     * Set when tag loading starts and cleared only in onBackKey; it gates back handling and event
     * code 4.
     */
    private boolean searching;
    ListAdapterBase resultAdapter;
    /**
     * Replaced by ClassifyLoadTask after a search; updateEmptyHint reads it on every mode change.
     */
    ArrayList<String> classifyKeys;
    private TextView emptyHint;
    /**
     * Set once a classify result has been shown; event code 5 only reopens results after that.
     */
    boolean loaded;
    private View normalTitle;
    private View searchButton;

    private View scrollLeftArrow;
    private View scrollRightArrow;

    private void startTagSearch() {
        getCloudPresenter().setViewType(2);
        loadTags();
    }

    private void showProgress(String msg) {
        if (activity != null) {
            activity.showLoading(msg);
        }
    }

    /**
     * When opening, the right arrow follows whether the tag view is expanded and the left arrow is
     * left as it was; closing hides both.
     */
    private void toggleTagSearch(boolean toOpen) {
        if (toOpen) {
            tagSearchView.showWithAnimation();
            if (tagSearchView.isExpanded()) {
                scrollRightArrow.setVisibility(View.VISIBLE);
            } else {
                scrollRightArrow.setVisibility(View.GONE);
            }
        } else {
            tagSearchView.hideWithAnimation();
            scrollLeftArrow.setVisibility(View.GONE);
            scrollRightArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Returns before setting searching when the fragment or its adapter is missing.
     * buildDisplayList runs on the common pool as "loadTagData", and only the resulting list
     * crosses to the UI thread. An empty list still reaches the tag view, with the hint text set
     * to no_tag_now.
     */
    private void loadTags() {
        if (getCloudPresenter() == null || getCloudPresenter().getAdapter() == null) {
            return;
        }
        searching = true;
        showProgress(getStringRes(R.string.waiting_please));
        ThreadPoolManager.getInstance().submitCommon(
                new Runnable() {

                    @Override
                    public void run() {
                        final ArrayList tags = tagData.buildDisplayList();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoadingDialog();
                                if (CollectionUtils.isCollectionEmpty(tags)) {
                                    emptyHint.setText(getStringRes(R.string.no_tag_now));
                                }
                                tagSearchView.setData(tags);
                                searchButton.setSelected(true);
                                setMode(MODE_TAG_BAR);
                            }
                        });
                    }

                }
                , "loadTagData");
    }

    final void updateEmptyHint() {
        if (classifyKeys.isEmpty()) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
        }
    }

    /**
     * Uses vertical scroll measures. With range 1000 and extent 400 the end offset is 600;
     * direction 1 returns true only while offset < 599, so the last pixel counts as the end.
     * Direction < 0 is true when offset > 0. Range equal to extent means nothing scrolls.
     */
    private boolean canScroll(RecyclerView recyclerView, int direction) {
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange();
        int extend = recyclerView.computeVerticalScrollExtent();
        if (range - extend == 0) {
            return false;
        }

        if (direction < 0) {
            return offset > 0 ? true : false;
        } else {
            return offset < range - extend - 1 ? true : false;
        }

    }

    /**
     * These values also go straight to the fragment as view types in setMode.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_TAG_BAR = 1;
    private static final int MODE_RESULT = 2;

    /**
     * For every selected key still found in the tag view, applyClassify with -1 removes it from
     * the cache without changing mode; the list is cleared afterwards.
     */
    private void resetClassifySelection() {
        setMode(MODE_NORMAL);
        getCloudPresenter().setViewType(0);
        if (classifyKeys.size() > 0) {
            for (String key : classifyKeys) {
                FileKey fk = tagSearchView.findTagItem(key);
                if (fk != null) {
                    applyClassify(classifyKeys, fk, -1);
                }
            }
            classifyKeys.clear();
        }
    }

    /**
     * Both arrows stay hidden while the tag view animates.
     */
    final void updateScrollArrows() {
        if (tagSearchView.isAnimating()) {
            scrollLeftArrow.setVisibility(View.GONE);
            scrollRightArrow.setVisibility(View.GONE);
            return;
        }
        if (!canScroll(tagSearchView, -1)) {
            scrollLeftArrow.setVisibility(View.GONE);
        } else {
            scrollLeftArrow.setVisibility(View.VISIBLE);
        }
        if (!canScroll(tagSearchView, 1)) {
            scrollRightArrow.setVisibility(View.GONE);
        } else {
            scrollRightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike resetClassifySelection, leaves the tag cache untouched and only clears the selected
     * keys.
     */
    private void exitSearchMode() {
        setMode(MODE_NORMAL);
        getCloudPresenter().setViewType(0);
        if (classifyKeys.size() > 0) {
            classifyKeys.clear();
        }
    }

    private String getStringRes(int stringId) {
        if (activity != null) {
            return activity.getString(stringId);
        } else {
            return "";
        }
    }

    private CloudPhotoFragment getCloudPresenter() {
        if (activity != null) {
            return activity.cloudPhotoFragment;
        } else {
            return null;
        }
    }

    private void hideScrollArrows() {
        scrollLeftArrow.setVisibility(View.GONE);
        scrollRightArrow.setVisibility(View.GONE);
    }

    /**
     * Repeating the current state returns early, so the view type and hint are not reapplied.
     * fromSearchToNormal must be computed before state is overwritten; scroll arrows are hidden
     * only on the result-to-normal move.
     */
    public void setMode(int state) {
        if (this.state == state) {
            return;
        }
        boolean fromSearchToNormal = this.state == MODE_RESULT && state == MODE_NORMAL;
        this.state = state;
        getCloudPresenter().setViewType(state);
        updateEmptyHint();
        switch (this.state) {
            case MODE_NORMAL:
                normalTitle.setVisibility(View.VISIBLE);
                tagBar.setVisibility(View.INVISIBLE);
                toggleTagSearch(false);
                if (fromSearchToNormal) {
                    hideScrollArrows();
                }
                break;
            case MODE_TAG_BAR:
                normalTitle.setVisibility(View.INVISIBLE);
                tagBar.setVisibility(View.VISIBLE);
                toggleTagSearch(true);
                searchButton.setSelected(true);
                break;
            case MODE_RESULT:
                normalTitle.setVisibility(View.INVISIBLE);
                tagBar.setVisibility(View.VISIBLE);
                if (loaded) {
                    toggleTagSearch(false);
                } else {
                    toggleTagSearch(false);
                }
                searchButton.setSelected(false);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_search:
                if (tagData == null) {
                    tagData = new CloudClassifyCache();
                }

                startTagSearch();
                break;
            // searchButton is selected while the tag bar is open, as setMode sets it there and
            // clears it in result mode. With keys selected this goes to results; with none it
            // resets to normal. When not selected it opens the tag bar.
            case R.id.title_expand:
                if (searchButton.isSelected()) {
                    if (classifyKeys.size() > 0) {
                        setMode(MODE_RESULT);
                    } else {
                        resetClassifySelection();
                    }
                } else {
                    setMode(MODE_TAG_BAR);
                }
                break;
            case R.id.search_title_back_btn:
                exitSearchMode();
                break;
        }
    }

    /**
     * Code 4 returns to normal only while searching; code 5 reopens results only after a result
     * has loaded. Other codes are ignored.
     */
    public void onEventCode(int code) {
        switch (code) {
            case 4:
                if (searching) {
                    setMode(MODE_NORMAL);
                }
                break;
            case 5:
                if (loaded) {
                    setMode(MODE_RESULT);
                }
                break;
        }
    }

    /**
     * Searches by the key's fileName. The keys list travels with ClassifyCallback and becomes
     * classifyKeys once the result is applied.
     */
    @Override
    public void onTagSelected(final ArrayList<String> keys, FileKey fk) {
        final String mClassifyKey = fk.fileName;
        String title = "mClassifyKey=" + mClassifyKey;
        showProgress(getStringRes(R.string.waiting_please));
        CloudSearchManager.getInstance().search(mClassifyKey, new ClassifyCallback(TagSearchPresenter.this, keys));
    }

    /**
     * Removes fk from the cache and refreshes the tags and arrows. If groups remain, all cached
     * items are queued to the timeline, and the mode changes unless postOperation is -1, as
     * resetClassifySelection passes. If none remain, view type returns to 0.
     */
    public void applyClassify(final ArrayList<String> keys, FileKey fk, int postOperation) {
        updateEmptyHint();
        if (tagData != null) {
            tagData.removeItem(fk);
            tagSearchView.setItems(tagData.getSortedItems());
            updateScrollArrows();
            CloudTimelineAdapter adapter = getCloudPresenter().getAdapter();
            if (tagData.getGroupCount() > 0) {
                ArrayList<CloudImageItem> result = tagData.getAllItems();
                ItemTag refresh;
                if (result != null) {
                    refresh = new ItemTag("init", "sub_refresh");
                    refresh.tag = result;
                    adapter.enqueue(refresh);
                }
                if (postOperation != -1) {
                    setMode(postOperation);
                }
            } else {
                if (getCloudPresenter() != null) {
                    getCloudPresenter().setViewType(0);
                }
            }
        }
    }

    /**
     * Empties the cache but keeps the object, so a later search reuses it.
     */
    public void releaseTagData() {
        if (tagData != null) {
            tagData.clear();
        }
    }

    /**
     * Back is consumed only while searching; it leaves search mode and clears the flag so the next
     * back passes through.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searching) {
            exitSearchMode();
            searching = false;
            return true;
        }
        return false;
    }

}
