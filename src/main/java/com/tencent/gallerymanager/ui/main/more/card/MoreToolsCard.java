/*
 * Drives the tools grid and the banner on the More screen: a fixed list of tool items feeds a
 * four-column ToolAdapter, and taps are dispatched by item key, with keys from 10100 up reserved
 * for ads. Ads, the banner, coupon status, the post card and the permission item are worked out on
 * ThreadPoolManager threads and applied through activity.runOnUiThread. release() unregisters the
 * tips callback and clears activity, which is how pending work learns the card is gone. The host
 * calls refreshOnResume() to re-check invite, banner and permission state. Transfer tips update
 * the transfer item's counter text, and a scroll listener reports when the tools and permission
 * rows come into view.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.advertisement.ads.MoreFragAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.model.SelectionItem;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.coupon.CouponApi;
import com.tencent.gallerymanager.coupon.CouponLoginManager;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.RedDotSettings;
import com.tencent.gallerymanager.recentdelete.ui.RecentDeleteActivity;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.ui.main.more.InviteGetVipFullActivity;
import com.tencent.gallerymanager.ui.main.more.PermissionListActivity;
import com.tencent.gallerymanager.ui.main.more.paylog.ToolAdapter;
import com.tencent.gallerymanager.ui.main.postcard.view.PostCardDetailActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransmitCenterActivity;
import com.tencent.gallerymanager.ui.view.RLScrollView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;

import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 更多界面的工具卡片选择
 */
public class MoreToolsCard implements View.OnClickListener, TipsDisplayListener {

    public static final String TAG = MoreToolsCard.class.getSimpleName();
    private SelectionItem couponItem;
    /**
     * Initial grid contents in display order; the adapter is built over this list, and ad, post
     * card and permission items are inserted into the adapter later.
     */
    ArrayList<SelectionItem> tools;
    private ToolAdapter toolsAdapter;
    private SelectionItem albumItem;
    /**
     * Set to null by release(); the background tasks copy it into a local before checking it, so
     * the null check and the later use see the same reference.
     */
    Activity activity;
    /**
     * Maps ad item keys (10100 plus the ad's index in the sorted list) to their ads; it is created
     * by loadAdList only when ads exist, and openAdItem reads it only for keys that addAdItem has
     * inserted.
     */
    private ArrayMap<Integer, MoreFragAd> adsByPosition;
    /**
     * Set by BannerImageTask after the banner image is shown; while non-null, loadBannerAd does
     * nothing and taps on the banner image are handled.
     */
    MoreFragAd bannerAd;
    CardView bannerCard;
    ImageView bannerImage;
    private RLScrollView scrollView;
    private RecyclerView toolsRecycler;
    /**
     * Set above 400 px and reset below 200 px, so the scroll report fires once per pass beyond the
     * threshold rather than on every scroll event.
     */
    private boolean scrolledPastBanner;
    /**
     * toolsExposed and permissionExposed make each exposure report happen at most once per card
     * instance.
     */
    private boolean toolsExposed;
    private boolean permissionExposed = false;
    /**
     * Static, so a request made before the card exists survives until a constructor sees it;
     * resetScrollFlag() clears it.
     */
    public static boolean scrollToToolsPending = false;
    private SelectionItem faceShotItem;
    private SelectionItem recentDeleteItem;
    private SelectionItem permissionItem;
    private SelectionItem transmitItem;
    private SelectionItem postCardItem;
    private SelectionItem freeRomItem;

