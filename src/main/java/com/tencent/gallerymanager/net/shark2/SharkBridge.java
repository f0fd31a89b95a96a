package com.tencent.gallerymanager.net.shark2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.net.http.SharkConfig;
import com.tencent.gallerymanager.prefs.ChannelManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.BinaryResultCallback;
import app.jce.JceFinishCallback;
import app.jce.JceRequestSender;
import app.jce.PushListener;
import app.jce.StringResultCallback;
import app.jce.Triple;

/**
 * The one Shark client of the process. Each request goes to the server as an HTTP POST to
 * {server}/shark/{cmdId} whose body is the request struct's JCE bytes; the answer's body is read
 * into the caller's response struct, and its X-Ret header is the server's data return code (the
 * request's X-Build header is the client's build number). The
 * server address is the system property "gallery.server", else the string resource
 * cloud_server_url.
 */
public class SharkBridge implements JceRequestSender {

  /** Transport failures: no server address, no connection, a broken answer, a timeout. */
  public static final int ERR_NO_SERVER = -1;
  public static final int ERR_NETWORK = -220000;
  public static final int ERR_DECODE = -6;
  public static final int ERR_TIMEOUT = -160000;
  private static final long DEFAULT_TIMEOUT = 20 * 1000L;
  private static final String PREFS = "shark_bridge";

  private final AtomicInteger seqNo = new AtomicInteger(0);
  private final Map<Integer, PushListener> pushListeners = new ConcurrentHashMap<>();
  private final Map<Integer, JceStruct> pushTemplates = new ConcurrentHashMap<>();
  /** Pause between two looks at the server's push channel. */
  private static final long PUSH_POLL_INTERVAL = 1000L;
  private Thread pushChannel;
  private ExecutorService executor = newExecutor();
  private volatile String guid;
  private Context context;

  public void init(Context context, boolean isRemote) {
    this.context = context != null ? context.getApplicationContext() : null;
    if (this.context == null) {
      this.context = context;
    }
    if (this.context != null) {
      guid = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("guid", null);
    }
    if (executor.isShutdown()) {
      executor = newExecutor();
    }
  }

