/*
 * Shows a vertical list of smart-choice cards built from the album and GIF card caches, with a
 * welcome card on top until it is dismissed, and lets the user swipe a card open to save or delete
 * it. Saving an album card uploads its photos as a cloud album, tracked by backupAlbumId until a
 * matching AlbumOperationEvent arrives; saving a GIF card copies the GIF into the GIF cache
 * directory. Deleting a card moves it into pendingCards so that the undo tip can put it back, and
 * onPause removes the held cards' photo and GIF files and writes both caches back. Each card's
 * process status is written to CardStore on a worker thread when it is saved, deleted or restored,
 * while EventBus events reload the list, remove the current card, hide the progress dialog or
 * close the screen.
 */
package com.tencent.gallerymanager.ui;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.data.card.status.ProcessStatus;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.bean.AlbumCardInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.bean.PhotoCardInfo;
import com.tencent.gallerymanager.bean.SmartCard;
import com.tencent.gallerymanager.callback.PhotoListener;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.PathConfig;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.event.CardRefreshEvent;
import com.tencent.gallerymanager.event.CloudStateEvent;
import com.tencent.gallerymanager.event.MainEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.smartchoice.core.controller.SmartChoiceController;
import com.tencent.gallerymanager.service.smartchoice.core.cache.AlbumCardCache;
import com.tencent.gallerymanager.service.smartchoice.core.gif.GifScanTask;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.ui.adapter.CardComparator;
import com.tencent.gallerymanager.ui.adapter.SmartCardAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialogBuilder;
import com.tencent.gallerymanager.ui.components.swipe.CardSwipeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：精选图集页面Activity
 */
public class SmartChoiceActivty extends BaseActivity implements View.OnClickListener {
    private final String logTag = "SmartChoiceActivty";
    /**
     * widget
     */
    private RecyclerView recyclerView;
    private ImageView backButton, moreButton;
    private TextView titleText, moreTextView;
    private View tipsLayout;
    private TextView tipsText, tipsLookText;
    private TextView emptyText;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    SmartCardAdapter cardAdapter;
    private LoadingDialog progressDialog;

    /**
     * data
     */
    private int currentPosition;
    /**
     * Card last saved, with currentPosition beside it; the backup-success tip reads its album
     * name, and refreshCurrentCard and removeCurrentCard act on this card and position.
     */
    SmartCard currentCard;
    /**
     * Adapter position of the most recent delete, where undo reinserts a card; it starts at 0,
     * which passes the > -1 check in insertPendingCard.
     */
    int pendingPosition;
    /**
     * Deleted cards held for undo, newest first, and created on the first delete; persistCards
     * removes their photo and GIF files on pause.
     */
    ArrayList pendingCards;
    /**
     * Id returned by uploadAlbum for the running backup; it stays -1 until a backup starts, and
     * the album-event handlers skip events while it is -1.
     */
    private long backupAlbumId = -1;
    private CardSwipeHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 进入精选的时候 请空这个标志
        PrefStore.getInstance().putBoolean("IS_H_N_EVENT", false);

        // Registered with priority 1; onDestroy unregisters.
        EventBus.getDefault().register(this, 1);
        setContentView(R.layout.activity_smart_choice);
        initViews();

        // Shows the cached cards at once; InitRunnable asks for fresh scans a second later.
        loadSmartChoiceCards();

