package download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;

import download.task.DefaultFileTaskStore;
import download.task.TaskCallback;

import fi.iki.elonen.NanoHTTPD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    // DownloadManager is a process-wide singleton whose store keeps the first save dir it is given
    private static File saveDir;
    private final byte[] apk = new byte[70000];
    private NanoHTTPD server;
    private boolean chunked;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadsTheFileIntoTheSaveDirAndReportsItFinished() throws Exception {
        // answers every request with the whole file (no Range support)
        startServer(false);
        download("app.apk");
    }

    @Test
    public void rangeServerGetsTheFileInPiecesWrittenAtTheirOffsets() throws Exception {
        startServer(true);
        download("pieces.apk");
    }

    @Test
    public void fileOfUnknownLengthIsDownloadedWhole() throws Exception {
        // a chunked answer without Content-Length (no Range support)
        chunked = true;
        startServer(false);
        download("chunked.apk");
    }

    @Test
    public void taskWithItsOwnSaveDirEndsUpInThatDir() throws Exception {
        startServer(false);
        DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        File ownDir = Files.createTempDirectory("own").toFile();
        BlockingQueue<AppDownloadTask> ends = new ArrayBlockingQueue<>(4);
        DefaultFileTaskStore<AppDownloadTask> store = new DefaultFileTaskStore<>();
        store.setSaveDir(Files.createTempDirectory("store").toFile().getAbsolutePath());
        store.setCallback(new TaskCallback<AppDownloadTask>() {
            @Override
            public void onFinished(AppDownloadTask task) {
                ends.add(task);
            }

            @Override
            public void onFailed(AppDownloadTask task) {
                ends.add(task);
            }
        });
        AppDownloadTask task = new AppDownloadTask();
        task.b = "http://127.0.0.1:" + server.getListeningPort() + "/own.apk";
        task.f = "own.apk";
        task.g = ownDir.getAbsolutePath();
        store.download(task);

        assertEquals(3, ends.poll(30, TimeUnit.SECONDS).e);
        assertArrayEquals(apk, Files.readAllBytes(new File(ownDir, "own.apk").toPath()));
    }

    private void startServer(boolean ranges) throws Exception {
        for (int n = 0; n < apk.length; n++) {
            apk[n] = (byte) (n * 31);
        }
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String range = session.getHeaders().get("range");
                if (ranges && range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-");
                    int from = Integer.parseInt(ends[0]);
                    int to = ends.length > 1 && !ends[1].isEmpty() ? Math.min(Integer.parseInt(ends[1]), apk.length - 1) : apk.length - 1;
                    Response part = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream",
                            new ByteArrayInputStream(apk, from, to - from + 1), to - from + 1);
                    part.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
                    return part;
                }
                if (chunked) {
                    return newChunkedResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(apk));
                }
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(apk), apk.length);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    private void download(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (saveDir == null) {
            saveDir = Files.createTempDirectory("apk").toFile();
        }
        BlockingQueue<DownloadStatus> ends = new ArrayBlockingQueue<>(4);

        DownloadManager manager = DownloadManager.getInstance(app);
        manager.setSaveDir(saveDir.getAbsolutePath());
        manager.setListener(status -> {
            if (status.status == DownloadStatus.Status.STATUS_SINGLE_FINSH.toInt()
                    || status.status == DownloadStatus.Status.STATUS_SINGLE_FAILED.toInt()) {
                ends.add(status);
            }
        });
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.url = "http://127.0.0.1:" + server.getListeningPort() + "/" + name;
        info.name = name;
        assertTrue(manager.download2(Collections.singletonList(info)));

        DownloadStatus end = ends.poll(30, TimeUnit.SECONDS);
        assertEquals(DownloadStatus.Status.STATUS_SINGLE_FINSH.toInt(), end.status);
        if (!chunked) {
            assertEquals(apk.length, end.totalBytes);
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(saveDir, name).toPath()));
    }
}
