/*
 * Plain mutable holders. The outer class carries a MomentDrawable2 with its width and height,
 * offset and point arrays, a layer type and raw JSON data. Two nested holders carry text settings
 * and text or media style. None of the three classes has methods, so every field is read and
 * written directly, and nothing checks array lengths or nulls.
 */
package com.tencent.gallerymanager.ui.main.moment.editable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

import org.json.JSONArray;

public class DrawableData {

    /**
     * Opaque attachment that nothing here reads, so any object can be stored.
     */
    public Object tag;
    public MomentDrawable2 drawable;
    public int width;
    public int height;
    public int[] xOffsets;
    public int[] yOffsets;
    public float[] xPoints;
    public float[] yPoints;

    public int layerType;
    public JSONArray jsonData;

    public static class TextConfig {
        public int maxLength;
        public boolean multiline;
        public List<String> lines;
        public String hint;
        public String content;
        /**
         * Both colors start from the same color resource, resolved through getColorCompat each
         * time a TextConfig is created.
         */
        public int textColor = GalleryActionUtils.getColorCompat(R.color.standard_font_color);
        public int backgroundColor = GalleryActionUtils.getColorCompat(R.color.standard_font_color);
        public JSONArray spans;
        /** The text lines: the text and, when showTrans, its translation. */
        public List<String> texts;
        public boolean showTrans;
        public String lang;
        public String fontName;
        public int textSize;
        /** [dx, dy, radius] of the text shadow. */
        public JSONArray shadowParams;
        public int shadowColor;
        public String extraInfo;
        public String subContent;
    }

    public static class TextStyle {
        public String fontPath;
        public String fontName;
        /**
         * Defaults that differ from Java zero values: enabled starts true and lineSpacing starts
         * at 1.0. Every other field starts at 0, false or null.
         */
        public boolean enabled = true;
        public int index;
        public int alignment;
        public float lineSpacing = 1.0f;
        public String text;
        public float[] shadowOffsets;
        /** Layer type of the effect (EffectFactory's 200..204). */
        public int type;
        public int resourceId;
        public String coverImage;
        /** Media file for landscape output (path) and portrait output (pathV). */
        public String path;
        public String pathV;
        public boolean looping;
        public int faceFeatureType;
        public float faceScale;
        public float[] faceCenterOffset;
    }
}
