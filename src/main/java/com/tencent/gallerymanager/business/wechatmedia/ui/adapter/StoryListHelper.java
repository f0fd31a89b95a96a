/*
 * Drives a four-column story list on a RecyclerView found in the given root view. loadStories
 * turns grouped stories into a flat section list, and at most one story card plays at a time. A
 * Handler ties these together: message 10 refreshes the adapter after loading, and message 11
 * picks the card nearest the list's centre. Message 11 is sent when scrolling stops and two
 * seconds after an idle data change, and any pending one is dropped when scrolling starts.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaSection;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.StoryCardView;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.wechat.story.StoryListLoader;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoryListHelper {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private NpaGridLayoutManager layoutManager;
    private StoryAdapter adapter;

    private StoryListLoader loader;
    /**
     * Shared by reference with the adapter, so loadStories can refill this list in place and then
     * only has to notify.
     */
    private List<WxMediaSection> storyItems = new ArrayList<>();

    /**
     * Last state from the scroll listener; the data observer schedules playback only when this is
     * idle.
     */
    private int scrollState;

    public StoryListHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
        attachAdapter();
    }

    /**
     * Pauses every visible card under the RecyclerView, then resumes only the card whose on-screen
     * centre is closest to the list's visible centre. For example, with the list centred at (540,
     * 960), cards centred at (540, 700) and (540, 1200) are 260 and 240 away, so the second card
     * resumes. Hidden cards are neither paused nor counted, and if no card is visible nothing
     * resumes.
     */
    private void playNearestCard() {
        List<StoryCardView> cards = new ArrayList<>();
        collectCards(recyclerView, cards);

        Rect rcTemp = new Rect();
        recyclerView.getGlobalVisibleRect(rcTemp);
        int rvCenterX = rcTemp.centerX();
        int rvCenterY = rcTemp.centerY();
        double minDistance = -1;
        int minPos = -1;
        for (int i = 0; i < cards.size(); i++) {
            StoryCardView card = cards.get(i);
            if (card.getVisibility() == View.VISIBLE) {
                card.pause();
                card.getGlobalVisibleRect(rcTemp);
                int cardCenterX = rcTemp.centerX();
                int cardCenterY = rcTemp.centerY();
                double distance = Math.sqrt((cardCenterX - rvCenterX) * (cardCenterX - rvCenterX) + (cardCenterY - rvCenterY) * (cardCenterY - rvCenterY));
                if (minPos == -1 || distance < minDistance) {
                    minPos = i;
                    minDistance = distance;
                }
            }
        }
        if (minPos != -1) {
            cards.get(minPos).resume();
        }
    }

    /**
     * Builds a group's title from the time of its first entry, so the group must not be empty. A
     * time of zero gives a fixed title, a time in the current year gives the month only, and any
     * other year gives the year and the month. Calendar months start at zero, so March reads 3
     * after the +1.
     */
    public static String getMonthTitle(List<StoryListLoader.StoryEntry> curStoryArr) {
        long time = curStoryArr.get(0).item.createTime;
        if (time == 0) {
            return "年度故事";
        }
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        if (curYear == year) {
            return calendar.get(Calendar.MONTH) + 1 + "月";
        } else {
            return year + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
        }
    }

    private void attachAdapter() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setAdapter(adapter);
    }

    //绑定view
    private void initViews() {
        // A null root view leaves the adapter and loader unset, so attachAdapter and loadStories
        // then do nothing.
        if (rootView == null) {
            return;
        }
        recyclerView = rootView.findViewById(R.id.file_organize_rv);
        loader = new StoryListLoader(context);
        adapter = new StoryAdapter(context, storyItems);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // Starting a scroll cancels any queued pick. When scrolling settles, a pick runs
                // at once unless one is already queued.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeMessages(11);
                } else {
                    if (!handler.hasMessages(11))
                        handler.sendEmptyMessage(11);
                }
                String log = "state change:" + newState;
            }
        });
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                String log = "on data change, size:" + adapter.getItemCount();
                // Schedules a pick two seconds after a data change, but only while idle and when
                // none is already queued.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !handler.hasMessages(11))
                    handler.sendEmptyMessageDelayed(11, 2000);
            }
        });

        //设置LayoutManager为GridLayoutManager
        layoutManager = new NpaGridLayoutManager(context, 4) {
            int spacing = DisplayUtils.dp2px(context, 3.33f);
            int horizontalSpacing = spacing * 2;
            int leftRight = DisplayUtils.dp2px(context, 16.66f);
            int itemWidth = (ScreenUtils.getScreenWidth() - horizontalSpacing * 4 - DisplayUtils.dp2px(context, 20f)) / 4;
        };
        // spanSizeLookup is set by a field initialiser, and Java runs those before the constructor
        // body, so it already exists here.
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2());
    }

    /**
     * Searches the view tree depth first for cards controlled by the RecyclerView; the children of
     * a matched card are not searched.
     */
    private void collectCards(View view, List<StoryCardView> container) {
        if (view instanceof StoryCardView) {
            StoryCardView card = (StoryCardView) view;
            if (card.isControlByRecyclerView()) {
                container.add(card);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                collectCards(vg.getChildAt(i), container);
            }
        }
    }

    /**
     * Types 1 and 2 take one of the four columns; every other type, including the 7, 8 and 10
     * sections, spans the whole row.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case 1:
                case 2:
                    return 1;
                default:
                    return 4;
            }
        }
    };

    public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {

        int innerSpacing = DisplayUtils.dp2px(context, 3.33f);
        int outerSpacing = DisplayUtils.dp2px(context, 13.33f);
        int innerVerticalSpacing = innerSpacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Full-width rows get only a top gap: 10dp above card rows (type 8) and the inner
            // spacing above all others. Single-column cells get the outer margin on the left of
            // column 0 and the right of column 3, inner spacing on their other sides, and a bottom
            // gap.
            int pos = parent.getChildAdapterPosition(view);
            if (4 == spanSizeLookup.getSpanSize(pos)) {
                int viewType = adapter.getItemViewType(pos);
                if (viewType == 8) {
                    outRect.top = DisplayUtils.dp2px(context, 10);
                } else {
                    outRect.top = innerVerticalSpacing;
                }
            } else {
                int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(pos, layoutManager.getSpanCount());
                outRect.left = spanIndex == 0 ? outerSpacing : innerSpacing;
                outRect.right = spanIndex == 3 ? outerSpacing : innerSpacing;
                outRect.bottom = innerVerticalSpacing;
            }
        }

    }

    /**
     * Rebuilds storyItems from the loader's groups. It adds one top header (type 10) if any group
     * exists. Each group then gets a month header (type 7) holding all its entries, plus card rows
     * (type 8) of up to two entries, covering only the first four. A group of 5 gives rows [0,1]
     * and [2,3]; a group of 3 gives rows [0,1] and [2].
     */
    public void loadStories() {
        if (loader == null) {
            return;
        }
        loader.loadStories(new ClsListener<StoryListLoader.StoryGroupResult>() {
            @Override
            public void onResult(StoryListLoader.StoryGroupResult result) {
                List<StoryListLoader.StoryEntry> recent = result.recentStories;
                if (recent != null) {
                    recent.size();
                }

                storyItems.clear();
                String log = "loadWxStoryEntryData->callback mStoryListArr.size=" + result.groupedStories.size();
                if (result.groupedStories.size() > 0) {
                    WxMediaSection sectionHeader = new WxMediaSection(10, null, "我的回忆", false);
                    storyItems.add(sectionHeader);
                }
                for (List<StoryListLoader.StoryEntry> curStoryArr : result.groupedStories) {
                    String title = getMonthTitle(curStoryArr);
                    WxMediaSection sectionHeader = new WxMediaSection(7, null, title, true);
                    sectionHeader.entries = curStoryArr;
                    storyItems.add(sectionHeader);

                    WxMediaSection textSection = new WxMediaSection(8, null, title, true);
                    textSection.entries = new ArrayList<>();
                    for (int i = 0; i < Math.min(2, curStoryArr.size()); i++) {
                        ((List) textSection.entries).add(curStoryArr.get(i));
                    }
                    storyItems.add(textSection);
                    if (curStoryArr.size() > 2) {
                        textSection = new WxMediaSection(8, null, title, true);
                        textSection.entries = new ArrayList<>();
                        for (int i = 0; i < Math.min(2, curStoryArr.size() - 2); i++) {
                            ((List) textSection.entries).add(curStoryArr.get(i + 2));
                        }
                        storyItems.add(textSection);
                    }
                }
                // The refresh is sent as message 10, so notifyDataSetChanged runs on the handler's
                // thread.
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        });
    }

    /**
     * A Handler created without a looper binds to the looper of the thread that builds this
     * helper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 11:
                    playNearestCard();
                    break;
            }
        }
    };
}