    /**
     * Dispatches grid taps by item key: 10000 to 10007 are the built-in tools, 10100 and above are
     * ad items, and keys in between do nothing beyond the three reports.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int pos) {
            ReportFacade.addItem(83939);
            ReportFacade.addItem(84677);
            ReportFacade.addItem(84682);
            // A missing adapter or a null item at pos ends the tap after the reports.
            SelectionItem item = (toolsAdapter == null ? null : toolsAdapter.getItem(pos));
            if (item == null) {
                return;
            }
            switch (item.getKey()) {
                case 10000:
                    ReportFacade.addItem(83960);
                    ReportFacade.addItem(85006);
                    //点击逛相册 如果是微信已经安装
                    if (WechatManager.getInstance().isWxInstalled()) {
                        // Built only when isWxInstalled() is true; the negative button carries the
                        // confirm label and launches the mini program, while the positive button
                        // carries the cancel label and only dismisses.
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, FrameActivity.class);
                        builder.setTitleRes(R.string.going_to_open_wechat);
                        builder.setMessageRes(R.string.mini_good_open_desc);
                        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReportFacade.addItem(85008);
                                ShareHelper.launchMiniProgram("pages/templet/templet", "MINI_PROGRAM_ORIGINAL_ID", 0);
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReportFacade.addItem(85009);
                                dialog.dismiss();
                            }
                        });

                        // The show listener is attached before show() so the exposure report fires
                        // for this display.
                        Dialog dialog = builder.createDialog(2);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                ReportFacade.addItem(85007);
                            }
                        });
                        dialog.show();
                    } else {
                        //提示没有安装微信
                        if (activity != null) {
                            ToastUtils.showCustomToast(activity.getString(R.string.not_install_wx), 0);
                        }
                    }
                    break;
                case 10001:
                    ReportFacade.addItem(84683);
                    // Clears the downloaded flag that updateCouponStatus set and redraws the cell,
                    // so the status text is dropped once the coupon item is tapped.
                    item.setDownloaded(false);
                    toolsAdapter.notifyItemChanged(pos);
                    // The coupon flow starts from the login callback, and only when activity still
                    // exists and the network is available; at that point the pref keyed by the
                    // login account is reset to 0.
                    LoginPrompt.fromActivity(activity).show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            if (activity != null) {
                                if (NetworkUtils.isNetworkAvailable(activity)) {
                                    CouponLoginManager.getInstance().startCouponFlow(activity);
                                    PrefStore.getInstance().putInt("N_R_C_L" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                                    ReportFacade.addItem(81298);
                                } else {
                                    ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        }
                    });
                    // Sent right after the prompt is requested, before any login result arrives.
                    ReportFacade.addItem(83944);
                    break;
                case 10002:
                    ReportFacade.addItem(84684);
                    ReportFacade.addItem(83945);
                    if (activity != null) {
                        GifGuideActivity.start(activity);
                    }
                    ReportFacade.addItem(80913);
                    break;
                case 10003:
                    ReportFacade.addItem(84685);
                    ReportFacade.addItem(83946);
                    // The red dot is cleared before the screen opens, even when activity is null.
                    RedDotSettings.clearRecentDeleteDot();
                    if (activity != null) {
                        RecentDeleteActivity.start(activity, null);
                    }
                    break;
                case 10004:
                    ReportFacade.addItem(84687);
                    if (activity != null) {
                        TransmitCenterActivity.startUploadCenterFlag(activity, true);
                    }
                    ReportFacade.addItem(80741);
                    ReportFacade.addItem(83950);
                    break;
                case 10005:
                    if (activity != null) {
                        Intent intent = new Intent(activity, PermissionListActivity.class);
                        activity.startActivity(intent);
                    }
                    ReportFacade.addItem(84523);
                    break;
                case 10006:
                    ReportFacade.addItem(82702);
                    if (activity != null) {
                        PostCardDetailActivity.start(activity);
                    }
                    break;
                case 10007:
                    InviteGetVipFullActivity.startFullActivity(activity, null);
                    ReportFacade.addItem(82013);
                    break;
                default:
                    //剩下的都是广告条目
                    if (item.getKey() >= 10100) {
                        openAdItem(item);
                    }
                    break;
            }
        }
    };

    /**
     * Order matters: tools must exist before the adapter wraps it, and the adapter must be set
     * before setUpAds, pullCoupleUnread and loadPostCardConfig start, since their UI-thread steps
     * insert into or update it.
     */
    public MoreToolsCard(Activity activity, View view) {
        this.activity = activity;
        scrollView = (RLScrollView) view.findViewById(R.id.id_scrollView);
        toolsRecycler = (RecyclerView) view.findViewById(R.id.id_recycle_mytool);
        bannerCard = (CardView) view.findViewById(R.id.cv_banner);
        bannerImage = (ImageView) view.findViewById(R.id.iv_banner);
        bannerImage.setOnClickListener(this);
        initToolItems();
        if (scrollToToolsPending) {
            // Posted so the scroll runs after layout, when the tools section's top offset is
            // known.
            scrollView.post(() -> scrollToToolsCard());
        }
        scrollView.setOnScrollListener(scrollListener);
        toolsAdapter = new ToolAdapter(activity, tools);
        toolsAdapter.setListener(itemClickListener);
        toolsRecycler.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Four columns; the permission exposure estimate in the scroll listener divides the item
        // position by this count.
        toolsRecycler.setLayoutManager(new NCGridLayoutManager(activity, 4));
        toolsRecycler.setAdapter(toolsAdapter);
        // Registered here and unregistered in release(); showWithMode and hideTip then update the
        // transfer item's counter.
        TransmitTipsManager.getInstance().registerCallback(this);
        setUpAds();
        pullCoupleUnread();
        loadPostCardConfig();
    }

