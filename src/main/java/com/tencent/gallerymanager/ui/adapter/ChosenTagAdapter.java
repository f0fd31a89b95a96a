package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Row of the tag names chosen in the tag search; a tap on one is reported with its position.
 */
public class ChosenTagAdapter extends RecyclerView.Adapter<ChosenTagAdapter.TagHolder> {

    /** A chosen tag was tapped. */
    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final int layoutId;
    private final int textId;
    private final List<String> tags;
    private OnTagClickListener listener;

    public ChosenTagAdapter(Context context, int layoutId, int textId, List<String> tags) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.textId = textId;
        this.tags = tags;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        return new TagHolder(view, (TextView) view.findViewById(textId));
    }

    @Override
    public void onBindViewHolder(final TagHolder holder, int position) {
        holder.text.setText(tags.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onTagClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TagHolder(View itemView, TextView text) {
            super(itemView);
            this.text = text;
        }
    }
}
