/*
 * Compares an old and a new list through a DiffCallback in one greedy pass and turns the result
 * into merged range operations. A DiffResult replays these to a RecyclerView adapter or any
 * ListUpdateListener. Each pass walks one list while a second index advances only on matching
 * content, so it finds added or removed items; there is no move operation. Lists of equal size
 * yield no operations at all. Adjacent mismatches merge into one range, and dispatchToListener
 * shifts removal positions by what earlier removals took out.
 */
package com.tencent.gallerymanager.util.diff;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiffCalculator {

    /**
     * Walks old positions: matching content advances newListIndex and records a single CHANGE when
     * item identity differs. Each mismatch records or extends an INSERT at the walked position.
     */
    public static DiffResult calculateInsertions(DiffCallback cb) {
        final int newListSize = cb.getNewListSize();
        final int oldListSize = cb.getOldListSize();
        List<Operation> operations = new ArrayList<>();
        // Equal sizes return at once, so content edits in an equal-length list are never reported,
        // not even as CHANGE.
        if (newListSize == oldListSize) {
            return new DiffResult(operations);
        }

        int newListIndex = 0;
        for (int oldListIndex = 0; oldListIndex < oldListSize; oldListIndex++) {
            //如果是两个不同，那么做最简单的按顺序插入新的
            if (cb.areContentsTheSame(newListIndex, oldListIndex)) {
                if (!cb.areItemsTheSame(newListIndex, oldListIndex)) {
                    operations.add(new Operation(Operation.CHANGE, oldListIndex, 1));
                }
                //循环遍历新旧列表，遇到同一个item就把新列表的计数器加1
                newListIndex++;
            } else {
                //把连续的操作合并
                if (operations.size() > 0) {
                    Operation lastInsert = operations.get(operations.size() - 1);
                    // A mismatch directly after the last INSERT's range extends that INSERT:
                    // an INSERT at 2 with count 1 becomes count 2 when position 3 also fails.
                    if (lastInsert.type == Operation.INSERT
                            && lastInsert.position + lastInsert.count == oldListIndex) {
                        lastInsert.count++;
                    } else {
                        operations.add(new Operation(Operation.INSERT, oldListIndex, 1));
                    }
                } else {
                    operations.add(new Operation(Operation.INSERT, oldListIndex, 1));
                }
            }
        }
        return new DiffResult(operations);
    }

    /**
     * Walks new positions: matching content advances oldListIndex, and each mismatch records or
     * extends a REMOVE. Example: mismatches at 2 and 3 give one REMOVE at 2 with count 2, and a
     * later one at 5 starts another REMOVE.
     */
    public static DiffResult calculateRemovals(DiffCallback cb) {
        final int newListSize = cb.getNewListSize();
        final int oldListSize = cb.getOldListSize();
        List<Operation> operations = new ArrayList<>();
        if (newListSize == oldListSize) {
            return new DiffResult(operations);
        }

        int oldListIndex = 0;
        for (int newListIndex = 0; newListIndex < newListSize; newListIndex++) {
            //如果新列表和旧列表相同位置的item没有变化，假设是同一个，旧列表计数器加1
            //最简单的更新策略
            if (cb.areContentsTheSame(newListIndex, oldListIndex)) {
                oldListIndex++;
            } else {
                //把连续的操作合并 区间覆盖策略
                if (operations.size() > 0) {
                    Operation lastRemove = operations.get(operations.size() - 1);
                    // No type check is needed, since this method only adds REMOVE operations.
                    if (lastRemove.position + lastRemove.count == newListIndex) {
                        lastRemove.count++;
                    } else {
                        operations.add(new Operation(Operation.REMOVE, newListIndex, 1));
                    }
                } else {
                    operations.add(new Operation(Operation.REMOVE, newListIndex, 1));
                }
            }
        }
        return new DiffResult(operations);
    }

    public static class DiffResult {
        /**
         * Kept in the order found, which dispatchToListener relies on for its removal offset.
         */
        List<Operation> operations;

        public DiffResult(List<Operation> operations) {
            this.operations = operations;
        }

        public void dispatchUpdatesTo(final RecyclerView.Adapter adapter) {
            // An empty result sends nothing to the adapter.
            if (operations.size() > 0) {
                dispatchToListener(new ListUpdateListener() {
                    @Override
                    public void onInserted(int position, int count) {
                        adapter.notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        adapter.notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onChanged(int position, int count, Object payload) {
                        adapter.notifyItemRangeChanged(position, count, payload);
                    }
                });
            }
        }

        /**
         * Turns recorded positions into positions in the list as it stands when each callback
         * runs. Example: removals at 2 (count 2) and 6 (count 1) are sent as 2 and then 4, because
         * the first already pulled later items back by 2. INSERT and CHANGE positions are already
         * positions in the list calculateInsertions walked, the list after the update, so they are
         * sent unshifted (CHANGE with a null payload).
         */
        public void dispatchToListener(ListUpdateListener listener) {
            int positionOffset = 0;
            for (Operation operation : operations) {
                switch (operation.type) {
                    case Operation.INSERT:
                        listener.onInserted(operation.position, operation.count);
                        break;
                    case Operation.REMOVE:
                        listener.onRemoved(operation.position - positionOffset, operation.count);
                        positionOffset += operation.count;
                        break;
                    case Operation.CHANGE:
                        listener.onChanged(operation.position, operation.count, null);
                        break;
                }
            }
        }
    }

    /**
     * Fields stay mutable so the calculators can grow the last range's count in place.
     */
    public static class Operation {
        public static final short INSERT = 1;
        public static final short REMOVE = 2;
        public static final short CHANGE = 3;

        short type;
        int position;
        int count;

        public Operation(short type, int position, int count) {
            this.type = type;
            this.position = position;
            this.count = count;
        }
    }
}
