/*
 * Shows a full-screen guide overlay, inflated once in the constructor into a focusable PopupWindow
 * and displayed by show(). bindViews sizes the highlighted area and wires two buttons: one only
 * closes the overlay, the other closes it and then forwards the click to the listener given at
 * construction. Every close, whichever way it happens, stores a boolean preference marking the
 * guide as shown.
 */
package com.tencent.gallerymanager.business.phototemplate.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.util.ScreenUtils;

public class GuidePopup {
    private PopupWindow popupWindow;
    private View.OnClickListener clickListener;
    private TextView knowButton;
    private TextView beautyText;
    private View beautyLayout;

    public GuidePopup(BaseFragmentActivity context, View.OnClickListener listener) {
        clickListener = listener;
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_template_guide, null);
        // The last argument makes the popup focusable, so it takes key input while open;
        // MATCH_PARENT on both sides covers the whole window.
        popupWindow  = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchable(true);
        // Returning false consumes nothing here and leaves every touch to the popup's normal
        // handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for a close from either button and for any other dismissal, so the flag is
                // written however the guide ends.
                PrefStore.getInstance().putBoolean("has_show_template_beauty_guide",true);
            }
        });
        bindViews(inflate);
    }

    private void bindViews(View contentView) {
        knowButton = contentView.findViewById(R.id.tv_know_beauty);
        beautyLayout = contentView.findViewById(R.id.ly_beauty);
        beautyText = contentView.findViewById(R.id.tv_beauty);

        // The cast requires ly_beauty to sit directly in a ConstraintLayout. Width is a quarter of
        // the screen and the left margin two quarters: on a 1080-pixel screen the area is 270 wide
        // starting at x = 540.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) beautyLayout.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth() / 4);
        params.setMargins(params.width * 2,0,0,0);
        beautyLayout.setLayoutParams(params);

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }

            }
        });
        //点击美颜
        beautyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the listener runs, so the overlay is gone and the
                // flag stored when the click is handled.
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                if(clickListener != null){
                    clickListener.onClick(v);
                }

            }
        });
    }

    public void show(View parentView){
        if(popupWindow != null){
            // NO_GRAVITY with offset 0,0 pins the full-screen popup to the top-left of the
            // parent's window.
            popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,0,0);
        }
    }
}
