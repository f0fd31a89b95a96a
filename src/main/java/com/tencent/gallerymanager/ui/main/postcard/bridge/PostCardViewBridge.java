/*
 * Sits between a PostCardListener screen and PostCardPresenterImpl: attach stores the listener
 * weakly and builds the presenter with this bridge as its PostCardView, and detach drops the
 * listener and destroys the presenter. Each PostCardView callback becomes a listener call and is
 * dropped if the listener is gone. The bridge keeps the last chosen image so sendPostCard can pair
 * it with text in a PostCardRequest after login. Until attach runs, the public methods do nothing.
 */
package com.tencent.gallerymanager.ui.main.postcard.bridge;

import android.app.Activity;
import android.content.Context;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.postcard.model.PostCardRequest;
import com.tencent.gallerymanager.ui.main.postcard.presenter.PostCardPresenter;
import com.tencent.gallerymanager.ui.main.postcard.presenter.PostCardPresenterImpl;
import com.tencent.gallerymanager.ui.main.postcard.view.PostCardListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.lang.ref.WeakReference;

public class PostCardViewBridge implements PostCardView {
    private Context context;
    private PostCardPresenter presenter;

    /**
     * Held weakly so the bridge does not keep the screen alive; each callback checks both the
     * reference and its referent.
     */
    private WeakReference<PostCardListener> viewRef;
    /**
     * Set only by onImageSelected and read by sendPostCard; null until an image has been chosen.
     */
    private AbsImageInfo selectedImage;

    @Override
    public void setLoading(boolean isShow) {
        if (viewRef != null) {
            PostCardListener postCardListener = viewRef.get();
            if (postCardListener != null) {
                postCardListener.onSaveStateChanged(isShow);
            }
        }
    }

    @Override
    public void showEmpty() {
        // The card is hidden first, then the listener is asked to refresh.
        if (viewRef != null) {
            PostCardListener postCardListener = viewRef.get();
            if (postCardListener != null) {
                postCardListener.onVisibilityChanged(false);
                postCardListener.onRefresh();
            }
        }
    }

    @Override
    public void showContent(PostCardItem postCardData) {
        if (viewRef != null && postCardData != null) {
            PostCardListener postCardListener = viewRef.get();
            if (postCardListener != null) {
                postCardListener.onVisibilityChanged(true);
                postCardListener.onCardLoaded(postCardData);
            }
        }
    }

    @Override
    public void onImageSelected(AbsImageInfo dImage) {
        // The image is stored as long as attach has run, even if the listener has already been
        // collected.
        if (viewRef != null && dImage != null) {
            selectedImage = dImage;
            PostCardListener postCardListener = viewRef.get();
            if (postCardListener != null) {
                postCardListener.onImageSelected(dImage);
            }
        }
    }

    @Override
    public void setPushEnabled(boolean isEnabled) {
        if (viewRef != null) {
            PostCardListener postCardListener = viewRef.get();
            if (postCardListener != null) {
                postCardListener.onSwitchChanged(isEnabled);
            }
        }
    }

    public void attach(PostCardListener postCardView, Context context) {
        viewRef = new WeakReference<>(postCardView);
        this.context = context;
        presenter = new PostCardPresenterImpl(this, this.context);
    }

    /**
     * Clears the listener first so no further callback reaches the screen, then lets the presenter
     * drop its pending handler messages.
     */
    public void detach() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void reloadCachedContent() {
        if (presenter != null) {
            presenter.loadCachedContent();
        }
    }

    public void markLoginHintShown() {
        if (presenter != null) {
            presenter.markLoginHintShown();
        }
    }

    public void sendPostCard(String text) {
        if (presenter == null || selectedImage == null) return;
        // 登录
        LoginPrompt loginPrompt = LoginPrompt.fromActivity((Activity) context);
        loginPrompt.setTitle(GalleryActionUtils.getStringRes(R.string.post_card_send_login));
        loginPrompt.show(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                PostCardRequest request = new PostCardRequest();
                request.image = selectedImage;
                request.text = text;
                presenter.loadData(request);
            }
        });
    }

    public void selectPhoto() {
        if (presenter == null || viewRef == null) return;
        presenter.showSelectPhoto();
    }
}
