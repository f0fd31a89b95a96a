package com.tencent.gallerymanager.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceFragment;

/**
 * MainActivity's cloud album page: the app's cloud space page (the account's cloud albums),
 * shown inside this page.
 */
public class CloudAlbumFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(R.id.cloud_album_page_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.cloud_album_page_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cloud_album_page_content, new CloudSpaceFragment())
                    .commitNow();
        }
    }
}
