/*
 * Extends the coin-task row with an app-download ad from slot 92001007. When the base binding
 * reports the task is not completed, it loads the ad model, shows the ad icon and title, and hands
 * the model to a DownloadButton that calls back with states and events. The exposed and reported
 * flags are reset on each such bind so exposure is reported once and completion is credited once
 * per binding. Tapping the text button swaps it for the download button; whole-row taps go to the
 * shared callback.
 */
package com.tencent.goldsystem.baopi.holder;

import android.text.TextUtils;
import android.view.View;

import app.ads.AdManager;
import app.ads.GoldManager;
import app.gold.model.TaskInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.downloadbtn.DownloadButton;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;

/**
 * 可下载的任务 ViewHolder
 */
public class DownloadTaskViewHolder extends CrystalTaskViewHolder implements DownloadButton.DownloadStateListener {

    private AdDisplayModel adModel;
    private AdSlot adLoader;
    private DownloadButton downloadButton;
    /**
     * Set by the first exposure event and cleared on each ad bind.
     */
    private boolean exposed; // 广告是否已曝光
    /**
     * Guards the completion branch so it runs once per bind.
     */
    private boolean reported; // 是否已经上报广告完成

    public DownloadTaskViewHolder(View itemView, ViewClickCallback viewClickCallback) {
        super(itemView, viewClickCallback);
        downloadButton = itemView.findViewById(R.id.right_download_btn);
        // Whole-row taps go to onClick.
        itemView.setOnClickListener(this);
        // Replaces the base listener, so the right button starts the download instead of reporting
        // a click.
        rightButton.setOnClickListener(this::onRightButtonClick);
    }

    private void showDownloadButton() {
        // Show Download Button
        rightButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.start();
    }

    private void onRightButtonClick(View view) {
        showDownloadButton();
    }

    @Override
    public boolean bindCrystalTask(TaskInfo taskInfo) {
        // Resets visibility first so a recycled holder does not keep the download button from an
        // earlier binding.
        rightButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        // Also entered when taskInfo is null, since the base returns false then.
        if (!super.bindCrystalTask(taskInfo)) {
            // Add Ads
            adLoader = AdManager.getInstance().getAdLoader(92001007);
            adModel = AdManager.getInstance().getAdModel(92001007);
            // Marks the model unshown before prepare, so each bind begins unexposed.
            adModel.setShown(false);
            adLoader.prepare(adModel);
            if (!TextUtils.isEmpty(adModel.iconUrl)) {
                // 圆角加载图标
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(20));
                Glide.with(icon)
                        .load(adModel.iconUrl)
                        .apply(requestOptions)
                        .into(icon);
            }
            if (!TextUtils.isEmpty(adModel.title)) {
                taskName.setText("试玩" + adModel.title);
            }
            downloadButton.bind(adModel, this);

            exposed = false;
            reported = false;
        }
        // Always false, whatever the base returned.
        return false;
    }

    public void pauseDownload() {
        downloadButton.pause();
    }

    public void resumeDownload() {
        downloadButton.resume();
    }

    /**
     * DownloadButton 的状态回调。在曝光上报前，某些状态下切换为下载按钮展示
     */
    @Override
    public void onDownloadStateChanged(int state) {
        // States 2 to 5 swap in the download button only while no exposure has been reported.
        if ((state == 2 || state == 3 || state == 4 || state == 5) && !exposed) {
            // show the download button on those states before exposure is reported
            rightButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * DownloadButton 的内部回调。用于上报曝光和点击、下载完成行为
     */
    @Override
    public void onDownloadEvent(int event) {
        // Events 1 and 3 both count as exposure, but only the first reports it.
        if (event == 1 || event == 3) {
            if (!exposed) {
                adLoader.reportExposure(adModel);
                exposed = true;
            }
        } else if (event == 5) {
            if (!reported) {
                reported = true;
                // Reloads the ad slot, credits task 100007 and logs report item 83161, once per
                // bind.
                AdManager.getInstance().loadAd(92001007, true);
                GoldManager.getInstance().accomplishTask(100007);
                ReportFacade.addItem(83161);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

}
