/*
 * Starts face verification through the ZIM face SDK and reports each outcome to a
 * FaceServiceCallback as a NativeResult, the SDK response and the verification id.
 * fetchZimIdAndVerify first asks the user network service for an id, sending the SDK meta info and
 * a business type, then passes that id to the same path that verify uses. On that path a
 * camera-permission check runs first, then the SDK flow. The network and user services are looked
 * up once in the constructor and shared by later calls. hasFace is separate: it checks a bitmap
 * with the Android platform face detector.
 */
package com.beldanex.fans.foundation.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import androidx.fragment.app.FragmentActivity;

import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.face.FaceService;
import com.beldanex.fans.framework.service.face.FaceServiceCallback;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileFetchZimIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.FetchZimIdResult;
import com.beldanex.fans.util.FansPermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultFaceService implements FaceService {

  private static final Logger logger = LogManager.getLogger(DefaultFaceService.class);

  private final NetworkService networkService;
  private final UserService userService;

  /**
   * The user service exists only when the network service was found; fetchZimIdAndVerify checks
   * networkService first, so the request wrapper never calls a null userService.
   */
  public DefaultFaceService() {
    this.networkService =
        (NetworkService) MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK);
    if (networkService != null) {
      userService = networkService.createService(UserService.class);
    } else {
      userService = null;
      logger.error("Network Service is null");
    }
  }

  @Override
  public void verify(
      Context context,
      String zimId, FaceServiceCallback callback) {
    startVerify(context, zimId, callback);
  }

  @Override
  public String getZimMetaInfo() {
    return ZIMFacade.getMetaInfos(BaseUtil.getBaseContext());
  }

  /**
   * Looks for a face with the platform detector, which reads RGB_565 bitmaps of even width.
   */
  @Override
  public boolean hasFace(Activity activity, Bitmap bitmap) {
    // Clearing the lowest bit rounds the width down to an even number, so 641 becomes 640, and a
    // width of 1 becomes 0.
    int width = bitmap.getWidth() & ~1;
    // A zero dimension would give an empty crop, so it is rejected before any bitmap is created.
    if (width == 0 || bitmap.getHeight() == 0) {
      return false;
    }
    Bitmap source = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
    // The detector reads only RGB_565 data, so the cropped bitmap is converted whatever its source
    // config.
    Bitmap rgb565 = source.copy(Bitmap.Config.RGB_565, false);
    // The detector looks for at most one face, so findFaces returns 0 or 1 and any hit means true.
    FaceDetector detector = new FaceDetector(width, rgb565.getHeight(), 1);
    return detector.findFaces(rgb565, new FaceDetector.Face[1]) > 0;
  }

  private void startVerify(Context context,
                           String zimId, FaceServiceCallback callback) {
    // Only a FragmentActivity can host the permission request; any other context, including null,
    // goes straight to the SDK without a camera check.
    if (null != context && context instanceof FragmentActivity) {
      if (!FansPermissionUtil.checkCameraPermission(context)) {
        FansPermissionUtil.checkCameraPermissionRequest(
            (FragmentActivity) context,
            () -> {
              // A denied permission is reported as error code 12 with a localized message, with no
              // SDK response and with the original id.
              NativeResult result =
                  new NativeResult(
                      NativeResult.Type.ERROR_CODE,
                      12,
                      context.getResources().getString(R.string.user_no_camera_permission));
              callback.onReceive(result, null, zimId);
            },
            () -> startVerifyInternal(context, zimId, callback));
      } else {
        startVerifyInternal(context, zimId, callback);
      }
    } else {
      startVerifyInternal(context, zimId, callback);
    }
  }

  private void startVerifyInternal(Context context,
                                   String zimId, FaceServiceCallback callback) {
    // The SDK is installed for this context before a facade is built from it.
    ZIMFacade.install(context);
    ZIMFacade zimFacade = ZIMFacadeBuilder.create(context);
    Map<String, String> extParams = new HashMap<>();
    // This extra parameter asks the SDK to verify using video.
    extParams.put("ext_params_key_use_video", "true");

    zimFacade.verify(
        zimId,
        true,
        extParams,
        response -> {
          // Every SDK response is reported with a success result, so the caller must read the
          // response itself to learn whether the face check passed.
          callback.onReceive(NativeResult.buildSuccessResult(), response, zimId);
          return true;
        });
  }

  @Override
  public void fetchZimIdAndVerify(Context context,
                                  String bizType,
                                  FaceServiceCallback callback) {
    if (networkService != null) {
      networkService.asyncRpcCall(
          new FetchZimIdRequestWrapper(
              getZimMetaInfo(),
              bizType,
              (result, zimId) -> {
                if (result.isSuccess()) {
                  // The id issued by the server enters the same permission-then-verify path as a
                  // direct verify call.
                  startVerify(context, zimId, callback::onReceive);
                } else {
                  // When the fetch fails, the server result goes to the caller with no response
                  // and no id, and verification never starts.
                  callback.onReceive(result, null, null);
                }
              }));
    } else {
      callback.onReceive(NativeResult.buildNoServiceResult(), null, null);
    }
  }

  /**
   * Being an inner class, the wrapper reads the enclosing service's userService when it runs.
   */
  private class FetchZimIdRequestWrapper extends RequestWrapper<Void> {

    private final String zimMetaInfo;
    private final String bizType;
    private final FetchZimIdCallback callback;

    public FetchZimIdRequestWrapper(String zimMetaInfo, String bizType, FetchZimIdCallback callback) {
      // The base wrapper also gets the callback, and that callback's default onException turns any
      // reported failure into onReceive with a null id.
      super(callback);
      this.zimMetaInfo = zimMetaInfo;
      this.bizType = bizType;
      this.callback = callback;
    }

    /**
     * Builds the request from the meta info and business type, makes the blocking user-service
     * call, and wraps the server result so the caller can test isSuccess.
     */
    @Override
    public Void call() throws Exception {
      MobileFetchZimIdRequest fetchZimIdRequest = new MobileFetchZimIdRequest();
      fetchZimIdRequest.metaInfo = this.zimMetaInfo;
      fetchZimIdRequest.bizType = this.bizType;
      FetchZimIdResult result = userService.fetchZimId(fetchZimIdRequest);
      // The id is forwarded whatever the result, and fetchZimIdAndVerify uses it only after a
      // successful result.
      callback.onReceive(new NativeResult(result), result.zimId);
      return null;
    }
  }
}
