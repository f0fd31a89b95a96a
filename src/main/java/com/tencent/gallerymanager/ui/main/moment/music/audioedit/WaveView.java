/*
 * Shows an audio waveform as a row of rounded bars that the user scrolls sideways to pick where
 * the music starts. loadAudio gets WaveformData from the shared WaveformCache, either at once or
 * through a callback. It sets the full range to the audio duration and the visible range to a
 * window beginning at the chosen start. Times are in milliseconds; onDraw maps them to sample
 * indices and pixels with the visible start pinned to the view's center, where a play line and
 * time label are drawn. Scroll gestures shift the visible range, and lifting the finger after a
 * drag reports the start under the line to each WaveListener after a short delay.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wave View for audio
 */

public class WaveView extends View {
    private static final String TAG = WaveView.class.getSimpleName();

    /**
     * At full amplitude a bar reaches this fraction of the view height.
     */
    private static float AMPLITUDE_SCALE = 0.5f;
    /**
     * Play line height as a fraction of the view height.
     */
    private static float LINE_HEIGHT_RATIO = 0.75f;

    private WaveformCache cache;
    private WaveformData waveData;

    private WaveformCache.OnWaveformLoadedListener loadCallback;

    private String audioPath;

    private int[] samples;

    /**
     * visibleRange.start is the time drawn under the center play line.
     */
    private TimeRange visibleRange;
    private TimeRange fullRange;
    private TimeRange selectedRange;// 选中的区间

    // current view's width and height
    private int viewWidth, viewHeight;

    // listeners on time change
    private List<WaveListener> listeners = new ArrayList<>();

    /**
     * Start of the selection in ms; it is set on load and after each committed drag, and
     * setSelectedEnd uses it.
     */
    private long selectedStartTime; //截取开始时间

    /**
     * Refreshed from visibleRange.start on every draw, and read later by the delayed commit in
     * onTouchEvent.
     */
    private long playTime;//当前音频播放的时间

    /**
     * Length in ms that loadAudio gives the visible range; inside loadAudio a local totalDuration
     * shadows this field, so the field is reached there through this or WaveView.this.
     */
    private long totalDuration = 22000;
    /**
     * Scroll limit: the visible start may not pass fullRange.end minus this value; loading cuts it
     * down to the duration for short audio.
     */
    private long windowLength = 10000;

    private boolean dragging = false;


