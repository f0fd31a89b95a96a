/*
 * Draws a vertical strip of section labels along the right edge of a RecyclerView and lets a touch
 * on that strip jump the list to the matching section. A state value of 0 (hidden), 1 (fading in),
 * 2 (shown) or 3 (fading out) is advanced by messages on a Handler. Each step changes alpha and
 * invalidates the RecyclerView, so the host's drawing can call draw again. The host must call
 * onSizeChanged before draw, hitsIndex or touch handling, since all of them read the strip
 * rectangle it builds; the host also forwards its scroll and touch events here. Labels and their
 * list positions come from the adapter when it implements SectionIndexer.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

public class FastScroller {

    private static final int DEFAULT_PADDING = (int) (10.0f);
    private Context context;
    private float density;

    private LinearLayoutManager layoutManager;
    private RectF indexRect;

    private float alpha;

    private float letterWidth;
    private float padding;

    private int viewWidth;
    private int viewHeight;

    private float radius;

    private int state = 0;

    private int selectedIndex = -1;

    private boolean dragging = false;
    private RecyclerView recyclerView = null;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    private boolean forceVisible = false;

    private float scaledDensity;

    /**
     * Each message runs one animation step for the current state. The fade-in and fade-out steps
     * repost themselves every 10 ms until alpha passes its threshold.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (state) {
                case 1:
                    // Moves alpha 20% of the remaining way toward 1. From 0 it goes 0.2, 0.36,
                    // 0.488 and so on, and it first exceeds 0.9 on the 11th step, where it is
                    // snapped to 1.
                    alpha = (float) (alpha + (1 - alpha) * 0.2);
                    if (alpha > 0.9) {
                        alpha = 1;
                        setState(2);
                    }

                    recyclerView.invalidate();

                    // This still runs after the switch to state 2. It replaces the immediate
                    // message that setState posted, so the shown-state step runs 10 ms later.
                    scheduleStep(10);
                    break;
                case 2:
                    // Without forceVisible, entering state 3 holds the strip for 3000 ms before
                    // the fade starts. With forceVisible, alpha is kept at 1 and no further
                    // message is posted.
                    if (!forceVisible) {
                        setState(3);
                    } else {
                        alpha = 1;
                        recyclerView.invalidate();
                    }
                    break;
                case 3:
                    // Cuts alpha by 20% per step: 1, 0.8, 0.64 and so on. It drops below 0.1 on
                    // the 11th step, is snapped to 0 and the strip is hidden; the message posted
                    // just after finds state 0 and does nothing.
                    alpha = (float) (alpha - alpha * 0.2);
                    if (alpha < 0.1) {
                        alpha = 0;
                        setState(0);
                    }
                    recyclerView.invalidate();
                    scheduleStep(10);
                    break;
            }
        }
    };

    /**
     * The layout manager must be a LinearLayoutManager because of the cast. Sizes are given in dp
     * and scaled by density: with density 3 the column is 60 px wide, padding is 30 px and radius
     * is 15 px.
     */
    public FastScroller(Context context, RecyclerView recyclerView) {

        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Sections are read only when the adapter implements SectionIndexer. Otherwise sections
        // stay null and draw stops right after the background.
        bindAdapter(this.recyclerView.getAdapter());

        letterWidth = 20.0f * density;

        padding = DEFAULT_PADDING * density;

        radius = 5.0f * density;
    }

    /**
     * Only the left bound is tested on x, so any point at or to the right of the strip's left edge
     * passes when y lies within its height.
     */
    private boolean hitTest(float x, float y) {
        return (x >= indexRect.left && y >= indexRect.top && y <= indexRect.top + indexRect.height());
    }

    /**
     * Removing the pending message first keeps at most one step queued, so a new schedule replaces
     * the old one instead of adding to it.
     */
    private void scheduleStep(long interval) {

        handler.removeMessages(0);

        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + interval);
    }

    /**
     * Splits the strip height, less top and bottom padding, into equal slices. Example: top 30,
     * height 1000, padding 30 and 10 sections give a slice of 94, and y=250 gives (250-30-30)/94 =
     * 2. Points above the padded area map to 0, points below it map to the last index, and an
     * empty list returns 0.
     */
    private int sectionAt(float y) {

        if (sections == null || sections.length == 0) {
            return 0;
        }

        if (y < indexRect.top + padding) {
            return 0;
        }

        if (y >= indexRect.top + indexRect.height() - padding) {
            return sections.length - 1;
        }

        return (int) ((y - indexRect.top - padding) / ((indexRect.height() - padding * 2) / sections.length));
    }

    /**
     * Values outside 0..3 are ignored. Entering state 1 restarts the fade from alpha 0. Entering
     * state 3 sets alpha to 1 and delays the first fade step by 3000 ms, which is how long the
     * strip lingers after activity stops.
     */
    private void setState(int newState) {
        if (newState < 0 || newState > 3)
            return;

        state = newState;

        switch (state) {
            case 0:
                handler.removeMessages(0);
                break;
            case 1:
                alpha = 0;
                scheduleStep(0);
                break;
            case 2:
                handler.removeMessages(0);
                scheduleStep(0);
                break;
            case 3:
                alpha = 1;
                scheduleStep(3000);
                break;
        }
    }

    public void draw(Canvas c) {

        if (state == 0)
            return;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (0 * alpha));
        paint.setAntiAlias(true);
        c.drawRoundRect(indexRect, 5 * density, 5 * density, paint);

        if (sections == null || sections.length <= 0) {
            return;
        }

        // While a drag has selected a section, a square preview centred in the view shows that
        // label at 50 sp. Its side is the text height plus radius on each side.
        if (selectedIndex >= 0) {

            Paint previewPaint = new Paint();
            previewPaint.setColor(Color.BLACK);
            previewPaint.setAlpha(96);
            previewPaint.setAntiAlias(true);
            previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(Color.WHITE);
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setTextSize(50 * scaledDensity);

            float descent = previewTextPaint.descent();
            float ascent = previewTextPaint.ascent();

            float textWidth = previewTextPaint.measureText(sections[selectedIndex]);

            float previewSize = 2 * radius + descent - ascent;
            RectF previewRect = new RectF((viewWidth - previewSize) / 2
                    , (viewHeight - previewSize) / 2
                    , (viewWidth - previewSize) / 2 + previewSize
                    , (viewHeight - previewSize) / 2 + previewSize);

            c.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
            // The label is centred horizontally by its measured width. Subtracting ascent, which
            // is negative, turns the box top plus radius into a baseline, so the glyph tops sit
            // radius below the box top.
            c.drawText(sections[selectedIndex],
                    previewRect.left + (previewSize - textWidth) / 2 - 1,
                    previewRect.top + radius - previewTextPaint.ascent() + 1,
                    previewTextPaint);
        }

        Paint indexPaint = new Paint();
        indexPaint.setColor(context.getResources().getColor(R.color.standard_blue));
        indexPaint.setAlpha((int) (255 * alpha));
        indexPaint.setAntiAlias(true);
        indexPaint.setTextSize(12 * scaledDensity);

        // Uses the same slice height as sectionAt, so each drawn label lines up with the touch
        // band that selects it.
        float sectionHeight = ((indexRect.height() - padding * 2) / sections.length);

        // Centres the label's text height inside its slice. Subtracting ascent in the y below then
        // converts that top offset into a baseline.
        float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;

        for (int i = 0; i < sections.length; i++) {

            // Centres each label horizontally within the letterWidth column.
            float paddingLeft = (letterWidth - indexPaint.measureText(sections[i])) / 2;
            c.drawText(sections[i], indexRect.left + paddingLeft
                    , indexRect.top + padding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
        }
    }

    /**
     * Only the shown state starts the 3000 ms hold and then the fade. A strip that is hidden or
     * already fading is left alone.
     */
    public void startFadeOut() {
        if (state == 2) {
            setState(3);
        }
    }

    /**
     * Returns false while hidden, so touches in that area go on to the list.
     */
    public boolean hitsIndex(MotionEvent ev) {
        return state != 0 && hitTest(ev.getX(), ev.getY());
    }

    /**
     * The strip is letterWidth wide and inset by padding from the right, top and bottom. Example:
     * w=1080, padding 30 and letterWidth 60 give left 990 and right 1050.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        viewWidth = w;
        viewHeight = h;

        indexRect = new RectF(w - padding - letterWidth, padding, w - padding, h - padding);
    }

    /**
     * Returns true only for a down on the visible strip and for moves during a drag, which claims
     * those events. Every other event returns false.
     */
    public boolean onTouchEvent(MotionEvent me) {

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down on the visible strip starts a drag. Switching to state 2 cancels any
                // pending fade.
                if (state != 0 && hitTest(me.getX(), me.getY())) {

                    setState(2);
                    dragging = true;

                    selectedIndex = sectionAt(me.getY());
                    // The section's adapter position comes from the indexer, and that item is
                    // scrolled to the top with offset 0.
                    layoutManager.scrollToPositionWithOffset(sectionIndexer.getPositionForSection(selectedIndex), 0);
                    recyclerView.invalidate();

                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (dragging) {

                    // Moves outside the strip keep the drag alive but leave the selection and the
                    // scroll unchanged.
                    if (hitTest(me.getX(), me.getY())) {

                        setState(2);
                        selectedIndex = sectionAt(me.getY());
                        layoutManager.scrollToPositionWithOffset(sectionIndexer.getPositionForSection(selectedIndex), 0);
                        recyclerView.invalidate();
                    }

                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing selectedIndex removes the centred preview on the next draw.
                if (dragging) {
                    dragging = false;
                    selectedIndex = -1;
                }
                // Releasing starts the hold-then-fade unless the strip is forced visible.
                if (state == 2 && !forceVisible)
                    setState(3);
                break;
        }

        return false;
    }

    /**
     * The cast requires getSections to return a String array. An adapter that is not an indexer
     * leaves the earlier indexer and sections in place.
     */
    public void bindAdapter(RecyclerView.Adapter adapter) {

        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }

    /**
     * Forced visibility puts the strip in the shown state at once. Otherwise a hidden strip starts
     * fading in, and while it is in state 3, calling setState(3) again resets alpha to 1 and
     * restarts the 3000 ms hold, so continued scrolling keeps it visible.
     */
    public void onScroll() {

        if (forceVisible) {

            setState(2);

        } else {

            if (state == 0) {
                setState(1);
            } else if (state == 3) {
                setState(3);
            }
        }
    }
}
