/*
 * Runs the treasure banner of the gold screen: a horizontal list of rewards from a TaskBundle, a
 * link to past results, and a line that cycles through the winnerNames strings. showBanner fills
 * the list and posts message 1 with a 1300 ms delay. WinnerRollHandler turns each message into
 * showNextWinner, which advances the index and posts the next message. stopRolling and hideBanner
 * remove the pending message, which ends the cycle until showBanner runs again.
 */
package com.tencent.goldsystem.presenter;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskBundle;
import app.gold.model.TaskReward;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.ui.view.LiftWordingView;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.WeakHandler;
import com.tencent.goldsystem.baopi.adapter.TreasureAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreasureWinnerPresenter {

    /**
     * Display strings shown in order, looping from the last back to the first; entries repeat, and
     * this class only reads them.
     */
    private static final String[] winnerNames = {
            "U***01  获得：LG打印机趣拍得",
            "U***02  获得：定制双肩背包",
            "U***03  获得：定制路由器",
            "U***04  获得：无线路由器",
            "U***05  获得：小米路由器",
            "U***06  获得：行车记录仪",
            "U***07  获得：定制微型无人机",
            "U***08  获得：手机自拍神器",
            "U***09  获得：PVC定制透明袋",
            "U***10  获得：小米移动电源",
            "U***11  获得：运动过滤水壶",
            "U***12  获得：LG打印机趣拍得",
            "U***13  获得：定制路由器",
            "U***14  获得：运动过滤水壶",
            "U***15  获得：定制微型无人机",
            "U***16  获得：小米移动电源",
            "U***17  获得：小米移动电源",
            "U***18  获得：手机自拍神器",
            "U***19  获得：手机自拍神器",
            "U***20  获得：定制微型无人机",
            "U***21  获得：手机自拍神器",
            "U***22  获得：定制双肩背包",
            "U***23  获得：LG打印机趣拍得",
            "U***01  获得：定制双肩背包",
            "U***24  获得：LG打印机趣拍得",
            "U***03  获得：定制路由器",
            "U***25  获得：小米路由器",
            "U***26 获得：定制双肩背包",
            "U***27  获得：小米路由器",
            "U***28  获得：LG打印机趣拍得",
            "U***29  获得：小米路由器",
            "U***30  获得：LG打印机趣拍得",
            "U***31  获得：定制微型无人机",
            "U***32  获得：定制微型无人机",
            "U***33  获得：小米路由器",
            "U***34  获得：手机自拍神器",
            "U***35  获得：小米移动电源",
            "U***15  获得：手机自拍神器",
            "U***16  获得：定制微型无人机",
            "U***17  获得：小米移动电源",
            "U***18  获得：手机自拍神器",
            "U***19  获得：手机自拍神器",
            "U***20  获得：定制微型无人机",
            "U***21  获得：手机自拍神器",
            "U***22  获得：行车记录仪",
            "U***23  获得：行车记录仪"
    };

    /**
     * Hands message 1 to the presenter it was built with; a null presenter drops the message, and
     * any other what value is ignored.
     */
    private static class WinnerRollHandler extends WeakHandler<TreasureWinnerPresenter> {
        private WinnerRollHandler(TreasureWinnerPresenter reference) {
            super(reference);
        }

        @Override
        protected void onHandleMessage(TreasureWinnerPresenter winnerPresenter, Message msg) {
            if (null == winnerPresenter) {
                return;
            }

            int what = msg.what;
            if (what == 1) {
                winnerPresenter.showNextWinner();
            }
        }
    }

    private Activity activity;

    private TreasureAdapter treasureAdapter;
    private LinearLayout watchPastLayout;
    private LiftWordingView winnerWording;
    private RelativeLayout bannerLayout;

    /**
     * Index of the entry on screen; neither hideBanner nor showBanner resets it, so a new
     * showBanner resumes where the cycle stopped.
     */
    private int winnerIndex;

    private WeakHandler<TreasureWinnerPresenter> rollHandler;

    public TreasureWinnerPresenter(Activity activity) {
        this.activity = activity;

        bannerLayout = activity.findViewById(R.id.gold_treasure_lay);
        bannerLayout.setVisibility(View.GONE);

        watchPastLayout = activity.findViewById(R.id.ll_treasure_watch_past);
        winnerWording = activity.findViewById(R.id.lwv_winner);

        TextView title = activity.findViewById(R.id.tv_gold_shop_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        treasureAdapter = new TreasureAdapter();
        RecyclerView list = activity.findViewById(R.id.rl_treasure_list);
        list.setAdapter(treasureAdapter);
        list.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        );
        list.addItemDecoration(new TreasureSpacingDecoration());

        winnerIndex = 0;
    }

    /**
     * Creates the handler on first use and reuses it, so every send and remove goes through one
     * handler and removeMessages(1) can cancel what was posted earlier.
     */
    private WeakHandler<TreasureWinnerPresenter> getRollHandler() {
        if (null == rollHandler) {
            rollHandler = new WinnerRollHandler(this);
        }

        return rollHandler;
    }

    private void showNextWinner() {
        // From the last entry at length - 1 the index reaches length and is reset to 0, so the
        // first entry shows again.
        winnerIndex++;
        if (winnerIndex == winnerNames.length) {
            winnerIndex = 0;
        }
        winnerWording.updateWording("恭喜用户 " + winnerNames[winnerIndex]);

        // A pending message 1 is removed before posting, so this method leaves at most one
        // follow-up waiting.
        getRollHandler().removeMessages(1);
        getRollHandler().sendEmptyMessageDelayed(1, 1300);
    }

    /**
     * Acts only when bundle.message is non-empty: the message is treated as a URL, one fixed
     * prefix is swapped for another, and the result opens in SecureWebViewActivity; the tapped
     * view is not used.
     */
    private void openWinnerLink(TaskBundle bundle, View view) {
        if (!TextUtils.isEmpty(bundle.message)) {
            String url = bundle.message.replace("https://images.example/webapp_scan",
                    "https://webcdn.example/webcdn");
            SecureWebViewActivity.startBasic(activity, 0, "", url);
        }
    }

    public void stopRolling() {
        getRollHandler().removeMessages(1);
    }

    public void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
        getRollHandler().removeMessages(1);
    }

    public void showBanner(TaskBundle bundle) {
        // A null bundle, or either reward list being null, hides the banner and cancels the
        // pending roll.
        if (null == bundle || null == bundle.bonusRewards || null == bundle.rewards) {
            hideBanner();
            return;
        }

        // Bonus rewards come first, then regular ones; if the combined list is empty, the banner
        // is hidden as well.
        List<TaskReward> rewards = new ArrayList<>();
        rewards.addAll(bundle.bonusRewards);
        rewards.addAll(bundle.rewards);
        if (rewards.size() <= 0) {
            hideBanner();
            return;
        }

        bannerLayout.setVisibility(View.VISIBLE);
        treasureAdapter.setItems(rewards);
        treasureAdapter.notifyDataSetChanged();

        // The click listener captures this bundle; a later showBanner call sets a new listener
        // with the newer bundle.
        watchPastLayout.setOnClickListener(v -> {
            openWinnerLink(bundle, v);
        });

        // Shows the current entry at once, then schedules the first advance 1300 ms later.
        winnerWording.updateWording("恭喜用户 " + winnerNames[winnerIndex]);
        getRollHandler().sendEmptyMessageDelayed(1, 1300);
    }

    /**
     * Gives 10 dp at both ends of the row and 5 dp on each side between items: the first item gets
     * 10 left and 5 right, the last 5 left and 10 right, the others 5 and 5. With three items that
     * is 10 dp at each end and 10 dp between neighbours; a single item matches the first branch.
     */
    private class TreasureSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                int position,
                @NonNull RecyclerView parent
        ) {
            super.getItemOffsets(outRect, position, parent);

            int space = UIUtil.dpToPxNoActivity(5.0f);

            if (position == 0) {
                outRect.left = space * 2;
                outRect.right = space;
            } else if (position == treasureAdapter.getItemCount() - 1) {
                outRect.left = space;
                outRect.right = space * 2;
            } else {
                outRect.left = space;
                outRect.right = space;
            }
        }
    }
}