  /** Daemon threads: a pending request never keeps the process alive on its own. */
  private static ExecutorService newExecutor() {
    return Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable, "shark-bridge");
      thread.setDaemon(true);
      return thread;
    });
  }

  public void stop() {
    executor.shutdown();
  }

  public String serverAddress() {
    String address = System.getProperty("gallery.server");
    if (TextUtils.isEmpty(address)) {
      Context ctx = context != null ? context : SharkConfig.getContext();
      if (ctx != null) {
        address = ctx.getString(R.string.cloud_server_url);
      }
    }
    return address;
  }

  public void sendRequest(int cmdId, JceStruct req, JceStruct resp, int priority, JceFinishCallback callback) {
    sendRequestWithTimeout(cmdId, req, resp, priority, callback, DEFAULT_TIMEOUT);
  }

  public void sendRequestWithTimeout(final int cmdId, final JceStruct req, final JceStruct resp, int priority,
                                     final JceFinishCallback callback, final long timeout) {
    final int seq = seqNo.incrementAndGet();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        int retCode = 0;
        int dataRetCode = 0;
        JceStruct answer = null;
        try {
          Answer a = post("/shark/" + cmdId, req != null ? req.toByteArray("UTF-8") : new byte[0], timeout);
          dataRetCode = a.ret;
          if (resp != null && a.body.length > 0) {
            JceInputStream in = new JceInputStream(a.body);
            in.setServerEncoding("UTF-8");
            resp.readFrom(in);
          }
          answer = resp;
        } catch (TransportException e) {
          retCode = e.code;
        } catch (RuntimeException e) {
          retCode = ERR_DECODE;
        }
        if (callback != null) {
          callback.onFinish(seq, cmdId, retCode, dataRetCode, answer);
        }
      }
    });
  }

  public void sendBytes(int cmdId, final byte[] data, int flags, final BinaryResultCallback callback, long timeout) {
    final int seq = seqNo.incrementAndGet();
    final int cmd = cmdId;
    final long wait = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          Answer a = post("/shark/" + cmd, data != null ? data : new byte[0], wait);
          if (callback != null) {
            callback.onBinaryResult(seq, cmd, 0, a.ret, a.body);
          }
        } catch (TransportException e) {
          if (callback != null) {
            callback.onBinaryResult(seq, cmd, e.code, 0, null);
          }
        }
      }
    });
  }

  /**
   * Listeners are kept for the command they named, with the struct its pushes decode into; the
   * push channel, opened with the first listener, hands them what the server pushes.
   */
  public void registerPush(int cmdId, JceStruct template, int flags, PushListener listener) {
    if (listener != null) {
      pushListeners.put(cmdId, listener);
      if (template != null) {
        pushTemplates.put(cmdId, template);
      }
      openPushChannel();
    }
  }

  private synchronized void openPushChannel() {
    if (pushChannel != null && pushChannel.isAlive()) {
      return;
    }
    pushChannel = new Thread(() -> {
      while (!executor.isShutdown()) {
        try {
          pollPushes();
          Thread.sleep(PUSH_POLL_INTERVAL);
        } catch (InterruptedException e) {
          return;
        } catch (TransportException | IOException | ReflectiveOperationException | RuntimeException e) {
          try {
            Thread.sleep(PUSH_POLL_INTERVAL);
          } catch (InterruptedException stop) {
            return;
          }
        }
      }
    }, "shark-push");
    pushChannel.setDaemon(true);
    pushChannel.start();
  }

  /**
   * One look at the push channel, POST /push with the GUID and the commands listened for (a line
   * each); the answer holds each push as its command, push id, length and JCE body. A push is read
   * into a new struct of its command's template and handed to the listener as (seq, push id,
   * command, struct); a reply the listener gives goes back with sendPush.
   */
  private void pollPushes() throws TransportException, IOException, ReflectiveOperationException {
    StringBuilder asked = new StringBuilder(guid != null ? guid : "");
    for (Integer cmd : pushListeners.keySet()) {
      asked.append('\n').append(cmd);
    }
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(
        post("/push", asked.toString().getBytes("UTF-8"), DEFAULT_TIMEOUT).body));
    while (in.available() > 0) {
      int cmd = in.readInt();
      long pushId = in.readLong();
      byte[] body = new byte[in.readInt()];
      in.readFully(body);
      PushListener listener = pushListeners.get(cmd);
      if (listener == null || !pushTemplates.containsKey(cmd)) {
        continue;
      }
      JceStruct push = pushTemplates.get(cmd).getClass().getDeclaredConstructor().newInstance();
      JceInputStream jce = new JceInputStream(body);
      jce.setServerEncoding("UTF-8");
      push.readFrom(jce);
      int seq = seqNo.incrementAndGet();
      Triple<Long, Integer, JceStruct> reply = listener.onRecvPush(seq, pushId, cmd, push);
      if (reply != null && reply.third != null) {
        sendPush(seq, pushId, reply.second != null ? reply.second : cmd, reply.third);
      }
    }
  }

  /** A push reply is sent to the server like a request of the push's command. */
  public void sendPush(int seq, long pushId, int cmdId, JceStruct response) {
    sendRequest(cmdId, response, null, 0, null);
  }

  public String getGuid() {
    return guid;
  }

  /** Asks the server for a GUID when none is stored yet; the result is kept for later runs. */
  public void registerCallback(final StringResultCallback callback) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        String current = guid;
        if (!TextUtils.isEmpty(current)) {
          callback.onResult(0, current);
          return;
        }
        try {
          Answer a = post("/guid", new byte[0], DEFAULT_TIMEOUT);
          String value = new String(a.body, "UTF-8").trim();
          guid = value;
          if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sp.edit().putString("guid", value).apply();
          }
          callback.onResult(0, value);
        } catch (TransportException e) {
          callback.onResult(e.code, null);
        } catch (IOException e) {
          callback.onResult(ERR_DECODE, null);
        }
      }
    });
  }

  private Answer post(String path, byte[] body, long timeout) throws TransportException {
    String address = serverAddress();
    if (TextUtils.isEmpty(address)) {
      throw new TransportException(ERR_NO_SERVER);
    }
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(address + path).openConnection();
      conn.setRequestMethod("POST");
      conn.setConnectTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
      conn.setReadTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
      conn.setRequestProperty("Content-Type", "application/octet-stream");
      if (!TextUtils.isEmpty(guid)) {
        conn.setRequestProperty("X-Guid", guid);
      }
      // The client's build number, which the Shark header carries to the server with each request.
      conn.setRequestProperty("X-Build", ChannelManager.getInstance().getBuildNumber());
      conn.setDoOutput(true);
      conn.setFixedLengthStreamingMode(body.length);
      OutputStream out = conn.getOutputStream();
      out.write(body);
      out.close();
      int code = conn.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        throw new TransportException(ERR_NETWORK);
      }
      Answer a = new Answer();
      String ret = conn.getHeaderField("X-Ret");
      a.ret = ret != null ? Integer.parseInt(ret) : 0;
      a.body = readAll(conn.getInputStream());
      return a;
    } catch (java.net.SocketTimeoutException e) {
      throw new TransportException(ERR_TIMEOUT);
    } catch (IOException | NumberFormatException e) {
      throw new TransportException(ERR_NETWORK);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  private static class Answer {
    int ret;
    byte[] body;
  }

  private static class TransportException extends Exception {
    final int code;

    TransportException(int code) {
      this.code = code;
    }
  }
}
