/*
 * Builds the More tab from seven card objects and keeps them current by passing lifecycle
 * callbacks and EventBus events to them. onViewCreated creates each card against the inflated
 * layout and then registers the fragment on the default EventBus. onDestroyView unregisters it, so
 * the subscriber methods run only while the view and its cards exist. The sign-in card's rotation
 * is started in onResume and stopped in onStop. Four of the cards are released in onDestroy, after
 * the view is already gone.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.NumberEvent;
import com.tencent.gallerymanager.event2.ShareAlbumEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.indexholder.IntHolder;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.more.card.AccountCardHolder;
import com.tencent.gallerymanager.ui.main.more.card.CloudSpacePresenter;
import com.tencent.gallerymanager.ui.main.more.card.CommunityEntryHolder;
import com.tencent.gallerymanager.ui.main.more.card.DaySignCard;
import com.tencent.gallerymanager.ui.main.more.card.GoldCard;
import com.tencent.gallerymanager.ui.main.more.card.MoreToolsCard;
import com.tencent.gallerymanager.ui.main.more.card.TitleBarCard;
import com.tencent.gallerymanager.ui.main.moment.f0.c.FlagEvent;
import com.tencent.gallerymanager.ui.main.payment.model.PaymentState;
import com.tencent.gallerymanager.ui.main.more.selection.Selectable;
import com.tencent.gallerymanager.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gold.value.ValueHolder;

public class MoreFragment extends BaseFragment implements Selectable {
    /**
     * Wall-clock millis recorded in onViewCreated; onResume subtracts it to get the time from view
     * creation to that resume.
     */
    private long createTime = 0;

    /**
     * The card fields are null until onViewCreated assigns them, which is why the handlers below
     * check them before use. Once assigned, none is cleared again in this class.
     */
    private TitleBarCard       backupCard;
    private AccountCardHolder  vipCard;
    private GoldCard           adCard;
    private CloudSpacePresenter  inviteCard;
    private MoreToolsCard      storageCard;
    private DaySignCard        rewardCard;
    private CommunityEntryHolder promoCard;


    @Override
    public boolean isSelected() {
        // Counts as selected only while the hosting activity, this fragment's view and its
        // attachment are all live. If any one of them is gone, it returns false.
        return isActivityAlive() && isViewAlive() && isAdded();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_more, container, false);
    }

    @Override
    public void onDestroy() {
        // Only the storage, backup, account and ad cards are released here; the invite, reward and
        // promo cards get no release call.
        super.onDestroy();
        if (storageCard != null) {
            storageCard.release();
        }
        if (backupCard != null) {
            backupCard.release();
        }

        if (vipCard != null) {
            vipCard.release();
        }

        if (adCard != null) {
            adCard.release();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered check pairs this with the guarded registration in onViewCreated, so a
        // recreated view registers again cleanly.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Priority 999 lets this handler receive EventMessage posts before lower-priority subscribers
     * of the same event type.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Types 200 and 201 reload the ad, invite and promo cards and then fall through to the
        // account refresh below. Type 300 goes straight to that refresh, and any other type
        // returns without it.
        switch (event.getType()) {
            case 300:
                break;
            case 200:
            case 201:
                if (adCard != null) {
                    adCard.load();
                }
                if (inviteCard != null) {
                    inviteCard.refresh();
                }
                if (promoCard != null) {
                    promoCard.refresh();
                }
                break;
            default:
                return;
        }

        if (vipCard != null) {
            vipCard.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (storageCard != null) {
            storageCard.resetScrollFlag();
        }
    }

    @Override
    public void onResume() {
        // Each resume reloads the account, tools, ad and invite cards and restarts the rotation
        // that onStop halts. The promo card only updates its badge here rather than doing a full
        // refresh.
        super.onResume();
        if (vipCard != null) {
            vipCard.refresh();
        }
        if (storageCard != null) {
            storageCard.refreshOnResume();
        }

        if (adCard != null) {
            adCard.load();
        }
        if (inviteCard != null) {
            inviteCard.refresh();
        }

        if (rewardCard != null) {
            rewardCard.scheduleRotate(true);
        }
        if (promoCard != null) {
            promoCard.updateMsgBadge();
        }
        // Elapsed time from view creation to this resume; for example, created at 1000 and resumed
        // at 1350 gives "cost time=350".
        String costLog = "cost time=" + (System.currentTimeMillis() - createTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rewardCard != null) {
            // Halts the rotation started in onResume, so it does not keep running while the
            // fragment is stopped.
            rewardCard.stopRotate();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken before the cards are built, so the cost measured in onResume includes card
        // construction.
        createTime = System.currentTimeMillis();
        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        view.findViewById(R.id.head_card_content).setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);

        backupCard = new TitleBarCard(getActivity(), view);
        vipCard = new AccountCardHolder(getActivity(), view);
        adCard = new GoldCard(getActivity(), view);
        adCard.setPresenter(this);
        storageCard = new MoreToolsCard(getActivity(), view);
        inviteCard = new CloudSpacePresenter(getActivity(), view);
        // The invite card reports to the account card through this callback, so vipCard must be
        // created before this line.
        inviteCard.setCallback(vipCard);
        rewardCard = new DaySignCard(getActivity(), view);
        promoCard = new CommunityEntryHolder(getActivity(), view);
        // Registration comes last, so every main-thread event finds the cards already assigned.
        // The guard avoids the exception EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void markContentLoaded() {
        // Reports the sign-in card's exposure and starts a cloud data sync; TitledCodeEvent code 3
        // starts the same sync.
        super.markContentLoaded();
        if (rewardCard != null) {
            rewardCard.reportExpose();
        }
        CloudImageManager.getInstance().syncCloudData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PaymentState event) {
        // Only state 1 refreshes the invite card; other payment states are ignored.
        if (event.state == 1) {
            if (inviteCard != null) {
                inviteCard.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        switch (event.eventId) {
            case 10: {
                if (event.isSuccess()) {
                    // On success, id 10 carries a ProfileHolder. A null payload skips both
                    // refreshes, and a payload of another type makes the cast throw
                    // ClassCastException.
                    ProfileHolder accountInfo = (ProfileHolder) event.data;
                    if (accountInfo != null) {
                        if (vipCard != null) {
                            vipCard.refresh();
                        }

                        if (inviteCard != null) {
                            inviteCard.refresh();
                            inviteCard.refreshStorage();
                        }
                    }
                } else {
                    // On failure, only an expired token prompts the user. The dialog cannot be
                    // cancelled, and its callback ignores the login result, so no card is
                    // refreshed from it.
                    if (event.isTokenExpired()) {
                        final LoginPrompt loginMessagePrompt = LoginPrompt.fromActivity(getActivity());
                        loginMessagePrompt.setCancelable(false);
                        // The expiry message is parsed as HTML, so markup in the string resource
                        // renders as styled text.
                        loginMessagePrompt.setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_login_expire)));
                        loginMessagePrompt.showWithoutPrompt(new LoginCallback() {

                            @Override
                            public void onLoginResult(boolean success) {
                            }
                        });
                    }
                }
            }
            break;

            // Id 27 refreshes only the invite card; every other id reaches default and does
            // nothing.
            case 27: {
                if (inviteCard != null) {
                    inviteCard.refresh();
                }
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAlbumEvent event) {
        // Only eventId -2 refreshes the invite card.
        if (event.eventId == -2) {
            if (inviteCard != null) {
                inviteCard.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NumberEvent event) {
        // Only number 1 acts, calling showSettingRed(true); nothing in this class ever passes
        // false.
        if (event.number == 1) {
            if (backupCard != null) {
                backupCard.showSettingRed(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Code 3 starts the same cloud sync as markContentLoaded; other codes do nothing.
        switch (event.code) {
            case 3:
                CloudImageManager.getInstance().syncCloudData();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder holder) {
        if (holder != null) {
            int value = holder.getValue();
            // Values 1 and 2 reload the ad card; a null holder or any other value is ignored.
            if (value == 1 || value == 2) {
                if (adCard != null) {
                    adCard.load();
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagEvent event) {
        if (event != null) {
            boolean evFlag = event.flag;

            // A true flag refreshes the sign-in card, and a false flag does nothing.
            if (evFlag) {
                rewardCard.refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder holder) {
        if (holder != null) {
            if (promoCard != null) {
                // Value 0 refreshes the promo card, 1 also updates its entry visibility, and 2
                // only updates the message badge. Other values do nothing.
                switch (holder.getValue()) {
                    case 0:
                        promoCard.refresh();
                        break;
                    case 1:
                        promoCard.refresh();
                        promoCard.updateEntryVisibility();
                        break;
                    case 2:
                        promoCard.updateMsgBadge();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** The old main screen shows this page as its More tab and refreshes the account and space cards then. */
    public void refresh() {
        // This is the same account and invite refresh that onResume performs, without touching the
        // other cards.
        if (vipCard != null) {
            vipCard.refresh();
        }
        if (inviteCard != null) {
            inviteCard.refresh();
        }
    }
}
