/*
 * Renders subtitle text, a main line with an optional smaller translation line beneath, as a
 * view-backed layer of a moment. inflateLayout styles both TextViews from the TextConfig in the
 * DrawableData tag (font, size, width limit, row count, colour, shadow) and fills in the first
 * text. bindInfo later replaces only the text on the GL thread and then re-derives position,
 * texture coordinates and surface buffer size. The shared lines list holds the current strings,
 * and showTrans decides whether the second is displayed.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData.TextConfig;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 字幕云
 */

public class SubtitleViewDrawable extends ViewDrawable {

    private DrawableData info;
    /**
     * Copied from momentSize; it picks the HD rectangle used for the width limit and, when 1, caps
     * each line to one row.
     */
    private int mode;
    private TextView primaryText;
    private TextView secondaryText;
    private List<String> lines;
    private boolean hasSecondLine;

    public SubtitleViewDrawable(Context context, RectF imgPos, int momentSize, DrawableData cfg) {
        super(context, imgPos, momentSize);
        if (cfg == null) return;
        this.info = cfg;
        this.mode = momentSize;
        // A null cfg leaves info, mode and lines unset.
        this.lines = new ArrayList<>();
    }


    public void bindInfo(final DrawableData.TextConfig config) {
        // Text and visibility changes run on the GL thread ahead of refreshPosition, so position
        // and texture coordinates are derived after the views hold the new text.
        playerConfig.stage.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                hasSecondLine = config.showTrans;
                List<String> newTexts = config.texts;
                // Null or empty texts clear lines but leave the views and geometry as they were.
                lines.clear();
                if (newTexts != null && !newTexts.isEmpty()) {
                    lines.addAll(newTexts);
                    if (lines.size() >= 1) {
                        primaryText.setText(lines.get(0));
                    }
                    if (lines.size() >= 2 && hasSecondLine) {
                        secondaryText.setVisibility(View.VISIBLE);
                        secondaryText.setText(lines.get(1));
                    } else {
                        secondaryText.setVisibility(View.GONE);
                    }
                    refreshPosition();
                    TexCoordFiller.fillFrame(cubeBuffer, textureBuffer, playerConfig.renderer, position);
                    // The buffer resize is skipped while no surface texture exists.
                    if (surfaceTexture != null)
                        surfaceTexture.setDefaultBufferSize(entityWidth, entityHeight);
                }
            }
        });
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_cloud_sub_title_tv, this);
        primaryText = findViewById(R.id.tv1);
        secondaryText = findViewById(R.id.tv2);

        TextConfig config = (info.tag instanceof TextConfig) ? (TextConfig) info.tag : null;
        // Without a TextConfig the views keep the layout's styling and get no text.
        if (config == null) return;
        int layerType = info.layerType;

        hasSecondLine = config.showTrans;
        String hint = config.hint;
        String fontName = config.fontName;    // 字体类型

        //字体
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = null;
                // Lookup order: the named font from FontConfig first, then a file of the same name
                // in the moment storage directory; if neither yields a typeface the default stays,
                // and any error is printed and ignored.
                typeface = FontConfig.FontType.getFontFace(playerConfig.context, fontName);

                //若没有获取到，去本地字体目录里找
                if (null == typeface) {
                    String fontPath = StoragePaths.getMomentDir() + fontName;
                    File file = new File(fontPath);
                    if (file.exists()) {
                        typeface = Typeface.createFromFile(fontPath);
                    }
                }

                if (typeface != null) {
                    primaryText.setTypeface(typeface);
                    secondaryText.setTypeface(typeface);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        int textSize = config.textSize;
        if (textSize != 0) {
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 第一行固定字体大小
            // The second line is two thirds of the first using integer division, e.g. 48 px gives
            // 32 px and 50 px gives 33 px.
            secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 2 / 3); // 第二行固定字体大小
        }
        // Both lines may grow to the HD rectangle's width for this mode less 220 px; a 720 px wide
        // rectangle would allow 500 px.
        int maxSpace = (int) VideoSizes.getHdRect(mode).width() - 220;
        primaryText.setMaxWidth(maxSpace);
        secondaryText.setMaxWidth(maxSpace);


        //单行or双行
        if (mode == 1) {
            primaryText.setMaxLines(1);
            secondaryText.setMaxLines(1);
        } else {
            primaryText.setMaxLines(2);
            secondaryText.setMaxLines(2);
        }


        // The colour is applied as given, so a value of 0 yields fully transparent text.
        int color = config.textColor;
        primaryText.setTextColor(color);
        secondaryText.setTextColor(color);

        // shadow
        // 读取阴影配置
        JSONArray shadowConfig = config != null ? config.shadowParams : null;
        // 阴影颜色
        int shadowColor = config.shadowColor;
        // The shadow is applied only with exactly three numbers, passed as radius, dx and dy, and
        // a non-zero colour.
        if (shadowConfig != null && shadowConfig.length() == 3 && shadowColor != 0) {
            // optInt turns a missing or non-numeric entry into 0.
            primaryText.setShadowLayer(shadowConfig.optInt(0), shadowConfig.optInt(1), shadowConfig.optInt(2), shadowColor);
            secondaryText.setShadowLayer(shadowConfig.optInt(0), shadowConfig.optInt(1), shadowConfig.optInt(2), shadowColor);
        }

        //设置文字
        if (config.texts != null && !config.texts.isEmpty()) {
            lines.addAll(config.texts);
        }

        if (lines.size() > 0) {
            primaryText.setText(lines.get(0));
        }
        // The second line shows only with showTrans set and at least two texts; otherwise it is
        // taken out of layout with GONE.
        if (hasSecondLine && lines.size() > 1) {
            secondaryText.setVisibility(View.VISIBLE);
            secondaryText.setText(lines.get(1));
        } else {
            secondaryText.setVisibility(View.GONE);
        }

    }


}
