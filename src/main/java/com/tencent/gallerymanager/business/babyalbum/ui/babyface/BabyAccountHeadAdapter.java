/*
 * Shows one circular avatar per baby account from the BabyAlbumManager singleton in a
 * RecyclerView. The constructor and refresh both copy the manager's current account list into a
 * local list. They then work out which row holds the current baby and store it in selectedIndex,
 * and onBindViewHolder uses that index so only the selected row shows its name. The current baby
 * is matched by album key when the manager reports a cloud login, and by baby id otherwise. The
 * adapter keeps its own copy, so callers must call refresh after the manager's accounts or current
 * baby change.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class BabyAccountHeadAdapter extends RecyclerView.Adapter {
    /**
     * Caches one row's avatar and name views and gives the avatar a 1dp white border once, at
     * creation, so rebinding does not repeat it.
     */
    public class BabyAccountHolder extends RecyclerView.ViewHolder {
        public final CircleImageView avatarView;
        public final TextView nameText;

        public BabyAccountHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.baby_album_head_portrait);
            nameText = (TextView) itemView.findViewById(R.id.baby_album_head_name);

            avatarView.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(1.0F));
            avatarView.setBorderColor(0xffffffff);
        }
    }

    /**
     * Local copy of the manager's accounts; it is never replaced, only cleared and refilled, so
     * getItem and getItemCount work on the same list.
     */
    private ArrayList<BabyAccount> accounts = new ArrayList<>();
    private Context context;
    /**
     * Row whose name label is visible; it is 0 when nothing matches, so the first row then counts
     * as selected.
     */
    private int selectedIndex = 0;

    public BabyAccountHeadAdapter(Context context) {
        this.context = context;
        ArrayList<BabyAccount> babyAccountArrayList = BabyAlbumManager.getInstance().getBabyAccounts();
        // A null or empty result leaves the local list empty, and getItemCount then returns 0.
        if (babyAccountArrayList != null && !babyAccountArrayList.isEmpty()) {
            accounts.addAll(babyAccountArrayList);
        }
        selectedIndex = getSelectedPosition();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Returns the index of the current baby in accounts, or 0 when nothing matches. With a cloud
     * login, an empty current album id returns 0 at once. Otherwise only BabyCloudAccount entries
     * are compared by album key, and the first equal one wins: keys [a, b, b] with current b give
     * 1. Without a cloud login, entries are compared by babyId, and again the first match wins.
     */
    public int getSelectedPosition() {
        if (accounts == null) {
            return 0;
        }
        int target = 0;
        if (BabyAlbumManager.getInstance().isCloudLogin()) {
            String albumId = BabyAlbumManager.getInstance().getCurrentAlbumId();
            if (TextUtils.isEmpty(albumId)) {
                return 0;
            }
            for (int i = 0; i < accounts.size(); i++) {
                BabyAccount account = accounts.get(i);
                if (account instanceof BabyCloudAccount) {
                    // equals is called on the stored album key, so every BabyCloudAccount reached
                    // here must have a non-null key.
                    if (((BabyCloudAccount) account).getAlbumKey().equals(albumId)) {
                        target = i;
                        break;
                    }
                }
            }
        } else {
            int babyId = BabyAlbumManager.getInstance().getCurrentBabyId();
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).babyId == babyId) {
                    target = i;
                    break;
                }
            }
        }
        return target;
    }

    public BabyAccount getItem(int index) {
        return accounts.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BabyAccountHolder holder;
        if (viewHolder instanceof BabyAccountHolder) {
            holder = (BabyAccountHolder) viewHolder;
            // INVISIBLE rather than GONE keeps the name's space, so rows keep the same layout
            // whether selected or not.
            if (selectedIndex == position) {
                holder.nameText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setVisibility(View.INVISIBLE);
            }
            BabyAccount account = this.accounts.get(position);
            if (account != null) {
                // Glide shows the default account image until the portrait loads, then
                // circle-crops it into the avatar. The name is set inside the same null check, so
                // a null entry leaves the recycled row's old image and name.
                RequestBuilder request = (RequestBuilder) Glide.with(context).load(account.portrait).placeholder(R.mipmap.account_default);
                request.apply(RequestOptions.circleCropTransform()).into(holder.avatarView);
                holder.nameText.setText(account.babyName);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.baby_album_main_head_item, parent, false);
        return new BabyAccountHolder(view);
    }

    /**
     * Reloads from the manager and recomputes the selected row only after the list is refilled,
     * since the index depends on the new order. It then redraws every row.
     */
    public void refresh() {
        accounts.clear();
        ArrayList<BabyAccount> babyAccountArrayList = BabyAlbumManager.getInstance().getBabyAccounts();
        if (babyAccountArrayList != null && !babyAccountArrayList.isEmpty()) {
            accounts.addAll(babyAccountArrayList);
        }
        selectedIndex = getSelectedPosition();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
