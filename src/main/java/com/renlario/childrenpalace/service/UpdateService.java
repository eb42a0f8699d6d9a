/*
 * Downloads an APK update in the background, shows progress in the notification bar and then opens
 * the system installer on it. onStartCommand takes the download URL and expected version from the
 * intent, prepares the directory and file names on external storage, posts the notification and
 * starts a worker thread. The thread reuses an earlier download whose package, signature and
 * version code match; otherwise it streams the URL into a temporary file, resuming with a Range
 * request after network drops, and renames it to a version-stamped name. The outcome goes through
 * a Handler to the thread that created it, which updates the notification, stops the service and
 * launches installation.
 */
package com.renlario.childrenpalace.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class UpdateService extends Service {
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    private static final String TAG = "xdyLog.UpdateService";
    /**
     * Ten minutes in milliseconds, used as both connect and read timeout on every connection.
     */
    private static final int TIMEOUT = 10 * 60000;//超时
    /**
     * Static, so URL and version hold the values of the most recent start command across service
     * instances.
     */
    private static String down_url = "";
    private static String version = "";
    private String app_name;
    RemoteViews contentView;
    private NotificationManager notificationManager;
    private Notification notification;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    /**
     * One id serves every notification, so each notify call replaces the previous message.
     */
    private int notification_id = 0;
    private File updateDir = null;
    private File downFile = null;
    private File newFile = null;
    private String newFileName = null;

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 获取apk文件的版本号，包名或签名与本应用不同的文件算作0
     *
     * @param dirFile
     * @return
     */
    private String getAPKVersion(String dirFile) {
        // Stays 0 when the archive cannot be parsed, belongs to another package or is signed
        // differently, so such a file only matches a requested version of "0".
        int verCode = 0;
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(dirFile,
                PackageManager.GET_SIGNATURES);
        try {
            // Signature arrays are compared element by element with the installed app's own
            // signatures.
            if (info != null && getPackageName().equals(info.packageName) && Arrays.equals(info.signatures,
                    pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures)) {
                verCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(verCode);
    }

    /**
     * @param mContext
     * @param className 判断service是否启动,根据传入的类名和上下文
     * @return true 代表已经启动，false代表没有启动
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                Logger.v(TAG, "UpdateService isRunning,className:" + className + " servicesize:" + serviceList.size() + " curservice:" + i);
                break;
            }
        }
        return isRunning;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.v(TAG, "UpdateService onStartCommand(" + startId + ")");
        try {
            app_name = getResources().getString(R.string.app_name);
            down_url = intent.getStringExtra("url");
            version = intent.getStringExtra("version");
            Logger.v(TAG, "app_name:" + app_name + " down_url:" + down_url + " version:" + version);
            // Without mounted external storage nothing is downloaded and the service stops itself
            // at once.
            if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                Logger.v(TAG, "SD卡不存在,不允许升级");
                stopSelf();

            } else {
                updateDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");
                // downFile is the temporary download target; newFile, named with the version, is
                // what gets installed, e.g. app name X and version 12 give download/X12.apk.
                downFile = new File(updateDir + "/" + this.app_name + ".apk");
                newFileName = updateDir + "/" + this.app_name + version + ".apk";
                newFile = new File(newFileName);
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // A leftover temporary file from an earlier attempt is removed before a new
                // download starts.
                if (downFile.exists()) {
                    Logger.v(TAG, this.app_name + ".apk存在,删除");
                    downFile.delete();
                }
                // The notification must exist before the thread starts, because the download
                // updates it and the handler reuses its pending intent.
                this.createNotification();
                this.createThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the process is killed the system does not restart the service, so an interrupted
        // update is not resumed on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG, "UpdateService onDestroy");
        super.onDestroy();
    }

    /**
     * 实现更新
     */
    public void createThread() {
        // Bound to the thread calling createThread, which from onStartCommand is the main thread,
        // so notification updates and the installer launch run there, not on the download thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        Logger.v(TAG, "下载完成");
                        stopSelf();
                        notification.setLatestEventInfo(getBaseContext(), app_name,
                                "下载完成", pendingIntent);
                        notificationManager.notify(notification_id, notification);
                        Uri uri = null;
                        Logger.i(TAG, newFile.getAbsolutePath());
                        // The installer receives a file URI to the renamed APK; the notification
                        // is cancelled right after the installer activity is started.
                        uri = Uri.fromFile(newFile);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installIntent);
                        notificationManager.cancel(notification_id);
                        break;
                    case DOWN_ERROR:
                        Logger.v(TAG, "下载失败");
                        stopSelf();
                        notification.setLatestEventInfo(UpdateService.this, app_name,
                                "下载失败", pendingIntent);
                        notificationManager.notify(notification_id, notification);
                        break;
                    default:
                        Logger.v(TAG, "stopService");
                        stopSelf();
                        break;
                }
            }
        };
        // One Message serves all outcomes of the worker; each outcome sets what before sending it.
        final Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (newFile.exists()) {
                        String code = getAPKVersion(newFileName);
                        // The intent's version string is compared as text with the archive's
                        // versionCode, e.g. "12" equal to "12" skips downloading and installs
                        // directly.
                        if (version.equals(code)) {
                            Logger.i(TAG, "文件已存在，直接安装");
                            message.what = 1;
                            handler.sendMessage(message);
                            return;
                        } else {
                            Logger.i(TAG, "文件已存在CODE:" + code + "与" + version + "不匹配，删除重新下载");
                            newFile.delete();
                        }
                    }
                    long result = downloadUpdateFile(down_url, downFile.getAbsolutePath());
                    // Zero bytes received counts as failure; any other count is taken as success
                    // without comparing it to the content length.
                    if (result == 0) {
                        message.what = DOWN_ERROR;
                        handler.sendMessage(message);
                    } else {
                        // Renaming gives the finished file its version-stamped name, the one
                        // checked for reuse next time and handed to the installer.
                        downFile.renameTo(newFile);
                        message.what = DOWN_OK;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a 404 or a failed reconnect inside
                    // downloadUpdateFile, ends as a download error.
                    message.what = DOWN_ERROR;
                    //下载失败
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 创建通知栏
     */
    public void createNotification() {
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_childrenpalace;
        notification.tickerText = "开始下载";
        // FLAG_NO_CLEAR keeps the user from swiping the progress notification away.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        updateIntent = new Intent();
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.setLatestEventInfo(this, app_name, "正在下载：0%", pendingIntent);
        notificationManager.notify(notification_id, notification);
    }

    /**
     * 下载文件
     * @param down_url
     * @param file
     * @return 已下载的字节数
     * @throws Exception
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        Logger.v(TAG, "开始下载file:" + file);
        int down_step = 0;
        int downloadCount = 0;
        URL url = new URL(down_url);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setRequestProperty("User-Agent", "NetFox");

        // Content length is -1 when the server omits it; -1 / 100 is 0, so per_size is 0 and no
        // progress updates are shown. A 2,500,000-byte file gives per_size 25,000.
        int totalSize = con.getContentLength();
        int per_size = totalSize / 100;
        Logger.v(TAG, "数据总长度totalSize:" + totalSize);
        InputStream is = null;
        OutputStream os = null;
        try {
        // Only a 404 status is rejected; the body of any other status is written as the file.
        if (con.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        is = con.getInputStream();
        //读到文件
        os = new FileOutputStream(file, false);
        int readsize = 0;
        byte[] buffer = new byte[1024];
        // Reads the first chunk; on failure it polls the network every 5 seconds with no limit,
        // reconnects and retries the read. downloadCount is still 0 here, so the Range header asks
        // for the whole file.
        while (true) {
            try {
                readsize = is.read(buffer);
            } catch (Exception e) {
                Logger.v(TAG, "获取数据异常,已下载 :" + downloadCount + "总共:" + totalSize);
                while (true) {
                    Thread.sleep(5000);//5秒连接一次
                    if (NetworkUtils.isnetWorkAvilable(getBaseContext())) {
                        Logger.v(TAG, "网络已正常继续下载");
                        try {
                            con.disconnect();
                            con = (HttpURLConnection) url.openConnection();
                            con.setConnectTimeout(TIMEOUT);
                            con.setReadTimeout(TIMEOUT);
                            con.setRequestProperty("User-Agent", "NetFox");
                            String range = "bytes=" + downloadCount + "-";
                            con.setRequestProperty("RANGE", range);
                            if (con.getResponseCode() == 404) {
                                throw new Exception("fail!");
                            }
                            is = con.getInputStream();
                            break;
                        } catch (Exception e1) {
                            Logger.v(TAG, "连接失败");
                            // A failed reconnect is rethrown and ends the download; only an
                            // unavailable network keeps the loop waiting.
                            throw e1;
                        }
                    } else {
                        Logger.v(TAG, "网络异常,等待正常后继续下载");
                    }
                }
                continue;
            }
            break;
        }

        // readsize is -1 at end of stream, which ends the copy.
        while (readsize != -1) {
            os.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            // Progress advances at most one percent step per chunk: with per_size 25,000 and
            // 1024-byte reads, the notification shows 0% on the first chunk and then about every
            // 25 reads.
            if (per_size > 0 && downloadCount >= (per_size * down_step)) {
                Logger.v(TAG, "已下载:" + downloadCount + "(" + down_step + "%)");
                notification.setLatestEventInfo(UpdateService.this, app_name, "正在下载：" + down_step + "%", pendingIntent);
                notificationManager.notify(notification_id, notification);
                down_step++;
            }
            while (true) {
                try {
                    readsize = is.read(buffer);
                } catch (Exception e) {
                    Logger.v(TAG, "获取数据异常,已下载 :" + downloadCount + "总共:" + totalSize);
                    while (true) {
                        Thread.sleep(5000);//5秒连接一次
                        if (NetworkUtils.isnetWorkAvilable(getBaseContext())) {
                            Logger.v(TAG, "网络已正常继续下载");
                            try {
                                con.disconnect();
                                con = (HttpURLConnection) url.openConnection();
                                con.setConnectTimeout(TIMEOUT);
                                con.setReadTimeout(TIMEOUT);
                                con.setRequestProperty("User-Agent", "NetFox");
                                // Asks the server to resume after the last byte written, e.g.
                                // after 51,200 bytes it requests bytes=51200-.
                                String range = "bytes=" + downloadCount + "-";
                                con.setRequestProperty("RANGE", range);
                                if (con.getResponseCode() == 404) {
                                    throw new Exception("fail!");
                                }
                                // A 200 reply means the server ignored the range and sends the
                                // whole file, so the output file is truncated and both counters
                                // restart at zero to avoid appending a second copy.
                                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    os.close();
                                    os = new FileOutputStream(file, false);
                                    downloadCount = 0;
                                    down_step = 0;
                                }
                                is = con.getInputStream();
                                break;
                            } catch (Exception e1) {
                                Logger.v(TAG, "连接失败");
                                throw e1;
                            }
                        } else {
                            Logger.v(TAG, "网络异常,等待正常后继续下载");
                        }
                    }
                    continue;
                }
                break;
            }
        }
        Logger.v(TAG, "获取数据结束");
        } finally {
            // Runs on success and on failure, so the connection and both streams are released even
            // when an exception leaves the method.
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        // Bytes written since the last restart from zero, which matches the size of the file on
        // disk.
        return downloadCount;
    }
}
