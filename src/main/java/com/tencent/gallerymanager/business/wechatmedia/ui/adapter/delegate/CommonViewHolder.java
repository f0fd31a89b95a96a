/*
 * ViewHolder that wraps one inflated row and offers chainable setters for the text, tag, click
 * listener and visibility of child views found by id. Every lookup goes through getView, which
 * remembers each findViewById result per id, so binding the same holder again does not walk the
 * view tree. Each setter does nothing when the id is not found.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private SparseArray<View> viewCache;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        rootView = itemView;
        viewCache = new SparseArray<>();
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Inflated against the parent without attaching, so the layout root's XML layout params are applied.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, view);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The child is cast to whatever type the caller assigns it to, so a wrong type fails with
     * ClassCastException at the caller. A lookup that finds nothing stores null, and the next call
     * searches again.
     */
    public <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view == null) {
            return this;
        }
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setViewTag(int viewId, Object tag) {
        View view = getView(viewId);
        if (view == null) {
            return this;
        }
        view.setTag(tag);
        return this;
    }

    public CommonViewHolder setText(int textId, String text) {
        TextView view = getView(textId);
        if (view == null) {
            return this;
        }
        view.setText(text);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visibility) {
        View view = getView(viewId);
        if (view == null) {
            return this;
        }
        // False maps to GONE, so the view also stops taking up layout space.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        return this;
    }
}
