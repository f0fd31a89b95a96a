/*
 * Drives the free-text search bar over the cloud photo timeline. Opening the bar saves the
 * fragment's display list and shows an empty result. Each edit to the input reschedules
 * searchTask, which fires after a one-second pause, or at once when a tag selection filled the
 * input. search() asks CloudSearchManager for matching keys, then on the UI thread drops hidden or
 * stale results, filters the display list by those keys and queues a refresh on the timeline
 * adapter. Closing the bar restores the saved list and sets view type 0.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.main.cloudspace.AllCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.CloudPhotoFragment;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.main.cloudspace.search.SearchHistory;
import com.tencent.gallerymanager.ui.main.cloudspace.search.SearchResultListener;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KeywordSearchPresenter implements View.OnClickListener {
    private EditText searchInput;
    private View topBar;
    private View searchContainer;
    private AllCloudPhotoActivity activity;
    /**
     * Optional history sink; when set, search() records every keyword passed to it.
     */
    private SearchHistory searchListener;

    // Tag marking text that was set from a tag, so the search runs without delay
    private String noDelayTag = "nodelay";

    /**
     * bindViews looks up and dereferences views right away, so the activity's layout must already
     * hold them.
     */
    public KeywordSearchPresenter(AllCloudPhotoActivity activity) {
        this.activity = activity;
        bindViews();
    }

    /**
     * Turns a tag selection into a text search by writing the key's thumbPath into the input. A
     * null key or an empty thumbPath does nothing.
     */
    public TagAdapter.OnTagSelectListener classifyListener = new TagAdapter.OnTagSelectListener() {

        @Override
        public void onTagSelected(ArrayList<String> mClassify, FileKey mClassifyKey) {
            if (mClassifyKey == null) {
                return;
            }
            String reqId = "ClassifyKey=" + mClassifyKey.fileName;
            String keyword = mClassifyKey.thumbPath;
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            if (searchInput != null) {
                // The tag must be set before setText, because setText calls afterTextChanged at
                // once and that is where the tag is read.
                searchInput.setTag(noDelayTag);
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
            }

        }
    };

    /**
     * Posted 15 seconds after a search starts and removed when its result arrives, so it runs only
     * when no result came in time; it only records a report entry.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ReportFacade.addIntParamValues(84106,10011);// 超时
        }
    };
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            if (searchInput != null) {
                ReportFacade.addItem(84104);
                // Clearing the tag makes later typed edits go back to the one-second delay.
                searchInput.setTag(null);
                search(getKeyword());
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String result = "result=" + getKeyword();
            // Removing the pending task first means only the last edit in a quick burst searches;
            // typing "cat" fast schedules three tasks, but only the one after "t" survives. An
            // empty trimmed keyword cancels the task and schedules nothing.
            searchInput.removeCallbacks(searchTask);
            if (!TextUtils.isEmpty(getKeyword())) {
                if (searchInput.getTag() != null && noDelayTag.equals(searchInput.getTag().toString())) {
                    searchInput.post(searchTask);
                } else {
                    searchInput.postDelayed(searchTask, 1000);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    /**
     * Undoes the steps of opening the bar in onClick: shows the top bar and empties the input. It
     * cancels any pending search, clears the adapter's coordinate list and restores the list saved
     * on opening. It then flushes search reports.
     */
    private void closeSearch() {
        if (topBar != null && searchContainer != null) {
            topBar.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        }
        if (searchInput != null) {
            searchInput.clearFocus();
            searchInput.setText("");
            searchInput.removeCallbacks(searchTask);
            hideKeyboard();
        }
        setMode(0);
        if (getCloudPresenter().getAdapter() != null) {
            getCloudPresenter().getAdapter().setCoordinateList(new ArrayList<String>());
        }
        getCloudPresenter().setViewType(0);
        getCloudPresenter().restoreDisplayList();
        CloudSearchManager.getInstance().flushReport();
    }

    /**
     * Only warns with a toast; callers go on whether or not the network is connected.
     */
    private void checkNetwork() {
        if (!NetworkUtils.isNetConnected(activity.getApplication())) {
            ToastUtils.showBottomTipByRes(R.string.no_network_go_to_check, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Unchecked cast to the type the caller assigns to, so a mismatched id and view type fails at
     * that assignment.
     */
    private <T extends View> T findView(int id) {
        if (activity != null) {
            return (T) activity.findViewById(id);
        }
        return null;
    }

    /**
     * Trimmed, so " cat " and "cat" compare equal in the stale-result check of search().
     */
    private String getKeyword() {
        if (searchInput != null) {
            return searchInput.getText().toString().trim();
        }
        return "";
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

    /**
     * Uses the input's window token, so it needs searchInput to be bound.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Routes the search entry, cancel and clear buttons to onClick and attaches the debounce
     * watcher; the search entry is forced visible.
     */
    private void bindViews() {
        topBar = findView(R.id.main_top_bar);
        final View realSearchButton = findView(R.id.tv_frame_content_search_input);
        realSearchButton.setVisibility(View.VISIBLE);
        realSearchButton.setOnClickListener(this);
        searchContainer = findView(R.id.main_top_bar_cloud_search);
        searchInput = (EditText) findView(R.id.et_frame_content_search_input);
        final View cancelButton = findView(R.id.tv_frame_content_search_cancal);
        final View clearButton = findView(R.id.iv_frame_content_clear);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(textWatcher);
    }

    /**
     * Timeline updates go through an ItemTag queued on the adapter, with the list carried in its
     * tag field; onClick passes an empty list when the bar opens.
     */
    private void showSearchResults(List<CloudImageItem> data) {
        CloudTimelineAdapter result = getCloudPresenter().getAdapter();
        ItemTag refresh = new ItemTag("init", "sub_refresh");
        refresh.tag = data;
        result.enqueue(refresh);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    private void showProgress(String msg) {
        if (activity != null) {
            activity.showLoading(msg);
        }
    }

    /**
     * Forwards straight to the fragment's view type; this class uses 0 on close, 1 when a search
     * runs and 2 when the bar opens.
     */
    public void setMode(int mode) {
        getCloudPresenter().setViewType(mode);
    }

    public void search(final String keyWord) {
        checkNetwork();
        setMode(1);
        hideKeyboard();
        String title = "keyWord=" + keyWord;
        if (searchListener != null) {
            searchListener.addKeyword(keyWord);
        }
        showProgress(getStringRes(R.string.waiting_please));
        if (searchInput != null) {
            // A new timeout is posted for each search; the result callback and cancelSearchTimeout
            // remove it.
            searchInput.postDelayed(timeoutTask, 15000L);
        }
        // View work is posted with runOnUiThread, so this listener can be invoked from any thread.
        // The report calls run before that posting.
        CloudSearchManager.getInstance().search(keyWord, new SearchResultListener() {
            @Override
            public void onResult(final int status, final List<String> result) {
                // Status 0 counts as success; any other status is reported as the parameter value.
                if (status == 0) {
                    ReportFacade.addItem(84105);
                } else {
                    ReportFacade.addIntParamValues(84106,status);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchInput != null) {
                            searchInput.removeCallbacks(timeoutTask);
                        }
                        activity.dismissLoadingDialog();
                        if (searchContainer != null) {
                            // If the bar was closed while waiting, the result is dropped so it
                            // does not overwrite the restored timeline.
                            if (searchContainer.getVisibility() != View.VISIBLE) {
                                return;
                            }
                        }
                        // Drop results for a keyword that is no longer in the input
                        if (searchInput != null) {
                            // A result for "ca" arriving after the input became "cat" is
                            // discarded; the search for "cat" delivers its own result.
                            if (!getKeyword().equals(keyWord)) {
                                return;
                            }
                        }
                        // The matched keys go to the adapter as its coordinate list, and the
                        // display list is filtered down to the items whose keys match.
                        List<CloudImageItem> allData = getCloudPresenter().getDisplayList();
                        if (getCloudPresenter().getAdapter() != null) {
                            getCloudPresenter().getAdapter().setCoordinateList(result);
                        }
                        List<CloudImageItem> data = filterByKeys(allData, result);
                        showSearchResults(data);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_frame_content_clear:
                if (searchInput != null) {
                    searchInput.setText("");
                    showKeyboard();
                }
                break;
            case R.id.tv_frame_content_search_cancal:
                ReportFacade.addItem(84107);
                closeSearch();
                break;

            // The display list is saved before the empty result is shown, so closeSearch can
            // restore it.
            case R.id.tv_frame_content_search_input:
                ReportFacade.addItem(84103);
                checkNetwork();
                if (topBar != null && searchContainer != null) {
                    topBar.setVisibility(View.INVISIBLE);
                    searchContainer.setVisibility(View.VISIBLE);
                }
                if (searchInput != null) {
                    searchInput.requestFocus();
                    showKeyboard();
                }
                getCloudPresenter().setViewType(2);
                setMode(2);
                getCloudPresenter().saveDisplayList();
                showSearchResults(new ArrayList<CloudImageItem>());
                break;
        }
    }

    /**
     * Output follows the order of keywords, not of allData, and an item is added once per key that
     * equals its primary or else its secondary key. Keys [b, a] over items A(a), B(b) give [B, A],
     * and a key listed twice adds its item twice. A null list on either side gives an empty
     * result. The cost is keys × items comparisons.
     */
    public List<CloudImageItem> filterByKeys(List<CloudImageItem> allData, List<String> keywords) {
        List<CloudImageItem> data = new ArrayList<>();
        if (allData == null || keywords == null) {
            return data;
        }
        for (String key : keywords) {
            for (CloudImageItem media : allData) {
                if (media.getPrimaryKey().equals(key)) {
                    data.add(media);
                } else if (media.getSecondaryKey().equals(key)) {
                    data.add(media);
                }
            }
        }
        return data;
    }

    /**
     * Stops a pending timeout report without waiting for a result, then flushes search reports.
     */
    public void cancelSearchTimeout() {
        if (searchInput != null) {
            searchInput.removeCallbacks(timeoutTask);
        }
        CloudSearchManager.getInstance().flushReport();
    }

    /**
     * Consumes back only while the search bar is visible, closing it; otherwise returns false so
     * the caller handles back. Checks the event's key code rather than the keyCode argument.
     */
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchContainer.getVisibility() == View.VISIBLE) {
            closeSearch();
            return true;
        }
        return false;
    }

    public void setSearchListener(SearchHistory searchListener) {
        this.searchListener = searchListener;
    }
}
