/*
 * Bottom toolbar for a big-photo screen that inflates a layout with a main button row and a second
 * "more" row, then hides both the whole bar and the second row. Callers show the bar with
 * showEditor and switch rows with animateMoreLayout, which slides one row out and the other in
 * sideways. One click listener passed to setOnClickListener is attached to every button, so the
 * handler must tell them apart by view id.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ScreenUtils;

public class BigPhotoBottomEditView<E> extends RelativeLayout {

    private LinearLayout bottomEditorLayout;
    /**
     * Second button row, GONE after inflation and shown only by animateMoreLayout(true).
     */
    private RelativeLayout bottomEditorLayoutMore;

    public View backupLayout;// 备份
    private View shareLayout;// 分享
    private View momentLayout;
    private View removeLayout;// 删除
    private View moreLayout;// 更多
    private View beautyLayout;// 美化
    private View favoriteLayout;// 收藏
    private View lockLayout;// 保护相册
    private View backLayout;// 返回

    public BigPhotoBottomEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigPhotoBottomEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context){
        // The findViewById calls below need these ids in the inflated layout, or the casts and
        // later setVisibility/setOnClickListener calls fail.
        LayoutInflater.from(context).inflate(R.layout.bottom_editor_bar_view_big_photo, this);
        this.bottomEditorLayout = (LinearLayout) this.findViewById(R.id.bottom_editor_bar_layout);
        this.bottomEditorLayoutMore = (RelativeLayout) this.findViewById(R.id.bottom_editor_bar_layout_more);
        // Only the main row is visible at first; animateMoreLayout swaps rows later.
        this.bottomEditorLayoutMore.setVisibility(GONE);
        this.backupLayout = this.findViewById(R.id.detail_photo_backup_layout);
        this.shareLayout = this.findViewById(R.id.detail_photo_share_layout);
        this.momentLayout = this.findViewById(R.id.detail_photo_moment_layout);
        this.removeLayout = this.findViewById(R.id.detail_photo_remove_layout);
        this.moreLayout = this.findViewById(R.id.detail_photo_more_layout);
        this.beautyLayout = this.findViewById(R.id.detail_photo_more_beauty_layout);
        this.favoriteLayout = this.findViewById(R.id.detail_photo_more_favorite_layout);
        this.lockLayout = this.findViewById(R.id.detail_photo_more_lock_layout);
        this.backLayout = this.findViewById(R.id.detail_photo_more_back_layout);

        // The whole bar stays hidden until showEditor makes it visible.
        this.setVisibility(GONE);
    }

    /**
     * Slides both rows by the screen width over 300 ms. With width 1080 and show true, the main
     * row moves from 0 to -1080 (out to the left) while the more row moves from 1080 to 0 (in from
     * the right); show false runs the same paths in reverse.
     */
    public void animateMoreLayout(final boolean show){
        final int parentWidth = ScreenUtils.getScreenWidth();
        TranslateAnimation outAnimation, inAnimation;
        outAnimation = new TranslateAnimation(show ? 0 : -parentWidth, show ? -parentWidth : 0, 0, 0);
        outAnimation.setDuration(300);
        inAnimation = new TranslateAnimation(show ? parentWidth : 0, show ? 0 : parentWidth, 0, 0);
        inAnimation.setDuration(300);
        bottomEditorLayout.startAnimation(outAnimation);
        bottomEditorLayoutMore.startAnimation(inAnimation);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both rows must be drawn while they move, or the row that is leaving would vanish
                // at once instead of sliding out.
                bottomEditorLayout.setVisibility(VISIBLE);
                bottomEditorLayoutMore.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomEditorLayout.setVisibility(VISIBLE);
                bottomEditorLayoutMore.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Final visibility is set only when the in-animation ends; both animations last
                // 300 ms, so the out-animation is done too. For show true only the more row stays;
                // for show false only the main row stays.
                bottomEditorLayout.setVisibility(show ? GONE : VISIBLE);
                bottomEditorLayoutMore.setVisibility(show ? VISIBLE : GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * 显示图片操作编辑器
     *
     */
    public void showEditor(boolean hasFace) {
        // Shows the bar and makes the remove and share buttons visible.
        this.setVisibility(View.VISIBLE);
        this.removeLayout.setVisibility(View.VISIBLE);
        this.shareLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Attaches the listener to each of the nine buttons and never calls super, so a tap on the
     * bar's own background has no listener from here. The handler should branch on the clicked
     * view's id, for example the more button opening the second row.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.backupLayout.setOnClickListener(onClickListener);
        this.shareLayout.setOnClickListener(onClickListener);
        this.momentLayout.setOnClickListener(onClickListener);
        this.removeLayout.setOnClickListener(onClickListener);
        this.moreLayout.setOnClickListener(onClickListener);
        this.beautyLayout.setOnClickListener(onClickListener);
        this.favoriteLayout.setOnClickListener(onClickListener);
        this.lockLayout.setOnClickListener(onClickListener);
        this.backLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
