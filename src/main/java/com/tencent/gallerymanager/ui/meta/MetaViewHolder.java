/*
 * Base for placeholder holders that each manage one state view under a shared root, with
 * subclasses deciding how visibility is read and set and whether clicks are wired.
 */
package com.tencent.gallerymanager.ui.meta;

import android.view.View;

/**
 * Meta状态相关的ViewHolder
 */
public abstract class MetaViewHolder {

    public View rootView;

    public MetaViewHolder(View rootView, int state) {
        this.rootView = rootView;
    }

    public abstract void setVisibility(int visibility);

    public abstract int getVisibility();

    /**
     * 有点击事件的Holder在此设置监听，无点击事件的Holder空实现即可
     */
    public abstract void setClickListener(View.OnClickListener listener);

}
