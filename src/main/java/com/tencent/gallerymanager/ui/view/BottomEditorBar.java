/*
 * A bottom action bar that keeps a row of menu views in step with a PhotoAdapterBase and passes
 * taps to two listeners. The adapter defaults to a MoreMenuAdapter that reports back through this
 * view. Each change to a menu item edits the adapter's CountInfo and then calls refreshMenu, which
 * resizes the row and rebinds every index. Menu type 11, or the item whose height equals
 * bottom_bar_menu_id_11, opens a reused MoreMenuDialog. An original-quality switch stores its
 * state and re-estimates the size of the selection, which setSelectedItems and updateRomText share
 * under one lock. The nested ToastAnimator adds overlays to the activity content frame that widen,
 * wait, animate out and remove themselves.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CountInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.MoreMenuAdapter;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapterBase;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Implements MoreMenuDialog.MoreMenuListener, so both the adapter built in the constructor and any
 * MoreMenuDialog opened here send their item events back to this instance.
 */
public class BottomEditorBar extends RelativeLayout implements MoreMenuDialog.MoreMenuListener {
    /**
     * Row of item views: child i is bound to adapter item i, and its child count is kept equal to
     * menuAdapter.getSelectedCount() by syncMenuItemViews.
     */
    private LinearLayout menuLayout;
    /**
     * Set in the constructor and replaceable through setBottomMenuAdapter; most public menu
     * methods dereference it without a null check, so it must stay non-null once the bar is in
     * use.
     */
    private PhotoAdapterBase menuAdapter;
    private RelativeLayout originBackupLayout;
    private ImageView switchOriginal;
    private TextView romText;
    private View.OnClickListener clickListener;
    private ItemActionCallback menuItemClickListener;
    /**
     * Guards selectedItems, so that a copy made by setSelectedItems is never swapped while
     * updateRomText is iterating it.
     */
    private final Object lock = new Object();
    private MoreMenuDialog moreMenuDialog;
    /**
     * Either null (no selection) or a TreeSet copy of the caller's collection, so elements that
     * compare equal are counted only once in the size estimate.
     */
    private Collection<?> selectedItems;
    private View divider;
    private View backupLayout;
    private View wideLayout;
    private TextView wideActionText;

    public BottomEditorBar(Context context) {
        this(context, null);
    }