        ReportFacade.report(80121);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when SmartChoiceController.checkCards returns true for the album cards the
        // adapter holds.
        if (cardAdapter != null && SmartChoiceController.checkCards(cardAdapter.getAlbumCards())) {
            loadSmartChoiceCards();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        progressDialog = (LoadingDialog) new LoadingDialogBuilder(this, SmartChoiceActivty.class).create(3);
        progressDialog.setCanceledOnTouchOutside(false);


        // One shared Glide request with a crossfade and a centre crop, handed to the adapter so
        // that every card image loads the same way.
        requestBuilder = com.bumptech.glide.Glide.with(this)
                .asDrawable()
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.centerCropTransform());
        cardAdapter = new SmartCardAdapter(this, requestBuilder);
        cardAdapter.setListener(adapterListener);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cardAdapter);
        tipsLayout = findViewById(R.id.tips_layout);
        tipsLayout.setVisibility(View.GONE);
        tipsText = (TextView) findViewById(R.id.tips_text);
        tipsLookText = (TextView) findViewById(R.id.tips_look);
        emptyText = (TextView) findViewById(R.id.empty_text);

        // back
        backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        moreButton = (ImageView) findViewById(R.id.main_title_more_btn);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        moreTextView = (TextView) findViewById(R.id.main_title_more_tv);
        titleText.setText(getResources().getString(R.string.smart_choice_title));
        backButton.setOnClickListener(this);
        moreButton.setVisibility(View.GONE);
        moreTextView.setVisibility(View.GONE);

        // The swipe helper finds the opened layout and its save and delete buttons in each card by
        // these ids; refreshCurrentCard passes the same ids to restoreItem.
        swipeHelper = new CardSwipeHelper(recyclerView, cardAdapter, new CardSwipeListener(this));
        swipeHelper.setRunningLayoutId(R.id.runing_layout);
        swipeHelper.setSaveButtonId(R.id.img_sm_save);
        swipeHelper.setDeleteButtonId(R.id.img_sm_delete);
        recyclerView.addOnItemTouchListener(swipeHelper);

        // Delayed by one second so the scans start after the cached list is shown.
        findViewById(R.id.root_layout).postDelayed(new InitRunnable(this), 1000);
    }

    /**
     * Runs on pause: it first removes the files of the cards held for undo, then writes the
     * adapter's album and GIF cards back to their cache files.
     */
    private void persistCards() {
        if (pendingCards != null) {
            hideTips();
            // Held album cards (type 1) remove no files; only photo (2) and GIF (3) cards do.
            for (SmartCard card : (ArrayList<SmartCard>) pendingCards) {

                switch (card.type) {
                    case 2:
                        if (card.photoCard != null) {
                            // A held photo card's image is deleted through ImageManager and
                            // counted in two reports, the second keyed by category, label and 2.
                            ImageManager.getInstance().deleteImagePath(card.photoCard.path);

                            ReportFacade.report(80230);

                            if (card.photoCard != null) {
                                ReportFacade.report(80233, ReportKeys.buildIdsKey(card.photoCard.category, card.photoCard.label, 2));
                            }
                        }
                        break;
                    case 3: {
                        if (card.type == 3) {
                            if (card.gifCard != null) {
                                String gifPath = card.gifCard.gifPath;
                                // The GIF and the original it was made from are each removed only
                                // when the path is non-empty and the file exists.
                                if (!TextUtils.isEmpty(gifPath) && FileUtils.fileExists(gifPath)) {
                                    FileUtils.deleteRecursively(new File(gifPath));
                                }
                                // 删除引用的原图文件
                                String origenPath = card.gifCard.originPath;
                                if (!TextUtils.isEmpty(origenPath) && FileUtils.fileExists(origenPath)) {
                                    FileUtils.deleteRecursively(new File(origenPath));
                                }
                            }
                        }


                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The card lists come from the adapter, and pendingCards takes no part in what is saved.
        ArrayList albumCards = cardAdapter.getAlbumCards();
        ArrayList gifCards = cardAdapter.getGifCards();
        LogUtil.log(logTag, "adapterGifCardInfos size\uff1a" + gifCards.size() + "  adapterAlbumCardInfos size:" + albumCards.size());
        if (albumCards != null) {
            SmartChoiceController.saveCards(getApplicationContext(), SmartChoiceController.cacheFilePath(), albumCards);
        }

        if (gifCards != null) {
            GifScanTask.saveCards(getApplicationContext(), GifScanTask.cacheFilePath(), gifCards);
        }
    }


    /**
     * Deletion runs on a new thread, so removeCard returns before the files are gone.
     */
    private void deleteCardFiles(SmartCard card) {
        new Thread(new DeleteCardTask(this, card)).start();
    }

    /**
     * Each status write runs on its own new thread, and callers never wait for it.
     */
    private void processCard(final SmartCard card, final int status) {
        new Thread(new ProcessCardTask(this, card, status)).start();
    }

    private void cacheAlbumCards(ArrayList cards) {
        AlbumCardCache.cache(cards);
    }

    /**
     * Loads the stored album cards, runs checkCards on them and converts them to adapter cards;
     * readGifCards does the same for GIF cards.
     */
    private ArrayList readAlbumCards() {
        ArrayList cards = SmartChoiceController.loadCards(this);
        SmartChoiceController.checkCards(cards);
        return SmartCardAdapter.toAlbumCards(cards);
    }

    private ArrayList readGifCards() {

        ArrayList cards = GifScanTask.loadCards(this);
        GifScanTask.checkCards(cards);
        return SmartCardAdapter.toGifCards(cards);
    }

    /**
     * Builds the whole list anew each time: album cards, then GIF cards, minus the held deletes,
     * sorted, with the welcome card put first while it is not dismissed.
     */
    private void loadSmartChoiceCards() {
        ArrayList<SmartCard> cards = new ArrayList<>();

        ArrayList abumCards = readAlbumCards();
        // GIF
        ArrayList gifCards = readGifCards();

        if (abumCards != null && abumCards.size() > 0) {
            cards.addAll(abumCards);
        }

        if (gifCards != null && gifCards.size() > 0) {
            cards.addAll(gifCards);
        }


        // Drops cards held for undo so that a reload doesn't bring them back; album cards match by
        // id and GIF cards by GIF path, and other types aren't compared.
        if (pendingCards != null && pendingCards.size() > 0) {
            ArrayList waitToRemove = new ArrayList<>();
            for (SmartCard item : cards) {
                for (SmartCard cardInfo : (ArrayList<SmartCard>) pendingCards) {
                    if (item.type == 1 && cardInfo.type == 1) {

                        if (item.albumCard.id == cardInfo.albumCard.id) {
                            waitToRemove.add(item);
                        }
                    }
                    if (item.type == 3 && cardInfo.type == 3) {

                        if (item.gifCard.gifPath.equals(cardInfo.gifCard.gifPath)) {
                            waitToRemove.add(item);
                        }
                    }

                }
            }
            // Removed in a second pass, because removing inside the loops above would throw
            // ConcurrentModificationException.
            for (SmartCard card : (ArrayList<SmartCard>) waitToRemove) {
                cards.remove(card);
            }
        }

        // Sorted before the welcome card is added, so the welcome card stays at index 0 whatever
        // order the comparator gives.
        Collections.sort(cards, new CardComparator());


        // AlbumCardCache is handed the list only when it is non-empty.
        if (cards.size() > 0) {
            cacheAlbumCards(cards);
            LogUtil.log(logTag, "callSmartChoice-- readSmartChoiceAlbumCardCache");
        }


        // I_F_RW_SMART_CHOICE turns true when the welcome card is tapped or deleted and false
        // again when a deleted one is undone; while it is false, the welcome card (type 0) leads
        // the list.
        if (!PrefStore.getInstance().getBoolean("I_F_RW_SMART_CHOICE", false)) {


            SmartCard welcomeCard = new SmartCard();
            welcomeCard.type = 0;
            cards.add(0, welcomeCard);
            LogUtil.log(logTag, "callSmartChoice-- no readSmartChoiceAlbumCardCache show welcomeCard");
        } else {
            LogUtil.log(logTag, "callSmartChoice-- no readSmartChoiceAlbumCardCache show default bg");
        }


        if (cardAdapter != null) {
            cardAdapter.setCards(cards);
        }
        updateEmptyText();
    }


    /**
     * The welcome card counts as an item, so the empty text fades in, over 500 ms, only when the
     * list holds no card at all.
     */
    final void updateEmptyText() {
        if (cardAdapter != null && cardAdapter.getItemCount() > 0) {
            emptyText.setVisibility(View.INVISIBLE);
            return;
        }

        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(500);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.startAnimation(showAnim);

    }


    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.log(logTag, "onPause!!");
        // Held deletions turn into file deletions here and the caches are written, so leaving the
        // screen by any route commits them.
        persistCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new CloudStateEvent(3));


        LogUtil.log(logTag, "onDestroy!!");

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A CardRefreshEvent of type 1 only closes the progress dialog.
     */
    public void onEventMainThread(CardRefreshEvent event) {
        if (event.type == 1) {
            hideProgress();
        }
    }

    public void onEventMainThread(MainEvent event) {
        if (event.action == 2) {
            finish();
        }
    }

    /**
     * 列表点击事件
     */
    private PhotoListener adapterListener = new SmartCardListener(this);


    /**
     * State 2 removes the card last saved, and state 1 rebuilds the list from the caches.
     */
    public void onEventMainThread(CloudStateEvent event) {
        if (event != null && event.getState() == 2) {
            removeCurrentCard();
            updateEmptyText();
        } else if (event != null && event.getState() == 1) {
            loadSmartChoiceCards();
        }

    }

    /**
     * Type 0 results end an album backup and type 2 results report upload trouble; both are
     * matched against backupAlbumId.
     */
    public void onEventMainThread(AlbumOperationEvent event) {
        switch (event.type) {
            case 0: {

                AlbumItem item = (AlbumItem) event.data;
                // Only reacts while a backup is tracked and the event is for that same album id (or,
                // for a new album tracked as 0, carries the id the server gave it).
                if (item != null && backupAlbumId != -1 && (backupAlbumId == 0 || item.albumId == backupAlbumId)) {

                    // On success the tip names currentCard's album when it has a name, and the
                    // card's swipe layout is restored.
                    if (event.isSuccess()) {

                        if (currentCard != null && currentCard.albumCard != null && !TextUtils.isEmpty(currentCard.albumCard.albumName)) {
                            // 展示图片备份成功的消息
                            String showMsg = this.getString(R.string.smart_choice_tips_bakcuped);
                            showMsg += " " + currentCard.albumCard.albumName;
                            showTipsWithAction(showMsg, this.getString(R.string.smart_choice_tips_look), new TipsLookClickListener(this));
                        }
                        hideProgress();
                        refreshCurrentCard();
                        break;
                    }

                    // Error 1018 goes to ToastUtil.checkLogin, 1002 shows nothing, and any other
                    // code shows the recovery tip.
                    if (event.errorCode == 1018) {
                        ToastUtil.checkLogin(this, SmartChoiceActivty.class);
                    } else if (event.errorCode != 1002) {
                        showTips(getString(R.string.smart_choice_tips_recovery));
                    }
                }
                // Runs for every type 0 event, matched or not, so any such album result closes the
                // progress dialog.
                hideProgress();
            }
            break;
            case 2: {

                AlbumItem item = (AlbumItem) event.data;
                // Upload results must carry exactly the tracked id, and a success needs no action
                // here.
                if (item == null || backupAlbumId == -1 || item.albumId != backupAlbumId) {
                    break;
                }

                if (event.isNetworkError()) {
                    ToastUtil.showToast(R.string.no_network);
                    hideProgress();
                } else if (!event.isSuccess()) {

                    if (event.errorCode == 1018) {
                        ToastUtil.checkLogin(this, SmartChoiceActivty.class);
                    } else {
                        ToastUtil.showToast(R.string.add_photo_to_cloud_upload_failed);
                    }
                    hideProgress();
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Counts a photo-card tap, and reports it with category, label and 4 when the card has photo
     * info.
     */
    private void reportCardAction(PhotoCardInfo photoCardInfo) {
        ReportFacade.report(80232);
        if (photoCardInfo != null) {
            ReportFacade.report(80233, ReportKeys.buildIdsKey(photoCardInfo.category, photoCardInfo.label, 4));
        }
    }


    /**
     * Called by SmartCardListener for taps on the welcome card; the welcome card has no files, so
     * only other types start DeleteCardTask.
     */
    private void removeCard(int position) {
        SmartCard card = cardAdapter.getCard(position);
        if (card != null && (card.type != 0)) {
            deleteCardFiles(card);
        }
        cardAdapter.removeAt(position);
        cardAdapter.notifyCardRemoved(position);
        updateEmptyText();
    }

    //actions

    final void onCardClick(int pos) {
        // Positions past the end are ignored; the card becomes currentCard for the later album
        // event and is marked processed at once, and an album card starts its backup.
        if (pos < cardAdapter.getItemCount()) {
            SmartCard card = cardAdapter.getCard(pos);
            if (card != null) {
                currentCard = card;
                currentPosition = pos;
                processCard(card, ProcessStatus.PROCESSED.getValue());
                if (card.albumCard != null) {
                    backupAlbum(card.albumCard);
                }
            }
        }
    }

    /**
     * Moves a GIF card's GIF into the GIF cache directory under the name FileUtils.getFileName
     * gives for the source, deletes the source GIF and its original, then closes the card's swipe
     * layout.
     */
    final void saveGifCard(int pos) {
        if (pos < cardAdapter.getItemCount()) {
            SmartCard card = cardAdapter.getCard(pos);
            if (card != null) {
                currentCard = card;
                currentPosition = pos;

                if (card.gifCard != null) {
                    String src = card.gifCard.gifPath;
                    String dest = PathConfig.getGifCacheDir() + FileUtils.getFileName(src);


                    // The copy and both deletions happen only if the source GIF exists; the card
                    // is restored either way.
                    if (!TextUtils.isEmpty(src) && FileUtils.fileExists(src)) {
                        FileUtils.copyFile(new File(src), new File(dest));
                        LogUtil.log(logTag, "actionSaveGifCard... src:" + src + "  dest:" + dest);
                        FileUtils.deleteRecursively(new File(src));
                        FileUtils.deleteRecursively(new File(card.gifCard.originPath));
                        LogUtil.log(logTag, "actionSaveGifCard...delete gif cache");
                    }
                    refreshCurrentCard();
                }
            }
        }
    }

    /**
     * Removes currentCard only while the adapter still holds it, so a repeat event or an already
     * deleted card changes nothing.
     */
    private void removeCurrentCard() {
        List cards = cardAdapter.getCards();
        if (cards != null && cards.size() > 0) {
            if (cards.contains(currentCard)) {
                processCard(currentCard, ProcessStatus.PROCESSED.getValue());
                cardAdapter.removeCard(currentCard);
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshCurrentCard() {
        // The holder is null when the card is off screen, and the swipe state is then left as it
        // is.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (holder == null) {
            return;
        }
        swipeHelper.restoreItem(holder.itemView, R.id.runing_layout, R.id.img_sm_delete, R.id.img_sm_save, currentPosition);
    }

    /**
     * 展示出待出现card
     */
    final synchronized void insertPendingCard() {
        // 从之前的list中取出一个  用于展示
        if (pendingCards != null && pendingCards.size() > 0 && pendingPosition > -1) {
            if (cardAdapter == null) {
                return;
            }
            // Takes the newest held card, because onDelete adds at index 0, and puts it back at
            // pendingPosition. Example: deleting cards at 2 and then at 5 leaves [second, first]
            // with pendingPosition 5, and undo puts the second card back at 5.
            SmartCard item = (SmartCard) pendingCards.get(0);
            // 显示在指定位置
            cardAdapter.insertCard(pendingPosition, item);
            cardAdapter.notifyCardInserted(pendingPosition);
            recyclerView.scrollToPosition(pendingPosition);
            // A restored card is marked not processed again, and a restored welcome card clears
            // the dismissed flag so it shows on later loads too.
            if (item.type != 0) {
                processCard(item, ProcessStatus.NOTPROCESSED.getValue());
            } else if (item.type == 0) {
                PrefStore.getInstance().putBoolean("I_F_RW_SMART_CHOICE", false);
            }
            // Removed from pendingCards only after it is reinserted, so the card is in the list or
            // in pendingCards at every step.
            pendingCards.remove(item);
            updateEmptyText();
        }
    }

    /**
     * Runs only when ToastUtil.checkLogin(this, true) returns true.
     */
    private void backupAlbum(AlbumCardInfo info) {
        if (ToastUtil.checkLogin(this, true)) {

            showProgress(R.string.dialog_please_wait);

            ArrayList files = new ArrayList<>();
            // Each path is looked up in a fresh copy of the image map by its upper-cased form; a
            // path missing there becomes a new ImageInfo with its metadata loaded, and if the copy
            // is null that path is skipped.
            for (String path : (ArrayList<String>) info.paths) {
                HashMap<String, ImageInfo> imageMap = ImageManager.getInstance().getImageMapCopy();
                if (imageMap != null) {

                    ImageInfo file = imageMap.get(path.toUpperCase());
                    if (file != null) {
                        files.add(file);
                    } else {
                        ImageInfo newImageInfo = new ImageInfo();
                        newImageInfo.path = path;
                        ImageInfoUtils.loadMetadata(newImageInfo, false);
                        files.add(newImageInfo);
                    }
                }
            }

            // The returned id is what the AlbumOperationEvent handler matches results against.
            backupAlbumId = CloudManager.getInstance().uploadAlbum(info.albumName, files);
        }
    }

    /**
     * Clears any pending auto-hide callbacks and any running fade before hiding, and does nothing
     * once the activity is finishing.
     */
    final void hideTips() {
        if (!isFinishing()) {
            tipsLayout.getHandler().removeCallbacksAndMessages(null);
            tipsLayout.clearAnimation();
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a plain tip with the look button hidden; nothing shows while the layout has no
     * handler.
     */
    private void showTips(String msg) {
        if (isFinishing() || tipsLayout == null || tipsLayout.getHandler() == null || tipsLookText == null || tipsText == null) {
            return;
        }
        // Earlier hide callbacks are removed first, so the new tip gets its full five seconds.
        tipsLayout.getHandler().removeCallbacksAndMessages(null);
        tipsLayout.clearAnimation();
        tipsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(500);
        tipsLookText.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            tipsText.setText(msg);
        }
        tipsLayout.startAnimation(showAnim);
        // Fades in over 500 ms and hides after 5000 ms.
        tipsLayout.getHandler().postDelayed(new HideTipsRunnable(this), 5000);
    }

    /**
     * 显示提示信息和查看按钮，点击查看按钮时回调listener
     */
    final void showTipsWithAction(String msg, String action, View.OnClickListener listener) {
        if (isFinishing() || tipsLayout == null || tipsLayout.getHandler() == null || tipsLookText == null || tipsText == null) {
            return;
        }
        tipsLayout.getHandler().removeCallbacksAndMessages(null);
        tipsLayout.clearAnimation();
        tipsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(500);
        // Unlike showTips the button is shown, and a null listener keeps whatever listener the
        // button had before.
        tipsLookText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            tipsText.setText(msg);
        }
        if (!TextUtils.isEmpty(action)) {
            tipsLookText.setText(action);
        }
        if (listener != null) {
            tipsLookText.setOnClickListener(listener);
        }
        tipsLayout.startAnimation(showAnim);
        // After 5 s the tip hides and the button's listener is cleared.
        tipsLayout.getHandler().postDelayed(new HideTipsWithActionRunnable(this), 5000);
    }

    /**
     * Does nothing while the dialog is already up, so the first caller's message stays.
     */
    final void showProgress(int msgId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(msgId);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("");
            progressDialog.dismiss();
        }
    }

    /** The key the card store keeps a card's process status under; null for the welcome card. */
    static String cardKey(SmartCard card) {
        // Album and GIF cards use the controller's and the scan task's own keys, and photo cards
        // use "photo_" plus the path; a card missing its info also gives null.
        switch (card.type) {
            case 1:
                return card.albumCard != null ? SmartChoiceController.key(card.albumCard) : null;
            case 2:
                return card.photoCard != null ? "photo_" + card.photoCard.path : null;
            case 3:
                return card.gifCard != null ? GifScanTask.key(card.gifCard) : null;
            default:
                return null;
        }
    }

    /** Run once the screen is laid out: asks SmartChoiceService for fresh album and GIF scans; the cards reload when a scan has stored them. */
    static class InitRunnable implements Runnable {
        private final SmartChoiceActivty activity;

        InitRunnable(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skipped if the screen closed during the one-second delay.
            if (activity.isFinishing()) {
                return;
            }
            // Two separate start requests to SmartChoiceService, one for each action: the album
            // scan and the GIF scan.
            activity.startService(new android.content.Intent(activity, com.tencent.gallerymanager.service.SmartChoiceService.class)
                    .setAction("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM"));
            activity.startService(new android.content.Intent(activity, com.tencent.gallerymanager.service.SmartChoiceService.class)
                    .setAction("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_SCAN_GIF"));
        }
    }

    /**
     * An opened card's buttons. Save: an album card is backed up as a cloud album, a GIF card's GIF
     * is kept. Delete: the card leaves the list and is held with an undo tip; its files go when the
     * screen pauses.
     */
    static class CardSwipeListener implements CardSwipeHelper.Listener {
        private final SmartChoiceActivty activity;

        CardSwipeListener(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void onSave(int position) {
            SmartCard card = activity.cardAdapter.getCard(position);
            if (card == null) {
                return;
            }
            // Welcome and photo cards have nothing to save, so a save swipe on them does nothing.
            if (card.type == 1) {
                activity.onCardClick(position);
            } else if (card.type == 3) {
                activity.saveGifCard(position);
            }
        }

        @Override
        public void onDelete(int position) {
            SmartCard card = activity.cardAdapter.getCard(position);
            if (card == null) {
                return;
            }
            if (activity.pendingCards == null) {
                activity.pendingCards = new ArrayList();
            }
            // Newest first, and pendingPosition is overwritten, so undo restores the latest delete
            // at its own position.
            activity.pendingCards.add(0, card);
            activity.pendingPosition = position;
            // Deleting the welcome card marks it dismissed; other cards are marked processed, and
            // their files wait for persistCards.
            if (card.type == 0) {
                PrefStore.getInstance().putBoolean("I_F_RW_SMART_CHOICE", true);
            } else {
                activity.processCard(card, ProcessStatus.PROCESSED.getValue());
            }
            activity.cardAdapter.removeAt(position);
            activity.cardAdapter.notifyCardRemoved(position);
            activity.updateEmptyText();
            activity.showTipsWithAction(activity.getString(R.string.smart_choice_tips_deleted),
                    activity.getString(R.string.smart_choice_tips_undo), new UndoClickListener(activity));
        }
    }

    /** Undo of a deleted card: puts the held card back where it was. */
    static class UndoClickListener implements View.OnClickListener {
        private final SmartChoiceActivty activity;

        UndoClickListener(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.hideTips();
            activity.insertPendingCard();
        }
    }

    /** A tap on a card: the welcome card goes away for good; a photo card's view is reported. */
    static class SmartCardListener implements PhotoListener {
        private final SmartChoiceActivty activity;

        SmartCardListener(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(ImageInfo item, View view, int position) {
            SmartCard card = activity.cardAdapter.getCard(position);
            if (card == null) {
                return;
            }
            if (card.type == 0) {
                PrefStore.getInstance().putBoolean("I_F_RW_SMART_CHOICE", true);
                activity.removeCard(position);
            } else if (card.type == 2) {
                activity.reportCardAction(card.photoCard);
            }
        }

        @Override
        public void onItemLongClick(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemSelectedChange(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemSelectedAround(ImageInfo item, View view, int position) {
        }

        @Override
        public void onItemEditModeChange(int currentMode, View view, int position) {
        }
    }

    /** Deletes a removed card's own files (a photo card's photo, a GIF card's GIF and still) and marks it dealt with. */
    static class DeleteCardTask implements Runnable {
        private final SmartChoiceActivty activity;
        private final SmartCard card;

        DeleteCardTask(SmartChoiceActivty activity, SmartCard card) {
            this.activity = activity;
            this.card = card;
        }

        @Override
        public void run() {
            // Cards other than photo and GIF cards delete no files but still get their status
            // written below.
            if (card.type == 2 && card.photoCard != null) {
                ImageManager.getInstance().deleteImagePath(card.photoCard.path);
            } else if (card.type == 3 && card.gifCard != null) {
                if (!TextUtils.isEmpty(card.gifCard.gifPath)) {
                    FileUtils.deleteRecursively(new File(card.gifCard.gifPath));
                }
                if (!TextUtils.isEmpty(card.gifCard.originPath)) {
                    FileUtils.deleteRecursively(new File(card.gifCard.originPath));
                }
            }
            // Called with run() directly, so the status write happens on this same worker thread
            // after the deletions.
            new ProcessCardTask(activity, card, ProcessStatus.PROCESSED.getValue()).run();
        }
    }

    /** Stores a card's process status, so a card dealt with is not offered again (and an undone one is). */
    static class ProcessCardTask implements Runnable {
        private final SmartChoiceActivty activity;
        private final SmartCard card;
        private final int status;

        ProcessCardTask(SmartChoiceActivty activity, SmartCard card, int status) {
            this.activity = activity;
            this.card = card;
            this.status = status;
        }

        @Override
        public void run() {
            String key = cardKey(card);
            // A null key, as for the welcome card, writes nothing.
            if (key != null) {
                com.tencent.gallerymanager.service.smartchoice.core.cache.CardStore.setStatus(activity.getApplicationContext(), key, status);
            }
        }
    }

    /** "Look" on the backed-up tip: opens the cloud space, where the new album is. */
    static class TipsLookClickListener implements View.OnClickListener {
        private final SmartChoiceActivty activity;

        TipsLookClickListener(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.hideTips();
            com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity.start(activity);
        }
    }

    /**
     * Posted by showTips; it hides the tip 5 seconds after it appears unless another tip or
     * hideTips removed it first.
     */
    static class HideTipsRunnable implements Runnable {
        private final SmartChoiceActivty activity;

        HideTipsRunnable(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideTips();
        }
    }

    /** Hides a tip with an action; its action no longer applies. */
    static class HideTipsWithActionRunnable implements Runnable {
        private final SmartChoiceActivty activity;

        HideTipsWithActionRunnable(SmartChoiceActivty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideTips();
            // Clearing the listener stops a stale undo or look action from firing if the button
            // shows again through showTips or through a call with a null listener.
            if (activity.tipsLookText != null) {
                activity.tipsLookText.setOnClickListener(null);
            }
        }
    }
}
