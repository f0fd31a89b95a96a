/*
 * Draws a watermark made of three drawables: a logo clip and two text labels that take turns at
 * one spot. The constructor builds everything at once, but nothing is drawn until setEnabled(true)
 * is called. Release, configuration and drawing go to all three drawables, while seeking reaches
 * the logo alone. Whether an author name is given decides whether the second label appears.
 */
package com.tencent.gallerymanager.ui.main.moment.layer;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.DrawableFactory;
import com.tencent.gallerymanager.ui.main.moment.drawable.EffectGroupDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;
import com.tencent.gallerymanager.ui.main.moment.drawable.ViewDrawable;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMarkLayer implements MomentDrawable {

    /**
     * Passed unchanged to DrawableFactory and to each text drawable; this class does not read it
     * otherwise.
     */
    protected int position;
    private MomentDrawable2 mainDrawable;
    private MomentDrawable2 titleDrawable;
    private String author;
    private MomentDrawable2 handleDrawable;
    /**
     * Starts false, so drawFrame draws nothing until setEnabled(true).
     */
    private boolean enabled = false;

    public WaterMarkLayer(int position, String author) {
        this.position = position;
        this.author = author;
        // init builds the logo first and then the labels. Every drawable field is set before the
        // constructor returns, which release, setConfig and drawFrame rely on since they never
        // check for null.
        init();
    }

    private void init() {
        buildMainDrawable();
        buildWatermarks();
    }

    private void buildWatermarks() {
        // Both labels share this one rect, so they sit at the same spot and are kept apart only by
        // their time ranges.
        RectF timeRect = new RectF(0.8f, 0.95f, 0.82f, 0.97f);

        ViewDrawable title = new WaterMarkSignTextDrawable(AppContextHolder.context, timeRect, position, "示例影集");
        ViewDrawable handle = new WaterMarkSignTextDrawable(AppContextHolder.context, timeRect, position, "@" + author);

        // A null author counts as empty here, so the handle label built with "@null" goes to the
        // hidden branch and is never drawn.
        if (!TextUtils.isEmpty(author)) {
            // With an author, the title covers 0 to 60 and the handle runs from 60 to the large
            // fixed end. At the 30-per-second rate EffectLayer uses to convert durations, 60 is
            // two seconds.
            title.setTimeRange(0, 60);
            handle.setTimeRange(60, 0x3fffffff + 0);
            // The title gets two timed effects from ParamFilter, 504 starting at 0 and 505
            // starting at 1000; the handle gets only 503 starting at 0.
            JSONArray titleJsonData = new JSONArray();
            JSONObject titleDataItem = new JSONObject();
            try {
                titleDataItem.put("tId", 504);
                titleDataItem.put("start", 0);
                titleDataItem.put("duration", 500);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            titleJsonData.put(titleDataItem);
            titleDataItem = new JSONObject();
            try {
                titleDataItem.put("tId", 505);
                titleDataItem.put("start", 1000);
                titleDataItem.put("duration", 1100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            titleJsonData.put(titleDataItem);
            EffectGroupDrawable g = new EffectGroupDrawable(title);
            ParamFilter.buildTimeline(titleJsonData, g);
            titleDrawable = g;

            JSONArray handleJsonData = new JSONArray();
            JSONObject handleDataItem = new JSONObject();
            try {
                handleDataItem.put("tId", 503);
                handleDataItem.put("start", 0);
                handleDataItem.put("duration", 500);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handleJsonData.put(handleDataItem);
            EffectGroupDrawable effectGroupDrawable = new EffectGroupDrawable(handle);
            ParamFilter.buildTimeline(handleJsonData, effectGroupDrawable);
            handleDrawable = effectGroupDrawable;
        } else {
            // Without an author the title spans the whole range with only its 504 effect, and the
            // handle is stored bare, without an effect group.
            title.setTimeRange(0, 0x3fffffff + 0);
            handle.setTimeRange(-1, -1);//不显示
            JSONArray titleJsonData = new JSONArray();
            JSONObject titleDataItem = new JSONObject();
            try {
                titleDataItem.put("tId", 504);
                titleDataItem.put("start", 0);
                titleDataItem.put("duration", 500);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            titleJsonData.put(titleDataItem);
            EffectGroupDrawable g = new EffectGroupDrawable(title);
            ParamFilter.buildTimeline(titleJsonData, g);
            titleDrawable = g;

            this.handleDrawable = handle;
        }
    }

    private void buildMainDrawable() {
        DrawableData editable = new DrawableData();
        // Layer code 203, start 0, and the large fixed height as the duration.
        editable.layerType = 203;
        editable.width = 0;
        editable.height = 0x3fffffff;

        // The same offsets and points serve both axes, so the logo lands at the same place
        // whichever orientation's arrays are read.
        int[] offsets = new int[]{225, 225};
        float[] points = new float[]{0.62f, 0.75f};
        editable.xOffsets = offsets;
        editable.yOffsets = offsets;
        editable.xPoints = points;
        editable.yPoints = points;

        JSONArray jsonData = new JSONArray();
        JSONObject dataItem = new JSONObject();
        try {
            dataItem.put("tId", 503);
            dataItem.put("start", 0);
            dataItem.put("duration", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonData.put(dataItem);

        // Both media paths name the same asset, so orientation does not change the clip either.
        String mediaUrl = "asset://sign_logo_gallerymanager.mp4";
        DrawableData.TextStyle textStyle = new DrawableData.TextStyle();
        textStyle.pathV = mediaUrl;
        textStyle.path = mediaUrl;
        textStyle.looping = false;
        editable.tag = textStyle;
        editable.jsonData = jsonData;
        mainDrawable = DrawableFactory.createMediaDrawable(editable, position);
    }

    @Override
    public void release() {
        mainDrawable.release();
        titleDrawable.release();
        handleDrawable.release();
    }

    @Override
    public void setConfig(MomentRenderState renderState) {
        mainDrawable.setConfig(renderState);
        titleDrawable.setConfig(renderState);
        handleDrawable.setConfig(renderState);
    }

    /**
     * Passes setPosition through unchanged and draws in a fixed order: logo, title, handle.
     */
    @Override
    public void drawFrame(int time, TextureFrameBuffer preTextureId, boolean setPosition) {
        if (!enabled) return;
        mainDrawable.drawFrame2(time, preTextureId, setPosition);
        titleDrawable.drawFrame2(time, preTextureId, setPosition);
        handleDrawable.drawFrame2(time, preTextureId, setPosition);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void seekTo(int time) {
        // Only the logo is seeked; the two labels are not.
        mainDrawable.seekTo(time);
    }

    /**
     * Text label drawn as an inflated view; its text is fixed at construction and applied when the
     * layout is inflated.
     */
    private class WaterMarkSignTextDrawable extends ViewDrawable {
        private TextView signView;
        private Context context;
        private String text;

        public WaterMarkSignTextDrawable(Context context, RectF effect, int position, String text) {
            super(context, effect, position);
            this.context = context;
            this.text = text;
        }

        @Override
        protected void inflateLayout() {
            // Inflates moment_watermark_text into this drawable itself, then writes the stored
            // text into its tv_sign view.
            LayoutInflater.from(context).inflate(R.layout.moment_watermark_text, this);
            signView = findViewById(R.id.tv_sign);
            signView.setText(text);
        }
    }
}
