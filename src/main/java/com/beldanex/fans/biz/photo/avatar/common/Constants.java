/*
 * Holds shared string keys, request codes and result codes for the avatar edit flow. The edit
 * service reads the result key and codes to choose a listener callback, and reads the cache owner
 * and key to fetch the edited bitmap.
 */
package com.beldanex.fans.biz.photo.avatar.common;

public class Constants {

	/** the bundle keys for request */
	public static final String BUNDLE_KEY_TAGID = "tagid";
	public static final String BUNDLE_KEY_TYPE = "type";
	public static final String BUNDLE_KEY_IS_FROM_NEW_USER_GUIDE = "isFromNewUserGuide";
	public static final String BUNDLE_KEY_APP_ID = "editAppId";
	public static final String BUNDLE_KEY_REQUEST_CODE = "requestCode";

	/**
	 * Read by EditPhotoServiceImpl.notifyResult; a missing entry falls back to 100, which matches
	 * none of the EDIT_RESULT codes below and is reported as EDIT_RESULT_ERROR.
	 */
	public static final String BUNDLE_KEY_EDIT_RESULT = "editResult";

	public static final String BUNDLE_KEY_FOLLOW = "follow";
	public static final String BUNDLE_KEY_HEADEDIT = "headEdit";
	public static final String BUNDLE_KEY_EXIT_ON_SUCCESS = "exitOnSuccess";
	/**
	 * The private startEdit stores a non-empty avatar string under this key before launching the
	 * edit activity.
	 */
	public static final String BUNDLE_KEY_AVATAR_BUFFER = "extra_avatarUrl";
    public static final String BUNDLE_KEY_EXTINVOKE = "extInvoke";
	public static final String BUNDLE_KEY_AVATAR_CACHE_KEY = "avatar_cache_key";

	/** the bundle keys for response */
    public static final String BUNDLE_KEY_IMAGE_SIZE = "imageSize";
	public static final String BUNDLE_KEY_COMPRESSED_WIDTH = "headImgWidth";
	public static final String BUNDLE_KEY_COMPRESSED_HEIGHT = "headImgHeight";
	public static final String BUNDLE_KEY_ORIGINAL_WIDTH = "sourceImgWidth";
	public static final String BUNDLE_KEY_ORIGINAL_HEIGHT = "sourceImgHeight";
	public static final String BUNDLE_KEY_SCREEN_WIDTH = "cellScreenWidth";
	public static final String BUNDLE_KEY_SCREEN_HEIGHT = "cellScreenHeight";
	public static final String BUNDLE_KEY_NEED_SEND_NOTIFY = "needSendNotify";

	/** avatar edit broadcast action */
	public static final String EDIT_BCAST_ACTION = "com.alipay.mobile.android.security.avatar.EDIT";

	/**
	 * CANCELED 0 and OK -1 equal Android's Activity.RESULT_CANCELED and RESULT_OK; only OK leads
	 * to onEdited, and every other code leads to onFailed.
	 */
	public static final int EDIT_RESULT_CANCELED = 0;
	public static final int EDIT_RESULT_OK = -1;
	public static final int EDIT_RESULT_WRONG_PARAMS = 1;
	public static final int EDIT_RESULT_ERROR = 2;

	/** temp avatar image file name */
	public static final String AVATAR_FILE_NAME = "alipay/__tmp_avatar.jpg";
	public static final String AVATAR_FILE_NAME_Q = "alipay/camera/__tmp_avatar.jpg";
	/**
	 * HEAD_IMG_BITMAP together with OWNER forms the memory-cache lookup for the edited bitmap in
	 * getAvatarBitmap.
	 */
	public static final String HEAD_IMG_BITMAP = "head_img_bitmap";
	public static final String OWNER = "Aliuser";
	public static final String GROUP = "AliuserRegister";

	/** the bundle values for home/weixin photo */
	public static final String BUNDLE_TYPE_VALUE_PHOTO = "photo";
	public static final String BUNDLE_TYPE_VALUE_CAMERA = "camera";
	public static final String BUNDLE_TYPE_VALUE_WEIBO = "weibo";
	public static final String BUNDLE_TYPE_VALUE_WEIXIN = "weixin";
	public static final String BUNDLE_TAGID_VALUE_AVATAR_SETTING = "MKT1_20140911_MOBILEPROD_HEAD_IMAGE_SETUP";

	/** image selection request code */
	public static final int CAMERA = 0;
	public static final int PICTURE = 1;

    /**
     * Utils also passes this as the flags argument of android.util.Base64, where 2 means NO_WRAP,
     * so the encoded output has no line breaks.
     */
    public static final int BMPBUFFER = 2;

	public static final String EXTRA_INPUT = "input-type";
	public static final String EXTRA_DATA = "data-url";
}
