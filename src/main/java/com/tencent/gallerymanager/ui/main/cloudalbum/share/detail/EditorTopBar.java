/*
 * Drives the custom top bar of a shared-album detail screen. It adds an editor bar to the given
 * root and fades the bar background, a dim overlay and the three icons as a 0–100 progress
 * changes. Its overflow menu gives owners rename, delete and member management, and gives other
 * members only an exit entry. Rename, delete and exit each pass through a confirmation dialog
 * before calling the view model; delete and exit results are posted to the UI thread and close the
 * activity on success. Callers register progress, rename and title callbacks, and must call
 * setOwner before the menu is first opened.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember.MemberListActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EditorTopBar {

    private final FragmentActivity activity;
    private final ShareAlbumDetailViewModel presenter;
    private final View rootView;
    private final View dimView;
    private final View editorBarView;
    private final TextView rightTextView;
    private final ImageView backButton;
    private final ImageView addButton;
    private final ImageView moreButton;
    /**
     * Called with (0, message) when a delete or exit starts and with (1, "") when its result is
     * shown; the returned String is ignored.
     */
    @Nullable private Function2<Integer, String, String> progressCallback;
    /**
     * Read only when menuPopup is first built.
     */
    private boolean owner = false;
    /**
     * Built on the first delete request and reused afterwards.
     */
    @Nullable
    private Dialog deleteDialog;
    /**
     * Built once; each showing refills its text field.
     */
    @Nullable
    private Dialog renameDialog;
    /**
     * Created on the first tap of the more button; its entries reflect owner at that moment.
     */
    @Nullable private PopupWindow menuPopup;
    @Nullable private Consumer<String> renameCallback;


    public EditorTopBar(@NonNull FragmentActivity activity, @NonNull ShareAlbumDetailViewModel presenter, @NonNull ViewGroup rootView, @NonNull View dimView) {
        this.activity = activity;
        this.presenter = presenter;
        this.rootView = rootView;
        this.dimView = dimView;

        // Inflated against rootView for layout params but attached by the next call, so the
        // lookups below can find views both in the new bar and in the root's own children.
        editorBarView = LayoutInflater.from(activity).inflate(R.layout.include_top_editor_bar_view, rootView, false);
        rootView.addView(editorBarView);

        rightTextView = rootView.findViewById(R.id.tv_editor_right);
        TextView titleBarView = rootView.findViewById(R.id.tv_editor_title);
        backButton = rootView.findViewById(R.id.main_title_back_new_btn);
        addButton = rootView.findViewById(R.id.cloud_add);
        moreButton = rootView.findViewById(R.id.main_title_more_btn);

        // initViews must run before any setProgress call, because it installs the ColorDrawable
        // background whose alpha updateTransparency changes.
        initViews();

        setupListeners();
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void onMoreClick(View view) {
        showMoreMenu(view);
        ReportFacade.report(80577);
    }

    private void onManageMemberClick(View view) {
        // Listeners are attached only to popup entries, so menuPopup is non-null when any of these
        // handlers runs.
        menuPopup.dismiss();
        MemberListActivity.start(activity, presenter.getOwnerUin(), presenter.getAlbumId());
    }

    private void onModifyClick(View view) {
        menuPopup.dismiss();
        showRenameDialog();
    }

    private void onDeleteAlbumClick(View view) {
        menuPopup.dismiss();
        showDeleteDialog();
    }

    private void onExitClick(View view) {
        menuPopup.dismiss();
        showExitDialog();
    }

    private void showRenameDialog() {
        if (renameDialog == null) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
            dialogBuilder.setTitle(activity.getText(R.string.cloud_album_invited_rename));
            dialogBuilder.setMessage(this.presenter.getAlbumName());
            dialogBuilder.setAnimated(true);
            // The negative button carries the confirm label and the positive one cancels;
            // onRenameConfirmed leaves the dialog open when the trimmed text is empty.
            dialogBuilder.setNegativeButton(R.string.confirm, (dialog, which) -> {
                onRenameConfirmed(dialog, which);
            });
            dialogBuilder.setPositiveButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            this.renameDialog = dialogBuilder.createDialog(2);
        }
        ((ButtonDialog) this.renameDialog).getEditText().setText(this.presenter.getAlbumName());
        ((ButtonDialog) this.renameDialog).getEditText().setSelection(((ButtonDialog) this.renameDialog).getEditText().getText().length());
        ((ButtonDialog) this.renameDialog).getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(7) {
        }});
        // Before each showing, the field is reset to the current album name with the cursor at the
        // end and input capped at 7 characters, so an earlier abandoned edit is discarded.
        this.renameDialog.show();
        // The keyboard request is delayed 200 ms so it runs after the dialog has been shown.
        AppManager.getInstance().getHandler().postDelayed(this::showRenameKeyboard, 200);
    }

    /**
     * Maps percent to alpha 0–255 for the root background and dim view, then uses iconAlpha = 255
     * − 2·alpha; once that goes negative, its absolute value is used with a black tint instead of
     * white. For 30, alpha is 76 and the icons are white at 103; for 60, alpha is 153, 255 − 306 =
     * −51, so the icons are black at 51.
     */
    private void updateTransparency(@IntRange(from = 0, to = 100) final int percent, boolean withAnimator) {
        // Clamps out-of-range input, so 120 becomes 100 and −5 becomes 0.
        int tmpPercent = percent > 100 ? 100 : (percent < 0 ? 0 : percent);
        // 透明度，255 为完全不透明，0 为完全透明
        final int alphaValue = (int) (tmpPercent * 2.55);
        final Drawable background = rootView.getBackground();
        // While the editor bar is visible, the background stays fully opaque whatever the percent.
        if (editorBarView.getVisibility() == View.VISIBLE) {
            background.setAlpha(255);
        } else {
            background.setAlpha(alphaValue);
        }
        dimView.setAlpha(alphaValue / 255f);

        int iconAlpha = 255 - alphaValue * 2;
        // The switch falls between 50 (alpha 127, white icons at 1) and 51 (alpha 130, black icons
        // at 5).
        if (iconAlpha < 0) {
            iconAlpha = -iconAlpha;
            DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.BLACK);
            DrawableCompat.setTint(addButton.getDrawable().mutate(), Color.BLACK);
            DrawableCompat.setTint(moreButton.getDrawable().mutate(), Color.BLACK);
        } else {
            DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.WHITE);
            DrawableCompat.setTint(addButton.getDrawable().mutate(), Color.WHITE);
            DrawableCompat.setTint(moreButton.getDrawable().mutate(), Color.WHITE);
        }

        String temp = "percent:" + tmpPercent + "  255:" + alphaValue + " icon:" + iconAlpha;
        // mutate() keeps the alpha change from reaching other users of the same drawable resource.
        backButton.getDrawable().mutate().setAlpha(iconAlpha);
        addButton.getDrawable().mutate().setAlpha(iconAlpha);
        moreButton.getDrawable().mutate().setAlpha(iconAlpha);
    }

    /**
     * Both the back arrow and the editor bar's close icon lead to activity.onBackPressed.
     */
    private void setupListeners() {
        rightTextView.setOnClickListener(view -> onTitleClick(view));
        editorBarView.findViewById(R.id.iv_close_editor).setOnClickListener(this::onCloseClick);
        backButton.setOnClickListener(view -> onBackClick(view));
        moreButton.setOnClickListener(view -> onMoreClick(view));
    }

    private void showMoreMenu(View view) {
        // Built once, so setOwner calls made after the first tap do not change the entries.
        if(menuPopup == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_album_detail_popup_menu, null);

            // Hides four entries of the layout that this bar never offers.
            v.findViewById(R.id.add_tv).setVisibility(View.GONE);
            v.findViewById(R.id.export_tv).setVisibility(View.GONE);
            v.findViewById(R.id.remove_tv).setVisibility(View.GONE);
            v.findViewById(R.id.delete_tv).setVisibility(View.GONE);
            TextView modifyTv = v.findViewById(R.id.modify_tv);

            if (owner) {
                modifyTv.setVisibility(View.VISIBLE);
                TextView deleteAlbumTv = v.findViewById(R.id.delete_album_tv);
                deleteAlbumTv.setVisibility(View.VISIBLE);
                deleteAlbumTv.setText(activity.getText(R.string.delete_album));
                TextView managerMemberTv = v.findViewById(R.id.manager_member_tv);
                managerMemberTv.setVisibility(View.VISIBLE);

                managerMemberTv.setOnClickListener(view1 -> onManageMemberClick(view1));
                modifyTv.setOnClickListener(view1 -> onModifyClick(view1));
                deleteAlbumTv.setOnClickListener(view1 -> onDeleteAlbumClick(view1));
            }
            else {
                modifyTv.setVisibility(View.GONE);
                TextView deleteAlbumTv = v.findViewById(R.id.delete_album_tv);
                deleteAlbumTv.setVisibility(View.GONE);
                TextView managerMemberTv = v.findViewById(R.id.manager_member_tv);
                // For non-owners, the member entry is relabelled and reused as the exit action.
                managerMemberTv.setVisibility(View.VISIBLE);
                managerMemberTv.setText(GalleryActionUtils.getStringRes(R.string.cloud_album_manager_member_exit));

                managerMemberTv.setOnClickListener(view1 -> onExitClick(view1));
            }

            menuPopup = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent background together with outside-touchable and focusable lets a tap
            // outside the popup dismiss it.
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }

        int popupMenuWidth = activity.getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // The x offset −(W − 2a/3) puts the popup's right edge two thirds of the way across the
        // anchor, and the y offset raises it by a third of the anchor height. With W = 300 and a =
        // 90, x is −240 and y is −30.
        menuPopup.showAsDropDown(view, - (popupMenuWidth - view.getWidth() * 2 / 3), - view.getHeight() / 3);
    }

    /**
     * Returns silently when no album is loaded, and shows only a toast when the upload state is 1.
     */
    private void showDeleteDialog() {
        CloudAlbum cloudAlbum = presenter.getCurrentAlbum();
        if (cloudAlbum == null) {
            return;
        }
        if (cloudAlbum.getUploadState() == 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_not_support_edit, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        if (deleteDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
            builder.setTitle(activity.getText(R.string.delete_album));
            builder.setMessage(activity.getText(R.string.cloud_album_invited_delete));
            builder.setPositiveButton(R.string.no_delete, (dialog, which) -> {
                dialog.dismiss();
            });
            // As in rename, the negative button carries the confirming action.
            builder.setNegativeButton(R.string.enter_delete, (dialog, which) -> {
                onDeleteConfirmed(dialog, which);
            });
            deleteDialog = builder.createDialog(2);
        }
        deleteDialog.show();
    }

    private void showExitDialog() {
        // Unlike delete, this dialog is rebuilt on every request, so its message always reflects
        // the view model's current exit text.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ShareAlbumDetailActivity.class);
        builder.setTitle(activity.getText(R.string.cloud_album_manager_member_exit));
        builder.setMessage(presenter.getMemberExitDialogText());
        builder.setPositiveButton(R.string.cloud_album_manager_member_exit_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cloud_album_manager_member_exit_enter, (dialog, which) -> {
            onExitConfirmed(dialog, which);
        });
        Dialog dialog = builder.createDialog(2);
        dialog.show();
    }

    /**
     * Sets up the fully transparent start state: the bar is hidden, the standard back button is
     * swapped for the tintable one, add is hidden, and white icons sit over a white background at
     * alpha 0.
     */
    private void initViews() {
        editorBarView.setVisibility(View.GONE);
        dimView.setVisibility(View.VISIBLE);
        View backNormalBtn = rootView.findViewById(R.id.main_title_back_btn);
        backNormalBtn.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);

        final ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        colorDrawable.setAlpha(0);
        rootView.setBackground(colorDrawable);
        dimView.setAlpha(0);

        DrawableCompat.setTint(backButton.getDrawable().mutate(), Color.WHITE);
        DrawableCompat.setTint(addButton.getDrawable().mutate(), Color.WHITE);
        DrawableCompat.setTint(moreButton.getDrawable().mutate(), Color.WHITE);
    }

    private boolean isActivityAlive() {
        if (activity.isFinishing()) {
            return false;
        }

        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices only
        // isFinishing is checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // When offline, only a toast is shown and no progress start is sent.
        if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {

            if (progressCallback != null) {
                progressCallback.invoke(0, activity.getString(R.string.processing_delete_data));
            }

            // Completion returns through onDeleteFinished, which posts the result onto the UI
            // thread.
            presenter.deleteSelected(this::onDeleteFinished);
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (progressCallback != null) {
            progressCallback.invoke(0, activity.getString(R.string.processing_exit_data));
        }

        // The view model reports completion to onExitFinished.
        presenter.exitAlbum(this::onExitFinished);
    }

    /**
     * Adapts the Kotlin completion function: it moves the work to the UI thread and returns null
     * in place of Unit.
     */
    private Unit onExitFinished(Boolean ret) {
        activity.runOnUiThread(() -> showExitResult(ret));
        return null;
    }

    private void showDeleteResult(Boolean result) {
        // Once the activity is finishing or destroyed, nothing runs, not even the progress end
        // signal.
        if (!isActivityAlive()) {
            return;
        }

        if (progressCallback != null) {
            progressCallback.invoke(1, "");
        }

        // Success closes the screen after the toast; failure leaves it open.
        if (result) {
            ToastUtils.showBottomTipByRes(R.string.delete_album_success, ToastUtils.TipType.TYPE_GREEN);
            activity.finish();
        } else {
            ToastUtils.showBottomTipByRes(R.string.delete_album_fail, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private Unit onDeleteFinished(Boolean ret) {
        activity.runOnUiThread(() -> showDeleteResult(ret));
        return null;
    }

    private void showExitResult(Boolean ret) {
        // Mirrors showDeleteResult for the exit outcome.
        if (!isActivityAlive()) {
            return;
        }

        if (progressCallback != null) {
            progressCallback.invoke(1, "");
        }

        if (ret) {
            ToastUtils.showBottomTipByRes(R.string.exit_album_success, ToastUtils.TipType.TYPE_GREEN);
            activity.finish();
        } else {
            ToastUtils.showBottomTipByRes(R.string.exit_album_fail, ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void onRenameConfirmed(DialogInterface dialog, int which) {
        // Reads and trims the typed name; an empty result returns before dismiss, so the dialog
        // stays open for another try.
        String name = ((ButtonDialog) dialog).getEditStr().trim();
        if (name.isEmpty()) {
            return;
        }
        dialog.dismiss();
        // The name goes to the view model and then to renameCallback only when a network is
        // connected.
        if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
            presenter.renameAlbum(name);
            if (renameCallback != null) {
                renameCallback.accept(name);
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
        }
    }


    private void showRenameKeyboard() {
        ((ButtonDialog) this.renameDialog).getEditText().requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(((ButtonDialog) this.renameDialog).getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void onTitleClick(View view) {
        // Passes the current text of the right-hand label, if a callback is set.
        if (titleClickCallback != null) {
            titleClickCallback.accept(rightTextView.getText().toString());
        }
    }

    @Nullable
    private Consumer<String> titleClickCallback;

    // 进度回调，0:开始，1:结束
    public void setProgressCallback(@Nullable Function2<Integer, String, String> progressCallback) {
        // Replaces any earlier callback; null turns the notifications off.
        this.progressCallback = progressCallback;
    }

    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        // Entry point for scroll-driven fading; values outside 0–100 are clamped in
        // updateTransparency.
        updateTransparency(progress, true);
    }

    public void setOwner(boolean owner) {
        // Call this before the first tap on the more button, since the menu is built once from
        // this flag.
        this.owner = owner;
    }

    private void onCloseClick(View view) {
        activity.onBackPressed();
    }


    public void setRenameCallback(@Nullable Consumer<String> renameCallback) {
        this.renameCallback = renameCallback;
    }
}
