/*
 * A reusable tip banner that shows one TipsItem at a time and routes clicks on it to actions.
 * bindItem stores the item in currentItem and uses its flag bits to decide which child views are
 * visible, styled and filled. onClick later reads that same stored item, including its category,
 * type and errorCode, to decide what to do. It may open a screen, start a login, resume transfers
 * or remove the tip, and it then notifies an optional TipsPushBridge. Only views inflated from the
 * layout in initViews are touched, so every constructor must run initViews before any other method
 * is called.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.stats.report.StatisticsReporter;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.transmitcore.TransmitManager;
import com.tencent.gallerymanager.ui.main.account.AccountLoginHelper;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.state.AccountStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.tips.TipsItem;
import com.tencent.gallerymanager.ui.main.tips.TipsManager;
import com.tencent.gallerymanager.ui.main.tips.TipsPushBridge;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.util.LogUtil;

/**
 * 提示组件
 */
public class TipsView2 extends RelativeLayout implements View.OnClickListener {

    /**
     * Child views are looked up once in initViews and reused on every bind, so their state carries
     * over from the previous item unless bindItem resets it.
     */
    private CustomLoadingView loadingView;
    private ImageView leftImage;
    private TextView mainText;
    private TextView subText;
    private TextView vipTagText;
    private TextView rightButton;
    private ImageView rightArrow;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TipsPushBridge tipsPushBridge;

    private TipsItem currentItem;
    private View rootLayout;
    private View boardTopView;
    private View boardBottomView;

    private View rightLayout;
    private View leftLayout;

    /**
     * Pixel widths for the right-hand button and its container, converted from 50dp and 80dp once
     * at inflation.
     */
    private int normalButtonWidth;
    private int wideButtonWidth;

    public TipsView2(Context context) {
        super(context);
        initViews();
    }

