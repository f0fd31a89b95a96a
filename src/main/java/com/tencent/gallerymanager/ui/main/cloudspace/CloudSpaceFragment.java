package com.tencent.gallerymanager.ui.main.cloudspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloudshare.ShareBusiness;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.CreateFeedActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The cloud-space main screen (CloudSpaceMainActivity hosts it): the account's cloud albums, a tap
 * opens one (a shared album, type 6, in its own detail page). ACTIONS holds the album actions the
 * share screens call: add photos to an album and create an album (a shared one goes through
 * ShareBusiness and then takes its first photos as a feed).
 */
public class CloudSpaceFragment extends Fragment {

    public static final CloudAlbumActions ACTIONS = new CloudAlbumActions();
    public static final Companion Companion = new Companion();

    private final List<CloudAlbum> albums = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        listAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < albums.size() && getActivity() != null) {
                    CloudAlbum album = albums.get(position);
                    if (album.getAlbumType() == 6) {
                        ShareAlbumDetailActivity.start(getActivity(), album.getOwnerUin(), album.getAlbumId());
                    } else {
                        openAlbumPhotos(album, getActivity(), false, 20, position);
                    }
                }
            }
        });
        // With no album, the list gives its room to a note saying so.
        FrameLayout page = new FrameLayout(inflater.getContext());
        TextView empty = new TextView(inflater.getContext());
        empty.setText(R.string.word_no_cloud_albums);
        empty.setTextSize(15);
        empty.setGravity(Gravity.CENTER);
        page.addView(listView);
        page.addView(empty);
        listView.setEmptyView(empty);
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlbums();
    }

    private void loadAlbums() {
        albums.clear();
        listAdapter.clear();
        ArrayList<CloudAlbum> all = CloudAlbumDatabase.getInstance(requireContext(),
                AccountInfoManager.getInstance().getLoginAccount()).getAllAlbums();
        if (all != null) {
            albums.addAll(all);
        }
        for (CloudAlbum album : albums) {
            listAdapter.add(album.getAlbumName() + " (" + album.getPhotoCount() + ")");
        }
        listAdapter.notifyDataSetChanged();
    }

    /** Opens the album's photo list; for a shared album (isShare), adds photos to it as a new feed. */
    public static void openAlbumPhotos(CloudAlbum album, Activity activity, boolean isShare, int maxCount, int position) {
        if (album == null || activity == null) {
            return;
        }
        if (isShare) {
            ACTIONS.showAlbumSourceDialog(album, activity, true, maxCount, position);
        } else {
            AlbumDetailActivity.start(activity, album);
        }
    }

    public static final class CloudAlbumActions {

        /**
         * Lets the user pick at most maxCount photos (the current SelectPhotoManager selection stays
         * picked) and adds them to the album: a shared album gets them as a new feed, written on
         * CreateFeedActivity; any other album gets them uploaded.
         */
        public void showAlbumSourceDialog(final CloudAlbum album, final Activity activity, final boolean isShare,
                int maxCount, int position) {
            if (album == null || activity == null) {
                return;
            }
            SelectPhotoManager.getInstance().setMaxSelect(maxCount).setMultiSelect(true)
                    .startCloudSelect(activity, new SelectListener() {
                        @Override
                        public void onConfirm(FragmentActivity pickActivity, List<AbsImageInfo> allSelected) {
                            if (allSelected == null || allSelected.isEmpty()) {
                                return;
                            }
                            if (isShare) {
                                CreateFeedActivity.start(activity, album, FeedSource.ALBUM_DETAIL,
                                        new ArrayList<>(allSelected));
                            } else {
                                GalleryActionUtils.uploadImages(pickActivity, album, allSelected, 25,
                                        new GalleryActionUtils.UploadProgressCallback() {
                                            @Override
                                            public void onSuccess(int successCount, long totalSize) {
                                            }
                                        }, false);
                            }
                        }
                    });
        }

        /**
         * Asks for the new album's name (empty: the default name), creates it and goes on to add
         * photos to it. source is the report source of a shared album's creation.
         */
        public void showCreateAlbumDialog(final Activity activity, final boolean isShare, final int maxCount,
                final int source) {
            if (activity == null) {
                return;
            }
            final EditText input = new EditText(activity);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.add_photo_to_cloud_new_album_name)
                    .setView(input)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        String name = input.getText().toString().trim();
                        final CloudAlbum album = new CloudAlbum();
                        album.setAlbumName(TextUtils.isEmpty(name)
                                ? activity.getString(R.string.add_photo_to_cloud_default_name) : name);
                        if (isShare) {
                            album.setAlbumType(6);
                            ShareBusiness.createShareAlbum(source, album, (errCode, shareAlbum) -> {
                                if (errCode == 0 && shareAlbum != null) {
                                    activity.runOnUiThread(() ->
                                            showAlbumSourceDialog(shareAlbum, activity, true, maxCount, -1));
                                }
                                return Unit.INSTANCE;
                            });
                        } else {
                            showAlbumSourceDialog(album, activity, false, maxCount, -1);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

        /** The form callers use when leaving maxCount out (mask bit 4): 20 photos. */
        public static void showCreateAlbumDialogDefault(CloudAlbumActions actions, Activity activity, boolean isShare,
                int maxCount, int source, int mask, Object marker) {
            if ((mask & 4) != 0) {
                maxCount = 20;
            }
            actions.showCreateAlbumDialog(activity, isShare, maxCount, source);
        }
    }

    public static final class Companion {
        /** Starts creating a new album, as the share screen's "add new" entry does. */
        public void start(Activity activity, boolean isShare, int maxCount, int source) {
            ACTIONS.showCreateAlbumDialog(activity, isShare, maxCount, source);
        }
    }
}
