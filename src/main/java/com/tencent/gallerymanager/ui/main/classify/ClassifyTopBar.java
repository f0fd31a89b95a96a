/*
 * Top bar for the classify page: it inflates its own layout and attaches it to the activity's
 * content view only while pager page 1 is selected, detaching it on any other page. The first time
 * page 1 is selected, it plays a one-shot animation that shrinks three traffic-light icons in
 * staggered order over the local search view, then hides that view and shows a search hint.
 * Binding registers the bar on the default EventBus, so its owner must call unregisterBus. A
 * SearchCodeHolder event with value 0 restores the hint.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.search.SearchCodeHolder;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.localsearch.LocalSearchActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyTopBar extends TopBarContainer {

    /**
     * Stays true until the animation has been started once; onPageSelected also reads it to decide
     * whether there is an animation to cancel when leaving page 1.
     */
    private boolean trafficAnimationPending = true;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView searchText;
    @NonNull
    private final View localSearchView;

    /**
     * The layout is inflated against the content view without attaching it, so it gets layout
     * params but appears only after addToParent. The pager is bound last, once all views are
     * found.
     */
    public ClassifyTopBar(@NonNull BaseFragmentActivity activity, @NonNull ViewPager2 pager) {
        super(activity, (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.tab_title_classify,
                (ViewGroup) activity.findViewById(android.R.id.content), false));
        titleText = container.findViewById(R.id.tv_frame_top_bar_title);
        titleText.setText(GalleryActionUtils.getStringRes(R.string.str_top_bar_title_classify));
        searchText = container.findViewById(R.id.et_frame_titile_search);
        localSearchView = container.findViewById(R.id.rl_local_search);
        bindPager(pager);
    }

    private void playTrafficLightAnimation() {
        if (trafficAnimationPending) {
            trafficAnimationPending = false;
            // The icons are looked up on the activity, not inside the bar's container.
            final View[] trafficViews = {activity.findViewById(R.id.iv_traffic_green),
                    activity.findViewById(R.id.iv_traffic_yellow),
                    activity.findViewById(R.id.iv_traffic_red)};
            // Green, yellow and red all start at scale 1 and reach 0 at the end, but begin
            // shrinking at 40%, 20% and 0% of the run. At interpolatedTime 0.7, green is
            // -1.6666666*0.7+1.6666666 = 0.5, yellow is -1.25*0.7+1.25 = 0.375 and red is 0.3.
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    float scaleValue;
                    if (interpolatedTime < 0.4f) {
                        scaleValue = 1;
                    } else {
                        scaleValue = -1.6666666f * interpolatedTime + 1.6666666f;
                    }
                    trafficViews[0].setScaleX(scaleValue);
                    trafficViews[0].setScaleY(scaleValue);

                    if (interpolatedTime < 0.2f) {
                        scaleValue = 1;
                    } else {
                        scaleValue = -1.25f * interpolatedTime + 1.25f;
                    }
                    trafficViews[1].setScaleX(scaleValue);
                    trafficViews[1].setScaleY(scaleValue);

                    if (interpolatedTime < 0) {
                        scaleValue = 1;
                    } else {
                        scaleValue = -1 * interpolatedTime + 1;
                    }
                    trafficViews[2].setScaleX(scaleValue);
                    trafficViews[2].setScaleY(scaleValue);
                }
            };
            // The animation lasts 1000 ms after a 1000 ms start offset, so the icons are fully
            // shrunk about 2 s after it is started.
            animation.setDuration(1000);
            animation.setStartOffset(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // At start the search text is cleared and every icon is made visible at full
                    // scale, so the first frames begin from a known state.
                    searchText.setText("");
                    for (View view : trafficViews) {
                        view.setVisibility(View.VISIBLE);
                        view.setScaleX(1);
                        view.setScaleY(1);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    localSearchView.setVisibility(View.GONE);
                    // When the saved hint is empty or missing, the default search prompt string is
                    // used; onEvent applies the same fallback.
                    String searchHint = PrefStore.getInstance().getString("L_S_H", "");
                    if (TextUtils.isEmpty(searchHint)) {
                        searchHint = GalleryActionUtils.getStringRes(R.string.input_need_2_search_pic);
                    }
                    searchText.setText(searchHint);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The search view hosts the animation, so it is made visible before the animation
            // starts; onAnimationEnd hides it again.
            localSearchView.setVisibility(View.VISIBLE);
            localSearchView.startAnimation(animation);
        }
    }

    /**
     * 搜索按钮
     */
    private void onSearchClick(View v) {
        LocalSearchActivity.start(activity);
        ReportFacade.addItem(81731);
    }

    private void bindPager(@NonNull ViewPager2 pager) {
        // The registration check keeps a second bind from registering twice; unregisterBus mirrors
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page 1 attaches the bar and calls the animation, which does nothing after its
                // first run. Any other page detaches the bar. If the animation was already
                // started, it is cleared and the search view hidden first, so the view ends up
                // gone even when the page is left mid-run.
                if (position == 1) {
                    addToParent();
                    playTrafficLightAnimation();
                } else {
                    if (!trafficAnimationPending) {
                        localSearchView.clearAnimation();
                        localSearchView.setVisibility(View.GONE);
                    }
                    removeFromParent();
                }
            }
        });
        // Taps on the search text open local search and add a report item each time.
        searchText.setOnClickListener(this::onSearchClick);
    }

    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * （Subscribe注解说明，该方法将在主线程（UI线程）执行。）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchCodeHolder codeState) {
        // Null events are ignored, and only value 0 changes the text; any other value leaves it as
        // is.
        if (codeState == null) {
            return;
        }
        if (codeState.getValue() == 0) {
            // restore the search box text
            String searchHint = PrefStore.getInstance().getString("L_S_H", "");
            if (TextUtils.isEmpty(searchHint)) {
                searchHint = GalleryActionUtils.getStringRes(R.string.input_need_2_search_pic);
            }
            searchText.setText(searchHint);
        }
    }
}
