/*
 * Runs the postcard detail screen in two modes: viewing today's card, where the user can like it
 * and see stamps, and composing one to post, with a photo, text and signature. onCreate calls
 * initViews, readIntent and initData in that order, and initData attaches a PostCardViewBridge
 * with this activity as its PostCardListener. The listener callbacks fill the views from the
 * loaded card, the chosen image and the like or send outcome. updatePostState switches modes and
 * the posted flag, and back navigation first leaves compose mode before the screen can finish.
 * Edits to text and signature come back through onActivityResult.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardSign;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.postcard.constants.PostCardStates;
import com.tencent.gallerymanager.ui.main.postcard.permission.PermissionChecker;
import com.tencent.gallerymanager.ui.main.postcard.bridge.PostCardViewBridge;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.PostCardUtils;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 明信片详情页
 */
public class PostCardDetailActivity extends BaseFragmentTintBarActivity implements PostCardListener, View.OnClickListener {
    private static final String TAG = PostCardDetailActivity.class.getSimpleName();
    // 标题栏
    private ImageView ivTitleBack;
    private ImageView ivTitleSetting;
    private ImageView ivTitleShare;
    private TextView tvTitleText;

    private TextView tvPost; // 投放明信片
    private TextView tvGuideUserPost; // 投放引导
    private TextView tvLike; // 赞赠明信片
    private TextView tvSendPostCard; // 发送明信片
    private TextView tvNoOneSeeTips; // 其它人不可见
    private ImageView ivPostLocal; // 本地邮戳图
    private ImageView ivPostContent; // 明信片内容图
    private TextView edPostText; // 明信片文字
    private RelativeLayout rlTopContent; // 顶部背景图
    private RelativeLayout rlPostContent; // 整个明信片
    // 签名内容
    private RelativeLayout rlPostCardSign; // 签名区域
    private TextView tvPostFrom; // 明信片署名
    private RelativeLayout rlStampLocal; // 邮戳容器
    private RelativeLayout rlStampFrom; // 其他人的发出地址
    private TextView tvChangeSign; // 换一换
    private TextView tvSignContent; // 签名内容
    private TextView tvPostFromText; // 邮戳 from
    private TextView tvPostLocalText; // 邮戳 local
    // 数据
    private PostCardItem cardInfo;
    private PostCardViewBridge presenter;
    private GlideImageLoader glideLoader;
    private String postText; // 明信片文案
    private ArrayList<PostCardSign> signs; // 签名列表
    /**
     * Read once in initData from the stored stamp setting, falling back to the default earth
     * string; playStampAnimation shows it.
     */
    private String defaultStamp; // 用户设置的邮戳地址
    private Context context;
    /**
     * True only in compose mode or after a send. updatePostState and onSwitchChanged set it, and
     * handleBack reads it to choose between leaving compose mode and closing.
     */
    private Boolean posted = false; // 判断明信片是否已被投放
    private Boolean liked = false; // 明信片是否已被点赞
    /**
     * Becomes true only when the launch path marks a push notification and the stored preference
     * allows it; handleBack then clears that preference.
     */
    private Boolean fromPushNotification = false; // 是否从推送通知进入
    /**
     * Holds the last text returned by the edit screen.
     */
    private String result;
    /**
     * Non-null means the user picked a photo; sendPostCard refuses to send without it, and leaving
     * compose mode clears it.
     */
    private AbsImageInfo imageInfo;

