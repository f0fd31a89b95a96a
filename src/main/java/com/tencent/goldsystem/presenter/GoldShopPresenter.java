/*
 * Fills the shop section of the gold screen. It shows a two-column grid of TaskDetail items and an
 * optional banner, whose image and jump target come from the config loaded through GoldManager. A
 * reward entry opens the page given to setJumpUrl. Item taps notify the ShopListener before
 * opening the item's page. Banner taps notify it after any jump, and updateItems notifies it after
 * loading non-empty data.
 */
package com.tencent.goldsystem.presenter;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskDetail;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.payment.PimVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;
import com.tencent.goldsystem.baopi.adapter.ShopAdapter;

import java.util.List;

import app.ads.GoldManager;

import com.bumptech.glide.Glide;

public class GoldShopPresenter implements ViewClickCallback, View.OnClickListener {

    public interface ShopListener {
        void onItemSelected(TaskDetail task);

        void onItemsUpdated();

        void onBannerClick();
    }

    private View shopLayout;
    private RecyclerView shopRecycler;
    private ShopAdapter shopAdapter;
    private RoundedImageView bannerImage;
    private View bannerLayout;
    private View rewardView;

    /**
     * Target of the reward entry; it stays null until setJumpUrl is called, and while it is null
     * or empty, taps on the entry do nothing.
     */
    private String jumpUrl;

    private Activity activity;
    private ShopListener listener;

    public GoldShopPresenter(Activity activity, ShopListener l) {
        this.activity = activity;
        listener = l;

        initViews();
    }

    private void initViews() {
        shopAdapter = new ShopAdapter(this);

        shopRecycler = activity.findViewById(R.id.shop_recycler_view);
        shopLayout = activity.findViewById(R.id.layout_shop);
        bannerLayout = activity.findViewById(R.id.banner_crystal_luck_rl);
        bannerImage = activity.findViewById(R.id.gold_banner_riv);

        rewardView = activity.findViewById(R.id.tv_my_reward);
        rewardView.setOnClickListener(this::onRewardClick);

        shopRecycler.setAdapter(shopAdapter);
        // Nested scrolling is off and the grid is not focusable, so it moves with the surrounding
        // content instead of scrolling on its own.
        shopRecycler.setNestedScrollingEnabled(false);
        shopRecycler.setFocusable(false);
        shopRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        shopRecycler.addItemDecoration(new GridSpacingDecoration());

        bannerLayout.setOnClickListener(this);

        TelleLixConfig telleLixConfig = GoldManager.getInstance().loadConfig();
        // The banner row is shown only when a config exists and enables it, with its image loaded
        // as a bitmap into the rounded view; otherwise the whole row is hidden.
        if (null != telleLixConfig && telleLixConfig.isShowTelleLixBanner()) {
            bannerLayout.setVisibility(View.VISIBLE);
            Glide.with(activity)
            .asBitmap()
            .load(telleLixConfig.getTelleLixBannerImgUrl())
            .into(bannerImage);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void onRewardClick(View view) {
        // On a non-empty jumpUrl, records item 82904, opens the page in the pay web view with
        // source tag jifen, and sets the static rewarded flag.
        if (!TextUtils.isEmpty(jumpUrl)) {
            ReportFacade.addItem(82904);
            PimVipPayWebViewActivity.start(
                    activity,
                    "jifen",
                    "",
                    jumpUrl
            );
            GoldSystemMainActivity.rewarded = true;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The item is taken from the adapter by the tapped position; the listener hears of it
        // before its URL opens in the pay web view and item 82866 is recorded.
        TaskDetail item = shopAdapter.getItem(position);
        if (null != listener) {
            listener.onItemSelected(item);
        }

        PimVipPayWebViewActivity.start(
                activity,
                "jifen",
                "",
                item.getUrl()
        );
        ReportFacade.addItem(82866);
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }

    public void updateItems(List<TaskDetail> items) {
        // A null or empty list hides both the grid and the shop section; a non-empty list only
        // replaces the adapter data and redraws, leaving visibility as it is.
        if (null == items || items.size() < 1) {
            shopRecycler.setVisibility(View.GONE);
            shopLayout.setVisibility(View.GONE);
        } else {
            shopAdapter.setItems(items);
            shopAdapter.notifyDataSetChanged();
            if (null != listener) {
                listener.onItemsUpdated();
            }
        }
    }

    /**
     * With two columns and single-span items, even layout positions sit on the left and get 25 dp
     * on the right, while odd ones get 25 dp on the left. Columns end up 50 dp apart with no added
     * outer margin, and every item gets 30 dp below; for example, position 3 is odd, so left = 25
     * dp.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state
        ) {
            super.getItemOffsets(outRect, view, parent, state);

            int space = UIUtil.dpToPxNoActivity(25.0f);
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.right = space;
            } else {
                outRect.left = space;
            }
            outRect.bottom = UIUtil.dpToPxNoActivity(30.0f);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.banner_crystal_luck_rl == id) {
            // The config is loaded again at tap time; the jump happens only for a non-empty URI,
            // while the listener is told of the tap in every case.
            TelleLixConfig telleLixConfig = GoldManager.getInstance().loadConfig();
            if (null != telleLixConfig
                    && !TextUtils.isEmpty(telleLixConfig.getTelleLixBannerJumpUri())) {
                UniJumper.jumpWithResult(activity, telleLixConfig.getTelleLixBannerJumpUri());
            }
            if (null != listener) {
                listener.onBannerClick();
            }
        }
    }
}
