/*
 * Shows tag items in a RecyclerView grid. Items with sourceType 1 act as headers spanning a full
 * row, and every other item fills one cell of the ThumbLayoutConfig span count. Each constructor
 * runs init, which sets up the layout manager, spacing and a TagAdapter over the tags list;
 * setData later swaps in a new list for the same adapter. Taps on view type 2 select or deselect a
 * tag, keep selectedTags in step by thumbPath and report to the listener. In one-click mode the
 * tag is passed straight through instead.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudTagSearchView extends RecyclerView {
    private Context context;
    private NCGridLayoutManager layoutManager;
    /**
     * Items currently shown, including the item setData appends. The click handler indexes it by
     * adapter position, so it must stay the list the adapter holds.
     */
    private ArrayList<FileKey> tags;
    private TagAdapter adapter;

    /**
     * Copy of the first non-empty list given to setData; later calls leave it alone.
     */
    private ArrayList<FileKey> allTags;
    private HashMap<Integer, Integer> resourceMap;
    private ArrayList<String> selectedTags;
    private TagAdapter.OnTagSelectListener listener;
    /**
     * When true, a tap reports the tag at once with a null selection list and leaves selection
     * state untouched.
     */
    private boolean oneClick = false;
    private boolean animating = false;

    public CloudTagSearchView(Context context) {
        super(context);
        init();
    }


    public CloudTagSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudTagSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void refreshHeight() {
        measureTagsHeight(true);
        GalleryActionUtils.dpToPxNoActivity(350);
    }

    /**
     * Header rows count 30dp and tag rows 40dp. A header followed by five tags gives 30 + 40 + 40
     * = 110dp, plus 15dp when extraSpace is true. Other types, such as the appended sourceType 3
     * item, add nothing.
     */
    public int measureTagsHeight(boolean extraSpace) {
        int height = 0;
        int itemTagId = 0;
        if (this.tags == null || this.tags.size() < 1) {
            return 0;
        }
        // a header (type 1) takes a whole row; tags (type 2) are packed four to a row
        for (FileKey calendarX : this.tags) {
            switch (calendarX.sourceType) {
                case 1:
                    height += GalleryActionUtils.dpToPxNoActivity(30);
                    itemTagId = 0;
                    break;
                case 2:
                    // A counter of 0 means this tag opens a new row; it returns to 0 after the
                    // fourth tag or any header.
                    if (itemTagId == 0) {
                        height += GalleryActionUtils.dpToPxNoActivity(40);
                    }
                    itemTagId++;
                    if (itemTagId == 4) {
                        itemTagId = 0;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        if (this.tags.size() > 0 && extraSpace) {
            height += GalleryActionUtils.dpToPxNoActivity(15);
        }
        return height;
    }

    /**
     * Counts from allTags, so the result reflects the first data set and skips the appended
     * sourceType 3 item.
     */
    public int getItemTypeTagCount() {
        int itemTypeTagCount = 0;
        if (this.allTags != null) {
            for (FileKey calendarX : this.allTags) {
                if (calendarX.sourceType == 2) {
                    itemTypeTagCount++;
                }
            }
        }
        return itemTypeTagCount;
    }

    /**
     * Same row rule as measureTagsHeight; the header-plus-five-tags example gives 3 lines.
     */
    public int getLineCount() {
        int lineCount = 0;
        int itemTagId = 0;
        if (this.tags == null || this.tags.size() < 1) {
            return 0;
        }
        for (FileKey calendarX : this.tags) {
            switch (calendarX.sourceType) {
                case 1:
                    lineCount++;
                    itemTagId = 0;
                    break;
                case 2:
                    if (itemTagId == 0) {
                        lineCount++;
                    }
                    itemTagId++;
                    if (itemTagId == 4) {
                        itemTagId = 0;
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        return lineCount;
    }


    /**
     * Runs before any setter, so tags starts as an empty list and the adapter first gets a null
     * resourceMap. setResourceMap and setData update the adapter afterwards.
     */
    public void init() {
        if (this.context == null) {
            this.context = getContext();
        }

        if (this.tags == null) {
            this.tags = new ArrayList();
        }

        this.selectedTags = new ArrayList();

        this.layoutManager = new NCGridLayoutManager(this.context, ThumbLayoutConfig.getInstance(this.context).getSpanCount());
        this.layoutManager.setModuleName("tag_search");
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // The adapter field used here is assigned further down in init, before setAdapter.
                return CloudTagSearchView.this.adapter.getItem(position).sourceType != 1 ? 1 : ThumbLayoutConfig.getInstance(CloudTagSearchView.this.context).getSpanCount();
            }
        });

        setLayoutManager(this.layoutManager);
        setHasFixedSize(true);
        addItemDecoration(new UniformSpacingDecoration(this.context));
        if (this.adapter == null) {
            this.adapter = new TagAdapter(this.context, this.tags);
            this.adapter.setSectionIndexes(this.resourceMap);
            this.adapter.setListener(new ViewClickCallback() {

                @Override
                public void onItemClick(View v, int position) {
                    if (CloudTagSearchView.this.adapter.getItemViewType(position) == 2) {
                        FileKey tag = CloudTagSearchView.this.tags.get(position);
                        if (CloudTagSearchView.this.oneClick && CloudTagSearchView.this.listener != null) {
                            CloudTagSearchView.this.listener.onTagSelected(null, tag);
                        } else if (!tag.visible || tag.selected) {
                            tag.selected = false;
                            CloudTagSearchView.this.selectedTags.remove(tag.thumbPath);
                        } else {
                            tag.selected = true;
                            // Keeps selectedTags free of duplicates and skips the listener when
                            // the path is already listed.
                            if (!CloudTagSearchView.this.selectedTags.contains(tag.thumbPath)) {
                                CloudTagSearchView.this.selectedTags.add(tag.thumbPath);
                                if (CloudTagSearchView.this.listener != null) {
                                    CloudTagSearchView.this.listener.onTagSelected(CloudTagSearchView.this.selectedTags, tag);
                                }
                            }
                        }
                    }
                }
            });
        }
        setAdapter(this.adapter);
        refreshHeight();
    }

    @Override
    public boolean isAnimating() {
        return this.animating;
    }

    public void setDataChangeListener(TagAdapter.OnTagSelectListener listener) {
        this.listener = listener;
    }

    public void setFooterHeight(int height) {
        if (this.adapter != null) {
            this.adapter.setExtraHeight(height);
        }
    }

    public void setOneClick(boolean oneClick) {
        this.oneClick = oneClick;
    }

    /**
     * Stored and also forwarded now, since init already gave the adapter the earlier value.
     */
    public void setResourceMap(HashMap<Integer, Integer> resourceMap) {
        this.resourceMap = resourceMap;
        if (this.adapter != null) {
            this.adapter.setSectionIndexes(resourceMap);
        }
    }

    /**
     * Null or empty input keeps the current list but still refreshes the adapter. Otherwise the
     * input is copied, and a blank sourceType 3 FileKey is appended as the last item before the
     * copy goes to the adapter. The caller's list is not changed.
     */
    public void setData(ArrayList<FileKey> tags) {
        if (this.context == null) {
            this.context = getContext();
        }
        if (tags != null && tags.size() >= 1) {
            this.tags = new ArrayList(tags);
            if (this.allTags == null) {
                this.allTags = new ArrayList(tags);
            }
            if (!CollectionUtils.isCollectionEmpty(this.tags)) {
                FileKey calendarX = new FileKey();
                calendarX.sourceType = 3;
                this.tags.add(calendarX);
            }
            this.adapter.setItems(this.tags);
        }
        this.adapter.notifyDataSetChanged();
        GalleryActionUtils.dpToPxNoActivity(200);
    }

    public void setAnimListener(AnimListener animListener) {
    }

    public abstract static class AnimListener {
    }
}