    /**
     * Shuffles signs in place and shows the first entry, so each tap shows a random signature and
     * may repeat the current one. For example, with three signs each has an equal chance. A null
     * or empty list only shows a tip.
     */
    private void changeSign() {
        if (CollectionUtils.isCollectionEmpty(signs)) {
            ToastUtils.showBottomTip("\u6570\u636e\u83b7\u53d6\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        Collections.shuffle(signs);
        PostCardSign sign = signs.get(0);
        if (sign != null) {
            tvSignContent.setText(sign.mSign);
        }
    }

    /**
     * true switches to compose mode and false to view mode. Every toggled view takes the opposite
     * visibility of its counterpart.
     */
    private void updatePostState(boolean isPosted) {
        tvPost.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        tvLike.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        ivTitleSetting.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        ivTitleShare.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        tvPostFrom.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        tvSendPostCard.setVisibility(isPosted ? View.VISIBLE : View.GONE);
        tvNoOneSeeTips.setVisibility(isPosted ? View.VISIBLE : View.GONE);
        rlPostCardSign.setVisibility(isPosted ? View.VISIBLE : View.GONE);
        // The local stamp follows the mode here only when the login hint is enabled. Compose mode
        // hides it anyway a few lines below.
        if (PostCardPrefs.isLoginHintEnabled()) {
            rlStampLocal.setVisibility(isPosted ? View.GONE : View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the stamp's space, so RelativeLayout siblings
        // positioned against it do not shift.
        rlStampFrom.setVisibility(isPosted ? View.INVISIBLE : View.VISIBLE);

        if (isPosted) {
            rlTopContent.setBackgroundResource(R.mipmap.post_share_main_bg);
            ivPostContent.setImageResource(R.mipmap.post_select_image);
            // The photo and text areas respond to taps only in compose mode; view mode removes
            // both listeners again.
            ivPostContent.setOnClickListener(this);
            setTintColor(R.color.post_card_share_top_bar_color);
            edPostText.setOnClickListener(this);
            // Compose mode starts with empty text, so the loaded card's wording is not sent by
            // mistake.
            edPostText.setText("");
            posted = true;
            rlStampLocal.setVisibility(View.GONE); // 清理邮戳
            tvSendPostCard.setText(getString(R.string.post_card_no_name_send));
            tvSendPostCard.setBackgroundResource(R.mipmap.post_btn_blue);
            tvGuideUserPost.setVisibility(View.VISIBLE);

            tvTitleText.setText(getString(R.string.post_card_post_string));
        } else {
            // 回到 显示明信片 主页
            if (cardInfo != null) {
                // Restores the loaded card when onCardLoaded has supplied one; otherwise it shows
                // the built-in image and placeholder text.
                glideLoader.displayUrl(ivPostContent, cardInfo.mImageUrl);
                edPostText.setText(cardInfo.mContent);
            } else {
                ivPostContent.setImageResource(R.mipmap.year_report_stamp_fangxiang);
                edPostText.setText(getString(R.string.post_card_main_edit_default));
            }
            tvGuideUserPost.setVisibility(View.GONE);
            setTintColor(R.color.transparent);
            rlTopContent.setBackgroundResource(R.mipmap.post_card_main_bg);
            ivPostContent.setOnClickListener(null);
            edPostText.setOnClickListener(null);
            posted = false;
            // Clearing the photo means a later return to compose mode needs a new pick before
            // sendPostCard will send.
            imageInfo = null; // 清除用户选择的图片
            tvTitleText.setText(getString(R.string.post_card_today_wording));
        }
    }

    /**
     * 根据文字调整本地邮戳文字margin
     */
    private void adjustLocalTextMargin(String text) {
        // The top margin is 26dp when a navigation bar exists and 30dp otherwise. The left margin
        // becomes 24dp only for text of one or two characters, so a two-character stamp name is
        // shifted right. Longer text leaves the current left margin as it is.
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) tvPostLocalText.getLayoutParams();
        if (PostCardUtils.hasNavigationBar(this)) {
            marginParams.topMargin = GalleryActionUtils.dpToPxNoActivity(26);
        } else {
            marginParams.topMargin = GalleryActionUtils.dpToPxNoActivity(30);
        }
        if (!TextUtils.isEmpty(text) && text.length() < 3) {
            marginParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(24);
        }
        tvPostLocalText.setLayoutParams(marginParams);
    }

    /**
     * 读取Intent传递的数据
     */
    private void readIntent() {
        // Any failure while reading extras is swallowed, and the default field values stay in
        // place.
        try {
            Intent intent = getIntent();
            if (null == intent) {
                return;
            }

            String path = intent.getStringExtra("post_card_path");
            // The "like_card" extra is set only by startWithLike.
            liked = intent.getBooleanExtra("like_card", false);
            if ("post_card_push_notification".equals(path)) {
                // 从推送通知进入
                ReportFacade.addItem(82701);
                // The stored flag defaults to true, so the first push entry enables the subscribe
                // dialog. handleBack stores false after showing it.
                fromPushNotification = PrefStore.getInstance().getBoolean("I_F_E_F_N", true);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initData() {
        glideLoader = new GlideImageLoader<>(this);
        presenter = new PostCardViewBridge();
        // Attach comes before reloadCachedContent. The views the callbacks fill are already bound
        // because initViews ran first.
        presenter.attach(this, context);
        presenter.reloadCachedContent();

        // posted is still false at this point, so the like button depends only on the login hint.
        // If the hint is enabled, the stamp shows as already liked and the button gets no
        // listener; otherwise it stays tappable.
        if (PostCardPrefs.isLoginHintEnabled() && !posted) {
            showLiked();
        } else {
            tvLike.setOnClickListener(this);
        }

        // A liked launch also shows the liked state. If the hint is disabled, the click listener
        // set above remains.
        if (liked) {
            showLiked();
        }

        // 主页明信片消失
        PostCardPrefs.setHomeCardShown(true);
        // Lowers the stored position by one each time the screen opens, with no lower bound here,
        // so 0 becomes -1.
        PostCardPrefs.setTopPushPosition(PostCardPrefs.getTopPushPosition() - 1);
        signs = PostCardConfigUtils.getSignList();
        defaultStamp = PrefStore.getInstance().getString("H_C_U_SETTING", getString(R.string.post_card_defalut_earth));
    }

    /**
     * Must run before readIntent and initData, because showLiked and the presenter callbacks write
     * to these views.
     */
    private void initViews() {
        ivTitleBack = (ImageView) findViewById(R.id.iv_title_back);
        ivTitleBack.setOnClickListener(this);

        ivTitleSetting = (ImageView) findViewById(R.id.iv_title_setting);
        ivTitleSetting.setOnClickListener(this);

        ivTitleShare = (ImageView) findViewById(R.id.iv_title_share);
        ivTitleShare.setOnClickListener(this);
        tvPost = (TextView) findViewById(R.id.tv_post);
        tvPost.setOnClickListener(this);
        tvLike = (TextView) findViewById(R.id.tv_like);
        tvGuideUserPost = (TextView) findViewById(R.id.tv_guide_user_post);
        ivPostLocal = (ImageView) findViewById(R.id.iv_post_local);
        ivPostContent = (ImageView) findViewById(R.id.iv_post_content);
        edPostText = (TextView) findViewById(R.id.ed_post_text);
        tvSendPostCard = (TextView) findViewById(R.id.tv_send_post_card);
        tvSendPostCard.setOnClickListener(this);
        rlTopContent = (RelativeLayout) findViewById(R.id.rl_top_content);
        tvNoOneSeeTips = (TextView) findViewById(R.id.tv_no_one_see_tips);
        // SIGN
        rlPostCardSign = (RelativeLayout) findViewById(R.id.rl_post_card_sign);
        rlPostCardSign.setOnClickListener(this);
        tvPostFrom = (TextView) findViewById(R.id.tv_post_from);
        rlStampLocal = (RelativeLayout) findViewById(R.id.rl_stamp_local);
        rlStampFrom = (RelativeLayout) findViewById(R.id.rl_stamp_from);
        tvChangeSign = (TextView) findViewById(R.id.tv_change_sign);
        tvChangeSign.setOnClickListener(this);
        tvSignContent = (TextView) findViewById(R.id.tv_sign_content);
        tvPostFromText = (TextView) findViewById(R.id.tv_post_from_text);
        tvPostLocalText = (TextView) findViewById(R.id.tv_post_local_text);
        rlPostContent = (RelativeLayout) findViewById(R.id.rl_post_content);
        RelativeLayout rlMainLayout = (RelativeLayout) findViewById(R.id.rl_main_layout);
        tvTitleText = (TextView) findViewById(R.id.tv_title_text);

        // Sizing needs rlPostContent and ivPostContent, so it runs after they are found.
        adjustLayoutSize();
    }


    /**
     * Adds no extras, so the screen opens in plain view mode. A failed launch is only logged.
     */
    public static void start(Activity from) {

        ReportFacade.addItem(82703);

        Intent intent = new Intent();
        intent.setClass(from, PostCardDetailActivity.class);

        try {
            from.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity. The like extra is added
     * only when true, and a missing extra already reads as false.
     */
    public static void startWithLike(Context context, boolean likedCard) {

        ReportFacade.addItem(82703);

        Intent intent = new Intent();
        if (likedCard) {
            intent.putExtra("like_card", true);
        }
        intent.setClass(context, PostCardDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次使用已点赞
     */
    private void showLiked() {
        tvLike.setText(getString(R.string.post_card_liked));
        tvLike.setBackgroundResource(R.mipmap.post_btn_gray);
        PrefStore.getInstance().putBoolean("I_P_C_H_L", true);
        String localStamp = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        rlStampLocal.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(localStamp)) {
            localStamp = getString(R.string.post_card_defalut_earth);
            // 上报：首次使用默认使用地球
            ReportFacade.addItem(82946);
        }
        // Names longer than three characters get the wider stamp image. For example, a
        // five-character name uses put_stamp_more, and a two-character name uses
        // post_card_from_stamp plus the 24dp left margin.
        if (localStamp.length() > 3) {
            ivPostLocal.setImageResource(R.mipmap.put_stamp_more);
        } else {
            ivPostLocal.setImageResource(R.mipmap.post_card_from_stamp);
        }
        adjustLocalTextMargin(localStamp);
        tvPostLocalText.setText(localStamp);
    }

    /**
     * Does nothing without a presenter. onClick removes the like listener after this, so only the
     * first tap counts.
     */
    private void likeCard() {
        if (presenter != null) {
            presenter.markLoginHintShown();
            playStampAnimation();
        }
    }

    /**
     * In compose mode, back returns to view mode without finishing. A push-notification entry also
     * shows the subscribe dialog once and stores false so it is not shown again.
     */
    private void handleBack() {
        if (posted) {
            updatePostState(false);
            if (fromPushNotification) {
                ReportFacade.addItem(83007);
                PostCardUtils.showSubscribeDialog(this, true);
                PrefStore.getInstance().putBoolean("I_F_E_F_N", false);
            }
            return;
        } else {
            Boolean guide = PrefStore.getInstance().getBoolean("I_F_A_O_S", false);
            ReportFacade.addItem(82717);
            // The open-window dialog replaces finishing only when all four hold: no permission,
            // WeChat notify on, guide enabled and the guide flag not yet stored. In that case the
            // screen stays open.
            if (!PermissionChecker.hasPermission(this) && PostCardPrefs.isWeChatNotifyOn() && PostCardPrefs.isGuideEnabled() && !guide) { // 引导页面处理
                ReportFacade.addItem(82976);
                PostCardUtils.showOpenWindowDialog(this);
            } else {
                finish();
            }
        }
    }

    /**
     * Origins longer than four characters get a 10dp left margin. An empty origin leaves the text
     * the layout already holds.
     */
    private void showCardFrom() {
        rlStampFrom.setVisibility(View.VISIBLE);
        if (cardInfo != null) {
            String cardFrom = cardInfo.mCardFrom;
            if (!TextUtils.isEmpty(cardFrom)) {
                if (cardFrom.length() > 4) {
                    RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) tvPostFromText.getLayoutParams();
                    marginParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(10);
                    tvPostFromText.setLayoutParams(marginParams);
                }
                tvPostFromText.setText(cardFrom);
            }
        }
    }

    /**
     * 盖邮戳动画
     */
    private void playStampAnimation() {
        if (PostCardPrefs.isLoginHintEnabled()) {
            ScaleAnimation anim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.post_card_stamp);
            // The scale is not kept after the animation ends, and the end listener leaves the
            // stamp visible at normal size.
            anim.setFillAfter(false);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rlStampLocal.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rlStampLocal.startAnimation(anim);
            // The image and text are set just after the animation starts, so the stamp animates
            // with its final content. It uses the same length rule as showLiked.
            if (defaultStamp.length() > 3) {
                ivPostLocal.setImageResource(R.mipmap.put_stamp_more);
            } else {
                ivPostLocal.setImageResource(R.mipmap.post_card_from_stamp);
            }
            if (defaultStamp != null && defaultStamp.equals(getString(R.string.post_card_defalut_earth))) {
                // 上报：使用默认地球邮戳
                ReportFacade.addItem(82946);
            }
            adjustLocalTextMargin(defaultStamp);
            tvPostLocalText.setText(defaultStamp);
        }
    }

    /**
     * Sizes from the screen: the card is 60% of the height and 86% of the width, with a top margin
     * of 15.625% of the height, and the photo is 29.68% of the height. For example, on 1080x1920
     * the card is 928x1152 with a 300px top margin, and the photo is 569px tall.
     */
    private void adjustLayoutSize() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) rlPostContent.getLayoutParams();
        marginParams.height = (int) (0.6 * screenHeight);
        marginParams.width = (int) (screenWidth * 0.86);
        marginParams.topMargin = (int) (0.15625 * screenHeight);
        rlPostContent.setLayoutParams(marginParams);

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivPostContent.getLayoutParams();
        imageParams.height = (int) (screenHeight * 0.2968);
        ivPostContent.setLayoutParams(imageParams);
    }

    /**
     * Checks the network first, then requires a picked photo. The text is trimmed only when
     * non-empty. Empty text leaves postText at its previous value, which is null before any send.
     */
    private void sendPostCard() {
        if (!NetworkUtils.isNetConnected(this)) {
            ToastUtils.showBottomTip(getString(R.string.no_network_connect), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        if (presenter != null) {
            if (imageInfo != null) {
                String content = edPostText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    postText = content.trim();
                }
                presenter.sendPostCard(postText);
            } else {
                ToastUtils.showBottomTip(getString(R.string.post_card_select_image_edit), ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    /**
     * Both outcomes turn the like button grey. Only the label and the toast color differ.
     */
    @Override
    public void onSaveStateChanged(boolean isSuccess) {
        if (isSuccess) {
            tvLike.setText(getString(R.string.post_card_has_liked));
            ToastUtils.showTopTip(getString(R.string.post_card_like_success), ToastUtils.TipType.TYPE_GREEN);
        } else {
            ToastUtils.showTopTip(getString(R.string.post_card_liked_failed), ToastUtils.TipType.TYPE_ORANGE);
            tvLike.setText(getString(R.string.post_card_liked_fail));
        }
        tvLike.setBackgroundResource(R.mipmap.post_btn_gray);
    }

    /**
     * The send button shows the sent label and turns grey even when sending fails. Only the toast
     * reflects the outcome.
     */
    @Override
    public void onSwitchChanged(boolean isSuccess) {
        ToastUtils.showTopTip(isSuccess ? getString(R.string.post_card_send_success) : getString(R.string.post_card_send_fail)
                , isSuccess ? ToastUtils.TipType.TYPE_GREEN : ToastUtils.TipType.TYPE_ORANGE);
        tvSendPostCard.setText(getString(R.string.post_card_sended));
        tvSendPostCard.setBackgroundResource(R.mipmap.post_btn_gray);
        // 控制为已经发送
        posted = Boolean.TRUE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 60000 updates the views.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 只处理编辑页返回的结果
        if (requestCode != 60000) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            result = bundle.getString("result");
            // getInt returns 0 when the key is missing. The value is boxed, so it is compared with
            // equals against the two states, and an unmatched value changes nothing.
            Integer requestCodeBundle = bundle.getInt("request_code");
            if (requestCodeBundle.equals(PostCardStates.STATE_READY)) { // 明信片内容的编辑
                if (!TextUtils.isEmpty(result)) {
                    ReportFacade.addItem(82712);
                }
                edPostText.setText(result);
            } else if (requestCodeBundle.equals(PostCardStates.STATE_DEFAULT)) { // 签名编辑
                tvSignContent.setText(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back: // 返回
                handleBack();
                break;
            case R.id.iv_title_share: // 分享
                // 上报：点击明信片详情页分享按钮
                ReportFacade.addItem(82715);
                PostCardShareActivity.start(this);
                break;
            case R.id.tv_post: // 投放
                // 上报：点击“投放明信片”
                ReportFacade.addItem(82708);
                updatePostState(true);
                break;
            case R.id.tv_like: // 赞赠
                // 上报：点击明信片详情页“赞赠”按钮
                ReportFacade.addItem(82714);
                likeCard();
                // Removing the listener makes liking a one-time action for this screen.
                tvLike.setOnClickListener(null);
                break;
            case R.id.iv_title_setting: // 设置
                PostCardSettingActivity.start(this);
                break;
            case R.id.iv_post_content: // 选择照片
                // 上报：点击“选择照片”
                if (presenter != null) {
                    ReportFacade.addItem(82709);
                    presenter.selectPhoto();
                }
                break;
            case R.id.tv_send_post_card: // 发送
                // 上报：点击发送明信片
                ReportFacade.addItem(82713);
                sendPostCard();
                break;
            case R.id.ed_post_text: // 说点什么
                // 上报：进入明信片文字编辑页
                ReportFacade.addItem(82710);
                // The text and signature editors are both given the current text and signature;
                // the state tells them apart, and onActivityResult routes the returned text by
                // that state.
                PostCardEditActivity.launch(this, PostCardStates.STATE_READY,
                        edPostText.getText().toString(), tvSignContent.getText().toString());
                break;
            case R.id.rl_post_card_sign: // 编辑签名
                PostCardEditActivity.launch(this, PostCardStates.STATE_DEFAULT,
                        edPostText.getText().toString(), tvSignContent.getText().toString());
                break;
            case R.id.tv_change_sign: // 更换签名
                changeSign();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_card_layout);
        // context must be set before initData, which hands it to presenter.attach.
        context = this;
        initViews();
        readIntent();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Detaching releases the presenter's reference to this activity.
        super.onDestroy();
        // 释放消息监听器
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onRefresh() {
        ToastUtils.showBottomTip(getString(R.string.post_card_no_receive), ToastUtils.TipType.TYPE_ORANGE);
    }

    @Override
    public void onImageSelected(AbsImageInfo imageInfo) {
        if (null != imageInfo) {
            this.imageInfo = imageInfo;
            glideLoader.displayThumbnail(ivPostContent, imageInfo);
            // 上报：选择图片
            ReportFacade.addItem(82711);
        }
    }

    @Override
    public void onCardLoaded(PostCardItem item) {
        if (item != null) {
            cardInfo = item;
            edPostText.setText(item.mContent);
            glideLoader.displayUrl(ivPostContent, item.mImageUrl);
            tvPostFrom.setText(item.mSignature);
            showCardFrom();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }
}
