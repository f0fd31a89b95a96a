package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.HeadBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedHeadAdapterTest {

    private static HeadBean album(int members) {
        List<String> heads = new ArrayList<>();
        for (int i = 0; i < members; i++) {
            heads.add("https://example.com/head_" + i + ".png");
        }
        return new HeadBean(10001L, 7, "Mia", "", heads, true, false, false, false, 12, 0);
    }

    /** An album header showing "more" for 11 members no longer shows it once the album is down to 3 members. */
    @Test
    public void moreGoesAwayWhenTheMembersFitTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHeadAdapter adapter = new FeedHeadAdapter();
        FeedHeadAdapter.FeedHeadHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(row, album(11));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.v_more_user).getVisibility());
        adapter.onBindViewHolder(row, album(3));

        assertEquals(View.GONE, row.itemView.findViewById(R.id.v_more_user).getVisibility());
    }
}
