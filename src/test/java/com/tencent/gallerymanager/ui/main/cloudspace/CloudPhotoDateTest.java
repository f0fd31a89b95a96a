package com.tencent.gallerymanager.ui.main.cloudspace;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.ITransmitService;
import com.tencent.gallerymanager.transmitcore.TransmitService;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A picture with no taken date (a saved PNG) backed up as the cloud upload hands it to the transmit
 * service: the cloud photo list dates it by the file's time that the upload sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPhotoDateTest {
    private static final String ACCOUNT = "10001";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private String loginKey;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        // The account set by hand with a login key the server handed out to it, as the other server tests set it.
        loginKey = server.store().handOutLoginKey(ACCOUNT);
        AccountInfoManager.getInstance().setLoginState(ACCOUNT, 0);
        AccountInfoManager.getInstance().setTouchSetUp(loginKey);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    @Test
    public void backedUpPictureIsDatedByTheTimeTheUploadSent() throws Exception {
        DeviceMediaStore.install();
        Calendar saved = Calendar.getInstance();
        saved.clear();
        saved.set(2024, Calendar.MARCH, 10, 10, 30);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File file = new File(dir, "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4caf50);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[20000]);
        }
        file.setLastModified(saved.getTimeInMillis());
        // A saved picture: the media store has no taken date for it.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, saved.getTimeInMillis() / 1000);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        ImageManager.getInstance().startLoad();
        assertTrue(waitFor(() -> ImageManager.getInstance().getImageByPath(file.getAbsolutePath()) != null));
        ImageInfo image = ImageManager.getInstance().getImageByPath(file.getAbsolutePath());

        TransmitService service = Robolectric.buildService(TransmitService.class).create().get();
        ITransmitService transmit = ITransmitService.Stub.asInterface(service.onBind(new Intent(app, TransmitService.class)));
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = ACCOUNT;
        mobile.loginKey = loginKey;
        transmit.setAccount(ACCOUNT, mobile);
        UploadPhotoInfo upload = UploadPhotoInfo.fromImageInfo(image);
        upload.uploadType = 1;
        upload.status = 1;
        transmit.addUploadPhoto(upload);
        assertTrue(waitFor(() -> server.store().used(ACCOUNT) > 0));

        AllCloudPhotoActivity list = Robolectric.buildActivity(AllCloudPhotoActivity.class,
                new Intent(app, AllCloudPhotoActivity.class)).setup().get();
        List<String> texts = new ArrayList<>();
        boolean dated = waitFor(() -> {
            texts.clear();
            collect(list.getWindow().getDecorView(), texts);
            return texts.contains("2024年3月10日 星期日");
        });
        assertTrue("cloud list shows " + texts, dated);
    }

}
