package com.tencent.gallerymanager.ui.main.cloudspace.n;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSpaceAdapterTest {

    /** An album row gets its holder and shows the album's name, as the adapter's bind expects. */
    @Test
    public void albumRowShowsItsName() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CloudSpaceAdapter adapter = new CloudSpaceAdapter(activity);
        CloudAlbum album = new CloudAlbum();
        album.setAlbumId(5);
        album.setAlbumName("Trip");
        ArrayList<CloudPhotoClassifyItem> items = new ArrayList<>();
        items.add(new CloudPhotoClassifyItem(15, album));
        adapter.setItems(items);
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_cover_title);
        assertEquals("Trip", name.getText().toString());
    }
}
