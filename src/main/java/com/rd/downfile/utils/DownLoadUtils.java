/*
 * Downloads one URL on a ThreadPoolUtils thread and reports progress, completion, failure or
 * cancellation to a listener on the main thread through messageHandler. DownFile snapshots the
 * cancel state and queues downloadFile, which streams the body into "<path>.io" and renames it to
 * the final path only if the transfer was not cancelled. Non-2xx responses and exceptions go to
 * handleError, which retries downloadFile recursively on the same thread or sends a final failed
 * or canceled message. Setters such as setConfig, setMethod and setInterval should be called
 * before DownFile, because the worker thread reads these fields without locking.
 */
package com.rd.downfile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.http.MD5;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.HttpUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownLoadUtils {
    public static final int RESULT_NET_UNCONNECTED = -1;
    public String tag = "DownLoadUtils";
    public String url;
    /**
     * 文件保存路径及名称
     */
    public String fileName;
    public IDownFileListener listener;
    public int threadNum = 3;//线程数 不用了

    /**
     * handleMessage switches on the literals 8000, -8000, -8001 and 2000, not on these fields, so
     * a message sent after one of them is reassigned matches no case.
     */
    public int progressWhat = 8000;//进度
    public int failedWhat = -8000;
    public int canceledWhat = -8001;
    public int finishedWhat = 2000;//完成

    /**
     * cancelled belongs to this download (setCancel). forceCancelAll counts allCancelCount up, which
     * cancels every download whose DownFile saw a lower count; a later DownFile runs as usual. Both
     * are volatile, as the download's thread reads them.
     */
    public volatile boolean cancelled;//取消标识
    public static volatile int allCancelCount;
    /**
     * Value of allCancelCount copied in DownFile; the download stops as soon as the global count
     * moves away from it.
     */
    private int startCancelCount;
    public Context context;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread; arg1 carries
     * taskId narrowed to int and, for progress, arg2 is the percent.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8000:
                    listener.onProgress(msg.arg1, msg.arg2);
                    break;
                case -8001:
                    listener.Canceled(msg.arg1);
                    break;
                case -8000:
                    ((IDownListener) listener).onFailed(taskId, RESULT_NET_UNCONNECTED);
                    break;
                case 2000:
                    listener.Finished(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    };

    public void setMethod(boolean _usePost) {
        usePost = _usePost;
    }

    public boolean usePost = false;
    public long taskId;

    public int itemTime = 600;//进度间隔时间
    public long contentLengthOverride = 0;//文件大小
    public int progressStep = 8;//进度增量

    /**
     * A step count of 4 gives progressStep 100/4 = 25; counts outside 2..99 leave the previous
     * step. Unlike setItemTime, the interval here is stored unclamped.
     */
    public void setConfig(long _contentLengthOverride, final int _stepCount, int _itemTime) {
        this.contentLengthOverride = _contentLengthOverride;
        if (_stepCount > 1 && _stepCount < 100) {
            this.progressStep = 100 / _stepCount;
        }
        this.itemTime = _itemTime;
    }

    public void setInterval(int step) {
        // Clamped to 1..20, so setInterval(50) stores 20 and setInterval(0) stores 1.
        this.progressStep = Math.min(20, Math.max(1, step));
    }

    public void setItemTime(int itemTime) {
        // Clamped to 50..1000 ms between progress messages.
        this.itemTime = Math.min(1000, Math.max(50, itemTime));
    }

    /**
     * @param taskId
     * @param url      下载地址
     * @param fileName 文件名
     */
    @Deprecated
    public DownLoadUtils(long taskId, final String url, final String fileName) {
        this(null, taskId, url, fileName);
    }

    /**
     * Spaces are stripped anywhere in the URL, not only at its ends; an empty URL is kept and
     * later rejected by DownFile with a canceled message.
     */
    public DownLoadUtils(Context context, long taskId, final String url, final String fileName) {
        this.context = context;
        this.taskId = taskId;
        this.url = url;
        if (!TextUtils.isEmpty(this.url)) {
            this.url = this.url.replace(" ", "");
            this.url = this.url.trim();
        } else {
            LogUtil.e(tag, "DownLoadUtils param url:" + url);
        }
        this.fileName = fileName;
    }

    /**
     * 获取最大进度
     *
     * @return
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * synchronized so that concurrent callers don't lose increments; only downloads whose DownFile
     * ran before the call see the new count and stop.
     */
    public static synchronized void forceCancelAll() {
        allCancelCount++;
    }

    public void setCancel() {
        cancelled = true;
    }

    /**
     * 检查如果目录不存在，则创建目录，并在该目录建立.nomedia文件，隐藏图片缩略图
     *
     * @param dir
     */
    private void createDirectory(File dir) {
        // Failures of mkdirs and of creating .nomedia are ignored; the later FileOutputStream then
        // fails and goes through handleError.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A fileName starting with "/" is used as the full path. Any other value is treated as a
     * suffix under Downloads, or under external storage "rd" when Downloads is null, plus a
     * package-name folder when context is set. For example, fileName "mp4" becomes ".../<md5 of
     * url>_.mp4".
     */
    private String buildSavePath(String url, String fileName) {
        //如果存储路径没有已/开头，则自定义路径不生效
        if (TextUtils.isEmpty(fileName) || !fileName.startsWith("/")) {
            File parentFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (parentFile == null) {
                parentFile = new File(Environment.getExternalStorageDirectory(), "rd");
            }
            if (context != null) {
                parentFile = new File(parentFile, context.getPackageName());
            }
            createDirectory(parentFile);
            url = MD5.getMD5(url);
            fileName = String.format("%s_.%s", url, fileName);
            fileName = new File(parentFile.getAbsolutePath(), fileName).toString();
        }
        return fileName;
    }

    /**
     * 下载文件
     *
     * @param callback
     */
    public void DownFile(IDownFileListener callback) {
        // Resets the retry counter and the cancel state, so an instance can be started again after
        // it finishes. A null callback starts nothing and sends no message.
        attempts = 1;
        cancelled = false;
        startCancelCount = allCancelCount;
        listener = callback;
        if (listener != null) {
            if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("ftp"))) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the pool thread because setCancel or forceCancelAll may
                        // run while the task waits in the queue; a task skipped here sends no
                        // message at all.
                        if (!cancelled && allCancelCount == startCancelCount) {
                            lastProgress = 0;
                            downloadFile();
                        }
                    }
                });
            } else {
                LogUtil.e(tag, "DownFile: url is error,url: " + url);
                messageHandler.obtainMessage(canceledWhat, (int) taskId, 0).sendToTarget();
            }
        }
    }

    /**
     * downloadFile increments this before each try, and handleError retries while it is at most 3,
     * so a download gets three tries in all: attempts becomes 2, then 3, then 4.
     */
    public int attempts = 1;
    public long contentLength = 0;
    public int lastProgress = 0;//上一次的进度

    /**
     * 下载文件，先写入.io临时文件，完成后重命名为目标文件
     */
    private void downloadFile() {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection httpConnection = null;
        LogUtil.i(tag, "downloadFileTask:" + url);
        String savepath = "";
        try {
            attempts++;
            httpConnection = HttpUtils.getHttpUrlConnection(url);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setUseCaches(false);
            // 设定传送的内容类型是可序列化的java对象
            httpConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            httpConnection.setRequestMethod(usePost ? "POST" : "GET");
            httpConnection.setRequestProperty("connection", "Keep-Alive");
            httpConnection.setRequestProperty("Charsert", "UTF-8");
            httpConnection.setChunkedStreamingMode(0);
            httpConnection.setConnectTimeout(100000);
            httpConnection.setReadTimeout(300000);
            httpConnection.connect();
            int responscode = httpConnection.getResponseCode();
            if (responscode >= 200 && responscode < 300) {
                savepath = buildSavePath(url, fileName);
                // 创建一个文件对象用来保存下载到的内容
                File saveFile = new File(savepath + ".io");
                // Clears a leftover temp file from an earlier run; FileOutputStream would also
                // truncate it.
                if (saveFile.exists()) {
                    try {
                        saveFile.delete();
                        saveFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fos = new FileOutputStream(saveFile);
                byte[] buf = new byte[8192];
                is = httpConnection.getInputStream();
                long recLength = 0;
                // When there is no override and the server sends no Content-Length, this is -1,
                // progress comes out negative, and no progress message is sent.
                long totalLength = contentLengthOverride <= 0 ? httpConnection.getContentLength() : contentLengthOverride;
                contentLength = totalLength;

                // Progress must exceed lastp + progressStep, so with step 8 the first message
                // fires at 8% and the next one above 16%. Each message also needs itemTime ms
                // since the last one and a value above lastProgress.
                int progress = 0, lastp = -1;//lastp -1 以便0进度也发送
                long lastchecktime = 0;
                int length = 0;
                // Cancellation is tested after each read, so one more buffer may be written before
                // the loop stops.
                while ((length = is.read(buf)) != -1 && allCancelCount == startCancelCount && !cancelled) {
                    recLength += length;
                    fos.write(buf, 0, length);
                    // For example, 4096 of 8192 bytes gives (int)(409600 / 8192f) = 50.
                    progress = (int) (100L * recLength / (totalLength + 0f));
                    if (progress > lastp + progressStep && (System.currentTimeMillis() - lastchecktime > itemTime && progress > lastProgress && lastProgress < 100)) {
                        lastp = progress;
                        lastchecktime = System.currentTimeMillis();
                        // Drops any progress message still queued, so the main thread only gets
                        // the newest value.
                        messageHandler.removeMessages(progressWhat);
                        lastProgress = progress;
                        messageHandler.obtainMessage(progressWhat, (int) taskId, lastProgress).sendToTarget();
                    }
                }
                fos.flush();
                if (httpConnection != null) {
                    // 将Http连接关闭掉
                    httpConnection.disconnect();
                    httpConnection = null;
                }
                // A cancel that arrives after the last read still discards the file instead of
                // finishing.
                if (!cancelled && allCancelCount == startCancelCount) {
                    File f = new File(savepath);
                    // The old target is deleted first because File.renameTo may fail when the
                    // destination exists.
                    if (f.exists()) {
                        f.delete();
                    }
                    if (saveFile.renameTo(f)) {
                        Message msg = messageHandler.obtainMessage(finishedWhat, (int) taskId, 0);
                        msg.obj = f.getAbsolutePath();
                        msg.sendToTarget();
                    } else {
                        LogUtil.i(tag, "renameto failed:" + saveFile.getAbsolutePath() + "...." + f.getAbsolutePath());
                        // A failed rename is handled like a network error, so the whole download
                        // is repeated if tries remain.
                        handleError(null);
                    }
                } else {
                    // 否则，需要删除下载的文件
                    messageHandler.removeMessages(canceledWhat);
                    messageHandler.obtainMessage(canceledWhat, (int) taskId, 0).sendToTarget();
                    saveFile.delete();
                }

            } else {
                // 405 switches between GET and POST for the retry, and 411 forces GET. 404 and 502
                // set attempts to 8, so handleError sends canceled without retrying.
                if (responscode == 405) {
                    usePost = !usePost;
                } else if (responscode == 411) {
                    usePost = false;
                } else if (responscode == 404 || responscode == 502) {
                    attempts = 8;
                }

                if (httpConnection != null) {
                    // The connection is non-null here, so every non-2xx response ends in
                    // handleError through the catch block.
                    throw new Exception("responscode:" + responscode + "..->" + url);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (httpConnection != null) {
                // 将Http连接关闭掉
                httpConnection.disconnect();
                httpConnection = null;
            }
            handleError(ex);
        } finally {
            // The streams are closed here even when handleError has already run a nested retry,
            // because that retry opens its own streams.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) {
                // 将Http连接关闭掉
                httpConnection.disconnect();
            }
        }
    }

    /**
     * When context is set and the network check returns 0, no retry happens: an IDownListener gets
     * onFailed, other listeners get Canceled. Without a context the check is skipped.
     */
    private void handleError(Exception ex) {
        if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
            if (listener instanceof IDownListener) {
                messageHandler.obtainMessage(failedWhat, (int) taskId, RESULT_NET_UNCONNECTED).sendToTarget();
            } else {
                messageHandler.obtainMessage(canceledWhat, (int) taskId, 0).sendToTarget();
            }
        } else if (!cancelled && allCancelCount == startCancelCount && attempts <= 3) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The retry recurses on the same pool thread, which it blocks for 2 s first; the outer
            // call's finally block runs only after the nested try returns.
            downloadFile();
        } else {
            // Reached when tries are used up or the download was cancelled, so the listener gets
            // Canceled here too.
            messageHandler.obtainMessage(canceledWhat, (int) taskId, 0).sendToTarget();
        }
    }
}
