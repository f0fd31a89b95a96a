/*
 * Draws a location badge, an icon followed by one or two lines of place text, as a view-backed
 * layer of a moment. inflateLayout builds the views and applies the initial TextConfig found in
 * the DrawableData tag. bindInfo later swaps in new text on the GL thread and re-derives the
 * layer's position, texture coordinates and surface buffer size. Both paths fill the shared lines
 * list and then call updateTexts, which either joins the lines onto one TextView in mode 1 or
 * spreads them over two.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData.TextConfig;
import com.tencent.gallerymanager.ui.main.moment.view.TexCoordFiller;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染定位信息的drawable
 */
public class LocationViewDrawable extends ViewDrawable {


    private DrawableData info;
    /**
     * Copied from momentSize; the value 1 selects single-line display.
     */
    private int mode;
    /**
     * Place strings in display order; only the first two are ever shown.
     */
    private List<String> lines;
    private TextView primaryText;
    private TextView secondaryText;
    /**
     * Mirrors TextConfig.showTrans; when false only the first entry is used even if more are
     * present.
     */
    private boolean hasSecondLine;

    public LocationViewDrawable(Context context, RectF imgPos, int momentSize, DrawableData info) {
        super(context, imgPos, momentSize);
        // A null info leaves info, mode and lines unset.
        if (info == null) return;
        this.info = info;
        this.mode = momentSize;
        this.lines = new ArrayList<>();
    }

    private String buildText() {
        String text = "";
        if (lines != null && !lines.isEmpty()) {
            // Example: ["Shenzhen", "Nanshan"] gives "Shenzhen · Nanshan"; if either is empty the
            // other is used alone, and if both are empty the result is an empty string.
            if (hasSecondLine && lines.size() >= 2) {
                String line1 = lines.get(0);
                String line2 = lines.get(1);
                StringBuilder textBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line2)) {
                    textBuilder.append(line1).append(" · ").append(line2);
                } else if (!TextUtils.isEmpty(line1)) {
                    textBuilder.append(line1);
                } else if (!TextUtils.isEmpty(line2)) {
                    textBuilder.append(line2);
                }
                text = textBuilder.toString();
            } else {
                // Without a second line the first entry is returned as it is, empty or not.
                text = lines.get(0);
            }
        }
        return text;
    }

    private void updateTexts() {
        //mode为1时单行显示
        if (mode == 1) {
            primaryText.setText(buildText());
            secondaryText.setVisibility(GONE);
        } else {
            // With no lines, or with two empty lines in two-line mode, neither TextView is touched
            // and the previous text remains.
            if (lines != null && !lines.isEmpty()) {
                if (hasSecondLine && lines.size() >= 2) {
                    String line1 = lines.get(0);
                    String line2 = lines.get(1);
                    if (!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line2)) {
                        primaryText.setText(line1);
                        secondaryText.setText(line2);
                        secondaryText.setVisibility(VISIBLE);
                    } else if (!TextUtils.isEmpty(line1)) {
                        primaryText.setText(line1);
                        secondaryText.setVisibility(GONE);
                    } else if (!TextUtils.isEmpty(line2)) {
                        primaryText.setText(line2);
                        secondaryText.setVisibility(GONE);
                    }
                } else {
                    primaryText.setText(lines.get(0));
                    secondaryText.setVisibility(GONE);
                }
            }
        }
    }

    public void bindInfo(final DrawableData.TextConfig config) {
        // All field and view updates run on the GL thread in the order text, position, texture
        // coordinates, buffer size, so each later step runs after the new text is in the views.
        playerConfig.stage.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                hasSecondLine = config.showTrans;
                List<String> newTexts = config.texts;
                // A null or empty text list still clears lines but skips every view and geometry
                // update, leaving the old text on screen.
                lines.clear();
                if (newTexts != null && !newTexts.isEmpty()) {
                    lines.addAll(newTexts);
                    updateTexts();
                    refreshPosition();
                    TexCoordFiller.fillFrame(cubeBuffer, textureBuffer, playerConfig.renderer, position);
                    // The surface buffer is resized to the entity dimensions only after
                    // refreshPosition has run.
                    surfaceTexture.setDefaultBufferSize(entityWidth, entityHeight);
                }
            }
        });
    }

    @Override
    protected void inflateLayout() {
        int layerType = info.layerType;

        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_icon_location, this);
        primaryText = findViewById(R.id.tv_center);
        secondaryText = findViewById(R.id.tv2);
        ImageView locationIcon = findViewById(R.id.iv_location);

        try {
            // If the bundled font asset can't be loaded the error is swallowed and the layout's
            // default typeface stays.
            Typeface typeface = Typeface.createFromAsset(playerConfig.context.getAssets(), "tttgb-medium.ttf");
            primaryText.setTypeface(typeface);
            secondaryText.setTypeface(typeface);
        } catch (Throwable e) {
        }


        // A tag that isn't a TextConfig skips all text setup: no lines, no sizes and no
        // updateTexts call.
        TextConfig config = (info.tag instanceof TextConfig) ? (TextConfig) info.tag : null;
        hasSecondLine = config != null && config.showTrans;
        String hint = config != null ? config.hint : null;

        //设置文字
        lines.clear();
        if (config != null) {
            if (config.texts != null && !config.texts.isEmpty()) {
                lines.addAll(config.texts);
            }

            int textSize = config.textSize;
            // A size of 0 keeps the sizes from the layout; otherwise both lines get the same pixel
            // size and the icon width is set to match, e.g. 40 px text gives a 40 px wide icon.
            if (textSize != 0) {
                primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 第一行固定字体大小
                secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 第二行固定字体大小
                locationIcon.getLayoutParams().width = textSize;
            }
            updateTexts();
        }
    }

}
