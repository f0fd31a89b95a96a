/*
 * Shows a one-off reward dialog with up to three cards once the user's task count crosses a
 * threshold. showIfNeeded filters and sorts the task details and records the one-time flag and the
 * show time in AccountPrefs. It then shows a GoldCommitDialog, whose onCreateView fills a
 * ViewPager through PointShopPagerAdapter and scales the cards with CardPageTransformer. A
 * page-change listener keeps currentIndex current so the exchange button can open the selected
 * card's url. Dismissing the dialog posts a ValueHolder event on EventBus, and onStart makes the
 * window full screen and translucent.
 */
package com.tencent.goldsystem.baopi.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gold.model.TaskDetail;
import app.gold.value.ValueHolder;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.storage.MmkvPreferences;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.payment.PimVipPayWebViewActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoldCommitDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = GoldCommitDialog.class.getSimpleName();

    /**
     * Cards shown in the pager: at most three, sorted highest count first when built by
     * showIfNeeded. The field is null when the fragment is created through the no-argument
     * constructor, and both the adapter and onClick handle that case.
     */
    private ArrayList<TaskDetail> items;
    /**
     * Holds the curTaskCount passed to showIfNeeded and fills the sub text; mainScore holds
     * countProgress and fills the main text.
     */
    private int subScore;
    private int mainScore;

    private View closeView;
    private TextView mainTextView;
    private TextView subTextView;
    private TextView exchangeTextView;
    private ViewPager viewPager;

    /**
     * Index of the card the pager shows, written by the page-change listener and read by the
     * exchange button to pick the item's url.
     */
    private int currentIndex;

    /**
     * The fragment framework uses this constructor to recreate the dialog; the fields stay null or
     * zero, so the pager is empty and both texts are formatted with 0.
     */
    public GoldCommitDialog() {

    }

    public GoldCommitDialog(ArrayList<TaskDetail> items, int subScore, int mainScore) {
        this.items = items;
        this.subScore = subScore;
        this.mainScore = mainScore;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Decides from the running count whether to show the dialog. The first call with curTaskCount
     * of at least 20 uses up a one-time preference flag and shows it; after that, only counts of
     * 100 or more show it.
     */
    public static void showIfNeeded(BaseFragmentActivity act, List<TaskDetail> taskDetails, int curTaskCount, int countProgress) {
        if(!isEnabled() || !act.isActivityAlive()) {
            return;
        }

        if(taskDetails == null) {
            return;
        }

        boolean showGoldSystem = false;

        MmkvPreferences sp = AccountPrefs.getInstance();

        // Defaults to true, so the lower threshold of 20 applies until used. The flag is cleared
        // before the item check, so it is spent even when no item qualifies and nothing is shown.
        boolean firstShowGoldDialog = sp.getBoolean("J_SHCD_TH", true);

        // With the flag set and a count of 25 the first branch runs; once the flag is cleared, 25
        // shows nothing while 120 shows the dialog on every call.
        if(firstShowGoldDialog && curTaskCount >= 20) {
            AccountPrefs.getInstance().putBooleanValue("J_SHCD_TH", false);
            showGoldSystem = true;
        } else if(curTaskCount >= 100) {
            showGoldSystem = true;
        }

        if(showGoldSystem) {
            ArrayList<TaskDetail> layeredTaskDetails = new ArrayList<TaskDetail>();

            for (TaskDetail taskDetail : taskDetails) {
                int count = taskDetail.getCount();
                // Keeps only items whose count is strictly below the current count, so an item
                // equal to it is dropped.
                if (count < curTaskCount) {

                    layeredTaskDetails.add(taskDetail);
                }
            }

            PointTaskComparator comp = new PointTaskComparator();
            Collections.sort(layeredTaskDetails, comp);

            // Takes the first three after the descending sort. For example, current count 120 with
            // item counts 50, 100, 110 and 150 keeps 110, 100 and 50. Copying the subList detaches
            // it from the longer list.
            if (layeredTaskDetails.size() > 2) {
                List<TaskDetail> subList = layeredTaskDetails.subList(0, 3);

                layeredTaskDetails = new ArrayList<>(subList);
            }

            if (layeredTaskDetails.size() > 0) {
                // Argument order matters here: curTaskCount becomes subScore and countProgress
                // becomes mainScore.
                GoldCommitDialog goldDialog = new GoldCommitDialog(layeredTaskDetails, curTaskCount, countProgress);

                goldDialog.show(act.getSupportFragmentManager(), GoldCommitDialog.TAG);
                AccountPrefs.getInstance().putLong("J_SCD_T", System.currentTimeMillis());
                ReportFacade.addItem(83288);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            dismiss();
        } else if (id == R.id.exchange_tv) {
            if(this.items != null) {
                // The parameter is appended with &, so the item's url is expected to carry a query
                // string already. currentIndex stays a valid index because it comes from the pager
                // that items populate.
                String url = this.items.get(currentIndex).getUrl() + "&sdi_from=17";
                PimVipPayWebViewActivity.start(getActivity(), "gold_dialog", "", url);
                ReportFacade.addItem(83289);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it happens here and not in onStart.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.dialog_gold_commit, null);

        closeView = view.findViewById(R.id.close_iv);
        mainTextView = (TextView) view.findViewById(R.id.dialog_main_tv);
        subTextView = (TextView) view.findViewById(R.id.dialog_sub_tv);
        exchangeTextView = (TextView) view.findViewById(R.id.exchange_tv);
        viewPager = (ViewPager) view.findViewById(R.id.card_pager);
        closeView.setOnClickListener(this);
        exchangeTextView.setOnClickListener(this);

        viewPager.setAdapter(new PointShopPagerAdapter(this.items));

        // A limit of three keeps every card attached, since showIfNeeded passes at most three, so
        // the transformer scales all of them.
        viewPager.setOffscreenPageLimit(3);
        int pageMargin = GalleryActionUtils.dpToPxNoActivity(14.0F);
        viewPager.setPageMargin(pageMargin);

        // CardPageTransformer enlarges the selected card and shrinks the others, with pages drawn
        // in normal order.
        viewPager.setPageTransformer(false, new CardPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The main string is parsed as HTML after formatting, so that resource may carry markup;
        // the sub text is set as plain text.
        mainTextView.setText(Html.fromHtml(String.format(GalleryActionUtils.getStringRes(R.string.jifen_dialog_main_str), this.mainScore)));
        subTextView.setText(String.format(GalleryActionUtils.getStringRes(R.string.jifen_dialog_sub_str), this.subScore));

        // With three cards the middle one is selected first, leaving one neighbour on each side;
        // the page-change listener is already attached at this point.
        if(this.items != null && this.items.size() > 2) {
            viewPager.setCurrentItem(1);
        }

        // A missing or unreadable font asset is swallowed, and the main text keeps its default
        // typeface.
        try {
            if(getContext() != null && getContext().getAssets() != null) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "tttgb-medium.ttf");

                mainTextView.setTypeface(typeface);
            }
        } catch (Throwable e) {

        }

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posts a ValueHolder with value 4 on the default EventBus on every dismissal, whether
        // from the close button or otherwise.
        EventBus.getDefault().post(new ValueHolder(4));
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window gets a translucent background of its own while dimAmount 0 turns off the
            // system dim. The y value offsets the window by 100 pixels, and the layout then fills
            // the screen.
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.standard_trans_black)));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0;
            attributes.y = 100;
            window.setAttributes(attributes);
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                        , WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Creates one inflated card per item. The view itself is the page key, so isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    static class PointShopPagerAdapter extends PagerAdapter {

        ArrayList<TaskDetail> items;

        public PointShopPagerAdapter(ArrayList<TaskDetail> items) {
            this.items = items;
        }


        /**
         * A null item leaves the card as inflated. Otherwise Glide loads the image from the item's
         * description value, the cost text comes from its count, and the struck-through original
         * price comes from its status.
         */
        private void bindItem(View view, TaskDetail item) {
            if (item == null) {
                return;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.shop_item_img_iv);
            TextView nameTitle = (TextView) view.findViewById(R.id.shop_item_name_tv);
            TextView costTitle = (TextView) view.findViewById(R.id.shop_item_cost_tv);
            TextView priceTitle = (TextView) view.findViewById(R.id.shop_item_original_tv);
            priceTitle.setPaintFlags(priceTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            Glide.with(imageView)
                    .asDrawable()
                    .load(item.getDescription())
                    .into(imageView);

            nameTitle.setText(item.getName());
            costTitle.setText(String.valueOf(item.getCount()));
            costTitle.setText(String.format(GalleryActionUtils.getStringRes(R.string.jifen_task_sub_crystal), item.getCount()));
            priceTitle.setText(String.format(GalleryActionUtils.getStringRes(R.string.jifen_task_sub_old_price), item.getStatus()));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.holder_point_shop_item_commit, container, false);
            // Gives each card its position as its view id.
            view.setId(position);
            container.addView(view);
            bindItem(view, this.items.get(position));
            return view;
        }
    }

    // Orders items by count, highest first
    public static class PointTaskComparator implements Comparator<TaskDetail>, Serializable {
        @Override
        public int compare(TaskDetail o1, TaskDetail o2) {
            long count = (o2.getCount() - o1.getCount()) ;
            if (count > 0) {
                return 1;
            } else if (count < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    // Enlarges the current page and shrinks its neighbours
    static class CardPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {

            if (position < 0 || position >= 1) {
                page.setScaleX(0.9f);
                page.setScaleY(0.9f);
            } else {
                page.setScaleX(1.1f);
                page.setScaleY(1.1f);
            }
        }
    }
}
