package com.tencent.gallerymanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.minigroup.MiniGroupAlbum;
import com.tencent.gallerymanager.minigroup.TextActivity;
import com.tencent.gallerymanager.model.AbsImageInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniGroupDialogTest {

    /** Lists the group's albums after the "new album" entry; that entry asks for the name, and the original-quality switch toggles. */
    @Test
    public void listsTheAlbumsAndTheNewAlbumEntryAsksForAName() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MiniGroupAlbum> albums = new ArrayList<>();
        albums.add(new MiniGroupAlbum("", "", ""));
        albums.add(new MiniGroupAlbum("a1", "Trip", ""));

        MiniGroupDialog dialog = MiniGroupDialog.show(activity, albums, new ArrayList<AbsImageInfo>());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        RecyclerView list = dialog.findViewById(R.id.rv_mini_group_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder album = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(album, 1);
        assertEquals("Trip", ((TextView) album.itemView.findViewById(R.id.tv_mini_group_item_text)).getText().toString());

        RecyclerView.ViewHolder create = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(create, 0);
        create.itemView.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(activity.getString(R.string.album_create_new), ask.getStringExtra(TextActivity.EXTRA_TITLE));

        dialog.findViewById(R.id.tv_mp_origin).performClick();
        ImageView origin = dialog.findViewById(R.id.iv_mp_origin);
        assertEquals(R.mipmap.icon_blue_enable, shadowOf(origin.getDrawable()).getCreatedFromResId());
    }
}
