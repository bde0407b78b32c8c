/*
 * Downloads an upgrade package over HTTP on a background thread while bound clients talk to the
 * service through a Messenger. All coordination passes through one Handler. A client registers
 * with what 0 and starts a download with what 1 and an "upgradeInfo" parcelable. The download
 * thread then posts what 2 for progress, 3 for success and 4 for failure. Each message is relayed
 * to the registered client and, for non-forced updates, to a status-bar notification keyed by the
 * package URL's hash. The service stops itself when a download ends.
 */
package com.beldanex.fans.biz.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationManagerCompat;

import com.beldanex.fans.R;
import com.beldanex.fans.foundation.messagepush.Util;
import com.beldanex.fans.remas.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeService extends Service {

  /**
   * Set only by a what-1 message, yet cases 2 and 4 and the file helpers dereference it, so a
   * start message must arrive before any of them.
   */
  private AppUpgradeInfo appUpgradeInfo;

  // 通知实例
  private NotificationManagerCompat notificationManager;
  private Notification updateNotification = null;

  /**
   * Reply Messenger of the most recent client that sent what 0; a later registration replaces it.
   */
  private Messenger clientReceiver = null;

  /**
   * Bound to the looper of the thread that builds the service, so progress posted from the
   * download thread is handled there and state changes are serialized.
   */
  private Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      dealWithMessage(msg);
    }
  };

  private void dealWithMessage(Message msg) {
    switch (msg.what) {
      // 客户端连接
      case 0:
        // Replies at once with what 0 and arg1 set to 1 if a download is running, so a
        // reconnecting client can resume showing progress; a failed reply is ignored.
        clientReceiver = msg.replyTo;

        Message message = new Message();
        message.what = 0;
        message.arg1 = isDownLoading ? 1 : 0;
        try {
          clientReceiver.send(message);
        } catch (Exception e) {
        }
        break;
      // 下载进度更新
      case 2:
        try {
          isDownLoading = true;

          // A notification exists only for non-forced updates; at 100 percent it is posted one
          // last time and then cancelled.
          if (updateNotification != null && notificationManager != null) {
            UpgradeManager.updateUpdateNotificationInfo(updateNotification,
                getString(R.string.update_notification_title), downloadProgress);
            notificationManager.notify(appUpgradeInfo.getAppUrl().hashCode(), updateNotification);
            if (DOWNLOAD_COMPLETE == downloadProgress) {
              notificationManager.cancel(appUpgradeInfo.getAppUrl().hashCode());
            }
          }

          // Progress reaches the client as a whole percent in arg1.
          if (clientReceiver != null) {
            Message message1 = Message.obtain(null, 2);
            message1.arg1 = downloadProgress;
            clientReceiver.send(message1);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        break;
      // 开始下载
      case 1:
        Bundle data = msg.getData();
        appUpgradeInfo = (AppUpgradeInfo) data.getParcelable("upgradeInfo");
        // Forced updates get no notification, so the client alone shows progress.
        if (!appUpgradeInfo.isForceUpdate() && appUpgradeInfo.getAppUrl() != null) {
          updateNotification = UpgradeManager.generateUpdateNotification(getBaseContext(), null);
          UpgradeManager.updateUpdateNotificationInfo(updateNotification,
              getString(R.string.update_notification_title), 0);
          notificationManager.notify(appUpgradeInfo.getAppUrl().hashCode(), updateNotification);
        }

        // A repeated start while the thread is alive only replaces the upgrade info and
        // notification; progress reset, thread start and the what-1 reply happen only when no
        // thread runs.
        if (downloadThread == null || !downloadThread.isAlive()) {
          downloadProgress = 0;
          downloadThread = new InnerDownloadThread(appUpgradeInfo.getAppUrl());
          downloadThread.start();
          isDownLoading = true;

          sendToClient(1, null);
        }

        break;
      // 下载完成
      case 3:
        // On success the client receives the bundle whose upgradeInfo now carries the local file
        // path.
        downloadThread = null;
        downloadProgress = DOWNLOAD_COMPLETE;
        isDownLoading = false;
        sendToClient(3, msg.getData());
        stopSelf();
        break;
      // 下载失败
      case 4:
        isDownLoading = false;

        // 下载失败关闭通知栏提示
        if (updateNotification != null && notificationManager != null) {
          // The failure text is set but the notification is cancelled right after; the client then
          // gets what 3 with a null bundle, unlike success.
          UpgradeManager.updateUpdateNotificationInfo(updateNotification, "下载失败",
              downloadProgress);
          notificationManager.cancel(appUpgradeInfo.getAppUrl().hashCode());
        }

        sendToClient(3, null);
        stopSelf();
        break;
      default:
        break;
    }
  }

  // 下载线程
  private InnerDownloadThread downloadThread = null;
  /**
   * Percent from 0 to 100, written by the download thread and read on the handler thread; the
   * download loop only raises it.
   */
  private int downloadProgress;
  /**
   * Checked once per buffer; when set, the loop stops and the partial file is deleted. No code in
   * this class resets it.
   */
  private boolean isCancelDownload = false;
  private boolean isDownLoading = false;
  private static final int DOWNLOAD_COMPLETE = 100;

  @Override public IBinder onBind(Intent intent) {
    // Each bind returns a new Messenger that wraps the same handler, so all clients share one
    // state.
    return new Messenger(mHandler).getBinder();
  }

  @Override public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  @Override public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override public void onCreate() {
    super.onCreate();
    initNotificationManager();
  }

  /**
   * 配置通知管理
   */
  private void initNotificationManager() {
    // 创建通知管理
    notificationManager = NotificationManagerCompat.from(getBaseContext());
    // Notification channels exist only from API 26.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // 8.0 创建通知渠道
      Util.createNotificationChannelIfNecessary(getBaseContext());
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Derives the state from the thread; the handler instead reads and writes the field of the same
   * name.
   */
  private boolean isDownLoading() {
    return downloadThread != null && downloadThread.isAlive();
  }

  class InnerDownloadThread extends Thread {
    private String downLoadUrl;

    public InnerDownloadThread(String downLoadUrl) {
      this.downLoadUrl = downLoadUrl;
    }

    @Override public void run() {
      downloadApk();
    }

    /**
     * Writes into a ".download" temporary file and renames it only after a complete transfer.
     */
    private void downloadApk() {
      File file = createFile();
      boolean isSuccess = false;
      if (file != null) {
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
          URL url = new URL(downLoadUrl);
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          conn.setConnectTimeout(10 * 1000);
          conn.setReadTimeout(10 * 1000);
          // Requests the whole resource, starting at byte 0.
          conn.setRequestProperty("Range", "bytes=" + 0 + "-");
          conn.connect();
          /* 获取文件大小 */
          int length = conn.getContentLength();
          /* 创建输入流 */
          is = conn.getInputStream();
          fos = new FileOutputStream(file);
          bos = new BufferedOutputStream(fos);
          byte[] buffer = new byte[1024];
          int len;
          /* 已读取的长度 */
          int total = 0;
          /* 当前取消下载状态 */
          while (!isCancelDownload) {
            if ((len = is.read(buffer)) == -1) {
              break;
            }
            bos.write(buffer, 0, len);
            /* 总和 */
            total += len;
            /* 已经下载的百分比 */
            int progress = (int) (total / (float) length * 100);

            // Example: with length 2048, the first 1024-byte read gives total 1024 and progress
            // 50; a message is posted only when the integer percent rises, so at most about 100
            // are sent.
            if (progress > downloadProgress) {
              downloadProgress = progress;
              mHandler.sendEmptyMessage(2);
            }
          }
          // Streams are closed before the outcome is judged; the finally block closes them again
          // and ignores errors.
          try {
            bos.close();
            fos.close();
            if (is != null) is.close();
          } catch (IOException e) {
          }
          // Success needs at least Content-Length bytes; any exception leaves isSuccess false,
          // which leads to what 4.
          if (isCancelDownload && file.exists()) {
            file.delete();
          } else if (total >= length) {
            isSuccess = true;
          }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
          try {
            if (bos != null) {
              bos.close();
            }
            if (fos != null) fos.close();
            if (is != null) is.close();
          } catch (IOException e) {
          }
        }
      }

      if (isSuccess) {
        File newFile = renameFile(file);
        if (newFile != null && newFile.exists()) {
          Message message = Message.obtain();
          message.what = 3;
          Bundle bundle = new Bundle();
          // The path is stored on the shared info object before it is parcelled.
          appUpgradeInfo.setLocalPath(newFile.getAbsolutePath());
          bundle.putParcelable("upgradeInfo", appUpgradeInfo);
          message.setData(bundle);
          mHandler.sendMessage(message);
        } else {
          mHandler.sendEmptyMessage(4);
        }
      } else {
        mHandler.sendEmptyMessage(4);
      }
    }
  }

  private File createFile() {
    try {
      // Empties the apkpath directory first, so only the current download remains; any exception,
      // including a missing cache directory, yields null and then a failure message.
      File path1 = new File(getExternalCacheDir().getPath() + "/apkpath/");
      FileUtils.deleteAllInDir(path1.getPath());
      path1.mkdirs();

      // For version code 57 the temporary name is "57.apk.download", which renameFile turns into
      // "57.apk".
      File file1 = new File(
          getExternalCacheDir().getPath() + "/apkpath/" + appUpgradeInfo.getVersionCode()
              + ".apk.download");
      file1.createNewFile();
      return file1;
    } catch (Exception e) {
      return null;
    }
  }

  private File renameFile(File file) {
    if (file == null || !file.exists()) {
      return null;
    }
    File newFile = new File(
        getExternalCacheDir().getPath() + "/apkpath/" + appUpgradeInfo.getVersionCode() + ".apk");
    // The rename result is not checked here; the caller tests newFile.exists() instead.
    file.renameTo(newFile);
    return newFile;
  }

  /**
   * Drops the message when no client has registered; the bundle may be null.
   */
  private void sendToClient(int what, Bundle bundle) {
    try {
      Message message = Message.obtain();
      message.what = what;
      message.setData(bundle);
      if (clientReceiver != null) {
        clientReceiver.send(message);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Takes effect only inside the read loop, after the current read returns.
   */
  public void setCancelDownload() {
    isCancelDownload = true;
  }
}
