/*
 * Holds a wallpaper list cell that holds only a TrafficLightLoading view. It passes null click and
 * long-click callbacks to BaseViewHolder. bind ignores all of its arguments and just makes that
 * view visible, so the cell looks the same for any data.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperInfo;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;

public class TrafficLightViewHolder extends BaseViewHolder<WallpaperInfo> {
    TrafficLightLoading trafficLight;

    public TrafficLightViewHolder(View view) {
        super(view, null, null);
        trafficLight = view.findViewById(R.id.traffic_light);
    }

    public void bind(WallpaperInfo data, GlideImageLoader<WallpaperInfo> imageLoader, boolean isSelectOptionShowing, OptionType optionType, SelectionMatcher selectionMatcher) {
        trafficLight.setVisibility(View.VISIBLE);
    }
}
