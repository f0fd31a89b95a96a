/*
 * Binds a single EditText row of a feed list to a FeedTextBean and reports each edit to a
 * replaceable listener. onCreateViewHolder inflates the row, and onBindViewHolder applies the
 * optional length cap and hint, swaps in fresh attach and text listeners kept on the holder, and
 * then loads the bean's text with the cursor at the end. The adapter-level text field is shared
 * state: the watcher saves typed text into it while the view is attached, and the attach listener
 * writes it back when the view returns to a window, so typing survives recycling. setMaxLength
 * only affects rows bound afterwards, while a new listener is picked up at the next edit.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

import common.feed.list.ItemBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FeedTextAdapter implements ItemBinder<FeedTextAdapter.FeedTextViewHolder, FeedTextBean> {
    /**
     * Starts as the no-op singleton so the watcher never calls a null function; the field is read
     * on each edit, so replacing it takes effect immediately.
     */
    private Function1<? super CharSequence, Unit> textChangedListener = DefaultTextCallback.INSTANCE;
    /**
     * One saved value for the whole adapter, not one per row; while it is empty the attach
     * listener restores nothing.
     */
    private String text = "";
    /** Caps the typed text when above 0 (the community post editor sets it); 0 leaves it free. */
    private int maxLength = 0;

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public final void setTextChangedListener(Function1<? super CharSequence, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.textChangedListener = listener;
    }

    public final Function1<CharSequence, Unit> getTextChangedListener() {
        return (Function1<CharSequence, Unit>) this.textChangedListener;
    }

    @Override
    public void onBindViewHolder(final FeedTextViewHolder holder, FeedTextBean data) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(data, "data");
        //校正掉类型
        if (!(holder.itemView instanceof EditText)) {
            return;
        }
        // Replaces any filters on the view with a single length filter; with maxLength 0 a
        // recycled view keeps whatever filters it already had.
        if (maxLength > 0) {
            ((EditText) holder.itemView).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (data.getHintStringId() > 0) {
            ((EditText) holder.itemView).setHint(data.getHintStringId());
        }
        // A recycled holder still carries the listeners from its previous bind. Removing them
        // first keeps exactly one of each on the view; otherwise each edit would reach the
        // callback once per earlier bind.
        if (holder.attachListener != null) {
            holder.itemView.removeOnAttachStateChangeListener(holder.attachListener);
        }
        holder.attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Example: the user types "hello", the row scrolls away and comes back; on
                // reattach the view gets "hello" again with the cursor at index 5.
                if (!TextUtils.isEmpty(text)) {
                    ((EditText) holder.itemView).setText(text);
                    ((EditText) holder.itemView).setSelection(text.length());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        holder.itemView.addOnAttachStateChangeListener(holder.attachListener);
        if (holder.textWatcher != null) {
            ((EditText) holder.itemView).removeTextChangedListener(holder.textWatcher);
        }
        holder.textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Saving only while attached means the setText at the end of a bind on a
                    // detached view does not overwrite what the user typed; the listener is told
                    // about that text either way.
                    if (holder.itemView.isAttachedToWindow()) {
                        text = s.toString();
                    }
                    textChangedListener.invoke(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((EditText) holder.itemView).addTextChangedListener(holder.textWatcher);
        // This runs after the watcher is added, so loading the bean text also fires the text
        // listener once; the selection then puts the cursor after the last character.
        holder.itemView.requestFocus();
        ((EditText) holder.itemView).setText(data.getText());
        ((EditText) holder.itemView).setSelection(((EditText) holder.itemView).getText().length());
    }

    @Override
    public FeedTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; unless this layout's
        // root is an EditText, onBindViewHolder leaves the row untouched.
        View view = inflater.inflate(R.layout.item_share_feed_text, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new FeedTextViewHolder(view);
    }


    /**
     * Keeps the listeners installed by the last bind so the next bind can remove them from the
     * same view.
     */
    public static final class FeedTextViewHolder extends RecyclerView.ViewHolder {
        private View.OnAttachStateChangeListener attachListener;
        private TextWatcher textWatcher;
        public FeedTextViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
