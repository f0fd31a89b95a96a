package com.tencent.gallerymanager.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupEntryHolderTest {

    private static CleanupEntryHolder holder(int[] clicks) {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        return new CleanupEntryHolder(LayoutInflater.from(activity).inflate(R.layout.holder_cleanup_entry, parent, false),
                (view, position) -> clicks[0]++);
    }

    /** A finger dragged to the left well past the touch slop and lifted is a swipe, not a tap on the card. */
    @Test
    public void swipeToTheLeftIsNoClick() {
        int[] clicks = {0};
        CleanupEntryHolder holder = holder(clicks);
        View card = ((RecyclerView.ViewHolder) holder).itemView;
        holder.onTouch(card, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        holder.onTouch(card, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        holder.onTouch(card, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(0, clicks[0]);
    }

    /** The finish animation cancelled (as the slimming screen does at destroy) never gets to remove its row. */
    @Test
    public void cancelledFinishAnimationDoesNotRunItsEnd() {
        CleanupEntryHolder holder = holder(new int[1]);
        boolean[] ended = {false};
        holder.showDoneAnimation(300, () -> ended[0] = true);
        holder.cancelAnimators();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ended[0]);
    }
}
