/*
 * Downloads a file over HTTP on a background thread into an app-private directory and reports
 * progress to the caller's Handler through message codes. startDownload streams the response in
 * 512-byte reads into a timestamp-named temporary file. It updates the megabyte counters behind
 * getDownloadedMb and getTotalMb, and renames the file to the requested name when the stream ends.
 * stopDownload only sets a flag that the read loop checks after each chunk, after which the
 * temporary file is deleted. The downloading flag makes a second call do nothing until the running
 * thread finishes.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Apk下载器.<br>
 * 下载过程通过Handler通知调用者。
 */
public final class ApkDownloader {
    private static final String TAG = "BaseLib U";
    /**
     * Both flags are shared between the caller's thread and the download thread.
     */
    private boolean downloading = false, stopRequested = false;
    private Activity activity;
    private Handler handler;

    /**
     * 下载中的临时文件名.<br>
     * 例如：111111.apk
     */
    public String apkFileName = "";
    private String saveDir = "";//保存文件目录
    private int totalMb = 0;//总文件大小，单位：Mb
    private int downloadedMb = 0;//已下载大小，单位：Mb

    /**
     * 创建Apk下载器.
     *
     * @param activity 用于获取私有目录的Activity
     * @param handler  接收下载过程的消息：<br>
     *                 <pre>
     * 1.case 2:开始下载
     * 2.case 3:下载中
     * 3.case 4:下载错误，msg.obj为异常信息
     * 4.case 5:下载完成
     * 5.case 6:下载停止
     *                 </pre>
     */
    public ApkDownloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // getSaveDir reads the activity field, so that field must be assigned first.
        saveDir = getSaveDir();
    }

    /**
     * Deletes whatever file apkFileName currently names, and does nothing if it is absent.
     */
    private void deleteApkFile() {
        File delfile = new File(saveDir, apkFileName);
        if (delfile.exists()) {
            delfile.delete();
        }
    }

    /**
     * 请求停止Apk下载.
     */
    public final void stopDownload() {
        // Takes effect at the loop's next check, so the chunk already read is still written before
        // stopping.
        stopRequested = true;
    }

    /**
     * 在新线程中开始下载Apk文件，正在下载时不做处理.
     *
     * @param apkUrl      Apk下载地址
     * @param apkName     下载完成后的文件名
     */
    public final void startDownload(final String apkUrl, final String apkName) {

        // A call made while a download runs is ignored and sends no message.
        if (!downloading) {
            downloading = true;
            stopRequested = false;
            new Thread() {
                @Override
                public final void run() {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(apkUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // Asking for an uncompressed body keeps getContentLength in the same bytes
                        // that the loop counts.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.connect();
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // Integer division drops the fraction: 5,500,000 bytes gives 5, and an
                        // unknown length of -1 gives 0.
                        totalMb = length / 1024 / 1024;
                        handler.sendMessage(handler.obtainMessage(2));


                        is = conn.getInputStream();

                        // The millisecond timestamp gives the partial file a name separate from
                        // the final apkName.
                        apkFileName = System.currentTimeMillis() + ".apk";

                        File file = new File(saveDir, apkFileName);


                        fos = new FileOutputStream(file);
                        int count = 0;
                        byte[] buf = new byte[512];
                        do {
                            int numread = is.read(buf);
                            count += numread;
                            downloadedMb = count / 1024 / 1024;
                            // Message 3 goes out after every read, not only when the megabyte
                            // count changes.
                            handler.sendMessage(handler.obtainMessage(3));//下载中
                            // read returns -1 at the end of the stream; the temporary file is then
                            // renamed to apkName and message 5 is sent.
                            if (numread <= 0) {
                                file.renameTo(new File(saveDir, apkName));
                                handler.sendEmptyMessage(5);//下载成功
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!stopRequested);

                        // True only when the loop ended because of a stop request, so the partial
                        // file is removed and the flag is reset for the next call.
                        if (stopRequested) {
                            deleteApkFile();
                            stopRequested = false;
                            handler.sendEmptyMessage(6);
                        }
                        fos.close();
                        is.close();
                    } catch (Exception ex) {
                        Log.e(TAG, "beginDownload ex");
                        ExUtils.printThrowableInfo(ex);
                        // Message 4 carries the exception's message as obj; the streams and the
                        // connection are then closed and the partial file is deleted.
                        handler.sendMessage(handler.obtainMessage(4, ex.getMessage()));
                        try {
                            if (fos != null) fos.close();
                            if (is != null) is.close();
                        } catch (Exception ignored) {
                        }
                        if (conn != null) conn.disconnect();
                        deleteApkFile();
                    } finally {

                        Log.d(TAG, "download finish");
                        // Cleared on every exit path, so startDownload can run again.
                        downloading = false;
                    }

                }

            }.start();
        }
    }

    /**
     * Whole megabytes read so far, written by the download thread.
     */
    public final int getDownloadedMb() {
        return downloadedMb;
    }


    public final int getTotalMb() {
        return totalMb;
    }

    /**
     * 返回Apk存储目录，不存在时创建.<br>
     * 位于应用私有目录下，其他应用无法替换：外部存储已挂载时在files目录下，否则在Activity的缓存目录下。
     */
    public final String getSaveDir() {
        // Each product code from AppConfig gets its own folder under /gameApk/.
        String saveDir = "/gameApk/" + AppConfig.getInstance().getProductCode();

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            saveDir = activity.getFilesDir() + saveDir;
        } else {
            saveDir = activity.getCacheDir() + saveDir;
        }

        File file = new File(saveDir);
        // Creates the directory and any missing parents when they are absent.
        if (!file.exists()) file.mkdirs();

        return saveDir;
    }

}
