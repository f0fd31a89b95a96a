/*
 * Fragment that shows a WeChat Moments organising tab: it inflates a layout and builds a
 * StoryListHelper on the new view in onViewCreated, which loads stories at once. The same method
 * registers with EventBus so that IntBox events with value 1, 2 or 3 reload the stories on the
 * main thread. onDestroyView undoes this by unregistering, cancelling adapter work, stopping any
 * scroll and clearing Glide's memory cache, so the subscription lasts only as long as the view.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.StoryListHelper;
import com.tencent.gallerymanager.classify.model.IntBox;
import com.tencent.gallerymanager.ui.adapter.LocalTimelineAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信朋友圈整理
 */

public class WxStoryOrganizeFragment extends BaseFragment2 {

    private String logTag = "ChargingScanner";
    private StoryListHelper wxStoryAdapter;
    private RecyclerView recyclerView;
    private LocalTimelineAdapter organizeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wx_story_tab_organize, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (organizeAdapter == null) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list may not be set yet, so the null check guards the call that halts a running
        // fling while the fragment is paused.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (organizeAdapter != null) {
            organizeAdapter.cancelAll();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        // Glide.get returns the app-wide Glide instance, so this frees cached bitmaps for the
        // whole process, not just this tab.
        Glide.get(getActivity()).clearMemory();
        // Checked first so that a view torn down without ever registering does not try to
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox intBox) {
        // IntBox values other than 1, 2 and 3 fall through the switch and cause no reload.
        if (intBox == null) {
            return;
        }
        switch (intBox.value) {
            case 1:
            case 2:
            case 3:
                refreshAdapter();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        event.getKeyCode();
        // Returning false leaves every key press unconsumed, so the host handles it.
        return false;
    }

    private void refreshAdapter() {
        // The helper is null before onViewCreated, so an early event is ignored rather than
        // failing.
        if (wxStoryAdapter != null) {
            wxStoryAdapter.loadStories();
        }
    }

    @Override
    public void onViewBound(View view) {
        switch (view.getId()) {
            // The back icon closes the whole host activity, not just this fragment.
            case R.id.iv_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is built for each created view, so a recreated view never reuses one bound
        // to an old view.
        wxStoryAdapter = new StoryListHelper(getContext(), view);
        // EventBus throws if the same subscriber registers twice, so the check keeps a view
        // recreation from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // First load, so the list fills without waiting for an event.
        refreshAdapter();
    }


}