    public BottomEditorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before refreshMenu, because refreshMenu reads menuLayout to create and
     * bind child views; the adapter is built with this view as its listener.
     */
    public BottomEditorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        menuAdapter = new MoreMenuAdapter(context, this);
        refreshMenu();
    }

    /**
     * Adds or removes children until their count matches the adapter's selected count. Example: 2
     * children and a count of 5 loop three times, calling createHeaderView with 0, 1 and 2 and
     * appending each result. A null result is not added, so the row can stay shorter than the
     * count.
     */
    private void syncMenuItemViews() {
        if (menuLayout != null) {
            int childCount = menuLayout.getChildCount();
            if (childCount < menuAdapter.getSelectedCount()) {
                for (int i = 0; i < menuAdapter.getSelectedCount() - childCount; i++) {
                    View view = menuAdapter.createHeaderView(i, menuLayout);
                    if (view != null) {
                        menuLayout.addView(view);
                    }
                }
            } else if (childCount > menuAdapter.getSelectedCount()) {
                for (int i = 0; i < childCount - menuAdapter.getSelectedCount(); i++) {
                    menuLayout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Persists the switch state under a fixed preference key, which showBar reads back, and
     * reports one of two event ids that depend on the flag.
     */
    private void setUploadQuality(boolean isOriginalQuality) {
        PrefStore.getInstance().putBoolean("UPLOAD_QUALITY_ORIGINAL", isOriginalQuality);
        ReportFacade.addItem(isOriginalQuality ? 81235 : 81234);
    }

    /**
     * Inflates the bar layout into this view and looks up its parts; the whole bar and the
     * origin-backup section both start GONE until showBar is called.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bottom_main_editor_bar_view, this);
        RelativeLayout allBackLayout = findViewById(R.id.rl_all_back);
        menuLayout = findViewById(R.id.bottom_editor_bar_layout);
        originBackupLayout = findViewById(R.id.bottom_editor_bar_origin_backup);
        divider = findViewById(R.id.view_bottom_divider);
        wideLayout = findViewById(R.id.bottom_editor_bar_wide_layout);
        wideActionText = findViewById(R.id.tv_wide_action);

        // Hidden until showBar(true) asks for the original-quality section.
        originBackupLayout.setVisibility(GONE);

        setVisibility(GONE);

        // In the layout editor the backup layout, the switch and the size text are never looked up
        // and stay null; setRom and the backupLayout branch below check for null for that reason.
        if (!isInEditMode()) {
            backupLayout = findViewById(R.id.bottom_editor_bar_backup_layout);
            switchOriginal = findViewById(R.id.bottom_editor_bar_switch_original);
            romText = findViewById(R.id.bottom_editor_bar_rom);

            // Toggling flips the selected state, persists it and then recalculates the size text,
            // because that estimate depends on this switch.
            switchOriginal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchOriginal.setSelected(!switchOriginal.isSelected());
                    setUploadQuality(switchOriginal.isSelected());
                    updateRomText();
                }
            });

        }
        // The wide button does no work of its own; it forwards the tap to whatever listener
        // setOnClickListener stored, if any.
        wideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        if (backupLayout != null) {
        // Taps on the backup area go to the adapter as menu item id 2; this only happens while the
        // adapter is a MoreMenuAdapter.
        backupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuAdapter != null && menuAdapter instanceof MoreMenuAdapter) {
                    ((MoreMenuAdapter) menuAdapter).onMenuItemClickById(v, 2);
                }
            }
        });
        }
    }

    /**
     * Runs syncMenuItemViews first, so that getChildAt(i) finds a view for each index before
     * bindHeaderView(i, view) runs; if a header view was not created, bind gets null for that
     * index. An open or previously created dialog is refreshed as well, so it shows the same item
     * states. Does nothing while the adapter is null.
     */
    private void refreshMenu() {
        if (menuAdapter != null) {
            syncMenuItemViews();
            for (int i = 0; i < menuAdapter.getSelectedCount(); i++) {
                View view = menuLayout.getChildAt(i);
                menuAdapter.bindHeaderView(i, view);
            }
            if (moreMenuDialog != null) {
                moreMenuDialog.refreshData();
            }
        }
    }

    public void resetState() {
    }

    public void clearState() {
    }

    /**
     * Only reorders the adapter's data; the row is rebound the next time a method that calls
     * refreshMenu runs.
     */
    public void updateItemAt(int position, int index) {
        if (menuAdapter != null) {
            menuAdapter.moveItem(position, index);
        }
    }

    /**
     * 显示底部栏，showOriginBackup为true时显示原图备份开关
     */
    public void showBar(boolean showOriginBackup) {
        // The menu row is made visible first and hidden again only when the backup section is
        // requested. The switch is always reloaded from preferences, with
        // MoreSettingActivity.defaultOriginalQuality as the fallback. It needs switchOriginal, so
        // it must not run in edit mode.
        menuLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        if (showOriginBackup) {
            originBackupLayout.setVisibility(VISIBLE);
            menuLayout.setVisibility(GONE);
        } else {
            showMenuLayout();
        }
        switchOriginal.setSelected(PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality));
    }

    public void setDividerVisible(boolean isShow) {
        divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Menu row and wide button are mutually exclusive: exactly one of the two is visible after
     * each call.
     */
    public void switchWideMode(boolean isWideMode) {
        if (isWideMode) {
            menuLayout.setVisibility(View.GONE);
            wideLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            wideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the menu type and response state unchanged to the ItemActionCallback's onItemState;
     * with no callback set the event is dropped.
     */
    @Override
    public void onItemClick(View view, int menuType, ItemViewState responseState) {
        new StringBuilder().append("onClickResult:menuType=").append(menuType).append(" responseState=")
                .append(responseState == null ? 0 : responseState.position).toString();
        if (menuItemClickListener != null) {
            menuItemClickListener.onItemState(menuType, responseState);
        }
    }

    /**
     * Type 11 opens the More dialog, which is created once and reused, rebinds the current adapter
     * and returns false. Any other type first closes a showing dialog and then returns the
     * callback's onItemAction result, or true when no callback is set.
     */
    @Override
    public boolean onItemLongClick(View view, int menuType, ExportRequest responseState) {
        if (menuType != 11) {
            if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
                moreMenuDialog.cancel();
            }
            if (menuItemClickListener != null) {
                return menuItemClickListener.onItemAction(menuType, responseState);
            }
            return true;
        } else {
            if (moreMenuDialog == null) {
                moreMenuDialog = new MoreMenuDialog(getContext(), this);
            }
            moreMenuDialog.setBottomMenuAdapter(menuAdapter);
            moreMenuDialog.show();
            return false;
        }
    }

    /**
     * A null item is ignored. The item whose getHeight() equals bottom_bar_menu_id_11 opens the
     * dialog; any other item closes a showing dialog. Both branches then forward the tap to the
     * stored click listener.
     */
    @Override
    public void onItemChildClick(View view, CountInfo item) {
        if (item == null) {
            return;
        }
        if (item.getHeight() != R.id.bottom_bar_menu_id_11) {
            if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
                moreMenuDialog.cancel();
            }
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        } else {
            if (moreMenuDialog == null) {
                moreMenuDialog = new MoreMenuDialog(getContext(), this);
            }
            moreMenuDialog.setBottomMenuAdapter(menuAdapter);
            moreMenuDialog.show();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    /**
     * Only changes the adapter's highlight state; no rebind is triggered here.
     */
    public void setMenuChecked(int checkItemId) {
        if (menuAdapter != null) {
            menuAdapter.setHighlighted(checkItemId);
        }
    }

    /**
     * 更新当前选中的item
     */
    public void setSelectedItems(Collection<?> items) {
        // An empty or null collection clears the selection to null. Otherwise the TreeSet copy
        // orders elements by natural ordering; if that copy throws, the exception is swallowed and
        // the previous selection stays. The size text is not updated here, so callers run
        // updateRomText afterwards.
        synchronized (lock) {
            try {
                if (items == null || items.isEmpty()) {
                    selectedItems = null;
                } else {
                    selectedItems = new TreeSet<Object>(items);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the visible flag on each of the first getSelectedCount() items and then rebinds once;
     * getItemAt is expected to return non-null for every index in that range.
     */
    public void disableAllMenus() {
        if (menuAdapter != null) {
            for (int i = 0; i < menuAdapter.getSelectedCount(); i++) {
                CountInfo item = menuAdapter.getItemAt(i);
                item.setVisible(false);
            }
            refreshMenu();
        }
    }

    /**
     * Mirror of disableAllMenus: sets the visible flag on every selected item, then rebinds once.
     */
    public void enableAllMenus() {
        if (menuAdapter != null) {
            for (int i = 0; i < menuAdapter.getSelectedCount(); i++) {
                CountInfo item = menuAdapter.getItemAt(i);
                item.setVisible(true);
            }
            refreshMenu();
        }
    }

    /**
     * 隐藏menu占位视图
     */
    public void hideBar() {
        // Hides the whole bar; the visibility of the inner sections is left as it was for the next
        // showBar.
        setVisibility(GONE);
    }

    /**
     * 设置menu是否显示选中状态
     */
    public void setMenuItemMarked(int position, boolean marked) {
        // Positions with no item are ignored, and in that case no rebind happens.
        CountInfo item = menuAdapter.getItemAtOrNull(position);
        if (item != null) {
            item.setSelected(marked);
            refreshMenu();
        }
    }

    /**
     * 显示menu图标
     */
    public void showMenuLayout() {
        // Shows the icon row and hides the original-quality section; showBar(false) reaches this
        // path.
        menuLayout.setVisibility(VISIBLE);
        originBackupLayout.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 清空后重新设置menu项并刷新
     */
    public void replaceMenuItems(int... currStatus) {
        // Null or empty input leaves the current items untouched. Otherwise the old selection is
        // cleared before the new ids are set, so none of them linger, and refreshMenu then adds or
        // removes child views to fit the new count.
        if (currStatus != null && currStatus.length > 0) {
            menuAdapter.clearSelection();
            menuAdapter.setSelected(currStatus);
            refreshMenu();
        }
    }

    /**
     * 清空后重新设置指定的menu项
     */
    public void resetMenuItems(int... params) {
        // Same empty-input rule as replaceMenuItems, but only the highlight set is replaced and
        // the views are not rebound.
        if (params != null && params.length > 0) {
            menuAdapter.clearHighlight();
            menuAdapter.setHighlighted(params);
        }
    }

    public void setBottomBarVisible(boolean visible) {

    }

    /**
     * Swapping adapters rebinds the row at once; a null adapter makes refreshMenu a no-op.
     */
    public void setBottomMenuAdapter(PhotoAdapterBase adapter) {
        this.menuAdapter = adapter;
        refreshMenu();
    }

    /**
     * 禁用指定的menu
     */
    public void setMenuDisable(int... disables) {
        // Each value is looked up as an item position; unknown positions are skipped, and a single
        // refresh runs after all of them are changed.
        if (disables != null && disables.length > 0) {
            for (int disable : disables) {
                CountInfo item = menuAdapter.getItemAtOrNull(disable);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            refreshMenu();
        }
    }

    /**
     * 启用指定的menu
     */
    public void setMenuEnable(int... enables) {
        // Counterpart of setMenuDisable: the visible flag is set on each item that is found, then
        // the row is rebound once.
        if (enables != null && enables.length > 0) {
            for (int enable : enables) {
                CountInfo item = menuAdapter.getItemAtOrNull(enable);
                if (item != null) {
                    item.setVisible(true);
                }
            }
            refreshMenu();
        }
    }

    public void setBackup(boolean isShow) {
    }

    public void setSave(boolean isShow) {
    }

    public void setShareView(boolean isShow) {
    }

    public void setTimeLineView(boolean isShow) {
    }

    public void setMore(boolean isShow) {
    }

    /**
     * Stores the listener instead of passing it to super, so taps on the bar's own background are
     * not wired. The listener receives taps from the wide button and from child menu items
     * instead.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnMenuItemClickListener(ItemActionCallback listener) {
        menuItemClickListener = listener;
    }

    /**
     * Null or empty text hides the size label, so an empty selection shows no label at all;
     * non-empty text shows it.
     */
    public void setRom(String string) {
        if (romText != null) {
            romText.setText(string);

            if (TextUtils.isEmpty(string)) {
                romText.setVisibility(GONE);
            } else {
                romText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Same effect as setDividerVisible, but it tolerates a missing divider view.
     */
    public void setWideDividerVisible(boolean isShow) {
        if (divider != null) {
            divider.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setWideViewText(String string) {
        if (wideActionText != null) {
            wideActionText.setText(string);
        }
    }

    /**
     * Sums the sizes of the selected images under the lock. Elements may be AbsImageInfo or a
     * GalleryItem with a non-null imageInfo; others are skipped. Videos always count at full size.
     * Photos count at full size when the switch is on and at 30% when it is off. Example with the
     * switch off: a 10 MB video and two 4 MB photos give 10 + 1.2 + 1.2 = 12.4 MB. Any exception
     * is printed and the label is left as it was.
     */
    public void updateRomText() {
        try {
            synchronized (lock) {
                long count = 0;
                if (selectedItems == null || selectedItems.size() == 0) {
                    setRom("");
                } else {
                    for (Object object : selectedItems) {
                        if (object == null) {
                            continue;
                        }
                        AbsImageInfo info = null;
                        if (object instanceof AbsImageInfo) {
                            info = (AbsImageInfo) object;
                        } else if (object instanceof GalleryItem && ((GalleryItem) object).imageInfo != null) {
                            info = ((GalleryItem) object).imageInfo;
                        }
                        if (info != null) {
                            if (ImageInfoUtils.isVideo(info)) {
                                count += info.size;
                            } else {
                                // The compound assignment below narrows the double product back to
                                // long, so each photo's fraction is dropped: a size of 1001 adds
                                // 300, not 300.3.
                                if (switchOriginal.isSelected()) {
                                    count += info.size;
                                } else {
                                    // 非原图按原大小的30%估算
                                    count += info.size * 0.3;
                                }
                            }
                        }
                    }
                    setRom("共" + FileSizeUtil.formatSize(count));
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * 更新MenuItem的按钮的status和文字说明
     */
    public void updateMenuItem(int i, boolean status, int width, int res) {
        // A width or label resource of 0 means "leave unchanged"; the visible flag is always
        // applied, and the row is rebound only when the item exists.
        CountInfo item = menuAdapter.getItemAtOrNull(i);
        if (item != null) {
            item.setVisible(status);
            if (width != 0) {
                item.setWidth(width);
            }
            if (res != 0) {
                item.setLabel(GalleryActionUtils.getStringRes(res));
            }
            refreshMenu();
        }
    }

    public void setMenuItemEnabled(int position, boolean enable) {
        // Despite the name, this sets the item's visible flag, in the same way as setMenuDisable
        // and setMenuEnable.
        CountInfo item = menuAdapter.getItemAtOrNull(position);
        if (item != null) {
            item.setVisible(enable);
            refreshMenu();
        }
    }

    public void setMenuItemVisible(int position, boolean isVisibleColor) {
        // Writes the flag into the item's locked state, not its visible state, and rebinds.
        CountInfo item = menuAdapter.getItemAtOrNull(position);
        if (item != null) {
            item.setLocked(isVisibleColor);
            refreshMenu();
        }
    }

    public void setMenuItemTitleRes(int position, int label) {
        // The label value is stored through setCount on the item and then rebound.
        CountInfo item = menuAdapter.getItemAtOrNull(position);
        if (item != null) {
            item.setCount(label);
            refreshMenu();
        }
    }


    /**
     * Static helpers that build overlays on top of an activity's android.R.id.content frame; each
     * overlay fills the frame and removes itself from that frame when its last animation ends.
     */
    public static class ToastAnimator {

        /**
         * Does nothing when the activity is no longer alive. A cate of -1 means "load the
         * thumbnail of item through Glide"; any other value is used as a drawable resource. The
         * subtitle is only set when it is non-empty, so otherwise the layout's own text stays. The
         * click listener goes on the inner wrap view, not on the full-screen overlay.
         */
        public static void showLatelyAddedToast(BaseFragmentActivity activity, String title, String subTitle, @DrawableRes int cate, @Nullable final ImageInfo item, final boolean showFromDown, @Nullable final OnClickListener onClickListener) {
            if (!activity.isActivityAlive()) {
                return;
            }
            final FrameLayout contentLayout = activity.findViewById(android.R.id.content);

            final RelativeLayout content = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.lately_added_toast, contentLayout, false);
            RelativeLayout toastBottom = content.findViewById(R.id.lately_added_toast_wrap);
            toastBottom.setOnClickListener(onClickListener);

            CircleImageView imageView = content.findViewById(R.id.icon);
            if (activity.isActivityAlive() && cate == -1) {
                //加载图片
                new GlideImageLoader<>(activity).displayThumbnail(imageView, item);
            }
            if (cate != -1) {
                imageView.setImageResource(cate);
            }

            TextView toastTitle = content.findViewById(R.id.lately_added_toast_title);
            TextView textView = content.findViewById(R.id.tv_content);
            toastTitle.setText(title);
            if (!TextUtils.isEmpty(subTitle)) {
                textView.setText(subTitle);
            }
            //添加到根视图

            contentLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Without showFromDown the overlay simply appears and is removed 5000 ms later, with
            // no animation. With it, the overlay starts invisible and runs this chain: width grows
            // to full, a 5000 ms wait, then a 400 ms move of the overlay from its Y at setup time
            // to the screen height, after which it is removed.
            if (!showFromDown) {
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.removeView(content);
                    }
                }, 5000);
            } else {
                content.setVisibility(View.INVISIBLE);
                // AnticipateOvershootInterpolator first pulls slightly against the direction of
                // travel before sliding down out of view; the update listener writes each frame
                // directly into setY.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(content.getY(), ScreenUtils.getScreenHeight(activity.getApplicationContext()));
                valueAnimator.setInterpolator(new AnticipateOvershootInterpolator());
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> content.setY((Float) animation.getAnimatedValue()));
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentLayout.removeView(content);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // A 0→1 int animator with a 5000 ms duration serves only as a timer on the
                // animation clock; its end starts the move that removes the overlay.
                ValueAnimator delay = ValueAnimator.ofInt(0, 1);
                delay.setDuration(5000);
                delay.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        valueAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // The measured width is only known after layout, so the start waits for the first
                // pre-draw pass where the wrap view is wider than 0. The listener then removes
                // itself so the chain starts only once, and it always returns true so drawing is
                // never held back.
                toastBottom.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (toastBottom.getWidth() != 0) {
                            // The wrap's layout width is driven from 0 up to its measured width
                            // over 400 ms. The overlay becomes visible as this animation starts,
                            // so it appears already collapsed, and the wait timer starts when it
                            // ends.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, toastBottom.getWidth());
                            valueAnimator.setInterpolator(new DecelerateInterpolator());
                            valueAnimator.setDuration(400);
                            valueAnimator.addUpdateListener(animation -> {
                                int value = (int) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toastBottom.getLayoutParams();
                                params.width = value;
                                toastBottom.requestLayout();
                            });
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    content.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    delay.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            valueAnimator.start();
                            toastBottom.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }

        }

        /**
         * Adds the overlay at once, but returns the width animator unstarted; the chain (400 ms
         * widen, 5000 ms wait, 400 ms fly-out, removal) only runs when the caller calls start().
         * Inside PrivacyAlbumActivity the sub-title and button are hidden, and both the layout and
         * the widen target use 200dp instead of 230dp.
         */
        public static ValueAnimator showPrivacyTip(Activity activity, Spanned title, final OnClickListener onClickListener) {
            final FrameLayout contentLayout = activity.findViewById(android.R.id.content);
            final RelativeLayout content = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.private_space_tips, contentLayout, false);
            RelativeLayout toastBottom = content.findViewById(R.id.back_up_safe_tip_wrap);
            TextView subTitle = content.findViewById(R.id.back_up_safe_tip_title);
            TextView tips = content.findViewById(R.id.private_toast_sub_title);
            TextView btnToast = content.findViewById(R.id.private_toast_btn);
            subTitle.setText(title);
            boolean isInPrivacyActivity = activity instanceof PrivacyAlbumActivity;
            if (isInPrivacyActivity) {
                tips.setVisibility(GONE);
                btnToast.setVisibility(GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toastBottom.getLayoutParams();
                params.width = GalleryActionUtils.dpToPxNoActivity(200);
                toastBottom.setLayoutParams(params);
            }


            //添加到根视图
            contentLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Fly-out progress v from 0 to 1. The start position is read right after addView, and
            // the update formulas use it as their origin.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final float paddingTop = content.getY();
            final float paddingLeft = content.getX();

            // The tap is only forwarded; unlike showPrivacyTipWithSubtitle it does not end the
            // fly-out early.
            toastBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Y goes from paddingTop at v=0 to minus the display height at v=1, and X goes
                    // from paddingLeft to minus half the display width. So the card leaves towards
                    // the upper left. Alpha is 1 - v, forced to 0 once it drops below 0.45: at
                    // v=0.5 the card is half scale and half opaque, and at v=0.6 it disappears.
                    float value = (float) animation.getAnimatedValue();
                    float alpha = 1f - value;
                    if (alpha < 0.45) {
                        alpha = 0;
                    }
                    content.setY((-ScreenUtils.getDisplayHeight() - paddingTop) * value + paddingTop);
                    content.setX((-(ScreenUtils.getDisplayWidth() / 2) - paddingLeft) * value + paddingLeft);
                    content.setScaleX(alpha);
                    content.setScaleY(alpha);
                    content.setAlpha(alpha);

                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentLayout.removeView(content);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Same 5000 ms timer idea: it starts when widening ends and starts the fly-out when it
            // ends.
            ValueAnimator delay = ValueAnimator.ofInt(0, 1);
            delay.setDuration(5000);
            delay.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The widen target must match the wrap width chosen above: 200dp inside
            // PrivacyAlbumActivity and 230dp elsewhere.
            int width = 0;
            if (isInPrivacyActivity) {
                width = GalleryActionUtils.dpToPxNoActivity(200);
            } else {
                width = GalleryActionUtils.dpToPxNoActivity(230);
            }
            int height = GalleryActionUtils.dpToPxNoActivity(220);
            ValueAnimator widthAnimator = ValueAnimator.ofInt(0, width);
            widthAnimator.setInterpolator(new DecelerateInterpolator());
            widthAnimator.setDuration(400);
            widthAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toastBottom.getLayoutParams();
                params.width = value;
                toastBottom.requestLayout();
            });
            widthAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    delay.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return widthAnimator;
        }


        /**
         * Same chain as showPrivacyTip, also returned unstarted, but the sub-title text is always
         * set, the width is always 230dp and the layout is never adjusted for
         * PrivacyAlbumActivity.
         */
        public static ValueAnimator showPrivacyTipWithSubtitle(Activity activity, Spanned title, String subTitle, final OnClickListener onClickListener) {
            final FrameLayout contentLayout = activity.findViewById(android.R.id.content);
            final RelativeLayout content = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.private_space_tips, contentLayout, false);
            RelativeLayout toastBottom = content.findViewById(R.id.back_up_safe_tip_wrap);
            TextView titleTxv = content.findViewById(R.id.back_up_safe_tip_title);
            TextView subTitleTxv = content.findViewById(R.id.private_toast_sub_title);
            TextView btnToast = content.findViewById(R.id.private_toast_btn);
            subTitleTxv.setText(subTitle);
            titleTxv.setText(title);

            //添加到根视图
            contentLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final float paddingTop = content.getY();
            final float paddingLeft = content.getX();

            // With a listener set, a tap also calls end() on the fly-out animator.
            // ValueAnimator.end() jumps to the final frame and fires onAnimationEnd, which removes
            // the overlay right away. With no listener the tap does nothing.
            toastBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                        valueAnimator.end();
                    }
                }
            });
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Same fly-out formula as showPrivacyTip: the card moves up past the top edge
                    // and left by half the display width, and it vanishes once v passes 0.55.
                    float value = (float) animation.getAnimatedValue();
                    float alpha = 1f - value;
                    if (alpha < 0.45) {
                        alpha = 0;
                    }
                    content.setY((-ScreenUtils.getDisplayHeight() - paddingTop) * value + paddingTop);
                    content.setX((-(ScreenUtils.getDisplayWidth() / 2) - paddingLeft) * value + paddingLeft);
                    content.setScaleX(alpha);
                    content.setScaleY(alpha);
                    content.setAlpha(alpha);

                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    contentLayout.removeView(content);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Started by the end of the width animation below; when its 5000 ms run ends, it
            // starts the fly-out.
            ValueAnimator delay = ValueAnimator.ofInt(0, 1);
            delay.setDuration(5000);
            delay.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    valueAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            int width = 0;
            width = GalleryActionUtils.dpToPxNoActivity(230);
            int height = GalleryActionUtils.dpToPxNoActivity(220);
            // The widen animation writes params.width directly on every frame, from 0 to the 230dp
            // width, and requestLayout makes each step take effect.
            ValueAnimator widthAnimator = ValueAnimator.ofInt(0, width);
            widthAnimator.setInterpolator(new DecelerateInterpolator());
            widthAnimator.setDuration(400);
            widthAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toastBottom.getLayoutParams();
                params.width = value;
                toastBottom.requestLayout();
            });
            widthAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    delay.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return widthAnimator;
        }

    }
}
