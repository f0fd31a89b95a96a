/*
 * Builds a set of MetaViewHolder objects over one shared view, with one holder for each bit set in
 * the flag given to the constructor (2, 8, 16 or 32). Callers then name a holder by its single-bit
 * flag to read or set its visibility and to attach a click listener. The set is fixed after
 * construction. Calls for a flag whose holder was not built do nothing, and getStatus reports
 * INVISIBLE for them.
 */
package com.tencent.gallerymanager.ui.component;

import android.util.SparseArray;
import android.view.View;

import com.tencent.gallerymanager.ui.meta.MetaEmptyOneHolder;
import com.tencent.gallerymanager.ui.meta.MetaEmptyTwoHolder;
import com.tencent.gallerymanager.ui.meta.MetaLoadingHolder;
import com.tencent.gallerymanager.ui.meta.MetaNetworkErrorHolder;
import com.tencent.gallerymanager.ui.meta.MetaViewHolder;

import java.util.Objects;

public class ViewComponents {
    /**
     * Keyed by the single-bit flag value, so there is at most one holder per bit.
     */
    private SparseArray<MetaViewHolder> components;
    private View metaView;

    public ViewComponents(View metaView, int flag) {
        // Fails fast, before any holder is built around a null view.
        Objects.requireNonNull(metaView, "Params metaView can not null");
        this.metaView = metaView;
        initComponents(flag);

    }

    private void initComponents(int flag) {
        components = new SparseArray<>();

        // Each bit is tested on its own, so flag 10 (2|8) builds two holders, stored under keys 2
        // and 8. Keys are added in ascending order, which suits SparseArray.append.
        if (hasFlag(flag, 2)) {
            MetaLoadingHolder metaLoadingHolder = new MetaLoadingHolder(metaView);
            components.append(2, metaLoadingHolder);
        }
        if (hasFlag(flag, 4)) {
        }
        if (hasFlag(flag, 8)) {
            MetaEmptyOneHolder metaEmptyOneHolder = new MetaEmptyOneHolder(metaView);
            components.append(8, metaEmptyOneHolder);
        }
        if (hasFlag(flag, 16)) {
            MetaEmptyTwoHolder metaEmptyTwoHolder = new MetaEmptyTwoHolder(metaView);
            components.append(16, metaEmptyTwoHolder);
        }
        if (hasFlag(flag, 32)) {
            MetaNetworkErrorHolder metaNetworkErrorHolder = new MetaNetworkErrorHolder(metaView);
            components.append(32, metaNetworkErrorHolder);
        }

    }

    /**
     * The flag must equal one stored key. A combined mask such as 10 matches no key, so the result
     * is INVISIBLE, the same as for a holder that was never built.
     */
    public int getStatus(int flag) {
        if (components != null && components.size() > 0) {
            MetaViewHolder holder = components.get(flag);
            if (holder != null) {
                return holder.getVisibility();
            }
        }
        return View.INVISIBLE;
    }

    public void setOnClickListener(int flag, View.OnClickListener l) {
        // A null listener is ignored, so it cannot be used to clear a listener set earlier.
        if (components != null && components.size() > 0 && l != null) {
            MetaViewHolder holder = components.get(flag);
            if (holder != null) {
                holder.setClickListener(l);
            }
        }
    }

    public void setValue(int flag, int visibility) {
        if (components != null && components.size() > 0) {
            MetaViewHolder holder = components.get(flag);
            if (holder != null) {
                holder.setVisibility(visibility);
            }
        }
    }

    /**
     * True only when every bit of flag is also set in source. For example, source 10 with flag 8
     * gives 8 == 8, which is true.
     */
    private boolean hasFlag(int source, int flag) {
        return (source & flag) == flag;
    }

}
