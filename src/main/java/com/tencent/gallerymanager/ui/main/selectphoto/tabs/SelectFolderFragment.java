/*
 * Lists folders from FolderManager in a RecyclerView and reports a tapped folder's path to the
 * host activity with ACTION_OPEN_FOLDER. The adapter's display mask comes from the
 * SelectPhotoManager config. The fragment is subscribed to EventBus FlagEvents from onViewCreated
 * to onDestroyView and reloads the list on matching events.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.tabs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.ui.adapter.FolderListAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***********************************************************************
 * 选择文件夹面板
 ***********************************************************************/
public class SelectFolderFragment extends BaseFragment2 implements ViewClickCallback {

    private RecyclerView recyclerView;
    private RequestBuilder<Bitmap> glideRequest;
    /**
     * Null when the host activity does not implement ResultCallback; clicks are then ignored.
     */
    private ResultCallback listener;
    private FolderListAdapter adapter;

    /**
     * Reads the folder list, builds one centre-cropping Glide bitmap request for the adapter to
     * load thumbnails with, and computes the adapter's mode mask.
     */
    private void initRecycler(View rootView) {
        ArrayList<FolderInfo> folderInfos = FolderManager.getInstance().getFolderInfos(true);

        glideRequest = Glide.with(getActivity()).asBitmap().apply(RequestOptions.centerCropTransform());

        // 适配器显示模式标志位
        int mode;
        if (!SelectPhotoManager.getInstance().config.allowAllFolders) {
            mode = 6;
        } else {
            mode = 4;
        }
        // Bit 1 is added when video is off. Example: allowAllFolders false and showVideo false
        // give 6 | 1 = 7, while both true give 4.
        int mask = !SelectPhotoManager.getInstance().config.showVideo ? mode | 1 : mode;

        adapter = new FolderListAdapter(getActivity(), folderInfos, glideRequest, mask);
        adapter.setItemClickListener(this);

        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(getActivity());
        layoutManager.setModuleName("select_holder");
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Resolves the position to a FolderInfo through the adapter; nothing is sent if the adapter,
     * the folder or the listener is missing.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            FolderInfo info = adapter.getFolder(position);
            if (info != null && listener != null) {
                listener.onTextResult(info.path, SelectCloudPhotoActivity.ACTION_OPEN_FOLDER);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the timeline layout, which must contain rv_recycler_view for initRecycler.
        return inflater.inflate(R.layout.fragment_select_timeline, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when registered, pairing with the registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent event) {
        // Codes 0–2 reload only when the event is enabled; code 3 reloads regardless; other codes
        // are ignored. Each reload swaps in a fresh getFolderInfos(true) list. adapter exists here
        // because registration happens after initRecycler.
        if ((event.code == 0 || event.code == 1 || event.code == 2) && event.enabled) {
            ArrayList<FolderInfo> folderInfos = FolderManager.getInstance().getFolderInfos(true);
            adapter.setFolders(folderInfos);
        } else if (event.code == 3) {
            ArrayList<FolderInfo> folderInfos = FolderManager.getInstance().getFolderInfos(true);
            adapter.setFolders(folderInfos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof ResultCallback) {
            listener = (ResultCallback) getActivity();
        }

        // Runs before EventBus registration so onEvent never sees a null adapter.
        initRecycler(view);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void markContentLoaded() {
        super.markContentLoaded();
    }
}
