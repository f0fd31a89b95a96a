/*
 * Shows a full-screen guide popup with a baby account's round portrait; tapping the portrait
 * closes the guide and opens that account's timeline. Callers set or pass an account and then show
 * the popup against an anchor view. The account held in the field is the one the portrait click
 * uses later. Any dismissal records in preferences that the guide has been seen.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumMainTimelineActivity;
import com.tencent.gallerymanager.prefs.PrefStore;

public class BabyGuidePopup {

    private final PopupWindow popupWindow;
    private BabyAccount account;
    private ImageView headPortraitView;

    public BabyGuidePopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_pop_window, null);

        // Width and height match the parent, and the last argument makes the popup focusable, so
        // it covers the screen and receives key events such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // Setting a background drawable lets the popup close on outside touches and on back; an
        // empty ColorDrawable keeps it transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal path, whether a portrait tap, back or an outside touch,
                // so the flag is set even if the user never taps the portrait.
                PrefStore.getInstance().putBoolean("baby_album_move_guide", true);
            }
        });
        setupViews(view);
    }

    private void setupViews(View view) {
        RelativeLayout contentLayout = view.findViewById(R.id.guide_layout_content);
        headPortraitView = view.findViewById(R.id.head_portrait_iv);
        // Dismisses first, which also sets the seen flag, and then opens the timeline only when an
        // account is set; with no account the tap just closes the guide.
        headPortraitView.setOnClickListener(view1 -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (account != null) {
                BabyAlbumMainTimelineActivity.startWithAccount(view1.getContext(), account, 256);
            }
        });
    }

    public void setAccount(BabyAccount account) {
        this.account = account;
    }

    /**
     * Returns false without showing anything when either the anchor or the stored account is null.
     */
    public boolean show(View anchorView) {
        if (anchorView != null && account != null) {
            return showWithAccount(anchorView, account);
        }
        return false;
    }

    public boolean showWithAccount(View anchorView, BabyAccount account) {
        this.account = account;

        // Skips showAtLocation when the popup is already showing, so a repeated call only
        // refreshes the account and the portrait.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }

        // With no portrait, the image view keeps whatever it showed before.
        if (account != null && !TextUtils.isEmpty(account.portrait)) {
            Glide.with(headPortraitView.getContext())
                    .load(account.portrait)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headPortraitView);
        }

        // Reports whether the popup is showing after the call, which is also true when it was
        // already showing.
        return popupWindow.isShowing();
    }

    /** True while the guide is showing over the window the given view is attached to. */
    public boolean isShowingIn(View view) {
        // Checks only that the popup is showing and that the view has a window token; it does not
        // compare the popup's window with the view's window.
        return popupWindow != null && popupWindow.isShowing() && view != null && view.getWindowToken() != null;
    }
}
