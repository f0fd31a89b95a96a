/*
 * Supplies one PhotoTemplateChildFragment per category id to a ViewPager. Fragments are cached by
 * category id, and page ids equal category ids. instantiateItem pushes the category into whatever
 * fragment it returns, including one the FragmentManager already holds. Page titles come from
 * TemplateCategories.
 */
package com.tencent.gallerymanager.business.phototemplate.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCategories;
import com.tencent.gallerymanager.business.phototemplate.fragment.PhotoTemplateChildFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模板第一级页面的    ViewPager适配器,适配ViewPager
 */

public class TemplatePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    private HashMap<Integer, PhotoTemplateChildFragment> fragmentCache = new HashMap<>();

    public TemplatePagerAdapter(@NonNull FragmentManager fm) {
        // Only the current page's fragment is resumed; the others stay at most started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }


    public void setCategoryIds(@NonNull ArrayList<Integer> categorys) {
        // Keeps the caller's list itself and does not notify the ViewPager, so the caller must
        // call notifyDataSetChanged afterwards.
        this.categoryIds = categorys;
    }

    @Override
    public int getCount() {
        return categoryIds.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        if (i >= categoryIds.size() || i < 0) return null;
        int category = categoryIds.get(i);
        // Keyed by category id, so a category moved to a different position gets its earlier
        // fragment back.
        PhotoTemplateChildFragment fragment = fragmentCache.get(category);
        if (fragment == null) {
            fragment = new PhotoTemplateChildFragment(category);
            fragmentCache.put(category, fragment);
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        if (position >= categoryIds.size() || position < 0) return position;
        // The category id serves as the item id, which FragmentPagerAdapter uses to find an
        // existing fragment for a page.
        return (long) categoryIds.get(position).intValue();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= categoryIds.size() || position < 0) return super.getPageTitle(position);

        return TemplateCategories.getCategoryName(categoryIds.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return an existing fragment found by item id without calling getItem,
        // so the category is set again here.
        PhotoTemplateChildFragment photoTemplateChildFragment = (PhotoTemplateChildFragment) super.instantiateItem(container, position);
        String msg = "position = " + position + ",categorys.size =" + categoryIds.size();
        if (position >= categoryIds.size() || position < 0) return photoTemplateChildFragment;
        int category = categoryIds.get(position);
        photoTemplateChildFragment.setCategory(category);
        return photoTemplateChildFragment;
    }
}
