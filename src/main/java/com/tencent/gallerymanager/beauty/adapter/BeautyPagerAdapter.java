/*
 * Supplies one fragment per template category to a ViewPager, so each page lists the templates of
 * one category id. An ordered list of category ids sets the page count, the page titles and the
 * stable item ids. A map from id to fragment builds each category's fragment once and then reuses
 * it. Every fragment created here gets the same selection listener that was passed to the
 * constructor.
 */
package com.tencent.gallerymanager.beauty.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCategories;
import com.tencent.gallerymanager.photobeauty.ui.TemplateChildFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab 的Pager adapter
 */
public class BeautyPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Integer> categoryIds;
    private HashMap<Integer, TemplateChildFragment> fragments;

    private TemplateChildFragment.OnTemplateSelectListener listener;

    public BeautyPagerAdapter(@NonNull FragmentManager fm, TemplateChildFragment.OnTemplateSelectListener listener) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed; off-screen
        // pages stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        categoryIds = new ArrayList<>();
        fragments = new HashMap<>();
        this.listener = listener;
    }

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    public int indexOfCategory(int categoryId) {
        return categoryIds.indexOf(categoryId);
    }

    /**
     * Replaces the list by reference and does not notify the pager. The fragment map is kept, so a
     * category id that comes back reuses its earlier fragment.
     */
    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    @Override
    public int getCount() {
        return categoryIds.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position < categoryIds.size() && position >= 0) {
            int categoryId = categoryIds.get(position);
            // Fragments are cached by category id, not by position, so reordering the ids still
            // maps each page to its own fragment.
            TemplateChildFragment fragment = fragments.get(categoryId);
            if (null == fragment) {
                fragment = new TemplateChildFragment(categoryId, listener);
                fragments.put(categoryId, fragment);
            }
            return fragment;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the category id, so the framework ties a saved fragment to a category
        // rather than a slot. Out-of-range positions fall back to the position itself.
        if (position < categoryIds.size() && position >= 0) {
            int categoryId = categoryIds.get(position);
            return categoryId;
        }
        return position;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position < categoryIds.size() && position >= 0) {
            int categoryId = categoryIds.get(position);
            return TemplateCategories.getCategoryName(categoryId);
        }
        return super.getPageTitle(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass can hand back a fragment it already holds under this item id instead of
        // calling getItem, so the category id is set on it again here.
        TemplateChildFragment result = (TemplateChildFragment) super.instantiateItem(container, position);

        String msg = "position = " + position + ",categorys.size =" + categoryIds.size();
        if (position < categoryIds.size() && position >= 0) {
            int categoryId = categoryIds.get(position);
            result.setCategoryId(categoryId);
        }
        return result;
    }
}
