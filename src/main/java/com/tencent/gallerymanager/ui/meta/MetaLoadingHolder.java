/*
 * Controls the loading indicator, a TrafficLightLoading inflated lazily from the
 * stub_meta_tf_loading ViewStub under the root view. Unlike the other placeholders, visibility is
 * set and read on the indicator itself rather than on a surrounding root layout. Before inflation
 * getVisibility reports INVISIBLE, and clicks are not wired.
 */
package com.tencent.gallerymanager.ui.meta;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;

/**
 * loading Holder
 * Meta状态相关的ViewHolder
 */
public class MetaLoadingHolder extends MetaViewHolder {

    //******** 加载Loading ********
    public TrafficLightLoading trafficLight;

    public MetaLoadingHolder(View rootView) {
        super(rootView, 2);
    }

    @Override
    public void setVisibility(int visibility) {
        if (inflateViews(rootView)) {
            trafficLight.setVisibility(visibility);
        }
    }

    @Override
    public int getVisibility() {
        if (trafficLight == null) {
            return View.INVISIBLE;
        }
        return trafficLight.getVisibility();
    }

    /**
     * 此布局不需要点击事件，所以不实现
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {

    }

    /**
     * renew unified views so that they can be operated
     *
     * @param view rootView
     * @return true if success to renew else false
     */
    public boolean inflateViews(View view) {
        // The stub is inflated only while trafficLight is still null, since a ViewStub can be
        // inflated just once.
        if (trafficLight == null) {
            ViewStub stubLoading = view.findViewById(R.id.stub_meta_tf_loading);
            if (stubLoading == null) {
                throw new IllegalArgumentException("not find R.id.stub_meta_tf_loading, please check");
            }
            // The stub's layout root must be a RelativeLayout, otherwise this cast throws
            // ClassCastException.
            RelativeLayout relative = (RelativeLayout) stubLoading.inflate();
            if (relative == null) {
                throw new IllegalArgumentException("viewStub R.id.stub_meta_tf_loading inflate fail, please check");
            }

            trafficLight = relative.findViewById(R.id.traffic_light);
        }

        return trafficLight != null;
    }

}
