/*
 * Shows a horizontal list of filters for the moment being edited and applies the tapped one to the
 * MomentVideoPlayer obtained from player. The list holds a "none" entry, then one frame entry per
 * AnimationItem.FRAME_ORDER value, then the type-3 resources from MomentConfig. The player's
 * current render config is preselected and kept as initialFilter. Applying a filter pauses the
 * player, swaps the director's render config on the stage's GL thread, then redraws and resumes
 * there. Entries of type 6 or 7 are downloaded first and applied through handler, and the close,
 * ok and template buttons post IndexHolder events on EventBus.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.moment.MomentConfig;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.model.AnimationItem;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.adapter.FilterAdapter;
import com.tencent.gallerymanager.ui.main.moment.data.IndexHolder;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FilterDialogFragment extends MomentVideoView implements View.OnClickListener, ViewClickCallback {

    private RecyclerView filterRecycler;

    private FilterAdapter filterAdapter;

    /**
     * Row data in adapter order; index 0 is the type -1 item that loadFilters builds first.
     */
    private ArrayList<AnimationItem> filterItems;

    /**
     * Index of the row currently applied. onItemClick compares against it so a repeat tap does
     * nothing, and it is used to redraw the old row when the selection moves.
     */
    private int selectedIndex = 0;

    /**
     * Render config the director had when the list loaded; the close button puts it back.
     */
    private AnimationItem initialFilter = null;

    private View rootView;

    public FilterDialogFragment() {
    }

    /**
     * Sets up the list with a 10 dp leading edge spacing and this fragment as the click callback.
     * It must run before loadFilters, which fills filterAdapter.
     */
    private void initViews() {
        filterRecycler = (RecyclerView) rootView.findViewById(R.id.moment_edit_filter_rv);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(getContext(), NCLinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setModuleName("moment_edit_bottom_dialog");
        filterRecycler.setLayoutManager(linearLayoutManager);
        filterRecycler.addItemDecoration(new EdgeSpacingDecoration(GalleryActionUtils.dpToPxNoActivity(10.0F), 0, 0, 0));
        filterAdapter = new FilterAdapter(getActivity(), this);
        filterRecycler.setAdapter(filterAdapter);
        rootView.findViewById(R.id.ll_template).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Close pauses the player and re-applies initialFilter on the GL thread, then posts event
        // 1001 whether or not a player is present. Ok and template only post 1002 and 1007.
        if (viewId == R.id.iv_close) {
            MomentVideoPlayer videoPlayer = player.get();
            if (videoPlayer != null) {
                videoPlayer.pauseWithCallback(null);
                if (videoPlayer.getPlayerConfig() != null && videoPlayer.getPlayerConfig().stage != null) {
                    videoPlayer.getPlayerConfig().stage.runOnGlThread(
                            () -> applyInitialFilter(videoPlayer)
                    );
                }
            }
            EventBus.getDefault().post(new IndexHolder(1001));
        } else if (viewId == R.id.iv_ok) {
            EventBus.getDefault().post(new IndexHolder(1002));
        } else if (viewId == R.id.ll_template) {
            EventBus.getDefault().post(new IndexHolder(1007));
        }
    }

    /**
     * Runs on the GL thread: it releases the title layer, sets the saved render config with the
     * player's rotation, and gives the title layer the player config again. Then it redraws and
     * resumes. Without a director or title layer, only the redraw and resume happen.
     */
    private void applyInitialFilter(MomentVideoPlayer videoPlayer) {
        if (videoPlayer.getDirector() != null && videoPlayer.getDirector().getTitleLayer() != null) {
            videoPlayer.getDirector().getTitleLayer().release();
            videoPlayer.getDirector().setRenderConfig(
                    initialFilter, videoPlayer.getRotate()
            );
            videoPlayer.getDirector().getTitleLayer().setConfig(videoPlayer.getPlayerConfig());
        }

        videoPlayer.requestRedraw();
        videoPlayer.resumeWithCallback(null);
    }

    /**
     * initialFilter is read before the rows are built, so the selection can be matched against it.
     */
    private void loadFilters() {
        MomentVideoPlayer videoPlayer = null;
        if (player != null) {
            videoPlayer = player.get();
        }

        if (videoPlayer != null && videoPlayer.getDirector() != null) {
            initialFilter = videoPlayer.getDirector().getRenderConfig();
        }

        filterItems = new ArrayList<>();
        AnimationItem none = new AnimationItem();
        none.type = -1;
        filterItems.add(none);
        for (int frameIndex : AnimationItem.FRAME_ORDER) {
            AnimationItem frameFilter = new AnimationItem();
            frameFilter.type = 0;
            frameFilter.index = frameIndex;
            filterItems.add(frameFilter);
        }
        List<MomentResource> list = MomentConfig.getInstance().getResourcesByType(3);
        for (MomentResource res : list) {
            AnimationItem filter = AnimationItem.fromResource(res);
            filterItems.add(filter);
        }
        filterAdapter.setFilters(filterItems);

        // Matching starts at 1, so the none row is never matched by equals and is chosen only
        // through the default. If nothing equals initialFilter, selectedIndex keeps its prior
        // value, which is 0 on first load. Example: a config equal to the second frame row gives
        // index 2.
        if (initialFilter != null) {
            for (int i = 1; i < filterItems.size(); i++) {
                if (filterItems.get(i).equals(initialFilter)) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            selectedIndex = 0;
        }
        filterAdapter.setSelectedIndex(selectedIndex);
        filterAdapter.notifyDataSetChanged();
        filterRecycler.scrollToPosition(selectedIndex);
    }

    /**
     * Redraws the old selected row and the tapped row without moving the selection.
     */
    private void refreshItems(int newIndex) {
        filterAdapter.notifyItemChanged(selectedIndex);
        filterAdapter.notifyItemChanged(newIndex);
    }

    /**
     * Called through handler after a download succeeds. notifyItemChanged(selectedIndex) runs
     * before selectedIndex is replaced, so the old row is redrawn as unselected. With no player,
     * nothing changes and the selection stays.
     */
    private void applyFilterAndRefresh(int newIndex) {
        MomentVideoPlayer videoPlayer = player.get();
        if (videoPlayer != null) {
            videoPlayer.pauseWithCallback(null);
            if (videoPlayer.getPlayerConfig() != null && videoPlayer.getPlayerConfig().stage != null) {
                videoPlayer.getPlayerConfig().stage.runOnGlThread(
                        () -> applyFilterAt(videoPlayer, newIndex)
                );
            }

            filterAdapter.setSelectedIndex(newIndex);
            filterAdapter.notifyItemChanged(selectedIndex);
            filterAdapter.notifyItemChanged(newIndex);
            selectedIndex = newIndex;
            videoPlayer.getMomentData().setModified(true);
            ReportFacade.addItem(82865);
        }
    }

    /**
     * Works on the GL thread like applyInitialFilter, but uses the row at newIndex instead of
     * initialFilter.
     */
    private void applyFilterAt(MomentVideoPlayer videoPlayer, int newIndex) {
        if (videoPlayer.getDirector() != null && videoPlayer.getDirector().getTitleLayer() != null) {
            videoPlayer.getDirector().getTitleLayer().release();
            videoPlayer.getDirector().setRenderConfig(
                    filterItems.get(newIndex), videoPlayer.getRotate()
            );
            videoPlayer.getDirector().getTitleLayer().setConfig(videoPlayer.getPlayerConfig());
        }

        videoPlayer.requestRedraw();
        videoPlayer.resumeWithCallback(null);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping the row that is already applied is ignored.
        if (position == selectedIndex) {
            return;
        }
        AnimationItem item = filterItems.get(position);
        // 类型 6、7 的滤镜需先下载资源
        if (item.type != 6 && item.type != 7) {
            // Rows of other types apply at once, following the same steps as
            // applyFilterAndRefresh.
            MomentVideoPlayer videoPlayer = player.get();
            if (videoPlayer != null) {
                videoPlayer.pauseWithCallback(null);
                if (videoPlayer.getPlayerConfig() != null && videoPlayer.getPlayerConfig().stage != null) {
                    videoPlayer.getPlayerConfig().stage.runOnGlThread(
                            () -> applyFilterAt(videoPlayer, position)
                    );
                }

                filterAdapter.setSelectedIndex(position);
                filterAdapter.notifyItemChanged(selectedIndex);
                filterAdapter.notifyItemChanged(position);
                selectedIndex = position;
                videoPlayer.getMomentData().setModified(true);
                ReportFacade.addItem(82865);
            }
        } else {
            // Type 6 and 7 rows start a download of their resource and keep the old selection
            // until onSucceeded; the post below redraws the old and tapped rows right away.
            MomentResource res = item.resource;
            MomentResourceManager.getInstance().downloadResource(res, new MomentMessageListener() {
                @Override
                public void onFailed(Message msg) {
                    // onFailed is handled as the failure path: both rows are redrawn and a tip is
                    // shown, but the selection is not changed.
                    handler.post(
                            () -> refreshItems(position)
                    );
                    ToastUtils.showBottomTip("资源下载失败", ToastUtils.TipType.TYPE_ORANGE);
                }

                @Override
                public void onSucceeded(Message msg) {
                    // On onSucceeded the filter is applied and selected through the handler.
                    handler.post(
                            () -> applyFilterAndRefresh(position)
                    );
                }
            });
            handler.post(
                    () -> refreshItems(position)
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews creates filterRecycler and filterAdapter, which loadFilters then fills and
        // scrolls, so this order is required.
        rootView = inflater.inflate(R.layout.moment_edit_select_filter, null);
        initViews();
        loadFilters();
        return rootView;
    }

}
