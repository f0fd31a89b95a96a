package com.cydanix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.res.R;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The contact-backup promo screen, started with the host's listener set, as ContactPage's host starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactPageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{1, "Alice"});
            c.addRow(new Object[]{2, null});
            c.addRow(new Object[]{3, "Bob"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        new File(app.getCacheDir(), "belnonor.apk").delete();
        ContactPageActivity.setListener(new ContactPage.ContactPageListener() {
            public void onPageShown() { heard.add("shown"); }
            public void onDownloadClicked() { heard.add("download"); }
            public void onDownloadFinished() { heard.add("finished"); }
            public void onInstallClicked() { heard.add("install"); }
        });
    }

    private ActivityController<ContactPageActivity> start() {
        return Robolectric.buildActivity(ContactPageActivity.class).setup();
    }

    private String button(ContactPageActivity a) {
        return ((TextView) a.findViewById(R.id.btn_backup)).getText().toString();
    }

    @Test
    public void withContactsAllowedTheScreenListsTheContacts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ContactPageActivity a = start().get();
        RecyclerView list = a.findViewById(R.id.rl_contact_list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("shown"), heard);
        assertEquals("Back up contacts", button(a));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fl_viewpager_tab).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Alice", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void deniedContactsShowTheBannersAndSayWhy() {
        ContactPageActivity a = start().get();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_viewpager_tab).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_contact_list).getVisibility());
        assertEquals("Allow access to contacts to see them here", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((android.widget.LinearLayout) a.findViewById(R.id.viewpager_indicator)).getChildCount());
    }

    @Test
    public void afterOneDenialTheScreenAsksForContactsAgain() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        ContactPageActivity a = start().get();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backupButtonNeedsTheNetworkAndACancelledDownloadOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ContactPageActivity a = start().get();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_backup).performClick();
        assertEquals("No network. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("shown"), heard);

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        a.findViewById(R.id.btn_backup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("shown", "download"), heard);
        assertEquals("Retry", button(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_backup).getVisibility());
    }

    @Test
    public void aDownloadedApkIsOfferedForInstallAndClickInstallsIt() throws Exception {
        File apk = new File(app.getCacheDir(), "belnonor.apk");
        assertTrue(apk.createNewFile());
        ContactPageActivity a = start().get();
        assertEquals("Install contact backup", button(a));
        a.findViewById(R.id.btn_backup).performClick();
        assertEquals(List.of("shown", "install"), heard);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
