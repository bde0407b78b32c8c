package com.beldanex.fans.framework.service.face;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public interface FaceService {

    /**
     * Business type keys passed as bizType to face verification. The string values are sent as
     * they stand, so changing one changes the key used.
     */
    String MODIFY_FANS_ID = "modifyFansId";
    String BIND_NEW_PHONE_NUMBER = "bingNewPhoneNumber";
    String LOGIN = "login";
    String SET_LOGIN_PASSWORD = "setLoginPassword";
    String UNSUBSCRIBE_ACCOUNT = "unsubscribeAccount";
    String SET_OPERATION_PASSWORD = "setOperationPassword";
    String AUTHENTICATE = "authenticate";

    /**
     * get meta-info
     */
    String getZimMetaInfo();

    /**
     * @param bizType - business type
     */
    void fetchZimIdAndVerify(Context context, String bizType, FaceServiceCallback faceServiceCallback);

    /**
     * this method has verify funcs
     */
    void verify(Context context, String bizType, FaceServiceCallback faceServiceCallback);

    /**
     * whether the bitmap shows at least one face
     */
    boolean hasFace(Activity activity, Bitmap bitmap);

}
