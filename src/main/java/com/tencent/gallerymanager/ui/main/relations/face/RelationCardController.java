/*
 * Controls the relation-card introduction screen: a view pager shows one intro view per card, a
 * license toggle enables or disables the test button, and the test button leads through a login
 * prompt to the relation chooser. Construction only wires views and an empty adapter; the card
 * list is built lazily on the first show, which also refreshes the pager and the tips text with
 * the total face count. The pager's page count is fixed to the number of levels when the adapter
 * is created, and the adapter reads the shared cards list.
 */
package com.tencent.gallerymanager.ui.main.relations.face;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.relations.RelationChooseActivity;
import com.tencent.gallerymanager.ui.main.relations.RelationComputeResultActivity;
import com.tencent.gallerymanager.ui.main.relations.face2.BaseCard;
import com.tencent.gallerymanager.ui.main.relations.face2.ChildCard;
import com.tencent.gallerymanager.ui.main.relations.face2.FamilyTreeCard;
import com.tencent.gallerymanager.ui.main.relations.face2.FiveFaceCard;
import com.tencent.gallerymanager.ui.main.relations.face2.ParentsCard;
import com.tencent.gallerymanager.ui.main.relations.face2.PieChartCard;
import com.tencent.gallerymanager.ui.main.relations.face2.TwoFaceCard;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;
import com.tencent.gallerymanager.ui.view.SuperViewPagerIndicator;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class RelationCardController implements View.OnClickListener {
    /**
     * Starts true, so the test button responds before the license row is ever tapped; each tap on
     * that row flips it together with the icon and the button background.
     */
    private boolean licenseChecked = true;
    private ImageView licenseCheck;
    private TextView backupTipsText;
    private View licenseLayout;
    private View testButton;
    private Activity activity;
    private View rootView;

    private SuperViewPagerIndicator indicator;
    private ControlScrollViewPager viewPager;
    private CardPagerAdapter pagerAdapter;

    // card levels: 1 pie, 2 two faces, 3 child, 4 parents, 5 five faces, 6 family tree
    private int[] levels = {6};


    /**
     * Null until the first refreshCards; once filled it is never rebuilt, so later shows reuse the
     * same card objects.
     */
    private ArrayList<BaseCard> cards;

    public RelationCardController(View root, Activity activity) {
        this.rootView = root;
        this.activity = activity;
        initViews(root);
    }



    /**
     * With levels {6} the first call creates one FamilyTreeCard; unknown level values add nothing.
     * Cards are sorted with the result activity's time comparator and trimmed to size, and the
     * size check makes later calls skip creation and only refresh the pager and tips text.
     */
    private void refreshCards() {
        if (cards == null) {
            cards = new ArrayList<>(levels.length);
        }

        if(cards.size() < 1) {
            for (int level : levels) {
                if (level == 1) {
                    PieChartCard card = new PieChartCard();
                    cards.add(card);
                } else if (level == 2) {
                    TwoFaceCard card = new TwoFaceCard();
                    cards.add(card);
                } else if (level == 3) {
                    ChildCard card = new ChildCard();
                    cards.add(card);
                } else if (level == 4) {
                    ParentsCard card = new ParentsCard();
                    cards.add(card);
                } else if (level == 5) {
                    FiveFaceCard card = new FiveFaceCard();
                    cards.add(card);
                } else if (level == 6) {
                    FamilyTreeCard card = new FamilyTreeCard();
                    cards.add(card);
                }
            }

            if (cards.size() > 0) {
                Collections.sort(cards, new RelationComputeResultActivity.ByTimeComparator());
            }

            cards.trimToSize();
        }

        // The adapter returns POSITION_NONE for every item, so this makes the pager rebuild each
        // page from the current cards.
        pagerAdapter.notifyDataSetChanged();

        // The tips string receives the sum of face counts over all cards as its format argument.
        backupTipsText.setText(rootView.getContext().getString(R.string.str_face_card_introduce_desc, getTotalCount()));
    }

    private void initViews(View parent) {
        // The adapter is attached before any card exists, so its methods check cards for null; its
        // page count stays at levels.length even if fewer cards are created.
        pagerAdapter = new CardPagerAdapter(activity, levels.length);
        viewPager = (ControlScrollViewPager) parent.findViewById(R.id.view_pager);
        indicator = (SuperViewPagerIndicator) parent.findViewById(R.id.indicator_circle_line);

        viewPager.setAdapter(pagerAdapter);

        // A single level, as with {6}, hides the indicator instead of binding it, since there is
        // only one page.
        if (levels.length > 1){
            indicator.bindViewPager(viewPager, levels.length);
        }
        else {
            indicator.setVisibility(View.GONE);
        }

        backupTipsText = (TextView) parent.findViewById(R.id.tv_backup_tips);
        testButton = parent.findViewById(R.id.tv_test);
        licenseCheck = (ImageView) parent.findViewById(R.id.iv_license_check);
        licenseLayout = parent.findViewById(R.id.ll_license);


        testButton.setOnClickListener(this);
        licenseLayout.setOnClickListener(this);
    }

    /**
     * Reads cards directly, so refreshCards (via show) must have run first; cards is null before
     * that.
     */
    public int getTotalCount() {
        int total = 0;
        for (BaseCard card : cards) {
            total += card.getFaceCount();
        }
        return total;
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Cards are refreshed before the root is shown, so the pager and tips text are current when it
     * appears.
     */
    public void show() {
        refreshCards();

        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id =  v.getId();
        if (id == R.id.ll_license) {
            if (licenseChecked) {
                licenseCheck.setImageResource(R.mipmap.iv_license_uncheck);
                testButton.setBackgroundResource(R.drawable.gray_gradien_45);
                licenseChecked = false;
            } else {
                licenseCheck.setImageResource(R.mipmap.iv_license_check);
                testButton.setBackgroundResource(R.drawable.blue_gradien_45);
                licenseChecked = true;
            }
        } else if (id == R.id.tv_test) {
            // Taps are ignored while the license is unchecked.
            if (licenseChecked) {
                final ArrayList<Integer> levelList = new ArrayList<>();
                levelList.add(1);
                levelList.add(2);
                levelList.add(3);
                levelList.add(4);
                levelList.add(5);
                levelList.add(6);

                // Starts from all six levels and drops each one for which the group manager
                // already has clusters, so the chooser receives only levels still lacking them; if
                // only level 2 has clusters, it gets 1, 3, 4, 5, 6.
                Iterator<Integer> iterator = levelList.iterator();
                while (iterator.hasNext()) {
                    Integer level = iterator.next();
                    if (RelationGroupManager.getInstance().hasClustersOfType(level)) {
                        iterator.remove();
                    }
                }

                // The chooser starts from the login callback for either login result, using the
                // filtered list captured as a final local.
                LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                String msg = GalleryActionUtils.getStringRes(R.string.dialog_login_msg_backup);
                prompt.setTitle(msg);
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean loginResult) {
                        RelationChooseActivity.startList(activity, levelList, false);
                        ReportFacade.addItem(82214);
                    }
                });
            }
        }
    }

    /**
     * Inner class so it can read the controller's cards list; each page object is the card's intro
     * view itself, which isViewFromObject compares by identity.
     */
    class CardPagerAdapter extends PagerAdapter {

        int count;

        CardPagerAdapter(Context context, int count) {
            this.count = count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (cards != null && cards.size() > position) {
                Object content = cards.get(position).getIntroView();
                container.removeView((View) content);
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Object item = null;
            if (cards != null && cards.size() > position) {
                View content = cards.get(position).getIntroView();
                if (content != null) {
                    item = content;

                    // Any exception from addView is printed and the view is still returned as the
                    // page object.
                    try {
                        container.addView((View) item, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
