/*
 * Renders one TipInfo as a banner row. showTipsItem reads the item's bit flags and shows, hides or
 * restyles each child, so one inflated layout serves every kind of tip. Each constructor calls
 * initViews after the superclass constructor, so the child views are cached once. Every tappable
 * child reports to this view, whose onClick hands the tap to AbsTipsView. The item last shown and
 * the display listener are kept here for AbsTipsView's getters, while height, loading and progress
 * are changed through separate methods.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TipsView extends AbsTipsView {
    /**
     * Set from outside through setTipsPushBridge; this class only stores and returns it.
     */
    private TipsDisplayListener tipsPushBridge;

    private CustomLoadingView loadingView;
    private ImageView leftImage;
    private TextView mainText;
    private TextView subText;
    private TextView vipTagText;
    private TextView rightButton;
    private ImageView rightArrow;
    private ImageView rightClose;
    private View rootLayout;
    private View boardTopView;
    private View boardBottomView;
    private View rightLayout;
    private View leftLayout;
    private ProgressBar progressBar;

    /**
     * Right-hand widths in pixels, computed once from 50 dp and 80 dp. The normal width goes with
     * the plain button and the wide width goes with the red and orange buttons.
     */
    private int normalWidth;
    private int wideWidth;

    /**
     * The last non-null item passed to showTipsItem; it stays null until the first one arrives.
     */
    private TipInfo currentTipsItem;

    public TipsView(Context context) {
        super(context);
        initViews();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout straight into this view because attach is true, then caches the
     * children. Every lookup must come after the inflate, or findViewById finds nothing.
     */
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.new_tips_view, this, true);
        normalWidth = GalleryActionUtils.dpToPxNoActivity(50.0F);
        wideWidth = GalleryActionUtils.dpToPxNoActivity(80.0F);
        rightLayout = findViewById(R.id.right_rl);
        leftLayout = findViewById(R.id.left_rl);
        loadingView = (CustomLoadingView) this.findViewById(R.id.new_tips_clv);
        leftImage = (ImageView) this.findViewById(R.id.new_tips_loading_left_iv);
        mainText = (TextView) this.findViewById(R.id.new_tips_loading_main_tv);
        subText = (TextView) this.findViewById(R.id.new_tips_sub_tv);
        vipTagText = (TextView) this.findViewById(R.id.new_tips_vip_tag_iv);
        rightButton = (TextView) this.findViewById(R.id.new_tips_loading_right_tvb);
        rightArrow = (ImageView) this.findViewById(R.id.new_tips_loading_right_arrow);
        rightClose = (ImageView) this.findViewById(R.id.new_tips_loading_right_close);
        progressBar = (ProgressBar) this.findViewById(R.id.new_tips_progress_bar);
        rootLayout = this.findViewById(R.id.root_layout);
        boardTopView = this.findViewById(R.id.board_top_view);
        boardBottomView = this.findViewById(R.id.board_bottom_view);

        // 设置点击事件
        leftImage.setOnClickListener(this);
        // All these children share this view as listener, so one handler receives every tap and
        // can tell which child was hit from its View argument.
        loadingView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mainText.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rightClose.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    /**
     * showTipsItem and setVisibility both start and stop the animation through this method.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    /**
     * Writes the 50 dp height only when the current height differs, so repeated calls cause no
     * extra layout pass. setExpandedHeight does the same with 70 dp.
     */
    public void setCollapsedHeight() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params.height != GalleryActionUtils.dpToPxNoActivity(50.0F)) {
            params.height = GalleryActionUtils.dpToPxNoActivity(50.0F);
            rootLayout.setLayoutParams(params);
            requestFocus();
        }
    }

    public void setExpandedHeight() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params.height != GalleryActionUtils.dpToPxNoActivity(70.0F)) {
            params.height = GalleryActionUtils.dpToPxNoActivity(70.0F);
            rootLayout.setLayoutParams(params);
            requestFocus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Stops the loading animation before the banner becomes invisible or gone, so it does not
        // keep running while unseen.
        if (visibility != View.VISIBLE) {
            setLoading(false);
        }
        super.setVisibility(visibility);
    }

    /**
     * Passes every tap from the children registered in initViews to AbsTipsView's handler
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Sets the bar value, then swaps the drawable: code 1 gives green, 2 orange and 3 red. Any
     * other code changes only the value and keeps the previous drawable.
     */
    private void updateProgress(int progress, int color) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            switch (color) {
                case 3:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_red));
                    break;
                case 2:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_orange));
                    break;
                case 1:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_green));
                    break;
            }
        }
    }

    /**
     * A null item is ignored, and the previous item stays on screen and in currentTipsItem. Each
     * flag below sets its view both ways, except the three button styles, which are settled
     * together.
     */
    public void showTipsItem(TipInfo tipInfo) {
        if (tipInfo == null) {
            return;
        }
        this.currentTipsItem = tipInfo;
        // The left container is needed when the loading view (flag 2) or the icon (flag 4) will
        // show. With neither flag, the container and both children are hidden.
        if (tipInfo.hasFlag(2) || tipInfo.hasFlag(4)) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }

        // 显示 loading 动画
        if (tipInfo.hasFlag(2)) {
            loadingView.setVisibility(VISIBLE);
            setLoading(true);
        } else {
            loadingView.setVisibility(GONE);
            setLoading(false);
        }


        // 显示左侧的图标
        if (tipInfo.hasFlag(4)) {
            leftImage.setVisibility(View.VISIBLE);
            // status is used directly as a drawable resource id.
            leftImage.setImageResource(tipInfo.status);

        } else {
            leftImage.setVisibility(View.GONE);
        }

        // 显示主标题栏
        if (tipInfo.hasFlag(8)) {
            mainText.setVisibility(View.VISIBLE);
            // An empty title leaves the old text in place, so a reused view showing an item with
            // flag 8 and no title keeps the previous title.
            if (!TextUtils.isEmpty(tipInfo.title)) {
                mainText.setText(Html.fromHtml(tipInfo.title));
            }
        } else {
            mainText.setVisibility(View.GONE);
        }

        // 显示副标题栏
        if (tipInfo.hasFlag(1024)) {
            subText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tipInfo.subtitle)) {
                subText.setText(Html.fromHtml(tipInfo.subtitle));
            }
        } else {
            subText.setVisibility(View.GONE);
        }

        // 显示向右的箭头
        if (tipInfo.hasFlag(128)) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        // 显示vip标识栏
        if (tipInfo.hasFlag(2048)) {
            // The tag takes the item's buttonText. When off, it is INVISIBLE rather than GONE, so
            // it keeps its space in the layout.
            vipTagText.setVisibility(View.VISIBLE);
            vipTagText.setText(tipInfo.buttonText);
        } else {
            vipTagText.setVisibility(View.INVISIBLE);
        }

        // 是否显示右侧正常按钮
        if (tipInfo.hasFlag(16)) {
            // Flags 16, 64 and 32 are applied in that order, and each one overwrites width,
            // background, colour and text. With several set, the last one wins: 16 and 32 together
            // give the 80 dp orange style.
            rightButton.getLayoutParams().width = normalWidth;
            rightButton.setBackgroundResource(R.drawable.tips_view_btn_bg);
            rightButton.setTextColor(getResources().getColor(R.color.main_bottom_tab_text_pressed));
            // The button label is taken from actionUrl.
            rightButton.setText(tipInfo.actionUrl);
            rightButton.requestLayout();
            rightButton.setVisibility(View.VISIBLE);
            rightLayout.getLayoutParams().width = normalWidth;
            rightLayout.requestFocus();
        }

        // 显示右侧红色按钮
        if (tipInfo.hasFlag(64)) {
            rightButton.getLayoutParams().width = wideWidth;
            rightButton.setBackgroundResource(R.drawable.tips_view_btn_red_bg);
            rightButton.setTextColor(getResources().getColor(R.color
                    .font_color_fen_red));
            rightButton.setText(tipInfo.actionUrl);
            rightButton.requestLayout();
            rightButton.setVisibility(View.VISIBLE);
            rightLayout.getLayoutParams().width = wideWidth;
            rightLayout.requestFocus();
        }

        // 显示右侧橙色按钮
        if (tipInfo.hasFlag(32)) {
            rightButton.getLayoutParams().width = wideWidth;
            rightButton.setBackgroundResource(R.drawable.tips_view_btn_orange_bg);
            rightButton.setTextColor(getResources().getColor(R.color
                    .standard_white));
            rightButton.setText(tipInfo.actionUrl);
            rightButton.requestLayout();
            rightButton.setVisibility(View.VISIBLE);
            rightLayout.getLayoutParams().width = wideWidth;
            rightLayout.requestFocus();
        }

        // With none of the three button flags, the button is removed and the right container goes
        // back to the 50 dp width.
        if (!tipInfo.hasFlag(16) && !tipInfo.hasFlag(64) && !tipInfo.hasFlag(32)) {
            rightButton.setVisibility(View.GONE);
            rightLayout.getLayoutParams().width = normalWidth;
            rightLayout.requestFocus();
        }

        // 右侧的关闭按钮
        if (tipInfo.hasFlag(256)) {
            rightClose.setVisibility(View.VISIBLE);
        } else {
            rightClose.setVisibility(View.GONE);
        }

        // 右侧的下载进度栏
        if (tipInfo.hasFlag(512)) {
            progressBar.setVisibility(View.VISIBLE);
            // Types 1 and 3 get the green drawable and every other type gets orange. For example,
            // a type 2 item at 40 percent sets progress 40 with the orange drawable.
            if (currentTipsItem.type == 1 || currentTipsItem.type == 3) {
                updateProgress(tipInfo.getPercent(), 1);
            } else {
                updateProgress(tipInfo.getPercent(), 2);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public TipInfo getCurrentTipsItem() {
        return currentTipsItem;
    }

    /**
     * Returns the tag view that flag 2048 fills from buttonText, so callers can change it after
     * showTipsItem.
     */
    public TextView getMainTextRedTagText() {
        return vipTagText;
    }

    @Override
    public TipsDisplayListener getTipsPushBridge() {
        return tipsPushBridge;
    }

    @Override
    public void setTipsPushBridge(TipsDisplayListener bridge) {
        this.tipsPushBridge = bridge;
    }

    /**
     * Ignores its argument; this view keeps no temporary-visible state.
     */
    public void setTempVisibleState(boolean tempVisible) {
        //do nothing;
    }

    /**
     * Exposes the right button for callers. The next showTipsItem rewrites its width, background,
     * colour and text only when one of flags 16, 64 or 32 is set.
     */
    public TextView getRightTextButton() {
        return rightButton;
    }

    public TextView getSubText() {
        return subText;
    }
}
