/*
 * Builds a styled text input. The XML constructor first picks one of three backgrounds from a
 * custom attribute. It then reads the standard android drawable, text, hint and colour attributes
 * as raw strings of the form "@<number>" and resolves each id through ResourceHelper rather than
 * the framework's own lookup. Values that are absent or cannot be parsed come back as 0, and for
 * colours this falls back to built-in defaults. Fixed icon spacing and padding are applied last,
 * so they override padding from XML or from the background drawable.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import com.tencent.qqpimsecure.res.ColorRes;
import com.tencent.qqpimsecure.res.DrawableRes;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;

public class QEditText extends EditText {
    public static final String ATTRBUTE_BG_TYPE_KEY = "bgtype";

    public static final float HEIGHT = 40.0f;

    /**
     * Values of the bgtype attribute, each mapped by setBackgroundByType to its own drawable; 0 is
     * also the default when the attribute is absent.
     */
    public static final int BG_TYPE_ALL = 0;

    public static final int BG_TYPE_RIGHT = 1;

    public static final int BG_TYPE_LEFT = 2;

    public QEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before the padding call at the end of the constructor, so the fixed padding
        // replaces any padding the background drawable would apply.
        readBackgroundType(attrs);

        // 设置四周的图标
        setCompoundDrawablesWithIntrinsicBounds(loadDrawableAttr(attrs, "drawableLeft"),
                loadDrawableAttr(attrs, "drawableTop"), loadDrawableAttr(attrs, "drawableRight"),
                loadDrawableAttr(attrs, "drawableBottom"));

        // Each id is 0 when the attribute is missing or is not a numeric reference, so the > 0
        // tests below skip it.
        int textResID = getResIdAttr(attrs, "text");
        String textTag = " QEditText  textResID: " + textResID;

        int hintResID = getResIdAttr(attrs, "hint");
        String hintTag = " QEditText  hintResID: " + hintResID;

        int textColorResID = getResIdAttr(attrs, "textColor");
        String textColorTag = " QEditText  textColorResID: " + textColorResID;

        int textColorHintResID = getResIdAttr(attrs, "textColorHint");
        String textColorHintTag = " QEditText  textColorHintResID: " + textColorHintResID;

        // 初始化text、hint及其颜色
        if (textResID > 0) {
            setText(ResourceHelper.getString(context, textResID));
        }

        if (hintResID > 0) {
            setHint(ResourceHelper.getString(context, hintResID));
        }

        // Without a textColor reference, both the default ink colour and a 16sp size are applied;
        // a given colour leaves the text size from XML untouched.
        if (textColorResID > 0) {
            setTextColor(ResourceHelper.getColorById(context, textColorResID));
        } else {
            setTextColor(ResourceHelper.getColor(context, ColorRes.ink));// 默认
            setTextSize(16.0f);

        }
        if (textColorHintResID > 0) {
            setHintTextColor(ResourceHelper.getColorById(context, textColorHintResID));
        } else {
            setHintTextColor(ResourceHelper.getColor(context, ColorRes.disable));// 默认
        }

        // 设置图标与文字的间距
        setCompoundDrawablePadding(DensityUtil.dipToPx(context, 6.0f));

        // 设置文字相对于EditText的内边距
        setPadding(DensityUtil.dipToPx(context, 15.0f),
                DensityUtil.dipToPx(context, 12), DensityUtil.dipToPx(context, 15.0f),
                DensityUtil.dipToPx(context, 12));
    }

    /**
     * Resolves one android drawable attribute to a Drawable, returning null when no numeric
     * reference is present so that side gets no icon.
     */
    private Drawable loadDrawableAttr(AttributeSet attrs, String attrName) {
        Drawable drawable = null;
        int resId = getResIdAttr(attrs, attrName);
        if (resId != 0) {
            drawable = ResourceHelper.getDrawableById(getContext(), resId);
            String tag = attrName + " QEditText  drawable " + drawable;
        }
        return drawable;
    }

    private int getResIdAttr(AttributeSet attrs, String attrName) {
        int resId = 0;
        String codeStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                attrName);
        if (codeStr != null && codeStr.startsWith("@")) {
            String tag = attrName + " QEditText  codeStr: " + codeStr;
            try {
                resId = Integer.valueOf((String) codeStr.subSequence(1, codeStr.length()));
                tag = attrName + " QEditText resId: " + resId;
            } catch (NumberFormatException e) {
                tag = attrName + " QEditText e.getMessage()";
            }
        }
        return resId;
    }

    /**
     * Instances created in code get only the default background; no text, colours, icons or
     * padding are set here.
     */
    public QEditText(Context arg0) {
        super(arg0);
        readBackgroundType(null);
    }

    /**
     * 按long型的字符串ID设置文字，ID转成int使用
     */
    public void setText(long strID) {
        // Negative ids are ignored, and the long is narrowed to int before the lookup.
        if (strID >= 0) {
            setText(ResourceHelper.getString(getContext(), (int) strID));
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Routes ids through ResourceHelper instead of the framework; a negative id leaves the
        // current background as it is.
        if (resid >= 0) {
            super.setBackgroundDrawable(ResourceHelper.getDrawableById(getContext(), resid));
        }
    }

    private void readBackgroundType(AttributeSet attrs) {
        // The custom attribute lives in the com.tencent.qqpimsecure namespace and falls back to
        // BG_TYPE_ALL when absent.
        if (attrs != null) {
            setBackgroundByType(attrs.getAttributeIntValue(
                    "com.tencent.qqpimsecure", ATTRBUTE_BG_TYPE_KEY, BG_TYPE_ALL));
        } else {
            setBackgroundByType(BG_TYPE_ALL);
        }
    }

    /**
     * 设置EditText背景类型
     */
    private void setBackgroundByType(int type) {
        // Any value other than 0, 1 or 2 matches no case and keeps whatever background is already
        // set.
        switch (type) {
            case BG_TYPE_ALL:
                setBackgroundDrawable(ResourceHelper.getDrawable(getContext(), DrawableRes.content_edittext_bg));
                break;
            case BG_TYPE_RIGHT:
                setBackgroundDrawable(ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_edittext_bg_right));
                break;
            case BG_TYPE_LEFT:
                setBackgroundDrawable(ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_edittext_bg_left));
                break;
        }
    }

}
