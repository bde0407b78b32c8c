/*
 * Shows or hides a video in a draggable overlay window above other apps, driven by the
 * "showFloatingVideo" and "hideFloatingVideo" actions. The windowManager and floatVideoView fields
 * carry the shown window from the show call to the hide call or to the view's exit callback. Only
 * one overlay can exist at a time. Touch handling moves the window vertically by rewriting the y
 * field of the LayoutParams it was added with.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.biz.mediadetail.FloatVideoView;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.uicontroller.FansFloatVideoActivity;
import com.beldanex.fans.util.permission.FloatWindowUtil;

public class FloatingVideoHandler implements EventHandler {

  private WindowManager windowManager;
  private FloatVideoView floatVideoView;
  /**
   * Drag state: the touch's raw Y at press time and the window's y at that moment, so each move
   * sets y to the start position plus the finger's travel.
   */
  private float lastY = 0;
  private float mTouchStartY = 0;
  private float startPositionY = 0;

  @Override
  public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
    String action = event.getAction();
    Activity activity = bridgeContext.getActivity();
    JSONObject param = event.getParam();
    String vid = param.getString("vid");


    // An empty vid is checked only for the show action; with no activity, both actions answer with
    // an unexpected result.
    if (activity == null) {
      Helper.setUnexpectedResult(bridgeContext);
      return true;
    }
    if ("showFloatingVideo".equals(action)) {
      Intent sendIntent = new Intent(bridgeContext.getActivity(), FansFloatVideoActivity.class)
        .putExtra("vid", vid);
      if (TextUtils.isEmpty(vid)) {
        Helper.setInvalidParameterResult(bridgeContext);
        return true;
      }
      // Without overlay permission, the system permission request is started and the call is
      // answered with code 4 right away. The page has to call again after the user grants it.
      if (!FloatWindowUtil.getInstance().checkPermission(bridgeContext.getActivity())) {
        //权限判断
        FloatWindowUtil.getInstance().applyPermission(bridgeContext.getActivity());
        Helper.setResult(bridgeContext, 4, "接口无权限");
        return true;
      }
      // A second show while a view is still up is refused rather than stacking windows.
      if (floatVideoView != null) {
        Helper.setUnexpectedResult(bridgeContext);
      } else {
        popFloatingWindow(bridgeContext.getActivity(), vid, bridgeContext);
      }
      return true;
    } else if ("hideFloatingVideo".equals(action)) {
      // Hiding always answers 0 "OK", even when nothing was shown, and resets both fields so a
      // later show can create a new window.
      if(windowManager!=null&&floatVideoView!=null) {
        windowManager.removeView(floatVideoView);
        floatVideoView.stop();
      }
      windowManager =null;
      floatVideoView = null;
      Helper.setResult(bridgeContext, 0, "OK");
      return true;
    } else {
      // Returning false leaves any other action for another handler.
      return false;
    }
  }

  private void popFloatingWindow(Context context, String vid, H5BridgeContext bridgeContext) {
    windowManager = (WindowManager) BaseUtil.getApplication().getSystemService(
      Context.WINDOW_SERVICE);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
    // releases use TYPE_PHONE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      params.type = WindowManager.LayoutParams.TYPE_PHONE;
    }
    // Not focusable and not touch-modal, so key input stays with the app underneath and touches
    // outside the video reach the windows behind it.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
      | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    params.width = ScreenUtils.getScreenWidth(context);
    // Full screen width with a 16:9 height; for example, a width of 1080 gives a height of 1080 *
    // 9 / 16 = 607.
    params.height = params.width * 9 / 16;
    params.x = 0;
    // The window starts with y set to minus half the screen height; for example, a 2400-pixel-tall
    // screen gives y = -1200.
    params.y = -ScreenUtils.getScreenHeight(context) / 2;

    floatVideoView = new FloatVideoView(context);
    floatVideoView.setOnTouchListener((view, event) -> {
      Log.e("FloatingVideoHandler", "event: " + event);
      lastY = event.getRawY();
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          mTouchStartY = event.getRawY();
          startPositionY = params.y;
          // Every branch returns false, so the view's own touch handling still receives the
          // events.
          return false;
        case MotionEvent.ACTION_MOVE:
          // Example: with y at -1200 when pressed at raw Y 500, a move to raw Y 650 sets y to
          // -1050.
          params.y = (int) (startPositionY + lastY - mTouchStartY);

          windowManager.updateViewLayout(floatVideoView, params);
          floatVideoView.invalidate(); // 重新绘制视图
          return false;
      }
      return false;
    });
    windowManager.addView(floatVideoView, params);
    // When the view signals exit, it is removed and stopped, and error 6 with the user-cancelled
    // message is sent through the bridge context of the show call. windowManager is left set.
    floatVideoView.setExitCallback(() -> {
      windowManager.removeView(floatVideoView);
      floatVideoView.stop();
      floatVideoView = null;
      Helper.setResult(bridgeContext, 6, "用户取消");
    });
    floatVideoView.setVid(vid);
    floatVideoView.play();
    floatVideoView.invalidate();
  }
}
