/*
 * Base for tabs with red-dot tips: subclasses supply onShow, onTabEvent and shouldShowRedDot, and
 * unregister removes the item from the shared RedDotQueue.
 */
package com.tencent.gallerymanager.ui.main.tab;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.prefs.RedDotQueue;

public abstract class TabItem {


    public int tabId;
    public TabKind kind;

    public boolean pinned;

    public TabItem(int tabId, TabKind kind) {
        this.tabId = tabId;
        this.kind = kind;
    }

    public abstract void onTabEvent(int tabId);

    public void onEnterEditMode() {

    }

    public abstract void onShow();

    public void unregister() {
        RedDotQueue.getInstance().removeRedDot(this);
    }

    public abstract boolean shouldShowRedDot();

    @Override
    public boolean equals(@Nullable Object obj) {
        // Matches on tabId plus kind, or falls back to Object identity.
        return obj instanceof TabItem && ((TabItem) obj).tabId == tabId && ((TabItem) obj).kind == kind || super.equals(obj);
    }

}
