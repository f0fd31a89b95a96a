/*
 * Lets the user reorder the rows of a RecyclerView by long-press drag, with swiping turned off,
 * and reports each stage to a MomentContentBar.ContentDragListener. The listener hears
 * onDragStarted when a row is picked up, onItemMoved for every step of the move, and
 * onDragFinished once the row is released. The listener owns the data, and this callback only
 * passes on adapter positions and holders.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MomentDragCallback extends ItemTouchHelper.Callback {

    private MomentContentBar.ContentDragListener listener;

    /**
     * The listener is called without null checks, so it must not be null.
     */
    public MomentDragCallback(MomentContentBar.ContentDragListener listener) {
        this.listener = listener;
    }


    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        final int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlag = 0;
        //第一项和最后两项不可拖动
        int pos = viewHolder.getAdapterPosition();
        // With 6 items, only positions 1 to 3 get drag flags, while 0, 4 and 5 stay fixed.
        if (pos == 0 || pos >= recyclerView.getAdapter().getItemCount() - 2) {
            return makeMovementFlags(0, swipeFlag);
        }
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move is done, so the listener is expected to
        // move the item in the adapter's data and notify the adapter, or the rows will not match
        // the data.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper passes a null holder when the selection is cleared, so only a pickup
        // reaches onDragStarted.
        if (viewHolder != null)
            listener.onDragStarted(viewHolder.getAdapterPosition(), actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        listener.onDragFinished(viewHolder);
    }


}
