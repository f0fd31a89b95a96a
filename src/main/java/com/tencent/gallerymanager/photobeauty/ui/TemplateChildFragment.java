/*
 * Shows one template category as a horizontal RecyclerView strip and reports taps on template
 * items to an OnTemplateSelectListener. The category id comes from the constructor or
 * setCategoryId, and loadTemplates pulls that category's templates from TemplateManager into the
 * adapter once initViews has built it. The host can mark a template with setSelectedTemplate and
 * bring it into view with scrollToTemplate. The category id and name go into the saved state and
 * are read back when the view state is restored, which reloads the list.
 */
package com.tencent.gallerymanager.photobeauty.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.beauty.adapter.TemplateSelectAdapter;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCategories;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateManager;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.ui.base.BaseFragment;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;

import java.util.ArrayList;

/**
 * 模板
 */
public class TemplateChildFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private int categoryId;
    private String categoryName;
    /**
     * Last non-empty list loaded for the category; loadTemplates replaces it with a copy, never
     * with an empty list.
     */
    private ArrayList<TemplateInfo> templates = new ArrayList<>();

    private TemplateSelectAdapter adapter;
    private TemplateInfo selectedTemplate;
    private OnTemplateSelectListener selectListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_template_child;
    }

    @Override
    protected void onInitArguments(Bundle bundle) {

    }

    /**
     * No-argument constructor, which Android uses when it recreates the fragment; the category
     * then comes only from the saved state.
     */
    public TemplateChildFragment() {

    }

    public TemplateChildFragment(int categoryId, OnTemplateSelectListener listener) {
        this.categoryId = categoryId;
        this.categoryName = TemplateCategories.getCategoryName(categoryId);
        this.selectListener = listener;
    }


    private void loadTemplates() {
        // Copies the manager's list, so later changes to that list object do not alter this one.
        ArrayList<TemplateInfo> source = new ArrayList<>(TemplateManager.getInstance().getTemplatesByCategory(categoryId));
        // An empty category leaves the previous templates and the adapter contents as they were.
        if(!source.isEmpty()) {
            this.templates = new ArrayList<>(source);
            // Before initViews the adapter is still null and only the field is filled; initViews
            // calls this again after creating the adapter.
            if(adapter != null) {
                adapter.setItems(this.templates);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_template);

        final NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TemplateSelectAdapter(getContext(), this, 0);
        recyclerView.setAdapter(adapter);

        loadTemplates();
    }

    /**
     * Does nothing before initViews has run or when the template is not in the adapter.
     */
    public void scrollToTemplate(TemplateInfo templateInfo) {
        if(recyclerView == null || adapter == null) {
            return;
        }

        int index = adapter.indexOfItem(templateInfo);
        if(index == -1) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

            // Visible item: scroll by the distance from its left edge, less its left margin, to
            // the list's start. E.g. first visible position 3 and index 5 select child 2; with
            // left 240 and leftMargin 10 the list scrolls by 230 pixels.
            if(index >= firstVisiblePosition && index <= lastVisiblePosition) {

                View targetView = recyclerView.getChildAt(index - firstVisiblePosition);
                int left = targetView.getLeft();
                int leftMargin = ((RecyclerView.LayoutParams)targetView.getLayoutParams()).leftMargin;
                int x = left - leftMargin;

                recyclerView.smoothScrollBy(x, 0);

            } else {
                // Off-screen item: the layout manager scrolls it into view.
                recyclerView.smoothScrollToPosition(index);
            }

        }
    }

    public interface OnTemplateSelectListener {
        void onTemplateSelected(TemplateInfo info, int index);
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        this.categoryName = TemplateCategories.getCategoryName(categoryId);
    }

    public void setSelectedTemplate(TemplateInfo selectedTemplate) {
        this.selectedTemplate = selectedTemplate;
        if(adapter != null) {
            // indexOfItem gives -1 for a template not in the list, and that -1 is passed on to
            // setSelectedPos as is.
            int pos = adapter.indexOfItem(selectedTemplate);
            adapter.setSelectedPos(pos);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Object data = adapter.getItem(position);
        if (data == null) {
            return;
        }
        // Only TemplateInfo items are forwarded, together with their adapter position; with no
        // listener the tap is dropped.
        if (data instanceof TemplateInfo) {
            if(selectListener != null) {
                selectListener.onTemplateSelected((TemplateInfo) data, position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            // These keys must match the ones read back in onViewStateRestored.
            outState.putInt("categoryId", categoryId);
            outState.putString("categoryName", categoryName);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("categoryId");
            categoryName = savedInstanceState.getString("categoryName");
            // Reloads with the restored category, since a fragment rebuilt through the no-argument
            // constructor starts with category 0.
            loadTemplates();

            if(selectedTemplate != null) {
                setSelectedTemplate(selectedTemplate);
                scrollToTemplate(selectedTemplate);
            }
        }
    }
}
