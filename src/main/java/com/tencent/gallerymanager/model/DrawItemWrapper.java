/*
 * Wraps a drawing effect for display in a list, with its thumbnail, position index, type and
 * checked state. fromDrawItem builds one from an effect, and equals and hashCode follow the
 * wrapped effect when there is one, else its name key.
 */
package com.tencent.gallerymanager.model;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;

public class DrawItemWrapper<T extends EffectInfo> {

    public Bitmap thumbnail;
    public String key;
    public T item;
    public int type;
    public int index;
    public boolean checked;

    public DrawItemWrapper(int type, int index, Bitmap layoutBitmap) {
        this.type = type;
        this.index = index;
        this.thumbnail = layoutBitmap;
    }


    /**
     * Returns null for a null effect; otherwise the type comes from the effect type as an int, the
     * index from the effect id, and the thumbnail starts as null.
     */
    public static <T extends EffectInfo> DrawItemWrapper fromDrawItem(T data) {

        if (null != data) {
            DrawItemWrapper wrapper = new DrawItemWrapper(data.effectType.toInt(), data.effectId, null);
            wrapper.key = data.effectName;
            wrapper.item = data;

            return wrapper;
        }

        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (o instanceof DrawItemWrapper) {
            DrawItemWrapper other = (DrawItemWrapper) o;
            // Without an effect the keys decide; with neither an effect nor a key, only the same
            // instance is equal.
            if (this.item == null) {
                if (this.key != null)
                    return this.key.equals(other.key);
            } else {
                return this.item.equals(other.item);
            }
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (this.item != null) {
            return this.item.hashCode();
        }
        if (this.key != null) {
            return this.key.hashCode();
        }
        return super.hashCode();
    }
}