    private void checkBannerAd() {
        // Runs loadBannerAd off the UI thread; the Glide result comes back through
        // BannerImageTarget, which posts to the UI thread itself.
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadBannerAd();
        }, "checkBannerAd");
    }

    /**
     * Creates the built-in items and the initial list; permissionItem is created here but left out
     * of tools, and refreshPermissionItem inserts it when needed. The list is an anonymous
     * ArrayList subclass filled in its initializer.
     */
    private void initToolItems() {
        albumItem = new SelectionItem(10000,
                activity.getResources().getString(R.string.more_album_name),
                R.mipmap.icon_tools_mini_good);
        couponItem = new SelectionItem(10001,
                activity.getResources().getString(R.string.coupon),
                R.mipmap.tab_icon_coupon);
        faceShotItem = new SelectionItem(10002,
                activity.getResources().getString(R.string.slide_menu_func_face_shot),
                R.mipmap.ic_slide_func_face_shot);
        recentDeleteItem = new SelectionItem(10003,
                activity.getResources().getString(R.string.cloud_album_title_recent_delete),
                R.mipmap.icon_tools_clean);
        transmitItem = new SelectionItem(10004,
                activity.getResources().getString(R.string.transmit_queue),
                R.mipmap.icon_tools_upload);
        freeRomItem = new SelectionItem(10007, activity.getResources().getString(R.string.free_get_rom), R.mipmap.title_icon_upload_pre);
        permissionItem = new SelectionItem(10005,
                activity.getResources().getString(R.string.permissions_open_function_limit),
                R.mipmap.ic_tab_slide_premissions_open);//添加权限设置
        tools = new ArrayList<SelectionItem>() {
            {
                add(albumItem);
                add(couponItem);
                add(faceShotItem);
                add(recentDeleteItem);
                add(freeRomItem);
                add(transmitItem);
            }
        };
    }

    private void loadBannerAd() {
        // Does nothing until AdCacheManager reports loaded; a later resume retries through
        // checkBannerAd.
        if (AdCacheManager.getInstance().isLoaded()) {
            ArrayList<MoreFragAd> ads = AdCacheManager.getInstance().getMoreFragAdsFromStory();
            final Activity host = activity;
            if (host == null || CollectionUtils.isCollectionEmpty(ads)) {
                return;
            }
            // Only the first ad from the story list is considered; it is skipped when a banner is
            // already showing, or when it is null, hidden or has no image URL.
            MoreFragAd moreFragAd = ads.get(0);

            if (bannerAd != null || moreFragAd == null || moreFragAd.isHide || TextUtils.isEmpty(moreFragAd.highImageUrl)) {
                return;
            }

            // Glide.with(host) ties the request to the activity's lifecycle; the drawable is
            // delivered to a BannerImageTarget that carries this card and the ad.
            Glide.with(host)
                    .asDrawable()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .load(Uri.parse(moreFragAd.highImageUrl)).into(new BannerImageTarget(this, moreFragAd));
        }
    }

    /**
     * Runs on the UI thread; appends the ad after every item present when the post runs, and
     * records it under its key so openAdItem can find it.
     */
    private void addAdItem(int itemId, MoreFragAd moreFragAd) {
        SelectionItem selectionItem = new SelectionItem(itemId, moreFragAd.extendStringData, moreFragAd.highImageUrl);
        toolsAdapter.insertItem(toolsAdapter.getItemCount(), selectionItem);
        adsByPosition.put(itemId, moreFragAd);
    }

    private void loadCoupleUnread() {
        // Runs off the UI thread; updateCouponStatus posts the change back. A null or empty list
        // leaves the coupon item unchanged.
        List<String> couponCodes = CouponApi.getUnreadCouponCodes();
        if (activity != null && couponCodes != null && !couponCodes.isEmpty()) {
            // One specific code selects the pending-receive text and sets an account pref; any
            // other set of unread codes selects the pending-use text.
            if (couponCodes.contains("GM_SVIP_Prize")) {
                updateCouponStatus(activity.getResources().getString(R.string.tool_card_pending_receive));
                AccountPrefs.getInstance().putBoolean("couple_tencent_video", true);
            } else {
                updateCouponStatus(activity.getResources().getString(R.string.tool_card_pending_use));
            }
        }
    }

    private void loadAdList() {
        // Runs on a pool thread from setUpAds; ads are sorted by firstPos, filtered, de-duplicated
        // by groupId, and each remaining ad is added on the UI thread.
        if (AdCacheManager.getInstance().isLoaded()) {
            ArrayList<MoreFragAd> ads = AdCacheManager.getInstance().getMoreFragAds();
            if (CollectionUtils.isCollectionEmpty(ads)) {
                return;
            }
            // Replaced on each run and sized to the raw ad count before filtering.
            adsByPosition = new ArrayMap<>(ads.size());
            // Sorting in place makes index i follow firstPos order, and the item key below is
            // derived from that index.
            Collections.sort(ads, new Comparator<MoreFragAd>() {
                @Override
                public int compare(MoreFragAd first, MoreFragAd second) {
                    return Integer.compare(first.firstPos, second.firstPos);
                }
            });

            HashSet<Object> groupIds = new HashSet<>();
            for (int i = 0; i < ads.size(); i++) {
                MoreFragAd moreFragAd = ads.get(i);
                DownloadAppInfo appInfo = moreFragAd.parseJumpContent();

                // Skips an ad whose jump content parses to app info and either names a valid
                // package that is already installed, or names an invalid one while the ad is
                // hidden; ads whose jump content gives no app info are kept.
                if (appInfo != null && ((MoreFragAd.isValidFileName(appInfo.packageName) && PackageUtils.isPackageInstalled(activity, appInfo.packageName)) || (!MoreFragAd.isValidFileName(appInfo.packageName) && moreFragAd.isHide))) {
                    continue;
                }
                // 用已展示 groupId 字段 过滤
                if (groupIds.contains(moreFragAd.groupId)) {
                    continue;
                }
                // Because of the sort, the ad with the lowest firstPos wins among ads sharing a
                // groupId.
                groupIds.add(moreFragAd.groupId);
                String imageUrl = moreFragAd.highImageUrl;
                final Activity host = activity;
                if (host != null && !TextUtils.isEmpty(imageUrl)) {
                    // The key is the sorted index plus 10100, so skipped ads leave gaps: if index
                    // 1 is filtered out, the shown ads get 10100 and 10102.
                    int itemId = i + 10100;
                    host.runOnUiThread(() -> addAdItem(itemId, moreFragAd));
                    // The exposure report is sent from the pool thread, before the posted
                    // insertion has run.
                    ReportFacade.addParamValues(81586, ReportKeys.buildIdsKey(moreFragAd.adType, moreFragAd.adId, 1));
                }
            }
        }
    }

    /**
     * Returns true as soon as one queried state fails. A state of 0 always passes, and a state
     * equal to 4 also passes when permission 4 needs no authorization. A state equal to 3 passes
     * when permission 3 (if available, else 4) needs no authorization, and any other non-zero
     * state fails. A null result or one not of length 4 returns false.
     */
    private boolean shouldShowPermissionTip() {
        int[] state = PermissionManager.getPermissionStates(4, 3, 8, 2);
        if (state == null || state.length != 4) {
            return false;
        }
        for (int i = 0; i < state.length; i++) {
            boolean pass = state[i] == 0;
            if (state[i] == 4) {
                pass = pass || !PermissionManager.needsAuthorization(4);
            } else if (state[i] == 3) {
                if (PermissionManager.isAvailable(3)) {
                    pass = pass || !PermissionManager.needsAuthorization(3);
                } else {
                    pass = pass || !PermissionManager.needsAuthorization(4);
                }
            }
            if (!pass) {
                return true;
            }
        }
        return false;
    }

    private void openAdItem(SelectionItem item) {
        ReportFacade.addItem(84688);

        int itemId = item.getKey();
        // Looks the ad up by item key; a missing entry ends the click after only the first report.
        BaseAd moreFragAd = adsByPosition.get(itemId);
        if (moreFragAd == null) {
            return;
        }
        ReportFacade.addItem(83951);
        ReportFacade.addParamValues(81587, ReportKeys.buildIdsKey(moreFragAd.adType, moreFragAd.adId, 3));

        if (activity != null) {
            // Handling the ad click, including any jump, is left to AdCacheManager.
            AdCacheManager.getInstance().handleAdClick(activity, moreFragAd);
        }
    }

    private void scrollToToolsCard() {
        // Expects the tools section view to exist in the activity, and scrolls the scroll view to
        // that view's top offset.
        View metool = activity.findViewById(R.id.include_metool);
        scrollView.smoothScrollTo(0, metool.getTop());
    }


    private void setUpAds() {
        // Ad items are computed off the UI thread; loadAdList posts each insertion back itself.
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadAdList();
        }, "setUpAd");
    }

    /**
     * Callable from any thread; the adapter change is posted to the UI thread, and the item is
     * found by key 10001 so inserted items do not shift it. If the coupon item is absent, nothing
     * changes.
     */
    private void updateCouponStatus(final String status) {
        Activity activity = this.activity;
        if (toolsAdapter == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int couponPos = toolsAdapter.findPositionById(10001);
                if (couponPos != -1) {
                    SelectionItem item = toolsAdapter.getItem(couponPos);
                    if (item == null) {
                        return;
                    }
                    // The status text is kept in the item's url field with downloaded set; a tap
                    // on the coupon item clears downloaded again.
                    item.setSelected(false);
                    item.setDownloaded(true);
                    item.setUrl(status);
                    toolsAdapter.notifyItemChanged(couponPos);
                }
            }
        });
    }


    private void loadPostCardConfig() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // Looks up today's post card on a pool thread; only a found card adds item 10006,
                // appended at the end of the grid.
                PostCardItem postCardItem = PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey());
                final Activity host = activity;
                if (host == null) {
                    return;
                }
                host.runOnUiThread(() -> addPostCardItem(postCardItem));
            }

            private void addPostCardItem(PostCardItem postCardItem) {
                // activity is checked again on the UI thread, since release() may run between
                // posting and running.
                if (postCardItem != null && activity != null) {
                    MoreToolsCard.this.postCardItem = new SelectionItem(10006, activity.getResources().getString(R.string.slide_menu_list_item_post_card), R.mipmap.ic_tab_slide_post_card);
                    toolsAdapter.insertItem(toolsAdapter.getItemCount(), MoreToolsCard.this.postCardItem);
                }
            }
        }, "loadPostCard");

    }

    private void refreshInviteVisibility() {
        // When the pref is true, the invite item stays; otherwise item 10007 is removed from the
        // adapter on each call.
        boolean isInviteEnable = PrefStore.getInstance().getBoolean("C_I_G_V_M_S", false);
        if (isInviteEnable) {
            return;
        }
        if (toolsAdapter != null) {
            int position = toolsAdapter.findPositionById(10007);
            SelectionItem item = toolsAdapter.getItem(position);
            toolsAdapter.removeItem(item);
        }
    }

    private void refreshPermissionItem() {
        //异步判断是否需要
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // The permission check runs on the pool thread; only the insert or remove is
                // posted to the UI thread.
                if (toolsAdapter != null) {
                    boolean show = shouldShowPermissionTip();
                    final Activity host = activity;
                    if (host == null) {
                        return;
                    }
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // containsItem guards both directions, so repeated resumes neither
                            // duplicate nor double-remove the item.
                            boolean contains = toolsAdapter.containsItem(permissionItem);
                            int position = toolsAdapter.findPositionById(10004);
                            if (show && !contains) {
                                // Placed directly after the transfer item (key 10004).
                                toolsAdapter.insertItem(position + 1, permissionItem);
                            } else if (!show && contains) {
                                toolsAdapter.removeItem(permissionItem);
                            }
                        }
                    });
                }
            }
        }, "updatePermission ");
    }

    /**
     * After this, background tasks see a null activity and drop their results, and the tips
     * manager stops calling this card.
     */
    public void release() {
        TransmitTipsManager.getInstance().unregisterCallback(this);
        activity = null;
    }

    public void resetScrollFlag() {
        // Clears the static request so later cards do not scroll on creation.
        scrollToToolsPending = false;
    }

    public void pullCoupleUnread() {
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadCoupleUnread();
        }, "pullCoupleUnread");
    }

    /**
     * Called on resume: re-checks the invite setting, retries the banner if none is showing, and
     * re-evaluates the permission item.
     */
    public void refreshOnResume() {
        refreshInviteVisibility();
        checkBannerAd();
        refreshPermissionItem();
    }

    @Override
    public void showTip(int type, TipInfo tipInfo) {

    }

    @Override
    public void hideTip(TipInfo tipInfo) {
        // Only tips with imageId 32 touch the transfer item; here the counter text is cleared once
        // total equals full or full is zero.
        if (tipInfo != null && tipInfo.imageId == 32L) {
            if (tipInfo.cloudInfo != null) {
                // total adds the six counters with suffix 2; full adds all thirty counters across
                // local, backup and cloud, upload and download, suffixes 1 to 5.
                int total = tipInfo.cloudInfo.localDownload2 + tipInfo.cloudInfo.localUpload2 + tipInfo.cloudInfo.backupDownload2
                        + tipInfo.cloudInfo.backupUpload2 + tipInfo.cloudInfo.cloudDownload2 + tipInfo.cloudInfo.cloudUpload2;
                int full =
                        tipInfo.cloudInfo.localUpload1 + tipInfo.cloudInfo.localUpload4 + tipInfo.cloudInfo.localUpload3
                                + tipInfo.cloudInfo.localUpload5 + tipInfo.cloudInfo.localUpload2
                                + tipInfo.cloudInfo.backupUpload1 + tipInfo.cloudInfo.backupUpload4 + tipInfo.cloudInfo.backupUpload3
                                + tipInfo.cloudInfo.backupUpload5 + tipInfo.cloudInfo.backupUpload2
                                + tipInfo.cloudInfo.cloudUpload1 + tipInfo.cloudInfo.cloudUpload4 + tipInfo.cloudInfo.cloudUpload3
                                + tipInfo.cloudInfo.cloudUpload5 + tipInfo.cloudInfo.cloudUpload2
                                + tipInfo.cloudInfo.localDownload1 + tipInfo.cloudInfo.localDownload4 + tipInfo.cloudInfo.localDownload3
                                + tipInfo.cloudInfo.localDownload5 + tipInfo.cloudInfo.localDownload2
                                + tipInfo.cloudInfo.backupDownload1 + tipInfo.cloudInfo.backupDownload4 + tipInfo.cloudInfo.backupDownload3
                                + tipInfo.cloudInfo.backupDownload5 + tipInfo.cloudInfo.backupDownload2
                                + tipInfo.cloudInfo.cloudDownload1 + tipInfo.cloudInfo.cloudDownload4 + tipInfo.cloudInfo.cloudDownload3
                                + tipInfo.cloudInfo.cloudDownload5 + tipInfo.cloudInfo.cloudDownload2;
                if (total == full || full == 0) {
                    if (toolsAdapter != null) {
                        int retorePos = toolsAdapter.findPositionById(10004);
                        SelectionItem item = toolsAdapter.getItem(retorePos);
                        if (item != null) {
                            item.setPath("");
                            toolsAdapter.notifyItemChanged(retorePos);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // These two reports are sent for any click; the switch below acts only on iv_banner.
        ReportFacade.addItem(83939);
        ReportFacade.addItem(84677);
        switch (v.getId()) {
            case R.id.iv_banner:
                // Null until BannerImageTask has shown an image, so earlier taps send only the two
                // reports.
                if (bannerAd != null) {
                    ReportFacade.addIntParamValues(84030, bannerAd.groupId);
                    ReportFacade.addItem(84689);
                    ReportFacade.addItem(84985);
                    UniJumper.jumpFromContext(activity, bannerAd.jumpContent);
                    StoryReport.reportOperation(46, 0, bannerAd.groupId, "");
                }
                break;
        }
    }

    @Override
    public void showWithMode(TipInfo tipInfo, ShowMode mode) {
        // Uses the same total and full sums as hideTip. When total equals full or full is zero,
        // the counter text is cleared. Otherwise the item shows total/full (3 of 5 gives "3/5"),
        // with the colour stored via setDuration: yellow if any suffix-5 counter is positive, blue
        // otherwise.
        if (tipInfo != null && tipInfo.imageId == 32L) {
            if (tipInfo.cloudInfo != null) {
                int total = tipInfo.cloudInfo.localDownload2 + tipInfo.cloudInfo.localUpload2 + tipInfo.cloudInfo.backupDownload2
                        + tipInfo.cloudInfo.backupUpload2 + tipInfo.cloudInfo.cloudDownload2 + tipInfo.cloudInfo.cloudUpload2;
                int full =
                        tipInfo.cloudInfo.localUpload1 + tipInfo.cloudInfo.localUpload4 + tipInfo.cloudInfo.localUpload3
                                + tipInfo.cloudInfo.localUpload5 + tipInfo.cloudInfo.localUpload2
                                + tipInfo.cloudInfo.backupUpload1 + tipInfo.cloudInfo.backupUpload4 + tipInfo.cloudInfo.backupUpload3
                                + tipInfo.cloudInfo.backupUpload5 + tipInfo.cloudInfo.backupUpload2
                                + tipInfo.cloudInfo.cloudUpload1 + tipInfo.cloudInfo.cloudUpload4 + tipInfo.cloudInfo.cloudUpload3
                                + tipInfo.cloudInfo.cloudUpload5 + tipInfo.cloudInfo.cloudUpload2
                                + tipInfo.cloudInfo.localDownload1 + tipInfo.cloudInfo.localDownload4 + tipInfo.cloudInfo.localDownload3
                                + tipInfo.cloudInfo.localDownload5 + tipInfo.cloudInfo.localDownload2
                                + tipInfo.cloudInfo.backupDownload1 + tipInfo.cloudInfo.backupDownload4 + tipInfo.cloudInfo.backupDownload3
                                + tipInfo.cloudInfo.backupDownload5 + tipInfo.cloudInfo.backupDownload2
                                + tipInfo.cloudInfo.cloudDownload1 + tipInfo.cloudInfo.cloudDownload4 + tipInfo.cloudInfo.cloudDownload3
                                + tipInfo.cloudInfo.cloudDownload5 + tipInfo.cloudInfo.cloudDownload2;
                if (total == full || full == 0) {
                    int retorePos = toolsAdapter.findPositionById(10004);
                    SelectionItem item = toolsAdapter == null ? null : toolsAdapter.getItem(retorePos);
                    if (item != null) {
                        item.setPath("");
                        toolsAdapter.notifyItemChanged(retorePos);
                    }
                    return;
                }
                {
                    int retorePos = toolsAdapter.findPositionById(10004);
                    SelectionItem item = toolsAdapter == null ? null : toolsAdapter.getItem(retorePos);

                    if (item != null) {
                        if (tipInfo.cloudInfo.localUpload5 > 0 || tipInfo.cloudInfo.localDownload5 > 0 || tipInfo.cloudInfo.backupDownload5 > 0
                                || tipInfo.cloudInfo.backupUpload5 > 0 || tipInfo.cloudInfo.cloudDownload5 > 0 || tipInfo.cloudInfo.cloudUpload5 > 0) {
                            item.setDuration(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                        } else {
                            item.setDuration(GalleryActionUtils.getColorCompat(R.color.standard_blue));
                        }
                        item.setPath(total + "/" + full);
                        toolsAdapter.notifyItemChanged(retorePos);
                    }

                }
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public long getDelay() {
        return 32L;
    }


    /**
     * Reports scrolling past 400 px, and estimates where the tools grid and permission item end;
     * the views it measures are looked up once and cached in these fields.
     */
    private RLScrollView.ScrollListener scrollListener = new RLScrollView.ScrollListener() {
        View contentView;
        View bottomBarView;
        View metoolView;
        View toolTitleView;
        View itemView;

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // For example, scrolling to 450 reports once, 300 keeps the flag set, and dropping
            // below 200 re-arms the report.
            if (t > 400 && !scrolledPastBanner) {
                ReportFacade.addItem(83947);
                scrolledPastBanner = true;
            } else if (t < 200) {
                scrolledPastBanner = false;
            }
            if (activity == null) {
                return;
            }
            // The whole exposure block stops after the permission report and needs a non-zero
            // scrollY, so nothing is reported before the first real scroll.
            if (permissionItem != null && !permissionExposed && scrollView.getScrollY() > 0) {
                if (contentView == null) {
                    contentView = scrollView.getChildAt(0);
                }

                if (bottomBarView == null) {
                    bottomBarView = activity.findViewById(R.id.include_bottom_bar);
                }

                if (metoolView == null) {
                    metoolView = activity.findViewById(R.id.include_metool);
                }

                if (toolTitleView == null) {
                    toolTitleView = activity.findViewById(R.id.id_tv_mytool);
                }

                // Only the first grid child is measured; every row is assumed to share its height.
                if (itemView == null) {
                    itemView = toolsRecycler == null ? null : toolsRecycler.getChildAt(0);
                }

                // Estimated bottom of the first tools row: content height minus the tools section
                // height, plus the title height, one item height and the bottom bar height.
                int toolsViewBottom = (contentView == null ? 0 : contentView.getMeasuredHeight()) - (metoolView == null ? 0 : metoolView.getMeasuredHeight()) +
                        (toolTitleView == null ? 0 : toolTitleView.getMeasuredHeight()) + (itemView == null ? 0 : itemView.getMeasuredHeight())
                        + (bottomBarView == null ? 0 : bottomBarView.getMeasuredHeight());

                int count = toolsAdapter == null ? 0 : toolsAdapter.getItemCount();
                // The permission estimate multiplies the item height by permissionPos / 4 + 1
                // rows, 4 being the grid's column count. For example, position 6 gives 2 rows, and
                // position 0 gives none.
                int permissionPos = toolsAdapter == null ? 0 : toolsAdapter.findPositionById(10005);

                // 按权限条目所在行数估算其底部位置
                int permissionViewPosition = (contentView == null ? 0 : contentView.getMeasuredHeight()) - (metoolView == null ? 0 : metoolView.getMeasuredHeight()) +
                        (toolTitleView == null ? 0 : toolTitleView.getMeasuredHeight()) + (itemView == null ? 0 : itemView.getMeasuredHeight() * (permissionPos == 0 ? 0 : (permissionPos / 4 + 1)))
                        + (bottomBarView == null ? 0 : bottomBarView.getMeasuredHeight());

                // Bottom edge of the visible area, in content coordinates.
                int currentPosition = scrollView.getScrollY() + scrollView.getHeight();

                if (!toolsExposed && contentView != null) {
                    // toolsExposed is checked only inside this block, so it too can fire only
                    // until the permission report has fired.
                    if (toolsViewBottom < currentPosition) {
                        toolsExposed = true;
                        ReportFacade.addItem(84681);
                    }
                }

                // A negative permissionPos means the item is not in the grid, so no permission
                // report is made.
                if (contentView != null && permissionPos >= 0) {
                    if (permissionViewPosition < currentPosition) {
                        permissionExposed = true;
                        ReportFacade.addItem(84522);
                    }
                }
            }
        }
    };
}
