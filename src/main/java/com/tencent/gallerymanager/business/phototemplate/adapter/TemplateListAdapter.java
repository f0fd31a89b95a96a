/*
 * Shows photo templates as RecyclerView cards. setItems copies a list in and redraws everything;
 * onCreateViewHolder inflates item_template, and onBindViewHolder fills each card through the
 * holder's bind, which sets author, description, avatar, a preview sized to the template's
 * proportions and a new-template tag. Clicks on the preview or the make-same button reach the
 * ViewClickCallback with the card's layout position, which callers can turn back into a
 * TemplateInfo through getItemAt. The firstItemSelected flag controls a guide tip that can appear
 * only on the first card.
 */
package com.tencent.gallerymanager.business.phototemplate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;

public class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "b";
    /**
     * Owned by the adapter: setItems copies into it, so later changes to the caller's list are not
     * seen until setItems is called again.
     */
    private ArrayList<TemplateInfo> items = new ArrayList<>();
    private ViewClickCallback listener;
    /**
     * While false, the guide tip on position 0 is visible; setFirstItemSelected changes it.
     */
    private boolean firstItemSelected = false;
    private Context context;

    public TemplateListAdapter(Context context, ViewClickCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binds only when GalleryActionUtils.isValidIndex accepts the position for the current
        // list.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            ((TemplateViewHolder) holder).bind(context,items.get(position));
            TextView firstGuide = ((TemplateViewHolder) holder).firstGuide;
            if (firstGuide != null) {
                // Holders are recycled, so every other position must set GONE explicitly, or a
                // reused first card would carry its guide to another row.
                firstGuide.setVisibility(position == 0 && !firstItemSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template, viewGroup, false);
        return new TemplateViewHolder(view, listener);
    }

    @Nullable
    public TemplateInfo getItemAt(int position) {
        // Returns null for any position rejected by isValidIndex, so callers must check the
        // result.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Drops the items, the listener and the context without notifying the RecyclerView; holders
     * already created keep their own callback reference.
     */
    public void clear() {
        items.clear();
        listener = null;
        context = null;

    }

    public void setItems(ArrayList<TemplateInfo> templateInfos) {
        items.clear();
        items.addAll(templateInfos);
        // Every row is rebound, since no finer change notification is sent.
        notifyDataSetChanged();
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView authorHead;
        private TextView authorName;
        private TextView newTips;
        private TextView templateDesc;
        private TextView makeSameButton;
        private ImageView previewImage;
        private TextView firstGuide;

        /**
         * Taken from the adapter at creation, so later changes to the adapter's listener do not
         * reach existing holders.
         */
        ViewClickCallback callback;

        public TemplateViewHolder(@NonNull View itemView, ViewClickCallback callback) {
            super(itemView);
            this.authorHead = (CircleImageView) itemView.findViewById(R.id.author_headview);
            this.authorName = (TextView) itemView.findViewById(R.id.author_name);
            this.templateDesc = (TextView) itemView.findViewById(R.id.template_desc);
            this.makeSameButton = (TextView) itemView.findViewById(R.id.template_make_same_btn);
            this.previewImage = (ImageView) itemView.findViewById(R.id.template_preview_image);
            this.firstGuide = (TextView) itemView.findViewById(R.id.first_guide_tips);
            TextView tvDebug = (TextView) itemView.findViewById(R.id.tv_debug);
            this.newTips = (TextView) itemView.findViewById(R.id.new_template_tips);


            // Both views route to onClick; they are dereferenced directly, so item_template must
            // contain them, while the other lookups are null-checked in bind.
            previewImage.setOnClickListener(this);
            makeSameButton.setOnClickListener(this);
            this.callback = callback;
        }

        public void bind(@NonNull Context context, TemplateInfo bean) {
            if (bean == null) return;
            if (context == null) return;
            if (authorName != null) {
                authorName.setText(bean.username);
            }
            if (templateDesc != null) {
                templateDesc.setText(bean.description);
            }
            if (authorHead != null) {
                // The avatar is decoded as a square of photo_template_head_icon_size pixels,
                // showing account_default until it loads.
                Glide.with(context).asBitmap().placeholder(R.mipmap.account_default).override(TemplateListAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.photo_template_head_icon_size), TemplateListAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.photo_template_head_icon_size)).load(bean.profileUrl).into(authorHead);
            }

            if (previewImage != null) {
                ViewGroup.LayoutParams params = previewImage.getLayoutParams();
                // Card width is half the screen minus three list margins; with a 1080 px screen
                // and a 12 px margin that is 540 - 36 = 504.
                params.width = ScreenUtils.getScreenWidth() / 2 - TemplateListAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.photo_template_list_margin) * 3;
                int width = bean.width;
                int height = bean.height;
                // Height keeps the template's own proportions: a 400 by 600 template at width 504
                // gives 504 * 1.5 = 756.
                params.height = (int) (params.width * (height / (width * 1.0F)));
                // Glide decodes at exactly the computed size, matching the layout params set
                // above.
                Glide.with(TemplateListAdapter.this.context).asBitmap().override(params.width, params.height).placeholder(R.color.gray_bg_color).load(bean.previewUrl).into(previewImage);
                String msg = "templateWidth:templateHeight =" + width + ":" + height + ";imageUrl = " + bean.previewUrl;
                msg = "params.width:params.height =" + params.width + ":" + params.height;
            }
            if (newTips != null) {
                // sourceType 0 hides the new-template tag; any other value shows it.
                if (bean.sourceType == 0) {
                    newTips.setVisibility(View.GONE);
                } else {
                    newTips.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // Reports the clicked view and the holder's current layout position rather than
                // its adapter position.
                callback.onItemClick(v,getLayoutPosition());
            }
        }

    }

    /**
     * Rebinds position 0 only when the value changes; the rebind it requests runs on a later
     * layout pass, after the flag below has been updated.
     */
    public void setFirstItemSelected(boolean visibility) {
        if (firstItemSelected != visibility) {
            notifyItemChanged(0);
        }
        firstItemSelected = visibility;
    }
}
