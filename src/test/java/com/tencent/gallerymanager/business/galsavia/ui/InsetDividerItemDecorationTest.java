package com.tencent.gallerymanager.business.galsavia.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The divider under each row of the team list, shortened at its end as TeamSelectDialog sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InsetDividerItemDecorationTest {

    /** In a 1080 px list (clipToPadding on, as by default) with end offset 47, each divider ends at x 1033. */
    @Test
    public void dividersStopShortOfTheEndOffset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("team " + position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        InsetDividerItemDecoration decoration = new InsetDividerItemDecoration(activity, 0, 47);
        ColorDrawable line = new ColorDrawable(Color.parseColor("#E0E0E0"));
        decoration.setDrawable(line);
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);

        decoration.onDraw(new Canvas(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888)), list, new RecyclerView.State());

        assertEquals(0, line.getBounds().left);
        assertEquals(1033, line.getBounds().right);
    }
}
