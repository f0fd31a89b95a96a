/*
 * Supplies ViewPager pages, one header card per ProductItem. A card comes from the header card
 * provider in VipManager's uiProvider when that returns one, and otherwise is a HeaderCardView.
 * Live cards are kept in cardViews so setFace and setNickname can push new values to pages already
 * shown, while the face and nickname fields let cards created later start with the latest values.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ep.vipui.api.view.ImageCallback;
import com.tencent.ep.vipui.api.view.ProductItem;

import java.util.ArrayList;
import java.util.List;

import vip.pay.core.VipManager;

public class CardPagerAdapter extends PagerAdapter {

    private static final String TAG = "VIP-" + CardPagerAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * Cards currently instantiated: instantiateItem adds them and destroyItem removes them.
     */
    private List<ImageCallback> cardViews;
    private String nickname;
    private Bitmap face;

    private List<ProductItem> cardDataList;

    public CardPagerAdapter(Activity activity) {
        this.activity = activity;
        this.cardViews = new ArrayList<>();
        cardDataList = new ArrayList<>();
    }

    public void setFace(Bitmap face) {
        this.face = face;
        for (ImageCallback view : cardViews) {
            view.onImage(face);
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        for (ImageCallback view : cardViews) {
            view.onTitle(nickname);
        }
    }

    /**
     * The list is stored by reference, not copied. Because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged makes the pager destroy and recreate every page.
     */
    public void setCardDataList(List<ProductItem> cards) {
        cardDataList = cards;
        cardViews.clear();

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the card returned by instantiateItem, which is both the page View and the
        // ImageCallback.
        container.removeView((View) object);
        cardViews.remove(object);
    }

    @Override
    public int getCount() {
        return cardDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ProductItem item = cardDataList.get(position);
        ImageCallback view = null;
        if (VipManager.getInstance().uiProvider.getHeaderCardProvider() != null) {
            view = VipManager.getInstance().uiProvider.getHeaderCardProvider().createHeaderCard(activity);
        }
        if (view == null) {
            view = new HeaderCardView(activity);
        }
        // The item is bound before the title and face are set, so a nickname or face held here
        // replaces the text or image the card set while binding.
        view.onItemSelected(item);
        cardViews.add(view);
        if (nickname != null) {
            view.onTitle(nickname);
        }

        if (face != null) {
            view.onImage(face);
        }

        // The cast requires a provider card to be a View; one that is not throws
        // ClassCastException here.
        container.addView((View) view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed forces a full rebuild on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The card object itself is the page key, so identity comparison matches a page to its
        // view.
        return view == object;
    }
}
