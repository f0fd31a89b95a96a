/*
 * Lists baby accounts in a RecyclerView as one editable row per account followed by a single
 * footer row, and reports every tap through one ViewClickCallback with the adapter position. The
 * list is built once in the constructor, either from the given account or from BabyAlbumManager
 * with the current baby moved to the front; setAccount can later replace it with a single account.
 * Row type 0 binds portrait, name, gender and birthday, and row type 1, always the last position,
 * is the footer. getAccountAt maps a position back to an account and gives null for the footer.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.LunarDateConverter;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BabyAccountAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<BabyAccount> accounts = new ArrayList<>();
    private ViewClickCallback clickListener;
    /**
     * Formats Gregorian birthdays in the default time zone, e.g. a babyBirthday at noon on 5 March
     * 2020 is shown as "2020.03.05".
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Number of rows after the accounts, which getItemCount and getAccountAt both rely on; with 3
     * accounts there are 4 rows and position 3 is the footer.
     */
    private int headerCount = 1;

    /**
     * A non-null babyAccount makes a one-row list and never reads BabyAlbumManager; otherwise
     * every managed account is copied.
     */
    public BabyAccountAdapter(Context context,BabyAccount babyAccount) {
        this.context = context;
        if (babyAccount!=null){
            accounts.add(babyAccount);
        }else {
            ArrayList<BabyAccount> list = BabyAlbumManager.getInstance().getBabyAccounts();
            if (list!=null&&!list.isEmpty()){
                int currentBabyId = BabyAlbumManager.getInstance().getCurrentBabyId();
                for (BabyAccount babyAccount1 : list) {
                    if (babyAccount1.babyId == currentBabyId) {
                        // Each account matching the current baby id is inserted at the front, so
                        // with a single match it becomes the first row while the rest keep the
                        // manager's order.
                        accounts.add(0,babyAccount1);
                    }else {
                        accounts.add(babyAccount1);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, so the footer only appears when at least one
        // account exists.
        return accounts.isEmpty() ? 0 : accounts.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 1); onCreateViewHolder maps 0 and 1 to the
        // account and delete layouts.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Holds the four value views and the four tappable containers of one account row; the
     * containers, not the whole itemView, get the click listeners.
     */
    public class AccountHolder extends RecyclerView.ViewHolder {
        private final CircleImageView headImage;
        private final TextView nameText;
        private final TextView genderText;
        private final TextView ageText;
        private final View headContainer;
        private final View nameContainer;
        private final View genderContainer;
        private final View ageContainer;


        public AccountHolder(View itemView) {
            super(itemView);
            headImage = (CircleImageView) itemView.findViewById(R.id.baby_account_head);
            nameText = itemView.findViewById(R.id.baby_account_name);
            genderText = itemView.findViewById(R.id.baby_account_gender);
            ageText = itemView.findViewById(R.id.baby_account_age);
            headContainer = itemView.findViewById(R.id.baby_account_item_head);
            nameContainer = itemView.findViewById(R.id.baby_account_item_name);
            genderContainer = itemView.findViewById(R.id.baby_account_item_gender);
            ageContainer = itemView.findViewById(R.id.baby_account_item_age);
        }
    }

    /**
     * Footer row; its click listener is put on the whole itemView in onBindViewHolder.
     */
    public class DeleteHolder extends RecyclerView.ViewHolder {

        public DeleteHolder(View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(R.id.baby_account_delete);
        }
    }

    /**
     * Counts accounts only, without the footer row that getItemCount adds.
     */
    public int getAccountCount() {
        return this.accounts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AccountHolder) {
            final AccountHolder accountHolder = (AccountHolder) holder;
            // Account row positions equal list indexes because the footer comes after them.
            BabyAccount account = accounts.get(position);
            if (account != null) {
                if (accountHolder.headImage != null) {
                    // The portrait is circle-cropped, with account_default shown until the load
                    // finishes.
                    Glide.with(context)
                            .load(account.portrait)
                            .placeholder(R.mipmap.account_default)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(accountHolder.headImage);
                }
                if (accountHolder.nameText != null) {
                    accountHolder.nameText.setText(account.babyName);
                }

                if (accountHolder.genderText != null) {
                    // Gender 0 shows the male label and any other value the female label.
                    accountHolder.genderText.setText(account.babyGender == 0 ? "男" : "女");
                }
                if (accountHolder.ageText != null) {
                    // Birthday type 0 is Gregorian and uses dateFormat; every other type is
                    // converted to a lunar date.
                    if (account.babyBirthdayType==0){
                        //公历
                        accountHolder.ageText.setText(dateFormat.format(new Date(account.babyBirthday)));
                    }else {
                        //农历
                        try {
                            Calendar calendar=Calendar.getInstance();
                            calendar.setTimeInMillis(account.babyBirthday);
                            // Calendar.MONTH is zero-based, hence the +1; the result is read as
                            // year, month and day at indexes 0, 1 and 2.
                            int[] ymd= LunarDateConverter.solarToLunar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
                            String dateString="农历:"+ymd[0]+"年"+ymd[1]+"月"+ymd[2]+"日";
                            accountHolder.ageText.setText(dateString);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            // All four containers report the same position, so the callback has to tell which part
            // was tapped from its View argument.
            accountHolder.nameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
            accountHolder.ageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
            accountHolder.headContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
            accountHolder.genderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        } else if (holder instanceof DeleteHolder) {
            // The footer reports its own position, equal to getAccountCount(), for which
            // getAccountAt returns null.
            DeleteHolder holder1 = (DeleteHolder) holder;
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener!=null){
                        clickListener.onItemClick(v,position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than 0 or 1 would leave this null; getItemViewType only produces
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.baby_account_edit_item, parent, false);
            viewHolder = new AccountHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.holder_baby_album_delete, parent, false);
            viewHolder = new DeleteHolder(itemView);
        }
        return viewHolder;
    }

    /**
     * Returns null for the last position while headerCount is positive; other positions index the
     * list directly, so an out-of-range one throws from ArrayList.get.
     */
    public BabyAccount getAccountAt(int position) {
        if (headerCount > 0) {
            if (position == getItemCount() - 1) {//底部按钮
                return null;
            }
        }
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an account's id changes whenever rows shift.
        return position;
    }

    /**
     * Replaces the whole list with one account and redraws; a null argument is ignored and the
     * current list stays.
     */
    public void setAccount(BabyAccount babyAccount) {
        if (babyAccount!=null){
            accounts.clear();
            accounts.add(babyAccount);
            notifyDataSetChanged();
        }
    }

    /**
     * One listener serves account and footer rows; with null, taps are not reported because every
     * click checks it.
     */
    public void setClickListener(ViewClickCallback clickCallback) {
        clickListener = clickCallback;
    }
}
