/*
 * Top bar for the editor (selection) mode. Besides its own header with close, title and right
 * buttons, it owns a BottomEditorBar that addToParent and removeFromParent attach and detach
 * together with the header. onEditorModeChange drives it: modes 3 and 4 show both bars, 5 removes
 * them, and 10 and 11 switch the bottom bar to select-all or select-none. Button clicks and item
 * callbacks are forwarded to the SmartTipsFragment set through setMenuListener; with no listener,
 * the buttons do nothing and onItemAction returns true.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.smarttips.SmartTipsFragment;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.ScreenUtils;

public class EditorTopBar extends TopBarContainer
        implements ItemActionCallback<AbsImageInfo> {
    @NonNull
    private final View rightButton;
    @NonNull
    private final View closeButton;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final BottomEditorBar bottomBar;
    @Nullable
    private SmartTipsFragment menuListener;

    /**
     * Both layouts are inflated against the content view without attaching. The bottom bar gets
     * this object as its menu item listener and the initial checked menu value 17.
     */
    public EditorTopBar(@NonNull BaseFragmentActivity activity) {
        super(activity, (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.include_top_editor_bar_view,
                (ViewGroup) activity.findViewById(android.R.id.content), false));
        closeButton = container.findViewById(R.id.iv_close_editor);
        titleView = container.findViewById(R.id.tv_editor_title);
        rightButton = container.findViewById(R.id.tv_editor_right);
        bottomBar = (BottomEditorBar) LayoutInflater.from(activity).inflate(R.layout.vs_ly_bottom_editor_bar,
                (ViewGroup) activity.findViewById(android.R.id.content), false);
        bottomBar.setMenuChecked(17);
        bottomBar.setOnMenuItemClickListener(this);
        bindClicks();
    }

    private void onCloseClick(View v) {
        if (menuListener != null) {
            menuListener.onViewBound(v);
        }
    }

    private void onRightClick(View v) {
        if (menuListener != null) {
            menuListener.onViewBound(v);
        }
    }

    /**
     * When shown, the divider is visible only when no menu listener is set; when one is set, its
     * current selection is passed to the bar. canBackUp goes to showBar unchanged: true for mode 3
     * and false for mode 4.
     */
    private void showBottomBar(final boolean show, boolean canBackUp) {
        if (show) {
            bottomBar.updateItemAt(10001, 101);
            bottomBar.showBar(canBackUp);
            bottomBar.setDividerVisible(menuListener == null);

            if (menuListener != null) {
                bottomBar.setSelectedItems(menuListener.getSelectedItems());
            }
        } else {
            bottomBar.hideBar();
        }
    }

    private void bindClicks() {
        // The empty click listeners on the header and the bottom bar's first child consume taps so
        // they do not reach views beneath.
        container.setOnClickListener(v -> {

        });
        bottomBar.getChildAt(0).setOnClickListener(v -> {
        });
        // Only a FrameActivity becomes the bottom bar's click listener; the cast relies on it
        // implementing View.OnClickListener.
        if (activity instanceof FrameActivity) {
            bottomBar.setOnClickListener((View.OnClickListener) activity);
        }
        closeButton.setOnClickListener(this::onCloseClick);
        rightButton.setOnClickListener(this::onRightClick);
    }

    /**
     * Detaches the bottom bar after the header; the parent check makes repeated calls no-ops.
     */
    @Override
    public void removeFromParent() {
        super.removeFromParent();
        if (bottomBar.getParent() != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(bottomBar);
        }
    }

    /**
     * Attaches the bottom bar after the header, only when it has no parent, then gives it a
     * status-bar-height top margin and bottom gravity. If the params are not FrameLayout params,
     * the exception is ignored and the bar keeps its inflated params.
     */
    @Override
    public void addToParent() {
        super.addToParent();
        if (bottomBar.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bottomBar);
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                params.setMargins(0, ScreenUtils.getStatusBarHeight(), 0, 0);
                params.gravity = Gravity.BOTTOM;
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Custom Actions
     */
    @Override
    public boolean onItemAction(int action, ExportRequest data) {
        // Defaults to true when no listener is set; otherwise the listener's own result is
        // returned.
        boolean result = true;
        ItemActionCallback itemActionCallback = menuListener;
        if (itemActionCallback != null && itemActionCallback instanceof ItemActionCallback) {
            result = itemActionCallback.onItemAction(action, data);
        }
        return result;
    }

    public void onEditorModeChange(final int mode) {
        switch (mode) {
            case 5:
                removeFromParent();
                break;
            case 3:
                addToParent();
                showBottomBar(true, true);
                break;
            case 4:
                addToParent();
                // Only mode 4 makes the right button visible; nothing in this class hides it
                // again.
                rightButton.setVisibility(View.VISIBLE);
                showBottomBar(true, false);
                break;
            case 10:
                bottomBar.onSelectAllStatus();
                break;
            case 11:
                bottomBar.onSelectNoneStatus();
                break;
            default:
                break;
        }
    }

    public void setTitle(String string) {
        titleView.setText(string);
        // Changing the title also refreshes the bottom bar's text.
        bottomBar.updateRomText();
    }

    public void setMenuListener(@Nullable SmartTipsFragment smartTipsFragment) {
        menuListener = smartTipsFragment;
    }

    @Override
    public void onItemState(int position, ItemViewState data) {
        ItemActionCallback itemActionCallback = menuListener;
        if (itemActionCallback != null && itemActionCallback instanceof ItemActionCallback) {
            itemActionCallback.onItemState(position, data);
        }
    }
}
