/*
 * Drives the title bar of an album detail page. As the page scrolls, it fades the bar background,
 * the header and the icons, and it hosts the overflow menu. When the presenter reports upload
 * rights, the menu offers rename and member management; otherwise it offers a single exit entry.
 * Rename and exit each go through a dialog built by DialogManager and then call into the
 * presenter. Exit reports its outcome through postExitResult, which moves to the UI thread before
 * showing a toast and finishing the activity. Outside listeners hear about progress through
 * exitCallback and renameCallback.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember.MemberListActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import kotlin.Unit;

public class AlbumDetailTitleBar {
    @NonNull
    private final FragmentActivity activity;
    @NonNull
    private final BabyShareAlbumDetailViewModel presenter;
    @NonNull
    private final View titleBar;
    @NonNull
    private final View headerView;
    @NonNull
    private final ImageView backButton;
    @NonNull
    private final ImageView addButton;
    @NonNull
    private final ImageView moreButton;


    /**
     * Built on the first tap of the more button and reused afterwards. Because of this, which
     * entries the menu shows depends on presenter.canUploadMore() only as it was at that first
     * show.
     */
    private PopupWindow menuWindow;
    /**
     * The rename dialog, created once by showRenameDialog and cast to ButtonDialog wherever its
     * edit text is needed.
     */
    private Dialog dialog;

    /**
     * Invoked with 0 and a progress message when exit starts. It is invoked again with 1 and an
     * empty string when the result arrives while the activity is still alive.
     */
    @Nullable
    private kotlin.jvm.functions.Function2<Integer, String, String> exitCallback;

    /**
     * Receives the trimmed new name after a rename is sent to the presenter. It is not called when
     * the device is offline or when the name is blank.
     */
    @Nullable
    private Consumer<String> renameCallback;

    public AlbumDetailTitleBar(@NonNull FragmentActivity activity,
                               @NonNull BabyShareAlbumDetailViewModel presenter,
                               @NonNull View titleBar,
                               @NonNull View headerView) {
        this.activity = activity;
        this.presenter = presenter;
        this.titleBar = titleBar;
        this.headerView = headerView;

        TextView rightMenuTv = titleBar.findViewById(R.id.tv_editor_right);
        TextView pageTitleTv = titleBar.findViewById(R.id.tv_editor_title);
        backButton = titleBar.findViewById(R.id.main_title_back_new_btn);
        addButton = titleBar.findViewById(R.id.cloud_add);
        moreButton = titleBar.findViewById(R.id.main_title_more_btn);

        // Runs after every final view field is assigned, because resetTitleBar reads them. It also
        // installs the background drawable that updateTitleAlpha later fades.
        resetTitleBar();
        setupListeners();
    }

    private void showExitDialog() {
        DialogManager.DialogBuilder exitDialogBuilder =
                new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
        exitDialogBuilder.setTitle(activity.getText(R.string.cloud_album_manager_member_exit));
        exitDialogBuilder.setMessage(presenter.buildExitMessage());

        // The positive slot holds the cancel label and only dismisses the dialog. The negative
        // slot holds the confirm-exit label and starts the exit.
        exitDialogBuilder.setPositiveButton(
                R.string.cloud_album_manager_member_exit_cancel,
                (dialog, which) -> dialog.dismiss());
        exitDialogBuilder.setNegativeButton(
                R.string.cloud_album_manager_member_exit_enter,
                (dialog, which) -> onExitConfirmed(dialog, which));
        exitDialogBuilder.createDialog(2).show();
    }

    private void setupListeners() {
        moreButton.setOnClickListener(v -> onMoreClicked(v));
    }

    /**
     * Clamps percent to 0..100 and maps it to an alpha of 0..255 for the bar background and the
     * header. The icons use an alpha of abs(255 - 2 * alpha): white while alpha is at most 127,
     * black beyond that. For example, 30 gives alpha 76 and white icons at 103, while 70 gives
     * alpha 178 and black icons at abs(255 - 356) = 101.
     */
    private void updateTitleAlpha(@IntRange(from = 0, to = 100) int percent, boolean scale) {
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        int alpha = (int) (percent * 2.55);
        titleBar.getBackground().setAlpha(alpha);
        // View alpha takes a value from 0 to 1, so the 0..255 value is scaled back; 76 becomes
        // about 0.30.
        headerView.setAlpha(alpha / 255f);
        // 图标透明度由255 -> 0 -> 255，过半后图标变为黑色
        int icon2WhiteAlpha = 255 - alpha * 2;
        if (icon2WhiteAlpha < 0) {
            icon2WhiteAlpha = -icon2WhiteAlpha;
            // mutate() gives each icon its own drawable state, so the tint and alpha set here do
            // not carry over to other users of the same drawable resource.
            DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.BLACK);
            DrawableCompat.setTint(addButton.getDrawable().mutate(), Color.BLACK);
            DrawableCompat.setTint(moreButton.getDrawable().mutate(), Color.BLACK);
        } else {
            DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.WHITE);
            DrawableCompat.setTint(addButton.getDrawable().mutate(), Color.WHITE);
            DrawableCompat.setTint(moreButton.getDrawable().mutate(), Color.WHITE);
        }

        backButton.getDrawable().mutate().setAlpha(icon2WhiteAlpha);
        addButton.getDrawable().mutate().setAlpha(icon2WhiteAlpha);
        moreButton.getDrawable().mutate().setAlpha(icon2WhiteAlpha);
    }

    private void showMoreMenu(View view) {
        if (menuWindow == null) {
            View popView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_album_detail_popup_menu, null);

            // The four per-item entries are always hidden, so only album-level actions remain in
            // this menu.
            popView.findViewById(R.id.add_tv).setVisibility(View.GONE);
            popView.findViewById(R.id.export_tv).setVisibility(View.GONE);
            popView.findViewById(R.id.remove_tv).setVisibility(View.GONE);
            popView.findViewById(R.id.delete_tv).setVisibility(View.GONE);

            TextView modifyV = popView.findViewById(R.id.modify_tv);
            // Members who can upload get rename and member management. The delete-album entry is
            // relabelled and wired up here but stays hidden.
            if (presenter.canUploadMore()) {
                modifyV.setVisibility(View.VISIBLE);

                TextView deleteAlbumV = popView.findViewById(R.id.delete_album_tv);
                deleteAlbumV.setVisibility(View.GONE);
                deleteAlbumV.setText(activity.getText(R.string.delete_album));

                TextView managerMembersV = popView.findViewById(R.id.manager_member_tv);
                managerMembersV.setVisibility(View.VISIBLE);
                managerMembersV.setOnClickListener(v -> onManageMembersClicked(v));


                modifyV.setOnClickListener(v -> onModifyClicked(v));
                deleteAlbumV.setOnClickListener(v -> onDeleteClicked(v));

            } else {
                // Otherwise the member-management row is reused as the exit entry, with its text
                // replaced.
                modifyV.setVisibility(View.GONE);
                ((TextView) popView.findViewById(R.id.delete_album_tv)).setVisibility(View.GONE);
                TextView exitGroupV = popView.findViewById(R.id.manager_member_tv);
                exitGroupV.setVisibility(View.VISIBLE);
                exitGroupV.setText(GalleryActionUtils.getStringRes(R.string.cloud_album_manager_member_exit));
                exitGroupV.setOnClickListener(v -> onExitClicked(v));
            }
            menuWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Being focusable and outside-touchable means a tap outside the popup closes it.
            menuWindow.setFocusable(true);
            menuWindow.setOutsideTouchable(true);
        }
        int popWidth =
                activity.getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // Shifts the popup left so its right edge sits two thirds of the way across the anchor,
        // and up by a third of the anchor's height. For example, a 300 px popup and a 90 by 90
        // anchor give offsetX = -(300 - 60) = -240 and offsetY = -30.
        int offsetX = -(popWidth - view.getWidth() * 2 / 3);
        int offsetY = -view.getHeight() / 3;
        menuWindow.showAsDropDown(view, offsetX, offsetY);
    }

    private void resetTitleBar() {
        headerView.setVisibility(View.VISIBLE);
        titleBar.findViewById(R.id.main_title_back_btn).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);

        // Starts the background as fully transparent white. updateTitleAlpha later raises the
        // alpha of this same drawable through getBackground().
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        drawable.setAlpha(0);
        titleBar.setBackground(drawable);
        headerView.setAlpha(0);
        // Only the back icon is tinted here, because the add and more icons start hidden.
        DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.WHITE);
    }

    private boolean isActivityAlive() {
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so on older devices only the isFinishing check
        // applies.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /**
     * The 0 notification goes out before the presenter call, so listeners can show progress while
     * the exit runs.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (exitCallback != null) {
            exitCallback.invoke(0, activity.getString(R.string.processing_exit_data));
        }
        presenter.exitAlbum(this::postExitResult);
    }

    /**
     * Handed to the presenter as its completion callback. It returns null as the Kotlin Unit
     * result and moves the result handling onto the UI thread.
     */
    private Unit postExitResult(Boolean isSuccess) {
        activity.runOnUiThread(() -> handleExitResult(isSuccess));
        return null;
    }

    private void handleExitResult(Boolean isSuccess) {
        // Drops the result if the page has closed in the meantime. In that case no toast is shown
        // and exitCallback is not notified.
        if (!isActivityAlive()) {
            return;
        }
        if (exitCallback != null) {
            exitCallback.invoke(1, "");
        }
        if (isSuccess) {
            ToastUtils.showBottomTipByRes(R.string.exit_album_success, ToastUtils.TipType.TYPE_GREEN);
            activity.finish();
        } else {
            ToastUtils.showBottomTipByRes(R.string.exit_album_fail, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void onRenameConfirmed(DialogInterface dialog, int which) {
        // Trimming first means a name made only of spaces counts as empty. In that case the method
        // returns before dismiss, so the dialog stays open.
        String newName = ((ButtonDialog) dialog).getEditStr().trim();
        if (newName.isEmpty()) {
            return;
        }
        dialog.dismiss();
        // Without a network connection, the rename is not sent and renameCallback is not called;
        // only a tip is shown.
        if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
            presenter.renameAlbum(newName);
            if (renameCallback != null) {
                renameCallback.accept(newName);
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Runs 200 ms after the dialog is shown. It focuses the edit text and asks the input method to
     * show the soft keyboard for it.
     */
    private void focusRenameInput() {
        ((ButtonDialog) dialog).getEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((ButtonDialog) dialog).getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void onMoreClicked(View view) {
        showMoreMenu(view);
        // Records a report item each time the overflow menu is opened.
        ReportFacade.addItem(80577);
    }

    private void onManageMembersClicked(View view) {
        menuWindow.dismiss();
        // Closes the popup, then opens the member list with presenter.getUin() and
        // presenter.getAlbumId().
        MemberListActivity.start(activity, presenter.getUin(), presenter.getAlbumId());
    }

    private void onModifyClicked(View view) {
        menuWindow.dismiss();
        showRenameDialog();
    }

    private void onDeleteClicked(View view) {
        menuWindow.dismiss();

    }

    private void onExitClicked(View view) {
        menuWindow.dismiss();
        showExitDialog();
    }

    /**
     * The dialog is reused across shows, but its text, cursor and filter are reset each time. The
     * field gets the current album name with the cursor at the end, and input is capped at 7
     * characters by a LengthFilter.
     */
    private void showRenameDialog() {
        if (dialog == null) {
            DialogManager.DialogBuilder exitDialogBuilder =
                    new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
            exitDialogBuilder.setTitle(activity.getText(R.string.cloud_album_invited_rename));
            exitDialogBuilder.setMessage(presenter.getAlbumName());
            exitDialogBuilder.setAnimated(true);

            exitDialogBuilder.setNegativeButton(R.string.confirm, (dialog, which) -> onRenameConfirmed(dialog, which));
            exitDialogBuilder.setPositiveButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            dialog = exitDialogBuilder.createDialog(2);
        }
        ((ButtonDialog) dialog).getEditText().setText(presenter.getAlbumName());
        ((ButtonDialog) dialog).getEditText().setSelection(((ButtonDialog) dialog).getEditText().getText().length());
        ((ButtonDialog) dialog).getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(7) {
                }});
        dialog.show();
        // 延迟弹出软键盘
        AppManager.getInstance().getHandler().postDelayed(() -> focusRenameInput(), 200L);
    }

    public void setEnabledState(boolean enabledState) {

    }

    /**
     * Fades the title bar for a scroll position given in percent; values outside 0..100 are
     * clamped.
     */
    public void setScrollPercent(@IntRange(from = 0, to = 100) int percent) {
        this.updateTitleAlpha(percent, true);
    }

    /**
     * Changes visibility only; the popup menu itself is built on the first click.
     */
    public void setMoreButtonVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRenameCallback(@Nullable Consumer<String> callback) {
        renameCallback = callback;
    }
}
