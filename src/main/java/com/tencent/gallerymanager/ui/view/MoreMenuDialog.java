/*
 * Shows a bottom-sheet dialog with a four-column grid of menu cells, where the cells come from
 * another PhotoAdapterBase. The inner MoreMenuAdapter asks that source for the item count and
 * hands it holder creation and binding. Until setBottomMenuAdapter supplies a source, the grid
 * stays empty. initView finds its views by id inside the dialog_more_menu layout, so it needs that
 * content view in place. Tapping the cancel view closes the dialog through onClick.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CountInfo;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapterBase;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class MoreMenuDialog extends BaseBottomDialog implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private MoreMenuAdapter mMoremenuAdapter;
    /**
     * Nullable and kept as given at construction.
     */
    private MoreMenuListener mOnClickListener;
    /**
     * Supplies every cell of the grid. While null, the grid reports zero items and binds nothing.
     */
    private PhotoAdapterBase mBottomMenuAdapter;

    protected MoreMenuDialog(@NonNull Context context, @Nullable MoreMenuListener onClickListener) {
        super(context);
        mOnClickListener = onClickListener;
    }

    @Override
    protected void initView() {
        View cancelView = findViewById(R.id.more_menu_cancel);
        mRecyclerView = findViewById(R.id.more_menu_content);
        mMoremenuAdapter = new MoreMenuAdapter();
        // Four cells per row.
        NCGridLayoutManager layoutManager = new NCGridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMoremenuAdapter);
        // Tells RecyclerView that changes to the items do not change its own size, so it can skip
        // a relayout of itself on updates.
        mRecyclerView.setHasFixedSize(true);
        // The spacing is 10 dp converted to pixels without needing an Activity.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration3(true, GalleryActionUtils.dpToPxNoActivity(10.0F), false));
        // The cancel view is the only view routed to onClick, so the switch only needs its id.
        cancelView.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_more_menu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_menu_cancel:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the count from the source and rebinds every cell. Before initView has created the
     * adapter, the call does nothing.
     */
    public void refreshData() {
        if (mMoremenuAdapter != null) {
            mMoremenuAdapter.notifyDataSetChanged();
        }
    }

    public interface MoreMenuListener {
        void onItemClick(View view, int position, ItemViewState itemViewState);

        boolean onItemLongClick(View view, int position, ExportRequest exportRequest);

        void onItemChildClick(View view, CountInfo countInfo);
    }

    /**
     * The new source may report a different count, so the whole set is refreshed. If initView has
     * not run yet, the adapter reads this field when it is first created.
     */
    public void setBottomMenuAdapter(PhotoAdapterBase photoAdapter) {
        mBottomMenuAdapter = photoAdapter;
        if (mMoremenuAdapter != null) {
            mMoremenuAdapter.notifyDataSetChanged();
        }
    }

    class MoreMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The item count is the source's getColumnCount, so the grid shows exactly as many
            // cells as the source reports there.
            return mBottomMenuAdapter != null ? mBottomMenuAdapter.getColumnCount() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (mBottomMenuAdapter != null) {
                // Binding is delegated with the same position, so both adapters must agree on what
                // each position means.
                mBottomMenuAdapter.bindHolder(holder, position);
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (mBottomMenuAdapter != null) {
                return mBottomMenuAdapter.createHolder(parent, viewType);
            }
            return null;
        }


    }

}