    public TipsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view, caches the children and routes clicks on the main parts,
     * including the whole root layout, to onClick. Because the root is clickable, a tap anywhere
     * on the banner reaches onClick, not only a tap on the button.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_tips_view, this, true);

        normalButtonWidth = DisplayUtils.dip2px(50.0F);
        wideButtonWidth = DisplayUtils.dip2px(80.0F);

        rightLayout = findViewById(R.id.right_rl);
        leftLayout = findViewById(R.id.left_rl);

        loadingView = (CustomLoadingView) findViewById(R.id.new_tips_clv);
        leftImage = (ImageView) findViewById(R.id.new_tips_loading_left_iv);
        mainText = (TextView) findViewById(R.id.new_tips_loading_main_tv);
        subText = (TextView) findViewById(R.id.new_tips_sub_tv);
        vipTagText = (TextView) findViewById(R.id.new_tips_vip_tag_iv);
        rightButton = (TextView) findViewById(R.id.new_tips_loading_right_tvb);
        rightArrow = (ImageView) findViewById(R.id.new_tips_loading_right_arrow);
        closeButton = (ImageView) findViewById(R.id.new_tips_loading_right_close);
        progressBar = (ProgressBar) findViewById(R.id.new_tips_progress_bar);
        rootLayout = findViewById(R.id.root_layout);
        boardTopView = findViewById(R.id.board_top_view);
        boardBottomView = findViewById(R.id.board_bottom_view);

        leftImage.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mainText.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    /**
     * The white theme only tints this view. Otherwise this view draws the card background, the
     * inner root turns plain white and the top and bottom border views are hidden. They stay
     * INVISIBLE, so they still take up layout space.
     */
    public void applyBackground(boolean whiteTheme) {
        if (whiteTheme) {
            setBackgroundColor(getResources().getColor(R.color.standard_white_f9));
        } else {
            setBackgroundResource(R.drawable.new_tips_view_bg);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.standard_white));

            boardTopView.setVisibility(INVISIBLE);
            boardBottomView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets the root to 70dp tall. The check skips setLayoutParams when the height already matches,
     * which avoids an extra layout pass on repeated calls.
     */
    public void expandHeight() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params.height != DisplayUtils.dip2px(70.0F)) {
            params.height = DisplayUtils.dip2px(70.0F);
            rootLayout.setLayoutParams(params);
            TipsView2.this.requestFocus();
        }
    }

    /**
     * Mirror of expandHeight, targeting 50dp, with the same guard against redundant relayouts.
     */
    public void shrinkHeight() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params.height != DisplayUtils.dip2px(50.0F)) {
            params.height = DisplayUtils.dip2px(50.0F);
            rootLayout.setLayoutParams(params);
            TipsView2.this.requestFocus();
        }
    }

    /**
     * A null item is ignored and the previous currentItem and views stay as they are. Each flag
     * bit is tested on its own, so any mix of parts can be shown together.
     */
    public void bindItem(TipsItem item) {
        if (item != null) {
            currentItem = item;
            // The left container is shown when either the loading spinner (flag 2) or the icon
            // (flag 4) needs it, and it collapses entirely when neither is set.
            if (item.hasFlag(4) || item.hasFlag(2))
                leftLayout.setVisibility(VISIBLE);
            else
                leftLayout.setVisibility(GONE);

            if (item.hasFlag(2)) {
                loadingView.setVisibility(View.VISIBLE);
                setLoading(true);
            } else {
                loadingView.setVisibility(View.GONE);
                setLoading(false);
            }
            if (item.hasFlag(4)) {
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setImageResource(item.iconRes);
            } else
                leftImage.setVisibility(View.GONE);

            // If flag 8 is set but mainText is empty, the view becomes visible yet keeps the text
            // from the previously bound item. The same applies to subText under flag 1024.
            if (item.hasFlag(8)) {
                mainText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.mainText))
                    mainText.setText(Html.fromHtml(item.mainText));
            } else
                mainText.setVisibility(View.GONE);

            if (item.hasFlag(1024)) {
                subText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.subText))
                    subText.setText(Html.fromHtml(item.subText));
            } else
                subText.setVisibility(View.GONE);
            if (item.hasFlag(128))
                rightArrow.setVisibility(View.VISIBLE);
            else
                rightArrow.setVisibility(View.GONE);

            // Without flag 2048 the tag is made INVISIBLE rather than GONE, so it still reserves
            // its width and the text next to it does not shift.
            if (item.hasFlag(2048)) {
                vipTagText.setVisibility(View.VISIBLE);
                vipTagText.setText(item.tagText);
            } else
                vipTagText.setVisibility(View.INVISIBLE);

            // The three button styles are applied in the order 16, 64, 32, each overwriting the
            // last. For example, an item with both 16 and 32 ends up with the wide orange style.
            if (item.hasFlag(16)) {
                rightButton.getLayoutParams().width = normalButtonWidth;
                rightButton.setBackgroundResource(R.drawable.tips_view_btn_bg);
                rightButton.setTextColor(getResources().getColor(R.color.main_bottom_tab_text_pressed));
                rightButton.setText(item.buttonText);
                rightButton.requestLayout();
                rightButton.setVisibility(View.VISIBLE);

                // The container width is kept equal to the button width so the right column grows
                // to 80dp for the wide styles.
                rightLayout.getLayoutParams().width = normalButtonWidth;
                rightLayout.requestFocus();
            }
            if (item.hasFlag(64)) {
                rightButton.getLayoutParams().width = wideButtonWidth;
                rightButton.setBackgroundResource(R.drawable.tips_view_btn_red_bg);
                rightButton.setTextColor(getResources().getColor(R.color.font_color_fen_red));
                rightButton.setText(item.buttonText);
                rightButton.requestLayout();
                rightButton.setVisibility(View.VISIBLE);

                rightLayout.getLayoutParams().width = wideButtonWidth;
                rightLayout.requestFocus();
            }
            if (item.hasFlag(32)) {
                rightButton.getLayoutParams().width = wideButtonWidth;
                rightButton.setBackgroundResource(R.drawable.tips_view_btn_orange_bg);
                rightButton.setTextColor(getResources().getColor(R.color.standard_white));
                rightButton.setText(item.buttonText);
                rightButton.requestLayout();
                rightButton.setVisibility(View.VISIBLE);

                rightLayout.getLayoutParams().width = wideButtonWidth;
                rightLayout.requestFocus();
            }

            // With no button flag set, the button is removed and the right column falls back to
            // the normal 50dp, which leaves room for the arrow or close icon.
            if (!item.hasFlag(16) && !item.hasFlag(64) && !item.hasFlag(32)) {
                rightButton.setVisibility(View.GONE);
                rightLayout.getLayoutParams().width = normalButtonWidth;
                rightLayout.requestFocus();
            }
            if (item.hasFlag(256))
                closeButton.setVisibility(View.VISIBLE);
            else
                closeButton.setVisibility(View.GONE);

            if (item.hasFlag(512)) {
                progressBar.setVisibility(View.VISIBLE);
                // Transfer types 1 and 3 get a green bar and every other type gets orange. For
                // example, type 2 with progress 40 shows a 40 filled orange bar.
                if (currentItem.type == 1 || currentItem.type == 3) {
                    updateProgress(item.getProgress(), 1);
                } else {
                    updateProgress(item.getProgress(), 2);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // 更新进度条进度
    private void updateProgress(int progress, int status) {
        // The progress value is set before the drawable is swapped. A status outside 1 to 3 keeps
        // the current drawable.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            switch (status) {
                case 1:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_drawable_green));
                    break;
                case 2:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_drawable_orange));
                    break;
                case 3:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_drawable_red));
                    break;
            }
        }
    }

    /**
     * Delegates straight to CustomLoadingView show and hide. bindItem and setVisibility call this
     * to keep the animation in step with what is shown.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        if (currentItem != null) {
            // The cast requires this view to be created with an Activity context; any other
            // context throws ClassCastException on the first click.
            Activity activity = (Activity) getContext();
            // For categories other than 4096 and 8192, any clickable part triggers the action. The
            // close icon is checked first, so it always only removes the tip, even for an item
            // that also has errorCode 1002.
            if (currentItem.category != 4096 && currentItem.category != 8192) {
                if (v.getId() == R.id.new_tips_loading_right_close) {
                    TipsManager.getInstance().removeTips(currentItem);
                } else if (currentItem.errorCode == 1002) {
                    AccountLoginHelper.create(activity).login();
                } else if (currentItem.type == 7) {
                    TipsManager.getInstance().removeTips(currentItem);
                    DisplayUtils.openTipTarget(activity);
                } else if (currentItem.type == 6) {
                    StatisticsReporter.report(80530);
                    // The flag is written and the tip is removed before login starts. The slimming
                    // screen is opened in the callback whether or not the login succeeds, because
                    // isLogin is not checked.
                    PrefStore.getInstance().putBoolean("I_F_C_U_T_C", true);
                    TipsManager.getInstance().removeTips(currentItem);
                    AccountLoginHelper.create((Activity) getContext())
                            .setTitle(getContext().getString(R.string.album_slim_login))
                            .login(new LoginCallback() {
                                @Override
                                public void onLoginResult(boolean isLogin) {
                                    AlbumSlimmingActivity.start(getContext());
                                }
                            });
                    TipsManager.getInstance().removeTips(currentItem);
                } else if (currentItem.type == 5) {
                    AccountLoginHelper.create(activity).login();
                } else if (currentItem.type == 3) {
                    //跳转到传输列表页面
                    TransmitCenterActivity.start(activity);
                } else if (currentItem.type == 1) {
                    //跳转到传输列表页面
                    TransmitCenterActivity.start(activity, true);
                } else if (currentItem.type == 2) {
                    TransmitCenterActivity.start(activity, true);
                } else if (currentItem.type == 4) {
                    TransmitCenterActivity.start(activity);
                }
            } else if (v.getId() == R.id.new_tips_loading_right_tvb) {
                // Types other than 2 and 4 have a single action: the acceleration offer for a type
                // 3 item in category 8192 with error -1024 or -1026, shown only while not already
                // accelerating and not holding VIP type 1.
                if (currentItem.type != 2 && currentItem.type != 4) {
                    if (currentItem.type == 3 && currentItem.category == 8192
                            && (currentItem.errorCode == -1024 || currentItem.errorCode == -1026)
                            && !TransmitManager.getInstance().isAccelerating()
                            && !AccountStateManager.getInstance().isVipType(1)) {
                        // 一天内用过加速则直接开通，否则启动试用
                        long lastUseTime = PrefStore.getInstance().getLong("U_A_D_TM", 0L);
                        if (System.currentTimeMillis() - lastUseTime < 86400000L) {
                            DisplayUtils.jumpToBuyPage(activity, "space");
                            LogUtil.log("ACCTEST", "ACCTEST:\u7acb\u5373\u5f00\u901a lastUseTime:" + lastUseTime);
                            StatisticsReporter.report(81223);
                        } else {
                            LogUtil.log("ACCTEST", "ACCTEST:\u8bd5\u7528\u542f\u52a8 ");
                            TransmitManager.getInstance().startAccelerate(false);
                            ToastUtils.show(R.string.transmit_downloading_accelerate_tips, ToastUtils.TipType.TYPE_GREEN);
                            StatisticsReporter.report(81221);
                        }
                    }
                } else if (currentItem.errorCode == 1002) {
                    AccountLoginHelper.create(activity).login();
                } else if (currentItem.errorCode == 1018) {
                    DisplayUtils.jumpToBuyPage(activity, "space");
                } else if (currentItem.errorCode == 1012) {
                    DisplayUtils.jumpToWebPage((Activity) getContext(), 0);
                } else if (currentItem.errorCode == 20002) {
                    DisplayUtils.jumpToWebPage((Activity) getContext(), 1);
                } else if (currentItem.type == 2) {
                    TransmitManager.getInstance().resumeTransmit();
                } else {
                    TransmitManager.getInstance().restartTransmit();
                }
            }
            // The bridge, when set, is told about every click after the built-in action has run,
            // and it receives the id of the view that was clicked.
            if (tipsPushBridge != null) {
                if (v.getId() == R.id.new_tips_loading_right_close) {
                    tipsPushBridge.onTipsClick(v.getId(), currentItem);
                } else {
                    tipsPushBridge.onTipsClick(v.getId(), currentItem);
                }
            }
            // This report is sent for every click on a type 2 or 4 item, whichever part was tapped
            // and whatever the category.
            if (currentItem.type == 2 || currentItem.type == 4) {
                StatisticsReporter.report(81146);
            }
        }
    }

    /**
     * Only one bridge is held at a time, and passing null turns the notifications off.
     */
    public void setTipsPushBridge(TipsPushBridge tipsPushBridge) {
        this.tipsPushBridge = tipsPushBridge;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            setLoading(false);
        }
        super.setVisibility(visibility);
    }

    /**
     * These getters expose the live child views, so changes callers make to them persist until the
     * next bindItem overwrites them.
     */
    public TextView getRightTextButton() {
        return rightButton;
    }

    public TextView getSubText() {
        return subText;
    }

    public TextView getMainTextRedTagText() {
        return vipTagText;
    }

    /**
     * Returns the last non-null item passed to bindItem, or null if none has been bound yet.
     */
    public TipsItem getCurrentTipsItem() {
        return currentItem;
    }
}
