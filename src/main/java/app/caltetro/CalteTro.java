/*
 * Bridges a Flutter message channel either to a native interceptor or to JSON files cached on
 * external storage. initChannel registers ChannelMessageHandler, and each incoming map carries a
 * command and an optional argument list. The interceptor may take the message and answer through a
 * ResultReplyCallback; otherwise a worker thread answers from the file named by buildFileName. In
 * debug mode intercepted results are also written to those files, so the same command and
 * arguments can later be answered without the interceptor. Every reply is sent from the main
 * thread through mainHandler.
 */
package app.caltetro;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CalteTro {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CalteTro instance;
    private String channelName = "com.tencent.gallerymanager/message_channel";

    /**
     * Map keys shared with the Dart side. cmd and args are read from incoming messages, while cmd,
     * code and result are written into replies.
     */
    String cmdKey = "shark_cmd";
    String codeKey = "shark_code";
    String argsKey = "shark_args";
    String resultKey = "shark_result";

    boolean debugEnabled = false;
    Interceptor2 interceptor;
    Handler mainHandler;
    Handler workHandler;
    private String cacheDir;
    private HandlerThread handlerThread;

    private BasicMessageChannel.MessageHandler messageHandler = new ChannelMessageHandler(this);

    public static CalteTro getInstance() {
        if (instance == null) {
            synchronized (CalteTro.class) {
                if (instance == null) {
                    instance = new CalteTro();
                }
            }
        }
        return instance;
    }

    private CalteTro() {
    }

    /**
     * 读取本地数据
     *
     * @param name 文件名
     * @return 文件内容，文件不存在或读取失败时为 "{}"
     */
    final String readLocalData(String name) {
        String result = "{}";
        File file = resolveCacheFile(name);
        if (file == null || !file.exists()) {
            return result;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads as many bytes as available() reports in one read call and decodes them with
            // the platform default charset. On an I/O error the error is logged and "{}" is kept.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer, 0, len);
            result = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 构建文件名称
     *
     * @param cmd 命令字
     * @param args 参数
     * @return 形如 cmd_arg1_arg2.json 的文件名
     */
    final String buildFileName(int cmd, List<Object> args) {
        // For example, cmd 12 with args [3, "a"] gives "12_3_a.json", and null or empty args give
        // "12.json".
        StringBuilder fileName = new StringBuilder();
        fileName.append(cmd);
        if (args != null && !args.isEmpty()) {
            for (Object arg : args) {
                fileName.append("_").append(arg.toString());
            }
        }
        fileName.append(".json");
        return fileName.toString();
    }

    /**
     * Returns the file only when its canonical path lies strictly under the canonical cache
     * directory. A name like "../x.json", or "." which resolves to the directory itself, gives
     * null, and so does an IOException. With cacheDir unset, both sides resolve against the
     * working directory.
     */
    private File resolveCacheFile(String name) {
        File base = new File(cacheDir != null ? cacheDir : ".");
        File file = new File(cacheDir, name);
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initStorage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folderFile = new File(root, "SharkData");
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        cacheDir = folderFile.getAbsolutePath();

        // All file reads and writes are posted to this single worker thread, so they run one at a
        // time in posting order.
        handlerThread = new HandlerThread("write_local_data");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 写文件
     *
     * @param name
     * @param value
     */
    final void writeLocalData(String name, String value) {
        // Empty names or values are skipped. The file is overwritten, not appended to, with the
        // value encoded in the platform default charset.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return;
        File file = resolveCacheFile(name);
        if (file == null) return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes());
            out.flush();
            if (debugEnabled) {
                Log.d("flutter", "write local data suc! name=" + name);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void initChannel(FlutterEngine engine, boolean debug, Interceptor2 interceptor) {
        this.debugEnabled = debug;
        this.interceptor = interceptor;
        mainHandler = new Handler(Looper.getMainLooper());
        BasicMessageChannel channel = new BasicMessageChannel(engine.getDartExecutor(), channelName, StandardMessageCodec.INSTANCE);
        channel.setMessageHandler(messageHandler);
        // Storage and the worker thread exist only in debug mode or when there is no interceptor.
        // Otherwise workHandler stays null, so no file is read or written and an uncaught message
        // gets no reply.
        if (debug || interceptor == null) {
            initStorage();
        }
    }

    public void release() {
        if (handlerThread != null) {
            // quitSafely lets messages that are already due, such as a pending write, run before
            // the worker looper stops.
            handlerThread.quitSafely();
        }
    }

    public interface ResultCallback {
        void onResult(int code, String result);
    }

    /**
     * 拦截回调
     */
    public interface Interceptor2 {
        /**
         * Returns true when it takes the message and will answer through the callback. False makes
         * the message fall back to the cached file.
         */
        boolean intercept(int cmd, List<Object> args, ResultCallback callback);
    }
}
