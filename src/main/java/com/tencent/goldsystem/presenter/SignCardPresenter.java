/*
 * Places a SignCard in the top layout of the gold screen and passes sign-in data and refresh
 * requests straight to it. When the activity was opened with the come-from extra set to
 * FROM_OTHER, the card is marked as pending sign right after it is created.
 */
package com.tencent.goldsystem.presenter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;
import com.tencent.goldsystem.baopi.sign.SignCard;
import com.tencent.goldsystem.baopi.sign.SignType;

public class SignCardPresenter {

    private SignCard signCard;
    private LinearLayout topLayout;

    private Activity activity;

    public SignCardPresenter(Activity activity) {
        this.activity = activity;

        initViews();

        // initViews has already created the card, so markPendingSign has a target; a missing extra
        // reads as FROM_DEFAULT and leaves the card unmarked.
        if (null != this.activity) {
            if (null != this.activity.getIntent()) {
                int from =
                        this.activity
                                .getIntent()
                                .getIntExtra(
                                        GoldSystemMainActivity.EXTRA_COME_FROM,
                                        GoldSystemMainActivity.FROM_DEFAULT
                                );
                if (from == GoldSystemMainActivity.FROM_OTHER) {
                    signCard.markPendingSign();
                }
            }
        }
    }

    private void initViews() {
        topLayout = activity.findViewById(R.id.gold_top_layout);

        // The card spans the layout's full width and takes its own content height.
        signCard = new SignCard(activity);
        topLayout.addView(
                signCard,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
    }

    /**
     * Values go to SignCard.bindDays unchanged; nothing is checked here.
     */
    public void updateSignData(int consecutiveDays, SignType[] totalDays) {
        signCard.bindDays(consecutiveDays, totalDays);
    }

    public void refreshSignCard() {
        signCard.updateDetails();
    }
}
