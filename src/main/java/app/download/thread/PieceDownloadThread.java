/*
 * Downloads one byte range of a URL as a series of HTTP Range requests and hands the data to a
 * consumer through a shared queue. Each 8 KB read is copied into a ResponseData, added to the
 * queue, and announced with notifyAll on the stdin monitor. After each request the thread waits on
 * the stdout monitor while the queue holds more than BLOCK_NUM chunks, and cancel() wakes it from
 * that wait. Failures go through handleError, which sleeps and restarts downloadWithRange from the
 * saved offset. run() reports onStatus when the whole range arrived, or onError otherwise, but
 * only if the thread was not cancelled.
 */
package app.download.thread;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import network.error.TypedNetworkException;
import network.callback.NetworkListener;
import network.model.NetworkWorker;
import network.model.ResponseData;
import network.model.NetworkType2;
import network.util.HttpConnection;
import network.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PieceDownloadThread<T extends NetworkLoadTask> extends NetworkWorker
{

    /**
     * Cleared by cancel() from another thread, so it is volatile; the download loops re-check it
     * between each network step.
     */
    private volatile boolean m_isRunning = true;
    String m_strUrl;
    private HttpConnection m_httpConn = null;
    long m_nRangeStart;
    long m_nRangeEnd;
    private final T m_NetworkLoadTask;
    private long m_nRangeSize = 0;

    int m_threadId;
     /**
      * Bytes already fetched, counted from m_nRangeStart; every request resumes at m_nRangeStart
      * plus this offset, which is how a retry continues where the last attempt stopped.
      */
     long m_downloadOffSet;
     /**
      * Length of this thread's range; the download counts as complete only when m_downloadOffSet
      * equals this value exactly.
      */
     long m_nRangeSize_Thread;
    /**
     * Queue length, in 8 KB chunks, above which the thread pauses after a request until the
     * consumer signals on the stdout monitor.
     */
    private int BLOCK_NUM = 0;

    /**
     * Seven eighths of the maximum heap; the headroom left under this cap decides whether requests
     * may grow.
     */
    private final long maxBufferBytes = Runtime.getRuntime().maxMemory() * 7L / 8L;

    private Queue<ResponseData> pieceQueue;

    /**
     * stdin is notified whenever data is queued; stdout is waited on when the queue is too full,
     * and cancel() notifies it.
     */
    private Object m_queue_stdout, m_queue_stdin;

    /**
     * Consecutive retries without receiving data; reset to zero by every successful read.
     */
    int nReTryCount;
    // 连续几次读到数据时队列为空的次数，用于扩大分段
    private int nCntEmtpyRead;

    /**
     * Replaced by the constructor with the shared active-task counter, which splits the free
     * memory between the running downloads.
     */
    private AtomicInteger count = new AtomicInteger();
    public PieceDownloadThread(int nThreadId, long rangeStart, long rangeEnd, long nRangeSize, String strFilePath,
                        T networkLoadTask, Queue<ResponseData> queuePieces, Object stdout, Object stdin, AtomicLong totalDownloadBytes, long maxRangeSize, AtomicInteger activeTaskCount)
    {

        this.m_NetworkLoadTask = networkLoadTask;
        this.m_threadId = nThreadId;
        this.m_nRangeStart = rangeStart;
        this.m_nRangeEnd = rangeEnd;
        // The URL is u when v is set and u is not blank; otherwise it is b.
        if (m_NetworkLoadTask.v
                && m_NetworkLoadTask.u != null
                && m_NetworkLoadTask.u.trim().length() > 0)
        {
            this.m_strUrl = m_NetworkLoadTask.u;
        } else
        {
            this.m_strUrl = m_NetworkLoadTask.b;
        }
        this.m_filePath = strFilePath;
        m_nRangeSize_Thread = rangeEnd - rangeStart;

        // The start offset comes from the nRangeSize argument, so a thread can begin partway
        // through its range.
        this.m_downloadOffSet = nRangeSize;

        this.pieceQueue = queuePieces;


        this.m_queue_stdout = stdout;
        this.m_queue_stdin = stdin;
        // Requests start at half of maxRangeSize. For example, maxRangeSize 1048576 gives
        // 524288-byte requests and a BLOCK_NUM of 1048576 / 8192 = 128.
        m_nRangeSize = (int) (maxRangeSize / 2);
        BLOCK_NUM = (int) (maxRangeSize / 8192);
        count = activeTaskCount;

    }

    /**
     * Closes each non-null resource and flushes the file stream before closing it. Each failure is
     * printed and ignored, so the later resources still get closed.
     */
    private void closeStreams(FileChannel channel, FileOutputStream fileStream, BufferedInputStream inputStream)
    {
        if (channel != null)
        {
            try
            {
                channel.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (fileStream != null)
        {
            try
            {
                fileStream.flush();
                fileStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按 Range 分段请求本线程负责的区间，读取的数据块放入队列
     *
     *
     * @throws TypedNetworkException
     */
    private void downloadWithRange() throws TypedNetworkException
    {
        String sz = "mRangeSize:" + m_nRangeSize;
        String sz1 = "BLOCK_NUM:" + BLOCK_NUM;
        BufferedInputStream is = null;
        // Multiplier on m_nRangeSize for the length of each request; it only grows, and only when
        // memory allows.
        int mul = 1;
        // True until the first request is accepted. A later request drops the connection and
        // recreates it with a new Range header.
        boolean bFirst = true;
        try
        {
            byte buf[]=new byte[8192];
            int num = 0;
            long tempRangeStart = m_nRangeStart;
            long tempRangeEnd = m_nRangeStart;

            while (m_isRunning)
            {
                if (m_downloadOffSet == m_nRangeSize_Thread)
                {
                    break;
                }
                StringBuffer sbRangeBuffer = new StringBuffer();

                // Example: with m_nRangeStart 1000, an offset of 0, a request size of 524288 and
                // mul 1, the range asked for is 1000 to 525288, unless that passes m_nRangeEnd.
                tempRangeStart = m_nRangeStart + m_downloadOffSet;
                tempRangeEnd = tempRangeStart + m_nRangeSize * 1 * mul;

                // The final request is clipped to the thread's range end.
                if (tempRangeEnd > m_nRangeEnd)
                {

                    tempRangeEnd = m_nRangeEnd;

                }

                if (tempRangeStart >= tempRangeEnd)
                {
                    break;
                }


                sbRangeBuffer.append("bytes=");
                sbRangeBuffer.append(tempRangeStart);
                sbRangeBuffer.append('-');
                sbRangeBuffer.append(tempRangeEnd);

                if (m_isRunning == false)
                {
                    break;
                }
                // The connection is created on the first pass, and again after handleError or the
                // finally block has set it to null.
                if (m_httpConn == null)
                {
                    m_httpConn = HttpConnection.create(m_strUrl);

                    m_httpConn.setRequestProperty("Range", sbRangeBuffer.toString());

                    m_httpConn.connect();
                } else if (bFirst == false)
                {
                    if (m_httpConn != null)
                    {
                        m_httpConn.disconnect();

                    }
                    m_httpConn = HttpConnection.recreate(m_httpConn);
                    m_httpConn.setRequestProperty("Range", sbRangeBuffer.toString());
                    m_httpConn.connect();
                }

                if (m_isRunning == false)
                {
                    break;
                }

                // Only 206 Partial Content is accepted; any other status throws -3068, which goes
                // through the retry path.
                if (m_httpConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                {
                    TypedNetworkException e;

                    e = new TypedNetworkException(-3068, "breakable download response code is not 206 error, but "
                            + m_httpConn.getResponseCode());
                    throw e;
                }
                // If the server reports a total size, it must equal the task's h; a mismatch
                // throws -4065.
                long tempLength = m_httpConn.getTotalSize();

                if (tempLength > 0)
                {
                    if (tempLength != m_NetworkLoadTask.h)
                    {
                        throw new TypedNetworkException(-4065, "inconsistent total size!");
                    }
                }

                if (bFirst)
                {
                    bFirst = false;
                }

                if (m_isRunning == false)
                {
                    break;
                }

                is = new BufferedInputStream(m_httpConn.getInputStream(), 8192);
                long currentTime = System.currentTimeMillis();
                try
                {
                    while (m_isRunning)
                    {
                        num = is.read(buf);
                        // End of stream ends this request; the outer loop then asks for the next
                        // range from the updated offset.
                        if (num <= 0)
                        {
                            if (m_downloadOffSet >= m_nRangeSize_Thread && m_nRangeSize_Thread > 0)
                            {
                                m_downloadOffSet = m_nRangeSize_Thread;
                            }

                            break;
                        }

                        if (m_isRunning == false)
                        {
                            break;
                        }

                        // Receiving data resets the retry budget, so handleError only limits
                        // failures that happen back to back.
                        nReTryCount = 0;
                        int tmpQueSize = pieceQueue.size();
                        // The chunk is copied because buf is reused on the next read.
                        byte[] tmpBuf = new byte[num];
                        System.arraycopy(buf, 0, tmpBuf, 0, num);
                        ResponseData response = new ResponseData();
                        response.resultCode = m_threadId;
                        response.body = tmpBuf;
                        // Each chunk is tagged with this thread's id in resultCode and its range
                        // start in timestamp, so the consumer can tell which thread it came from.
                        response.timestamp = m_nRangeStart;
                        pieceQueue.add(response);
                        // Counts reads that found the queue empty, meaning the consumer is keeping
                        // up; these counts drive request growth.
                        if (tmpQueSize == 0)
                        {
                            nCntEmtpyRead++;
                        }

                        m_downloadOffSet = m_downloadOffSet + num;

                        // Wakes any consumer waiting on the stdin monitor after every chunk.
                        synchronized (m_queue_stdin)
                        {
                            try
                            {
                                m_queue_stdin.notifyAll();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Stops reading once the whole range is in and caps the offset at the
                        // range size, so the completion test in run() can match exactly.
                        if (m_downloadOffSet >= m_nRangeSize_Thread && m_nRangeSize_Thread > 0)
                        {
                            m_downloadOffSet = m_nRangeSize_Thread;
                            break;
                        }
                    }

                    try
                    {
                        is.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } catch (final IOException ie)
                {
                    throw ie;
                } catch (final Exception e)
                {
                    throw e;
                }

                // After more than 10 empty-queue reads, mul grows if twice the next request size
                // fits in the free headroom per active task. Example: size 524288 and mul 1 need
                // 2097152 bytes. If that fits, mul becomes 2 and BLOCK_NUM becomes 524288 * 2 * 2
                // / 8192 = 256.
                if (nCntEmtpyRead > 10)
                {
                    int cnt = count.get();
                    if (cnt <= 0)
                    {
                        cnt = 1;
                    }

                    // 内存充足时扩大每次请求的分段
                    if (((m_nRangeSize * (mul + 1)) * 2) < (maxBufferBytes - Runtime.getRuntime().totalMemory()) / cnt)
                    {
                        mul++;
                        BLOCK_NUM = (int) ((m_nRangeSize * mul) * 2 / 8192);
                    }

                    nCntEmtpyRead = 0;
                }

                synchronized (m_queue_stdin)
                {
                    try
                    {
                        m_queue_stdin.notifyAll();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Back-pressure: while the queue holds more than BLOCK_NUM chunks, the thread
                // waits once for a consumer or cancel() to notify the stdout monitor.
                synchronized (m_queue_stdout)
                {
                    if (m_isRunning && pieceQueue.size() > BLOCK_NUM)
                    {
                        try
                        {
                            m_queue_stdout.wait();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (final TypedNetworkException e)
        {
            e.printStackTrace();
            // Every caught failure is turned into a TypedNetworkException and passed to
            // handleError. That call may run downloadWithRange again recursively; if it throws,
            // the error reaches run().
            TypedNetworkException sdeError = e;
            closeStreams(null, null, is);
            handleError(sdeError);
        } catch (final IOException ie)
        {
            ie.printStackTrace();
            TypedNetworkException ourEx = new TypedNetworkException(-7056, "downloadWithRange breakable download write file IOException:" + ie.getMessage());
            closeStreams(null, null, is);

            handleError(ourEx);
        } catch (final Exception e)
        {
            e.printStackTrace();
            TypedNetworkException uneEx = new TypedNetworkException(-2, "downloadWithRange breakable download Exception " + e.getClass().getName() + " :" + e.getMessage());
            closeStreams(null, null, is);
            handleError(uneEx);

        } finally
        {


            // Runs after handleError returns, including after any nested download, and releases
            // this attempt's stream and connection.
            closeStreams(null, null, is);
            if (m_httpConn != null)
            {
                m_httpConn.disconnect();
                m_httpConn = null;
            }
            String sz3 = "读线程：" + m_threadId + "结束";
        }
    }

    /**
     * 处理读取过程中出现的异常
     *
     * @param sdeError
     * @throws TypedNetworkException
     */
    private void handleError(TypedNetworkException sdeError) throws TypedNetworkException
    {
        // Throws when cancelled, when the error is null, or when retries are used up. The check
        // reads the counter, then increments it: values 0, 1 and 2 allow a retry, and 3 throws, so
        // there are three retries in a row. If the network type now differs from q, -7052 is
        // thrown instead of the original error.
        if ((m_isRunning == false) || nReTryCount++ >= 3 || sdeError == null)
        {
            if (m_NetworkLoadTask.q != NetworkUtils.getNetworkType())
            {
                throw new TypedNetworkException(-7052, "piecedownloadthread tryNetConnect network changes");
            } else
            {
                throw sdeError;
            }
        }

        long nResponseTime = 1000L;
        // These error codes wait 10 seconds before retrying; all other codes wait 1 second. An
        // interrupt only cuts the wait short.
        if ((sdeError.getErrCode() == -1052) || (sdeError
                .getErrCode() == -3056) ||
                (sdeError.getErrCode() == -3054) || (sdeError
                .getErrCode() == -3055) || (sdeError
                .getErrCode() == -3062) || (sdeError.getErrCode() == -7052)
                || (sdeError.getErrCode() == -7056))
        {
            nResponseTime = 10000L;
        }

        try
        {
            Thread.sleep(nResponseTime);


        } catch (InterruptedException e)
        {
            e.printStackTrace();

        }

        // If a network is present, the retry records the current type in q and the extra APN info
        // in p, then resumes from m_downloadOffSet. With no network, handleError is called again,
        // which spends another retry and sleeps again.
        if (m_isRunning)
        {
            if (m_httpConn != null)
            {
                m_httpConn.disconnect();
                m_httpConn = null;
            }
            NetworkType2 currentNetworkType = NetworkUtils.getNetworkType();
            if (currentNetworkType != NetworkType2.CT_NONE)
            {
                m_NetworkLoadTask.q = currentNetworkType;
                m_NetworkLoadTask.p = NetworkUtils.getApnExtraInfo();

                downloadWithRange();
            } else
            {

                handleError(sdeError);
            }

        }
    }

    public void cancel()
    {
        // The flag is cleared before the stdout monitor is notified, so the woken loop sees that
        // it must stop. Because the flag is false, run() reports nothing to the listener.
        m_isRunning = false;
        synchronized (m_queue_stdout)
        {
            m_queue_stdout.notifyAll();
        }
        if (m_httpConn != null)
        {
            m_httpConn.disconnect();
            m_httpConn = null;
        }

    }

    private NetworkListener m_ld;
    String m_filePath;

    public void setListener(NetworkListener ld)
    {
        this.m_ld = ld;
    }

    @Override
    public void run()
    {
        TypedNetworkException error = null;
        try
        {
            downloadWithRange();
        } catch (TypedNetworkException networkErr)
        {
            error = networkErr;
            networkErr.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
            error = new TypedNetworkException(-2, e.getMessage());
        } catch (Error et)
        {
            et.printStackTrace();
            // The text of an Error's stack trace is joined with spaces to form the message of a -2
            // error.
            StackTraceElement[] stack = et.getStackTrace();
            String sTemp = new String();
            if (stack != null)
            {
                for (StackTraceElement tempStackEle : stack)
                {
                    sTemp += tempStackEle + " ";
                }
            }
            error = new TypedNetworkException(-2, sTemp);
        } finally
        {
            // A full range triggers onStatus. Any other outcome triggers onError, where error is
            // null if the loop ended without an exception.
            if (m_isRunning)
            {
                if (m_downloadOffSet == m_nRangeSize_Thread)
                {
                    if (this.m_ld != null)
                    {

                        this.m_ld.onStatus(m_threadId);
                    }
                } else
                {
                    if (this.m_ld != null)
                    {
                        this.m_ld.onError(m_threadId, error);
                    }
                }
            }

        }
    }

}
