/*
 * Shows one deep-clean category as a row that starts in a scanning state with a playing Lottie,
 * then shows an icon, title and size once setCleanResult assigns a type, and finally a done state.
 * The state moves from LOADING to WAITING on a non-empty size and to CLEANED on an empty one.
 * updateSize reuses the stored type, so setCleanResult must run first for the icon and title to
 * match. A click reports the current type and state to the callback given at construction, and
 * child views are looked up once and then kept in a map keyed by id.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Description:深度清理 item View
 */

public final class DeepCleanItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * 单击回调
     */
    private final Function2<Integer, CacheViewState, Unit> clickCallback;

    /**
     * 项类型
     */
    private int type;

    /**
     * 视图状态
     */
    private CacheViewState state;

    /**
     * The callback is cast to exact parameter types so it fits the field. Type -1 matches no case
     * in setCleanResult, and the state is set to LOADING before showLoadingState because that
     * method acts only in the LOADING state.
     */
    public DeepCleanItemView(Context context, Function2<? super Integer, ? super CacheViewState, Unit> clickCallback) {
        super(context);
        this.clickCallback = (Function2<Integer, CacheViewState, Unit>) clickCallback;
        this.type = -1;
        this.state = CacheViewState.LOADING;
        LayoutInflater.from(context).inflate(R.layout.item_deep_clean, this);
        this.setOnClickListener(this);
        this.showLoadingState();
    }

    /**
     * 修改视图大小
     *
     * @param size 已经格式化的大小
     */
    public final void updateSize(String size) {
        Intrinsics.checkNotNullParameter(size, ("size"));
        // A non-empty size runs setCleanResult again with the stored type, leaving the state
        // WAITING. An empty size switches the subtitle to the done text in the sub colour and sets
        // CLEANED. Example: "12 MB" shows in yellow as WAITING, while "" shows the done text as
        // CLEANED.
        if (!Intrinsics.areEqual(size, "")) {
            setCleanResult(type, size);
        } else {
            TextView subTitleView = (TextView) this.findCachedView(ViewIds.tv_deep_sub_title);
            Intrinsics.checkNotNullExpressionValue(subTitleView, ("tv_deep_sub_title"));
            subTitleView.setText(this.getResources().getString(R.string.deep_item_done));
            ((TextView) this.findCachedView(ViewIds.tv_deep_sub_title))
                    .setTextColor(ContextCompat.getColor(this.getContext(), R.color.standard_font_sub_color));
            this.state = CacheViewState.CLEANED;
        }

        // The complete mark is shown in both branches, so the row shows it after every updateSize
        // call.
        ImageView completeView = (ImageView) this.findCachedView(ViewIds.iv_deep_complete);
        Intrinsics.checkNotNullExpressionValue(completeView, ("iv_deep_complete"));
        completeView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置正在加载状态
     */
    public final void showLoadingState() {
        // After setCleanResult the state is never LOADING again, so later calls do nothing; while
        // scanning, the subtitle is cleared.
        if (state == CacheViewState.LOADING) {
            ((LottieAnimationView) this.findCachedView(ViewIds.lottie_deep_loading)).playAnimation();
            TextView textView = (TextView) this.findCachedView(ViewIds.tv_deep_title);
            Intrinsics.checkNotNullExpressionValue(textView, ("tv_deep_title"));

            textView.setText(this.getResources().getText(R.string.cache_deep_clean_scanning));
            textView = (TextView) this.findCachedView(ViewIds.tv_deep_sub_title);
            Intrinsics.checkNotNullExpressionValue(textView, ("tv_deep_sub_title"));
            textView.setText("");
        }
    }

    /**
     * 设置清理结果
     *
     * @param type 类型
     * @param size 大小
     */
    public final void setCleanResult(int type, String size) {
        Intrinsics.checkNotNullParameter(size, ("size"));
        this.type = type;
        // The state is set to WAITING at the start and settled at the end; the Lottie is paused
        // and then hidden.
        state = CacheViewState.WAITING;
        ((LottieAnimationView) this.findCachedView(ViewIds.lottie_deep_loading)).pauseAnimation();
        LottieAnimationView loadingView = (LottieAnimationView) this.findCachedView(ViewIds.lottie_deep_loading);
        Intrinsics.checkNotNullExpressionValue(loadingView, ("lottie_deep_loading"));
        loadingView.setVisibility(View.GONE);
        TextView view = (TextView) this.findCachedView(ViewIds.tv_deep_sub_title);
        view.setTextColor(ContextCompat.getColor(this.getContext(), R.color.standard_yellow_color));
        TextView subTitleView = (TextView) this.findCachedView(ViewIds.tv_deep_sub_title);
        Intrinsics.checkNotNullExpressionValue(subTitleView, ("tv_deep_sub_title"));
        subTitleView.setText(size);

        // Types 0 to 7 each pick an icon and a title. Any other value, such as the initial -1,
        // leaves the previous icon and the scanning title in place, while the size and colour
        // still change.
        switch (type) {
            case 0:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_cloud);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_cloud));
                break;
            case 1:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_compress);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_compress));

                break;
            case 2:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_screenshot);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_screenshot));

                break;
            case 3:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_text);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_text));

                break;
            case 4:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_similar);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_similar));

                break;
            case 5:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_video);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_video));

                break;
            case 6:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_wechat);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_we_chat));

                break;
            case 7:
                ((ImageView) this.findCachedView(ViewIds.iv_deep_icon)).setImageResource(R.mipmap.icon_deep_blur);
                view = (TextView) this.findCachedView(ViewIds.tv_deep_title);
                Intrinsics.checkNotNullExpressionValue(view, ("tv_deep_title"));

                view.setText(this.getResources().getText(R.string.deep_item_blur));

                break;
        }

        // An empty size here marks CLEANED, but the subtitle keeps the empty string in yellow,
        // unlike updateSize with an empty size.
        state = Intrinsics.areEqual(size, "") ? CacheViewState.CLEANED : CacheViewState.WAITING;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, (""));
        // A null callback makes clicks do nothing; otherwise it receives the stored type and
        // state, so a WAITING row and a CLEANED row can be told apart.
        Function2<Integer, CacheViewState, Unit> callback = this.clickCallback;
        if (callback != null) {
            callback.invoke(this.type, this.state);
        }
    }

    /**
     * Keys are view ids boxed as Integer, and values are the views found for them.
     */
    private HashMap viewCache;

    /**
     * Finds a view by id once and serves later calls from the map, which is created on first use.
     * An id that findViewById cannot find is stored as null, so it is looked up again on every
     * call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
