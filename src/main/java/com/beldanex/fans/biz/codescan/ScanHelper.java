/*
 * Starts the scan activity and routes scanned text. The callback overload of scan stores a single
 * callback, which notifyScanResult fires once and then clears. The other overload starts the
 * activity for a result with request code 1007 and uses no callback. skip turns decoded text into
 * navigation: an app route, a download link carrying a target URL, or a web page.
 */
package com.beldanex.fans.biz.codescan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.CodeScanActivity;
import com.beldanex.fans.util.CommonPageUtil;
import com.beldanex.fans.util.FansToastUtil;

/**
 * Scan helper, entry point for launching the code scanner, e.g. <code>ScanHelper.getInstance().scan(activity);
 * </code>
 */
public class ScanHelper {

  /**
   * Holds a single pending callback; a second scan call replaces the first before it fires.
   */
  private ScanCallback scanCallback;

  /**
   * The holder class creates the instance lazily, and class initialization makes that creation
   * thread-safe.
   */
  private static class Holder {
    private static ScanHelper instance = new ScanHelper();
  }

  private ScanHelper() {}

  public static ScanHelper getInstance() {
    return Holder.instance;
  }

  /**
   * Scan.
   *
   * @param context Context
   * @param callback Callback
   */
  public void scan(Context context, ScanCallback callback) {
    if (context == null) {
      return;
    }
    this.scanCallback = callback;
    context.startActivity(new Intent(context, CodeScanActivity.class));
  }

  /**
   * Scan.
   *
   * @param activity Activity
   */
  public void scan(Activity activity) {
    if (activity == null) {
      return;
    }
    activity.startActivityForResult(
        new Intent(activity, CodeScanActivity.class), 1007);
  }

  void notifyScanResult(boolean resultOk, Intent intent) {
    if (scanCallback != null) {
      scanCallback.onScanResult(resultOk, intent);
      // Clearing after delivery keeps a later result from reaching an earlier caller.
      scanCallback = null;
    }
  }

  /**
   * scan result callback
   */
  public interface ScanCallback {
    /**
     * scan result
     *
     * @param resultOk  resultOk
     * @param data data
     */
    void onScanResult(boolean resultOk, Intent data);
  }

  public void skip(Context context, String data) {
    try {
      if (StringUtils.isEmpty(data) || StringUtils.isSpace(data)) {
        return;
      }
      String[] splits = data.split("/");
      if (splits == null || splits.length < 4) {
        return;
      }

      String base =
          splits[0];
      String path =
          data.substring(data.indexOf(splits[2]) + splits[2].length() + 1);

      if (PageRouteManager.getInstance().checkPath(path)) {
        String url = "beldanex://" + path;
        CommonPageUtil.gotoPage(PageRouteManager.getInstance().parseUri(Uri.parse(url)));
      } else if (data.contains("/download.html?fansurl=")) {
        // 23 is the length of the marker, so url starts just after fansurl=; it is URL-decoded
        // before it is parsed.
        int start = data.indexOf("/download.html?fansurl=") + 23;
        String url = data.substring(start);
        Uri uri = Uri.parse(Uri.decode(url));
        CommonPageUtil.gotoPage(uri);
      } else {
        Bundle bundle = new Bundle();
        bundle.putBoolean("so", false);
        // Fallback for text that is neither a known route nor a download link: it is opened as a
        // web page with the "so" flag set to false.
        CommonPageUtil.gotoH5Page(data, bundle);
      }
    } catch (Exception e) {
      FansToastUtil.showShortError(context.getString(R.string.scan_url_not_support));
      e.printStackTrace();
    }
  }
}
