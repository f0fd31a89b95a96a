package com.tencent.gallerymanager.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.gallerymanager.transmitcore.cos.CosServiceFactory;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import BELVELIA.BatchGetPhotoListData;
import BELVELIA.BatchGetPhotoListPageReq;
import BELVELIA.BatchGetPhotoListPageResp;
import BELVELIA.DelPhotoReq;
import BELVELIA.DelPhotoResp;
import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.GetStorageInfoReq;
import BELVELIA.GetStorageInfoResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.UploadPhotoCheckReq;
import BELVELIA.UploadPhotoCheckResp;
import crypto.digest.CompressUtil;

/** The server replacement reached through the app's Shark service (SharkNetworkImpl) and its COS path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkNetworkImplServerTest {
    private CloudServer server;
    private Application app;
    private final SharkNetworkImpl shark = new SharkNetworkImpl();
    private final MobileInfo mobile = new MobileInfo();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 64 * 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shark.init4(app, false, false, false, false);
        mobile.account = "alice";
        mobile.loginkey = server.store().handOutLoginKey("alice");
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    /** Sends as SharkSender does: waits for the callback and returns the filled response. */
    private JceStruct send(int cmd, JceStruct req, JceStruct resp) throws Exception {
        final JceStruct[] answer = new JceStruct[1];
        final int[] ret = {Integer.MIN_VALUE};
        final CountDownLatch done = new CountDownLatch(1);
        shark.sendRequestWithTimeout(cmd, 0, req, resp, (seq, cmdId, retCode, dataRetCode, rsp) -> {
            ret[0] = retCode;
            answer[0] = rsp;
            done.countDown();
        }, 10000L);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals(0, ret[0]);
        return answer[0];
    }

    private PhotoInfo photo(String sha, long size) {
        PhotoInfo info = new PhotoInfo();
        info.sha = sha;
        info.size = size;
        info.filename = "IMG_1.jpg";
        return info;
    }

    private GetCosUploadCfgResp askUpload(PhotoInfo info) throws Exception {
        GetCosUploadCfgReq req = new GetCosUploadCfgReq();
        req.mobileInfo = mobile;
        req.photoInfo = info;
        return (GetCosUploadCfgResp) send(7568, req, new GetCosUploadCfgResp());
    }

    private void upload(GetCosUploadCfgResp cfg, File file) throws Exception {
        CosXmlService cos = CosServiceFactory.getInstance().createCosService(app, cfg.cosUploadCfg);
        final CountDownLatch done = new CountDownLatch(1);
        final CosXmlResult[] result = new CosXmlResult[1];
        new TransferManager(cos, new TransferConfig.Builder().build())
                .upload(cfg.cosUploadCfg.bucket, cfg.cosUploadCfg.cosPath, file.getPath(), null)
                .setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult r) {
                        result[0] = r;
                        done.countDown();
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException c, CosXmlServiceException s) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(result[0]);
    }

    @Test
    public void uploadedPhotoIsListedDownloadedCountedAndDeleted() throws Exception {
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        GetCosUploadCfgResp cfg = askUpload(photo("abc123", content.length));
        assertEquals(0, cfg.retCode);
        upload(cfg, file);

        UploadPhotoCheckReq check = new UploadPhotoCheckReq();
        check.mobileInfo = mobile;
        check.sha = "abc123";
        assertEquals(0, ((UploadPhotoCheckResp) send(7503, check, new UploadPhotoCheckResp())).retcode);

        BatchGetPhotoListPageReq list = new BatchGetPhotoListPageReq();
        list.mobileInfo = mobile;
        BatchGetPhotoListPageResp page = (BatchGetPhotoListPageResp) send(7605, list, new BatchGetPhotoListPageResp());
        BatchGetPhotoListData data = new BatchGetPhotoListData();
        JceInputStream in = new JceInputStream(CompressUtil.inflate(page.photoData));
        in.setServerEncoding("UTF-8");
        data.readFrom(in);
        assertEquals(1, data.photoInfoList.size());
        assertEquals("abc123", data.photoInfoList.get(0).photoInfo.sha);
        assertArrayEquals(content, download(data.photoInfoList.get(0).origin.url));

        GetStorageInfoReq quota = new GetStorageInfoReq();
        quota.mobileInfo = mobile;
        assertEquals(content.length, ((GetStorageInfoResp) send(7514, quota, new GetStorageInfoResp())).used);

        DelPhotoReq del = new DelPhotoReq();
        del.mobileInfo = mobile;
        del.photoList = new ArrayList<>();
        del.photoList.add(photo("abc123", content.length));
        assertEquals(0, ((DelPhotoResp) send(7505, del, new DelPhotoResp())).retcode);
        assertEquals(0, ((GetStorageInfoResp) send(7514, quota, new GetStorageInfoResp())).used);
    }

    /** PhotoUploadTask2 treats grant code 4 as "already stored" and anything else but 0 as a failure. */
    @Test
    public void grantAnswersStoredPhotoAndRefusesPastQuota() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        GetCosUploadCfgResp cfg = askUpload(photo("s1", 100));
        upload(cfg, file);
        UploadPhotoCheckReq check = new UploadPhotoCheckReq();
        check.mobileInfo = mobile;
        check.sha = "s1";
        send(7503, check, new UploadPhotoCheckResp());

        assertEquals(4, askUpload(photo("s1", 100)).retCode);
        assertEquals(1018, askUpload(photo("big", 65 * 1024)).retCode);
    }

    /** A photo list page cut short gives the bytes inflated so far; the fetch must not hang on it. */
    @Test
    public void truncatedPageInflatesWithoutHanging() throws Exception {
        byte[] content = new byte[3000];
        new Random(7).nextBytes(content);
        byte[] packed = CompressUtil.deflate(content);
        FutureTask<byte[]> inflate = new FutureTask<>(() -> CompressUtil.inflate(Arrays.copyOf(packed, packed.length / 2)));
        Thread thread = new Thread(inflate);
        thread.setDaemon(true);
        thread.start();
        assertTrue(inflate.get(10, TimeUnit.SECONDS).length < content.length);
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
