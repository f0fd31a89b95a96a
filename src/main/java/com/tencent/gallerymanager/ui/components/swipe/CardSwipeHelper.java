package com.tencent.gallerymanager.ui.components.swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides a card row sideways: the row's running layout follows a horizontal drag and, let go past
 * half the width of the button under it, stays open on that button (dragged right it shows the
 * save button, left the delete button). A tap on an open row's button goes to the listener; any
 * other touch first closes the open row.
 */
public class CardSwipeHelper implements RecyclerView.OnItemTouchListener {

    /** What the user chose on an open row. */
    public interface Listener {
        void onSave(int position);

        void onDelete(int position);
    }

    private final Listener listener;
    private final int touchSlop;
    private int runningLayoutId;
    private int saveButtonId;
    private int deleteButtonId;

    private View touchedItem;
    private View running;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private View openItem;

    public CardSwipeHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter, Listener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    public void setRunningLayoutId(int id) {
        runningLayoutId = id;
    }

    public void setSaveButtonId(int id) {
        saveButtonId = id;
    }

    public void setDeleteButtonId(int id) {
        deleteButtonId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                dragging = false;
                touchedItem = rv.findChildViewUnder(e.getX(), e.getY());
                running = touchedItem == null ? null : touchedItem.findViewById(runningLayoutId);
                startTranslation = running == null ? 0 : running.getTranslationX();
                if (openItem != null && openItem != touchedItem) {
                    close(openItem);
                    return true;
                }
                if (openItem != null && openItem == touchedItem && hitButton(e) != 0) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (running != null && isSwipeable(touchedItem)) {
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging && running != null) {
                    float max = buttonWidth(touchedItem);
                    float t = startTranslation + e.getX() - downX;
                    running.setTranslationX(Math.max(-max, Math.min(max, t)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && running != null) {
                    settle(touchedItem);
                } else if (touchedItem != null && touchedItem == openItem) {
                    int button = hitButton(e);
                    int pos = rv.getChildAdapterPosition(touchedItem);
                    if (button != 0 && pos != RecyclerView.NO_POSITION && listener != null) {
                        if (button == saveButtonId) {
                            listener.onSave(pos);
                        } else {
                            listener.onDelete(pos);
                        }
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && touchedItem != null) {
                    close(touchedItem);
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Opens the row on the button it was let go over, or closes it. */
    private void settle(View item) {
        View run = item.findViewById(runningLayoutId);
        float half = buttonWidth(item) / 2f;
        float t = run.getTranslationX();
        if (t > half) {
            run.animate().translationX(buttonWidth(item)).setDuration(150).start();
            openItem = item;
        } else if (t < -half) {
            run.animate().translationX(-buttonWidth(item)).setDuration(150).start();
            openItem = item;
        } else {
            close(item);
        }
    }

    private void close(View item) {
        View run = item.findViewById(runningLayoutId);
        if (run != null) {
            run.animate().translationX(0).setDuration(150).start();
        }
        if (openItem == item) {
            openItem = null;
        }
    }

    /** The id of the open row's button under the touch, or 0. */
    private int hitButton(MotionEvent e) {
        View run = touchedItem.findViewById(runningLayoutId);
        float t = run == null ? 0 : run.getTranslationX();
        int id = t > 0 ? saveButtonId : t < 0 ? deleteButtonId : 0;
        View button = id == 0 ? null : touchedItem.findViewById(id);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return 0;
        }
        Rect r = new Rect();
        button.getHitRect(r);
        r.offset(touchedItem.getLeft(), touchedItem.getTop());
        return r.contains((int) e.getX(), (int) e.getY()) ? id : 0;
    }

    private boolean isSwipeable(View item) {
        View save = item.findViewById(saveButtonId);
        return save != null && save.getVisibility() == View.VISIBLE;
    }

    private float buttonWidth(View item) {
        View save = item.findViewById(saveButtonId);
        return save == null ? 0 : save.getWidth();
    }

    /** Closes the row of itemView at once (after its button's work is done). */
    public void restoreItem(View itemView, int runningId, int deleteId, int saveId, int position) {
        if (itemView == null) {
            return;
        }
        View run = itemView.findViewById(runningId);
        if (run != null) {
            run.animate().cancel();
            run.setTranslationX(0);
        }
        if (openItem == itemView) {
            openItem = null;
        }
    }
}
