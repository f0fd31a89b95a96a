package com.tencent.gallerymanager.ui.main.cleanup.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItem;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.ClearPathRule;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** The album cache cleaner: a cloud clean item's rules expanded, scanned and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheCleanerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private File file(String rel, int size) throws IOException {
        File f = new File(tmp.getRoot(), rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static String names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        Collections.sort(names);
        return names.toString();
    }

    /** Rule paths expand only through folders whose whole name matches the reg placeholder; others vanish. */
    @Test
    public void regPlaceholderExpandsToMatchingFoldersOnly() throws IOException {
        String root = tmp.getRoot().getAbsolutePath();
        file("MicroMsg/ab12/sns/x", 1);
        file("MicroMsg/cd34/sns/y", 1);
        file("MicroMsg/zzzzz/sns/z", 1);

        List<String> paths = ClearPathRule.expandPaths(root + "/MicroMsg/<reg:[0-9a-f]{4}>/sns");
        Collections.sort(paths);
        assertEquals("[" + root + "/MicroMsg/ab12/sns, " + root + "/MicroMsg/cd34/sns]", paths.toString());
        assertEquals("[/plain/path]", ClearPathRule.expandPaths("/plain/path").toString());
        assertTrue(ClearPathRule.expandPaths(root + "/<other>/<reg:.*>").isEmpty());
        assertTrue(ClearPathRule.expandPaths(root + "/missing/<reg:.*>").isEmpty());
    }

    /** Scanning honours recursion (only "recur":1) and skips files whose name matches the filter; delete removes them. */
    @Test
    public void scanHonoursRecursionAndFilterThenDeleteRemovesFiles() throws Exception {
        String root = tmp.getRoot().getAbsolutePath();
        file("a/top.tmp", 10);
        file("a/keep.db", 5);
        file("a/sub/deep.tmp", 20);
        file("b/top.tmp", 7);
        file("b/sub/deep.tmp", 3);
        CacheCleanItem item = CacheCleanItem.fromJson("{\"pkg\":\"<always>\",\"paths\":["
                + "{\"path\":\"" + root + "/a\",\"recur\":1,\"filter\":\".*\\\\.db\"},"
                + "{\"path\":\"" + root + "/b\",\"recur\":2},"
                + "\"not an object\"]}");
        assertTrue(item.isActive());
        assertEquals(2, item.paths.size());

        CacheCleaner cleaner = new CacheCleaner(item);
        AtomicLong scanned = new AtomicLong();
        CountDownLatch scanDone = new CountDownLatch(1);
        cleaner.startScan(new CacheCleaner.ScanListener() {
            public void onSize(long v) { scanned.addAndGet(v); }
            public void onStart() { }
            public void onFinish() { scanDone.countDown(); }
        });
        assertTrue(scanDone.await(10, TimeUnit.SECONDS));
        assertEquals(37, scanned.get());
        assertTrue(cleaner.getSummary().startsWith("pkg:NULL;size:37;count:3;"));

        AtomicLong deleted = new AtomicLong();
        CountDownLatch deleteDone = new CountDownLatch(1);
        cleaner.startDelete(new CacheCleaner.DeleteListener() {
            public void onSize(long v) { deleted.addAndGet(v); }
            public void onStart() { }
            public void onFinish() { deleteDone.countDown(); }
        });
        assertTrue(deleteDone.await(10, TimeUnit.SECONDS));
        assertEquals(37, deleted.get());
        assertFalse(new File(root, "a/sub/deep.tmp").exists());
        assertTrue(new File(root, "a/keep.db").exists());
        assertTrue(new File(root, "b/sub/deep.tmp").exists());
    }

    /** Only "<always>" items, or "<install>" items whose app is installed, are active. */
    @Test
    public void activeOnlyForAlwaysOrInstalledPackage() {
        assertFalse(CacheCleanItem.fromJson("{\"pkg\":\"<install>com.absent.app\"}").isActive());
        assertFalse(CacheCleanItem.fromJson("{\"pkg\":\"com.tencent.mm\"}").isActive());
        assertEquals("com.absent.app", CacheCleanItem.fromJson("{\"pkg\":\"<install>com.absent.app\"}").getPackageName());
    }
}
