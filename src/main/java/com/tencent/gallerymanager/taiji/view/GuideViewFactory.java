/*
 * Builds the content view for a guide from a GuideConfig by inflating the layout for its type and
 * wiring it up. IMAGE, IMAGE_TEXT and DORAEMON each put a different pager adapter on the layout's
 * ViewPager and link a ViewPagerIndicator, hiding the indicator when there is at most one page.
 * ANIMATION loads only the first image of the list with Glide, and TEXT sets a single string. Any
 * other type returns null.
 */
package com.tencent.gallerymanager.taiji.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.ui.ViewPagerIndicator;
import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.guide.GuideType;
import com.tencent.gallerymanager.taiji.pager.PermissionPageAdapter;
import com.tencent.gallerymanager.taiji.pager.ImagePagerAdapter;
import com.tencent.gallerymanager.taiji.pager.MixedPagerAdapter;

/**
 * 说明：引导view构建工厂
 */
public class GuideViewFactory {

    /**
     * guideConfig must not be null, since its type is read before any check.
     */
    public static View createView(Context context, GuideConfig guideConfig) {
        View contentView = null;
        if (guideConfig.type == GuideType.IMAGE) {
            // Inflated without a parent, so the caller attaches the returned view, and the XML
            // root's layout parameters are not applied.
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_style_image, null);
            ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, viewPager, guideConfig.guideImageList);
            viewPager.setAdapter(pagerAdapter);

            ViewPagerIndicator indicator = (ViewPagerIndicator) contentView.findViewById(R.id.view_pager_indicator);
            // The indicator is linked before the page count is checked, so it is set up even when
            // it ends up hidden.
            indicator.setupWithViewPager(viewPager);

            // For example, a single guide image gives a count of 1, so the dots are hidden.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (guideConfig.type == GuideType.IMAGE_TEXT) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_style_image_text, null);
            TextView tittle = (TextView) contentView.findViewById(R.id.guide_tittle);
            ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            // The title view goes to the adapter along with the image, text and permission lists,
            // leaving the adapter to fill the title.
            MixedPagerAdapter pagerAdapter = new MixedPagerAdapter(context, viewPager, tittle, guideConfig.guideImageList, guideConfig.guideStrList, guideConfig.permissions);
            viewPager.setAdapter(pagerAdapter);

            ViewPagerIndicator indicator = (ViewPagerIndicator) contentView.findViewById(R.id.view_pager_indicator);
            indicator.setupWithViewPager(viewPager);

            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (guideConfig.type == GuideType.DORAEMON) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_style_doraemon, null);
            TextView tittle = (TextView) contentView.findViewById(R.id.guide_tittle);
            ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
            // Same wiring as IMAGE_TEXT, but with the three Doraemon lists in place of the image
            // and text lists.
            PermissionPageAdapter pagerAdapter = new PermissionPageAdapter(context, viewPager, tittle,
                    guideConfig.doraemonTextList, guideConfig.doraemonTypeList, guideConfig.doraemonResList, guideConfig.permissions);
            viewPager.setAdapter(pagerAdapter);

            ViewPagerIndicator indicator = (ViewPagerIndicator) contentView.findViewById(R.id.view_pager_indicator);
            indicator.setupWithViewPager(viewPager);

            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (guideConfig.type == GuideType.ANIMATION) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_style_animation, null);

            // animType is not read here; nothing is loaded when guideImageList is null or empty,
            // leaving the image view as inflated.
            if (null != guideConfig.guideImageList && guideConfig.guideImageList.size() > 0) {
                ImageView imageView = (ImageView) contentView.findViewById(R.id.img_anim);
                // Glide.with(context) ties the load to the lifecycle of the given context.
                Glide.with(context).load(guideConfig.guideImageList.get(0)).into(imageView);
            }
        } else if (guideConfig.type == GuideType.TEXT) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_style_text, null);
            TextView textView = (TextView) contentView.findViewById(R.id.guide_txt);
            // guideStr is set as given, so a null string shows as empty text.
            textView.setText(guideConfig.guideStr);
        }

        // Null when the type matches none of the five branches.
        return contentView;
    }
}
