package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.bean.GifCardInfo;
import com.tencent.gallerymanager.bean.SmartCard;
import com.tencent.gallerymanager.callback.PhotoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-choice card list: the welcome card, album cards (cover, album name, how many photos)
 * and GIF cards (the GIF, how many photos made it). Each row has its save and delete buttons
 * under a running layout that CardSwipeHelper slides aside; a click on a row goes to the listener
 * with a null item and the row's position.
 */
public class SmartCardAdapter extends RecyclerView.Adapter<SmartCardAdapter.CardHolder> {
    private final Activity activity;
    private final RequestBuilder requestBuilder;
    private final ArrayList<SmartCard> cards = new ArrayList<>();
    private PhotoListener listener;

    public SmartCardAdapter(Activity activity, RequestBuilder requestBuilder) {
        this.activity = activity;
        this.requestBuilder = requestBuilder;
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public void setCards(ArrayList<SmartCard> list) {
        cards.clear();
        if (list != null) {
            cards.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<SmartCard> getCards() {
        return cards;
    }

    public SmartCard getCard(int position) {
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    public void removeAt(int position) {
        if (position >= 0 && position < cards.size()) {
            cards.remove(position);
        }
    }

    public void notifyCardRemoved(int position) {
        notifyItemRemoved(position);
    }

    public void removeCard(SmartCard card) {
        cards.remove(card);
    }

    public void insertCard(int position, SmartCard card) {
        cards.add(Math.min(Math.max(position, 0), cards.size()), card);
    }

    public void notifyCardInserted(int position) {
        notifyItemInserted(position);
    }

    /** The album cards of the list, as the album scan stores them. */
    public ArrayList<AlbumCardInfo> getAlbumCards() {
        ArrayList<AlbumCardInfo> list = new ArrayList<>();
        for (SmartCard card : cards) {
            if (card.type == 1 && card.albumCard != null) {
                list.add(card.albumCard);
            }
        }
        return list;
    }

    /** The GIF cards of the list, as the GIF scan stores them. */
    public ArrayList<GifCardInfo> getGifCards() {
        ArrayList<GifCardInfo> list = new ArrayList<>();
        for (SmartCard card : cards) {
            if (card.type == 3 && card.gifCard != null) {
                list.add(card.gifCard);
            }
        }
        return list;
    }

    public static ArrayList<SmartCard> toAlbumCards(ArrayList albumCards) {
        ArrayList<SmartCard> list = new ArrayList<>();
        if (albumCards != null) {
            for (Object o : albumCards) {
                SmartCard card = new SmartCard();
                card.type = 1;
                card.albumCard = (AlbumCardInfo) o;
                list.add(card);
            }
        }
        return list;
    }

    public static ArrayList<SmartCard> toGifCards(ArrayList gifCards) {
        ArrayList<SmartCard> list = new ArrayList<>();
        if (gifCards != null) {
            for (Object o : gifCards) {
                SmartCard card = new SmartCard();
                card.type = 3;
                card.gifCard = (GifCardInfo) o;
                list.add(card);
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).type;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(activity).inflate(R.layout.item_smart_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        SmartCard card = cards.get(position);
        holder.running.setTranslationX(0);
        boolean swipeable = card.type != 0;
        holder.save.setVisibility(swipeable ? View.VISIBLE : View.INVISIBLE);
        holder.delete.setVisibility(swipeable ? View.VISIBLE : View.INVISIBLE);
        String cover = null;
        switch (card.type) {
            case 0:
                holder.title.setText(R.string.smart_choice_title);
                holder.subtitle.setText(R.string.smart_card_welcome);
                break;
            case 1:
                holder.title.setText(card.albumCard.albumName);
                int n = card.albumCard.paths.size();
                holder.subtitle.setText(activity.getResources().getQuantityString(R.plurals.smart_card_album_count, n, n));
                cover = n > 0 ? card.albumCard.paths.get(0) : null;
                break;
            case 2:
                holder.title.setText("");
                holder.subtitle.setText("");
                cover = card.photoCard != null ? card.photoCard.path : null;
                break;
            case 3:
                holder.title.setText(R.string.gif);
                holder.subtitle.setText(activity.getString(R.string.smart_card_gif_subtitle, card.gifCard.framePaths.size()));
                cover = card.gifCard.gifPath;
                break;
            default:
                break;
        }
        holder.cover.setVisibility(cover == null ? View.GONE : View.VISIBLE);
        if (cover != null && requestBuilder != null && !activity.isFinishing()) {
            requestBuilder.clone().load(cover).into(holder.cover);
        }
        holder.running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(null, v, pos);
                }
            }
        });
    }

    public static class CardHolder extends RecyclerView.ViewHolder {
        final View running;
        final ImageView save;
        final ImageView delete;
        final ImageView cover;
        final TextView title;
        final TextView subtitle;

        CardHolder(View itemView) {
            super(itemView);
            running = itemView.findViewById(R.id.runing_layout);
            save = (ImageView) itemView.findViewById(R.id.img_sm_save);
            delete = (ImageView) itemView.findViewById(R.id.img_sm_delete);
            cover = (ImageView) itemView.findViewById(R.id.smart_card_cover);
            title = (TextView) itemView.findViewById(R.id.smart_card_title);
            subtitle = (TextView) itemView.findViewById(R.id.smart_card_subtitle);
        }
    }
}
