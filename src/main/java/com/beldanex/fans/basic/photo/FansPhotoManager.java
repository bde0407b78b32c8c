/*
 * Handles photo browsing, selection, editing and cropping through one shared instance. Browse and
 * select calls hand off to a FansPhotoServiceImpl that is created on first use and then reused.
 * The no-argument selectPhoto instead looks up the platform PhotoService and chains the selection
 * of one image into its edit screen. H5 bridge edit requests pack the image and its source into a
 * Bundle for PageRouteManager, while the MicroApplication variant starts FansPhotoEditActivity
 * directly. getAlbumImagePath turns a content Uri into a file path by reading its _data column.
 */
package com.beldanex.fans.basic.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.beehive.service.PhotoBrowseListener;
import com.alipay.mobile.beehive.service.PhotoEditListener;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.alipay.mobile.beehive.service.PhotoMenu;
import com.alipay.mobile.beehive.service.PhotoSelectListener;
import com.alipay.mobile.beehive.service.PhotoService;
import com.alipay.mobile.beehive.util.ServiceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.FansPhotoEditActivity;

import java.util.ArrayList;
import java.util.List;

public class FansPhotoManager {
    public static final String TAG="FansPhotoManager";

    /**
     * Bundle keys for the edit page: an image Uri for album sources or a Bitmap for camera
     * sources, plus the source tag.
     */
    public static final String PHOTO_URL = "editPhotoUrl";
    public static final String PHOTO_BITMAP = "editPhotoBitmap";
    public static final String SOURCETYPE = "sourceType";    //图片来源：相机camera/相册album

    /**
     * Created by the first browsePhoto or selectPhoto call that needs it, then reused by later
     * calls.
     */
    private FansPhotoServiceImpl photoService;

    private FansPhotoManager() {}

    public static FansPhotoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: the JVM builds sInstance once, on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final FansPhotoManager sInstance = new FansPhotoManager();
    }

    public void browsePhoto(String url) {

    }

    /**
     * Returns without action when the list is null or empty or the bundle is null. Each URL
     * becomes one PhotoInfo in the same order, so two URLs give a two-item browse list.
     */
    public void browsePhoto(Activity activity, List<String> urls, Bundle bundle) {
        if (urls == null || urls.size() <= 0 || bundle == null) {
            return;
        }
        List<PhotoInfo> photoInfoList = new ArrayList<>();

        for (String url : urls) {
            photoInfoList.add(new PhotoInfo(url));
        }

        if (photoService == null) {
            photoService = new FansPhotoServiceImpl();
        }

        // All three callbacks only return false.
        photoService.browsePhoto(activity, photoInfoList, bundle, new PhotoBrowseListener() {
            @Override
            public boolean onLongPressMenuClick(Activity activity, PhotoInfo photoInfo, PhotoMenu photoMenu) {
                return false;
            }

            @Override
            public boolean onBottomMenuClick(Activity activity, List<PhotoInfo> list, PhotoMenu photoMenu) {
                return false;
            }

            @Override
            public boolean onPhotoDelete(List<PhotoInfo> list, Bundle bundle) {
                return false;
            }
        });
    }

    public void selectPhoto(MicroApplication microApplication, Bundle bundle, PhotoSelectListener photoSelectListener) {
        if (photoService == null) {
            photoService = new FansPhotoServiceImpl();
        }
        // bundle
        //maxSelect 选择的图片最大数
        //PHOTO_SELECT_CONTAIN_VIDEO 是否支持选择视频
        photoService.selectPhoto(microApplication, bundle, photoSelectListener);
    }

    /**
     * Does nothing unless both the PhotoService lookup and the top MicroApplication are available.
     * It requests at most one image and excludes video.
     */
    public void selectPhoto() {
        final PhotoService photoService = (PhotoService)ServiceUtil.getServiceByInterface(PhotoService.class);
        final MicroApplication microApplication = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication();
        if (photoService != null && microApplication != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("maxSelect", 1);
            bundle.putBoolean("PHOTO_SELECT_CONTAIN_VIDEO", false);
            photoService.selectPhoto(microApplication, bundle, new PhotoSelectListener() {
                @Override
                public void onPhotoSelected(List<PhotoInfo> list, Bundle bundle) {
                    // Takes only the first photo, matching the maxSelect of 1, and forwards the
                    // selection's result bundle to the editor.
                    PhotoInfo photoInfo = list.get(0);
                    if (photoInfo != null && bundle != null) {
                        photoService.editPhoto(microApplication, photoInfo, bundle, new PhotoEditListener() {
                            @Override
                            public void onEditCanceled(PhotoInfo photoInfo) {

                            }

                            @Override
                            public void onPhotoEdited(PhotoInfo photoInfo, Bundle bundle, Bitmap bitmap) {

                            }
                        });
                    }
                }

                @Override
                public void onSelectCanceled() {

                }
            });
        }
    }

    /**
     * Does nothing if the application, photo or listener is null. A null bundle is replaced by an
     * empty one, and its extras are copied into the intent for FansPhotoEditActivity.
     */
    public void editPhoto(MicroApplication microApplication, PhotoInfo photoInfo, Bundle bundle, PhotoEditListener photoEditListener) {
        if (microApplication == null || photoInfo == null || photoEditListener == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        Context baseContext = BaseUtil.getBaseContext();
        Intent intent = new Intent(baseContext, FansPhotoEditActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(baseContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        baseContext.startActivity(intent);
    }

    /**
     * Camera path: the Bitmap is stored in the Bundle as a Parcelable under PHOTO_BITMAP and
     * tagged with the source camera.
     */
    public void editPhoto(H5BridgeContext h5BridgeContext, Bitmap bitmap) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PHOTO_BITMAP,bitmap);
        bundle.putString(SOURCETYPE, "camera");
        PageRouteManager.openPhotoEditPage(h5BridgeContext, bundle);
    }

    /**
     * Album path: the image Uri is stored under PHOTO_URL and tagged with the source album.
     */
    public void editPhoto(H5BridgeContext h5BridgeContext, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PHOTO_URL,uri);
        bundle.putString(SOURCETYPE, "album");
        PageRouteManager.openPhotoEditPage(h5BridgeContext, bundle);
    }

    /**
     * Launches the crop action on the Uri with a 1:1 aspect ratio and a 150 by 150 output, asking
     * for the bitmap to be returned in the result data.
     */
    public void startPhotoZoom(Activity activity, Uri uri) {
        Intent intent1 = new Intent("com.android.camera.action.CROP");
        intent1.setDataAndType(uri, "image/*");
        intent1.putExtra("crop", "true");
        intent1.putExtra("aspectX", 1);
        intent1.putExtra("aspectY", 1);
        intent1.putExtra("outputX", 150);
        intent1.putExtra("outputY", 150);
        intent1.putExtra("return-data", true);
        // The result comes back to this activity's onActivityResult with request code 3.
        activity.startActivityForResult(intent1, 3);
    }

    /**
     * Only content Uris are resolved; file and other schemes return null. No selection is passed,
     * so the query targets the Uri itself.
     */
    public String getAlbumImagePath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            return null;
        }
    }

    /**
     * Reads the _data column of the first row, and returns null when the query gives no cursor or
     * no rows.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no _data
            // column.
            int column_index = cursor.getColumnIndexOrThrow("_data");
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