    public WaveView(Context context, String path, long startPos) {
        super(context);
        // The detector's internal messages run on the main thread's Looper.
        gestureDetector = new GestureDetector(context, scrollListener, new Handler(Looper.getMainLooper()));
        loadAudio(path, startPos);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, scrollListener, new Handler(Looper.getMainLooper()));
    }


    /**
     * Selects from selectedStartTime to endTime; an end before the start is ignored and leaves the
     * old selection in place.
     */
    public void setSelectedEnd(int endTime) {
        if (endTime >= selectedStartTime) {
            selectedRange = new TimeRange(selectedStartTime, endTime);
            postInvalidate();
            String s = "mCurSelectedStartTime : " + selectedStartTime;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ViewParent viewParent = getParent();
        // Asks the parent not to intercept touch events, so horizontal drags stay with this view.
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }

        // Nothing is drawn until there is waveform data with a positive duration and at least one
        // sample.
        if (waveData == null || waveData.durationMs <= 0) {
            return;
        }
        samples = waveData.samples;

        if (samples == null || samples.length == 0) {
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();

        float radius = GalleryActionUtils.dpToPxNoActivity(4);

        // Falls back to the whole audio when no visible range was set.
        if (visibleRange == null) {
            visibleRange = fullRange;
        }

        // visible range 对应的intex
        int visibleStartIndex = (int) (visibleRange.start * samples.length / fullRange.end);
        long visibleEndIndex = visibleRange.end * samples.length / fullRange.end;

        // selected end index
        int selectedStartIndex = -1, selectedEndIndex = -1;
        // With no selection both indices stay -1, and no i can satisfy i <= -1, so every bar is
        // gray.
        if (selectedRange != null) {
            selectedStartIndex = (int) (selectedRange.start * samples.length / fullRange.end);
            selectedEndIndex = (int) (selectedRange.end * samples.length / fullRange.end);
        }

        // full range对应的curX
        float startX = viewWidth * 0.5f;
        int endX = (int) (viewWidth * fullRange.getLength() / visibleRange.getLength());

        float lineWidth = GalleryActionUtils.dpToPxNoActivity(2);
        // Amplitudes are scaled by the second value of valueRange, or by Short.MAX_VALUE when that
        // is missing or zero.
        int maxLen = waveData.valueRange == null ? 0 : waveData.valueRange.second;
        maxLen = maxLen == 0 ? Short.MAX_VALUE : maxLen;

        //================ draw line waveform ========================

        int gradientStartColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start);
        int gradientEndColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_end);
        RectF rectF;
        Paint paint = new Paint();

        for (int i = 0; i < samples.length; i++) {

            int sample = samples[i];

            // Bars are endX / samples.length pixels apart and offset from the center: with 300
            // samples and endX 600 each bar is 2 px from the next, so index 100 lands at the
            // center and index 110 lands 20 px to its right.
            float curX = startX + (float) endX / samples.length * (i - visibleStartIndex);

            // Bars more than 1 px outside the view are not drawn.
            if (curX < -1 || curX > viewWidth + 1) {
                continue; // skip
            }

            //================ draw line length ========================

            float lineHeight = Math.abs(sample / (float) maxLen * viewHeight * AMPLITUDE_SCALE / 2);
            if (lineHeight <= 1) lineHeight = 1f; //least height line

            float lineLeftBorder = viewHeight / 2f - lineHeight;
            float lineRightBorder = viewHeight / 2f + lineHeight;

            //================ draw line ========================

            rectF = new RectF(curX - lineWidth / 2f, lineLeftBorder, curX + lineWidth / 2f, lineRightBorder);

            // Bars inside the selected indices, ends included, get the vertical gradient; the
            // paint is reset each time so no shader or color carries over.
            if (i >= selectedStartIndex && i <= selectedEndIndex) {
                Shader linearGradient = new LinearGradient(curX, lineRightBorder, curX, lineLeftBorder, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setShader(linearGradient);
            } else {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(GalleryActionUtils.getColorCompat(R.color.wave_line_color_gray));
            }

            canvas.drawRoundRect(rectF, radius, radius, paint);
        }

        //================ draw play line ========================

        playTime = visibleRange.start;

        Paint playLinePaint = new Paint();
        playLinePaint.setColor(GalleryActionUtils.getColorCompat(R.color.audio_wave_pink));
        playLinePaint.setAntiAlias(true);
        float playLineWidth = GalleryActionUtils.dpToPxNoActivity(1);
        float playLineHeight = viewHeight * LINE_HEIGHT_RATIO;
        canvas.drawRoundRect(new RectF(startX - playLineWidth / 2, viewHeight / 2f - playLineHeight / 2f, startX + playLineWidth / 2, viewHeight / 2f + playLineHeight / 2f), radius, radius, playLinePaint);

        // play time text
        int min = (int) (playTime / 1000 / 60);
        int sec = (int) ((playTime - min * 60 * 1000) / 1000);
        int last = (int) ((playTime - min * 60 * 1000 - sec * 1000) / 100);

        String timeText = "音乐起点 " + String.format("%02d", min) + ":" + String.format("%02d", sec) + "." + String.format("%1d", last);

        playLinePaint.setTextSize(GalleryActionUtils.dpToPxNoActivity(10));
        Rect bounds = new Rect();
        playLinePaint.getTextBounds(timeText, 0, timeText.length(), bounds);
        // The label is centered horizontally just below the play line.
        canvas.drawText(timeText, viewWidth * 0.5f - bounds.width() / 2f, viewHeight / 2f + playLineHeight / 2f + bounds.height(), playLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only an ACTION_UP that ends a drag commits; taps leave dragging false and commit
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                dragging = false;
                for (final WaveListener listener : listeners) {
                    // Each listener gets its own runnable 200 ms later; playTime is read when the
                    // runnable runs, so the committed time is the one last drawn by then, and
                    // selectedStartTime is updated before the call.
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedStartTime = playTime;
                            listener.onPositionCommitted(selectedStartTime);
                        }
                    }, 200l);

                }
            }
        }
        // The up event still goes to the detector after the commit is scheduled.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Null listeners are ignored; duplicates are kept and called once per entry.
     */
    public void addListener(WaveListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // static cache could be used between different views
    public void loadAudio(String path, long pos) {

        // The cache is shared by views, so a waveform loaded once can be returned at once for the
        // same path.
        cache = WaveformCache.getInstance();
        audioPath = path;
        final long startPos = pos;
        loadCallback = new WaveformCache.OnWaveformLoadedListener() {
            @Override
            public void onWaveformLoaded(WaveformData result) {
                // Results for any path other than the current audioPath are dropped, so a late
                // load of an earlier file is ignored. pos is applied here as in the cached path.
                if (result != null && TextUtils.equals(audioPath, result.path)) {
                    waveData = result;
                    long totalDuration = waveData.durationMs;
                    fullRange = new TimeRange(0, totalDuration);
                    if (windowLength > fullRange.end) {
                        windowLength = fullRange.end;
                    }
                    // pos is clamped to [0, duration] and becomes the selection start and the
                    // start of the visible window.
                    long start = Math.max(0, Math.min(startPos, totalDuration));
                    selectedStartTime = start;
                    setCurrentRange(new TimeRange(start, WaveView.this.totalDuration + start));
                    postInvalidate();
                }
            }
        };

        // A non-null result is used at once; otherwise waveData is set only through loadCallback
        // above.
        WaveformData cached = cache.getWaveform(path, loadCallback);
        if (cached != null) {
            waveData = cached;
            long totalDuration = waveData.durationMs;

            // pos is clamped to [0, duration]: 40000 on 30000 ms audio becomes 30000.
            if (pos < 0) {
                pos = 0;
            }
            if (pos > totalDuration) {
                pos = totalDuration;
            }

            selectedStartTime = pos;
            //初始化时间范围
            fullRange = new TimeRange(0, totalDuration);
            if (windowLength > fullRange.end) {
                windowLength = fullRange.end;
            }

            // The window starts at pos and spans the totalDuration field (22000 ms by default),
            // not the audio length.
            TimeRange visibleRange = new TimeRange(pos, this.totalDuration + pos);
            setCurrentRange(visibleRange);
        }
    }

    /**
     * sets the current visible range.
     */
    public void setCurrentRange(TimeRange current) {
        if (current == null) {
            return;
        }
        // A null range, or one with the same bounds as the current one, changes nothing and
        // triggers no redraw.
        if (visibleRange == null || (visibleRange.start != current.start || visibleRange.end != current.end)) {
            this.visibleRange = current;
            postInvalidate();
        }
    }


    private GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed but cause no movement; only onScroll moves the window.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Scrolling is ignored until data has loaded and both ranges exist.
            if (fullRange == null || visibleRange == null) {
                return false;
            }
            // onScrollStart fires on every scroll event of a drag, not just the first.
            dragging = true;
            if (listeners != null) {
                for (WaveListener listener : listeners) {
                    listener.onScrollStart();
                }
            }

            // Pixels become ms at the visible scale; distanceX is previous minus current x, so
            // moving the finger left shifts to later times: 44 px on a 440 px view showing 22000
            // ms is 2200 ms.
            long scrollX = (long) (distanceX * visibleRange.getLength() / viewWidth);
            // The shift is trimmed so the start stays between fullRange.start and fullRange.end
            // minus windowLength: with 30000 ms audio, windowLength 10000 and start 19000, a 2000
            // ms shift overshoots 20000 by 1000 and is cut to 1000.
            if (scrollX < 0) {
                long startPos = visibleRange.start + scrollX;
                long remains = startPos - fullRange.start;
                if (remains < 0) {
                    scrollX -= remains;// 减去超出的值
                }
            } else {
                long endPos = visibleRange.start + scrollX;
                long endMax = fullRange.end - windowLength;
                long remains = endPos - endMax;
                if (remains > 0) {
                    scrollX -= remains;// 减去超出的值
                }
            }

            // A shift trimmed to zero means an edge was reached, so the range is left as it is.
            if (scrollX == 0) {
                // 已达到临界点
                return true;
            }

            // Both ends move by the same amount, so the visible length, and with it the zoom,
            // stays fixed.
            setCurrentRange(new TimeRange(visibleRange.start + scrollX, visibleRange.end + scrollX));

            return true;
        }
    };


    /**
     * onScrollStart is called for each scroll step; onPositionCommitted receives the start time in
     * ms after the finger is lifted.
     */
    public static abstract class WaveListener {
        public abstract void onScrollStart();

        public abstract void onPositionCommitted(long time);// 滚动停止回调
    }

    private GestureDetector gestureDetector;
}
