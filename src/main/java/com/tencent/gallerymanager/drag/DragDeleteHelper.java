/*
 * Lets a RecyclerView's items be long-pressed and dragged to reorder them, or dropped onto a bar
 * at the bottom of the screen to delete them. attachDragDelete builds that bar, lays it over the
 * activity's content view, and attaches an ItemTouchHelper whose callback asks the host which
 * positions are fixed and edits the host's item list in place. While dragging, onChildDraw
 * compares the item's bottom with the bar's top to set a delete-zone flag. When the drag ends,
 * onSelectedChanged reads that flag and either removes the item or just restores its scale, then
 * tells the host dragging is over after the settle animation.
 */
package com.tencent.gallerymanager.drag;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class DragDeleteHelper {

    /**
     * getItems must return the live list the adapter shows, because the helper removes and inserts
     * elements in it directly; getFixedPositions lists adapter positions that can neither be
     * dragged nor dropped on.
     */
    public interface DragDeleteHost {
        @NonNull
        List getItems();
        void onItemDeleted(int pos);
        @NonNull
        List<Integer> getFixedPositions();
        void onItemMoved(int fromPos, int toPos);
        void setDragging(boolean enable);
    }

    /**
     * One bar is added per call, and the callback keeps the dragged holder and the delete-zone
     * flag as its own state across the drag.
     */
    public static void attachDragDelete(
            @NonNull Activity activity,
            @NonNull RecyclerView recyclerView,
            @NonNull DragDeleteHost host) {
        final TextView hint = createDeleteHint(activity);
        // 将 hint 叠加到页面 content 视图
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(hint);
        }
        ItemTouchHelper itemTouchHelper =
                new ItemTouchHelper(
                        new ItemTouchHelper.Callback() {
                            @Nullable private ViewHolder draggedHolder = null;
                            private boolean inDeleteZone = false;

                            @Override
                            public int getMovementFlags(
                                    @NonNull RecyclerView view, @NonNull ViewHolder viewHolder) {
                                int position = viewHolder.getAdapterPosition();
                                List<Integer> nonMovableList = host.getFixedPositions();
                                // Returning 0 gives a fixed item no movement flags, so a drag
                                // never starts on it.
                                if (nonMovableList.contains(position)) {
                                    return 0;
                                }
                                int dragFlags =
                                        ItemTouchHelper.UP
                                                | ItemTouchHelper.DOWN
                                                | ItemTouchHelper.LEFT
                                                | ItemTouchHelper.RIGHT;
                                // Drag in all four directions, with no swipe directions, so swipes
                                // never trigger onSwiped.
                                return makeMovementFlags(dragFlags, 0);
                            }

                            @Override
                            public boolean onMove(
                                    @NonNull RecyclerView view,
                                    @NonNull ViewHolder source,
                                    @NonNull ViewHolder target) {
                                int nonMovablePosition = target.getAdapterPosition();
                                List<Integer> nonMovableList = host.getFixedPositions();
                                // Refusing a fixed target keeps fixed items in place while others
                                // move past.
                                if (nonMovableList.contains(nonMovablePosition)) {
                                    return false;
                                }
                                int fromPos = source.getAdapterPosition();
                                int toPos = target.getAdapterPosition();
                                // The host hears of the move before the list changes; for example,
                                // moving from 2 to 0 removes the item at 2 and inserts it at 0,
                                // shifting items 0 and 1 to positions 1 and 2.
                                host.onItemMoved(fromPos, toPos);
                                Object prev = host.getItems().get(fromPos);
                                host.getItems().remove(fromPos);
                                host.getItems().add(toPos, prev);
                                if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
                                }
                                return true;
                            }

                            @Override
                            public void onSwiped(
                                    @NonNull ViewHolder viewHolder, int direction) {}

                            @Override
                            public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
                                super.onSelectedChanged(viewHolder, actionState);
                                // Drag start: the bar is shown, the holder remembered and enlarged
                                // to 1.1×, and a long-press haptic is played.
                                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                                    hint.setVisibility(View.VISIBLE);
                                    draggedHolder = viewHolder;
                                    host.setDragging(true);
                                    if (draggedHolder != null) {
                                        draggedHolder.itemView.setScaleX(1.1F);
                                        draggedHolder.itemView.setScaleY(1.1F);
                                    }
                                    activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                                    hint.setVisibility(View.GONE);
                                    View hiddenView = null;
                                    if (draggedHolder != null) {
                                        // 若滑到删除区，执行删除
                                        if (inDeleteZone) {
                                            inDeleteZone = false;
                                            // The position is read before removal, and the same
                                            // index is used for the list, the host callback and
                                            // notifyItemRemoved.
                                            int position = draggedHolder.getAdapterPosition();
                                            // 先隐藏视图
                                            draggedHolder.itemView.setVisibility(View.GONE);
                                            // Kept so the view can be made visible again after the
                                            // delay, as RecyclerView may reuse the same item view
                                            // for another item.
                                            hiddenView = draggedHolder.itemView;
                                            host.getItems().remove(position);
                                            host.onItemDeleted(position);
                                            if (recyclerView.getAdapter() != null) {
                                                recyclerView.getAdapter().notifyItemRemoved(position);
                                            }
                                        }
                                        draggedHolder.itemView.setScaleX(1.0F);
                                        draggedHolder.itemView.setScaleY(1.0F);
                                        draggedHolder = null;
                                    }
                                    // 拖动结束后，延迟重置状态
                                    final View restoreView = hiddenView;
                                    // Delay is the drag animation duration plus 2 ms, so
                                    // setDragging(false) and the view restore run after the item
                                    // has settled.
                                    recyclerView.postDelayed(
                                            () -> {
                                                if (restoreView != null) {
                                                    restoreView.setVisibility(View.VISIBLE);
                                                }
                                                host.setDragging(false);
                                            },
                                            getAnimationDuration(recyclerView, ItemTouchHelper.ANIMATION_TYPE_DRAG, 0.0F, 0.0F) + 2L);
                                }
                            }

                            @Override
                            public void onChildDraw(
                                    @NonNull Canvas c,
                                    @NonNull RecyclerView recyclerView,
                                    @NonNull ViewHolder viewHolder,
                                    float dX,
                                    float dY,
                                    int actionState,
                                    boolean isCurrentlyActive) {
                                super.onChildDraw(
                                        c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                                // 检查 item 底部是否接近 hint 顶部，决定是否处于删除区
                                int[] location = new int[2];
                                viewHolder.itemView.getLocationOnScreen(location);
                                int viewBottom = location[1] + viewHolder.itemView.getHeight();
                                int[] hintLocation = new int[2];
                                hint.getLocationOnScreen(hintLocation);
                                int hintTop = hintLocation[1];

                                // In zone when the item's bottom, less 15 dp, reaches the bar's
                                // top; if 15 dp is 45 px and the bar's top is at 1790, a bottom of
                                // 1835 counts, while 1800 does not.
                                boolean inZone = viewBottom - GalleryActionUtils.dpToPxNoActivity(15F) >= hintTop;
                                if (inZone) {
                                    hint.setText(R.string.drage_delete_up);
                                    inDeleteZone = true;
                                } else {
                                    hint.setText(R.string.drage_delete_img);
                                    inDeleteZone = false;
                                }
                            }
                        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Builds the delete bar, full width and 75 dp tall, held at the bottom by FrameLayout gravity
     * and hidden until a drag starts.
     */
    private static TextView createDeleteHint(@NonNull Activity activity) {
        TextView hint = new TextView(activity);
        FrameLayout.LayoutParams hintLp =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, GalleryActionUtils.dpToPxNoActivity(75F));
        hintLp.gravity = Gravity.BOTTOM;
        hint.setLayoutParams(hintLp);
        hint.setGravity(Gravity.CENTER_HORIZONTAL);
        // 渐变背景 LEFT_RIGHT: FF4D95 to FF2F3D
        GradientDrawable gradient =
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{0xFFFF4D95, 0xFFFF2F3D});
        hint.setBackground(gradient);
        // The 14 dp top padding and the icon set above the text keep both near the top of the bar.
        hint.setPadding(0, GalleryActionUtils.dpToPxNoActivity(14F), 0, 0);
        hint.setText(R.string.drage_delete_img);
        hint.setTextColor(0xFFFFFFFF);
        hint.setTextSize(12F);
        hint.setVisibility(View.GONE);
        // 删除图标
        Drawable deleteVector = ContextCompat.getDrawable(activity, R.mipmap.title_icon_delete);
        // When the icon cannot be loaded, the bar shows text only.
        if (deleteVector == null) {
            return hint;
        }
        // setCompoundDrawables draws a drawable at its own bounds, so the intrinsic size is set
        // first or the icon would have no size.
        deleteVector.setBounds(
                0, 0, deleteVector.getIntrinsicWidth(), deleteVector.getIntrinsicHeight());
        hint.setCompoundDrawables(null, deleteVector, null, null);
        return hint;
    }
}
