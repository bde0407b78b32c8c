/*
 * Launches the beehive photo screens for picking, viewing and editing photos and builds the views
 * that show remote photo lists. The select, browse and edit entry points each follow the same
 * steps. They ensure an extras bundle exists and fill in businessId, take a fresh key
 * "photoSvs<n>" from a per-instance counter, and store listeners and photo items in the
 * PhotoContext under that key. The key travels to the launched activity in the "contextIndex"
 * extra. browsePhotoAsList instead keeps a single static session, read and replaced through
 * synchronized static methods and cleared by finishPhotoListBrowseService. Before any launch,
 * source-page and biz-type fields are stamped into the bundle.
 */
package com.beldanex.fans.basic.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alipay.mobile.beehive.photo.data.PhotoContext;
import com.alipay.mobile.beehive.photo.data.PhotoItem;
import com.alipay.mobile.beehive.photo.data.PhotoRpcRunnable;
import com.alipay.mobile.beehive.photo.ui.BrowsePhotoAsListActivity;
import com.alipay.mobile.beehive.photo.ui.HorizontalListViewFactory;
import com.alipay.mobile.beehive.photo.ui.PhotoEditActivity;
import com.alipay.mobile.beehive.photo.util.AnimationUtil;
import com.alipay.mobile.beehive.photo.util.PhotoLogger;
import com.alipay.mobile.beehive.photo.util.UserBehavior;
import com.alipay.mobile.beehive.photo.view.RemotePhotoGridView;
import com.alipay.mobile.beehive.photo.wrapper.ImageHelper;
import com.alipay.mobile.beehive.service.BrowsePhotoAsListListener;
import com.alipay.mobile.beehive.service.PhotoBrowseListener;
import com.alipay.mobile.beehive.service.PhotoEditListener;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.alipay.mobile.beehive.service.PhotoSelectListener;
import com.alipay.mobile.beehive.service.session.BrowsePhotoAsListSession;
import com.alipay.mobile.beehive.util.SpmUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.MicroApplication;
import com.beldanex.fans.uicontroller.FansPhotoPreviewActivity;
import com.beldanex.fans.uicontroller.FansPhotoSelectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry points for selecting, browsing and editing photos through the beehive photo UI.
 */
public class FansPhotoServiceImpl {

    public static final String TAG = "FansPhotoServiceImpl";
    /**
     * Extra key under which browsePhoto stores the value of getAppId.
     */
    public static final String EXTRA_SOURCE_APP_ID = "SourceAppId";
    /**
     * Read by preHandleBusinessId and filled with the app id when absent; browsePhotoAsList
     * overwrites it with the caller's value.
     */
    public static final String EXTRA_KEY_BUSINESS_ID = "businessId";
    // At most one PhotoListBrowse session is active at a time.
    private static BrowsePhotoAsListSession currentPBSession;

    /**
     * Feeds createContextInfo; onCreate sets it to 0, so keys on a new instance run photoSvs0,
     * photoSvs1, and so on.
     */
    private AtomicInteger atomicIndex;

    /**
     * Static and written only by preHandleBusinessId when a caller omits businessId, so it holds
     * the most recent such fallback across all instances.
     */
    public static String sCallerAPPId;

    /**
     * constructors.
     */
    public FansPhotoServiceImpl() {
        super();
        PhotoLogger.debug("beehive-photo", "PhotoServiceImpl initialized");
        // Must run here: without it atomicIndex stays null and the first createContextInfo call
        // throws NullPointerException.
        onCreate(null);
    }

    /**
     * Initializes the context index counter.
     *
     * @param savedInstanceState unused
     */
    protected void onCreate(Bundle savedInstanceState) {
        atomicIndex = new AtomicInteger(0);
    }

    /**
     * No-op.
     *
     * @param savedInstanceState unused
     */
    protected void onDestroy(Bundle savedInstanceState) {

    }


    /**
     * entry of select photo.
     *
     * @param microApplication caller microApp
     * @param extendParams     extend params
     * @param listener         callback
     */
    public void selectPhoto(MicroApplication microApplication, Bundle extendParams, PhotoSelectListener listener) {
        // Passes a null photo list, so no items are preloaded and photoContext.photoList stays
        // null.
        selectPhoto(microApplication, null, extendParams, listener);
    }

    /**
     * Unlike selectPhoto, the origin photos are not wrapped as PhotoItems; only their paths and
     * extraInfo maps are recorded, through recordSelectedPhotoAndExtraInfo.
     */
    public void selectPhotoWithExtraInfoKept(MicroApplication microApplication, List<PhotoInfo> originPhotoList, Bundle extendParams, PhotoSelectListener listener){
        // Invalid input is only logged: no activity starts and the listener is never called.
        if (listener == null || microApplication == null) {
            PhotoLogger.error(TAG, "invalid selectPhoto parameters!");
            return;
        }

        // A null bundle is replaced so that the puts below cannot fail.
        if (extendParams == null) {
            extendParams = new Bundle();
        }
        preHandleBusinessId(extendParams);
        // A new key on every call keeps concurrent requests from sharing a PhotoContext; the same
        // string is put into the extras on the next lines.
        String contextIndex = createContextInfo();
        PhotoLogger.debug(TAG, "selectPhoto context index " + contextIndex);
        extendParams.putString("contextIndex", contextIndex);
        extendParams.putBoolean("photoSelect", true);
        PhotoContext photoContext = PhotoContext.get(contextIndex);
        // Cleared because this path supplies no item list to the launched screen.
        photoContext.photoList = null;
        photoContext.selectListener = listener;

        //If caller not set,then take the select frame as default.
        boolean selectGrid = extendParams.getBoolean("selectGrid", true);
        Intent selectIntent = new Intent(getMicroApplicationContext().getApplicationContext(),
                selectGrid ? FansPhotoSelectActivity.class : FansPhotoPreviewActivity.class);

        // Must come before doSelect, because doSelect copies the bundle into the intent, and later
        // puts would not reach it.
        recordSelectedPhotoAndExtraInfo(originPhotoList, extendParams, photoContext);

        doSelect(microApplication, extendParams, selectIntent);
    }

    /**
     * Runs only for a non-empty list. A null or empty list adds no extra and leaves
     * photosExtraInfo untouched. Each path goes into the list. Only photos with extraInfo enter
     * the map, keyed by path, so a duplicate path appears twice in the list, while the map keeps
     * the later entry.
     */
    private void recordSelectedPhotoAndExtraInfo(List<PhotoInfo> originPhotoList, Bundle extendParams, PhotoContext photoContext) {
        if(originPhotoList != null && !originPhotoList.isEmpty()) {
            Map<String, Map<String, Object>> extraInfos = new HashMap<>();
            ArrayList<String> selectedPhotos = new ArrayList<>();
            for (PhotoInfo photoInfo : originPhotoList) {
                selectedPhotos.add(photoInfo.getPhotoPath());
                if(photoInfo.extraInfo != null){
                    extraInfos.put(photoInfo.getPhotoPath(), photoInfo.extraInfo);
                }
            }
            extendParams.putStringArrayList("selectedPhotoPaths", selectedPhotos);
            photoContext.photosExtraInfo = extraInfos;
        }
    }

    /**
     * Shared tail of both select entry points; VIDEO_SHOW_TYPE is 1 here, while browsePhoto uses
     * 0.
     */
    private void doSelect(MicroApplication microApplication, Bundle extendParams, Intent selectIntent) {
        extendParams.putInt("VIDEO_SHOW_TYPE", 1);
        Activity topActivity = (Activity) getMicroApplicationContext().getTopActivity().get();
        SpmUtils.addSourceAndBizTypeByTop(microApplication, topActivity, extendParams);
        // putExtras copies the bundle's mappings into the intent, so every field has to be set
        // before this line.
        selectIntent.putExtras(extendParams);
        getMicroApplicationContext().startActivity(microApplication, selectIntent);
        // The transition is applied to the activity that was on top before the launch.
        AnimationUtil.fadeInFadeOut(topActivity);
    }

    /**
     * start select photo activity.
     *
     * @param microApplication caller microApp
     * @param photoList        initial photos,maybe null
     * @param extendParams     extend params
     * @param listener         callback
     */
    public void selectPhoto(MicroApplication microApplication, List<PhotoInfo> photoList, Bundle extendParams,
                            PhotoSelectListener listener) {
        if (listener == null || microApplication == null) {
            PhotoLogger.error(TAG, "invalid selectPhoto parameters!");
            return;
        }

        if (extendParams == null) {
            extendParams = new Bundle();
        }
        preHandleBusinessId(extendParams);
        String contextIndex = createContextInfo();
        PhotoLogger.debug(TAG, "selectPhoto context index " + contextIndex);
        extendParams.putString("contextIndex", contextIndex);
        extendParams.putBoolean("photoSelect", true);
        PhotoContext photoContext = PhotoContext.get(contextIndex);
        photoContext.photoList = null;
        photoContext.selectListener = listener;

        //If caller not set,then take the select frame as default.
        boolean selectGrid = extendParams.getBoolean("selectGrid", true);

        Intent selectIntent = new Intent(getMicroApplicationContext().getApplicationContext(),
                selectGrid ? FansPhotoSelectActivity.class : FansPhotoPreviewActivity.class);

        // Each PhotoInfo is wrapped as a PhotoItem; items already marked selected are also
        // appended to selectedList. Example: three photos with only the second selected give a
        // photoList of 3 and add 1 to selectedList.
        if (photoList != null && !photoList.isEmpty()) {
            ArrayList<PhotoItem> itemList = new ArrayList<PhotoItem>();
            for (PhotoInfo photoInfo : photoList) {
                PhotoItem item = new PhotoItem(photoInfo);
                if (item.getSelected()) {
                    photoContext.selectedList.add(item);
                }
                itemList.add(item);
            }
            if (!itemList.isEmpty()) {
                photoContext.photoList = itemList;
            }
        }
        doSelect(microApplication, extendParams, selectIntent);
    }

    /**
     * entry of browse photo
     *
     * @param activity
     * @param photoList initial photos,maybe null
     * @param extendParams     extend params
     */
    public void browsePhoto(Activity activity, List<PhotoInfo> photoList, Bundle extendParams,
                            PhotoBrowseListener previewListener) {
        // Only the activity is required; previewListener may be null and is stored as given.
        if (activity == null) {
            PhotoLogger.error(TAG, "invalid browsePhoto parameters!");
            return;
        }
        // A null list becomes empty, so the loop runs zero times and photoList ends up as an empty
        // list rather than null.
        if (photoList == null) {
            photoList = new ArrayList<PhotoInfo>();
        }

        String contextIndex = createContextInfo();
        PhotoLogger.debug(TAG, "browsePhoto context index " + contextIndex);
        PhotoContext photoContext = PhotoContext.get(contextIndex);
        photoContext.previewListener = previewListener;

        if (extendParams == null) {
            extendParams = new Bundle();
        }
        preHandleBusinessId(extendParams);
        extendParams.putString("contextIndex", contextIndex);
        // getAppId returns a constant, so every browse request carries the same source app id.
        extendParams.putString(EXTRA_SOURCE_APP_ID, getAppId());
        Intent browseIntent = null;

        //If caller not set,then take the browse frame as default.
        boolean browseGrid = extendParams.getBoolean("browseGrid", false);

        browseIntent = new Intent(getMicroApplicationContext().getApplicationContext(),
                browseGrid ? FansPhotoSelectActivity.class : FansPhotoPreviewActivity.class);


        ArrayList<PhotoItem> itemList = new ArrayList<PhotoItem>();
        // Fetched again by the same key as photoContext above.
        PhotoContext context = PhotoContext.get(contextIndex);
        for (int i = 0; i < photoList.size(); i++) {
            PhotoInfo photoInfo = photoList.get(i);
            PhotoItem item = new PhotoItem(photoInfo);
            // Records each item's position in the caller's list; for example, the third photo gets
            // index 2.
            item.setPhotoIndex(i);
            if (item.getSelected()) {
                context.selectedList.add(item);
            }
            itemList.add(item);
        }

        context.photoList = itemList;


        // FORCE_FETCCH_ORIGINAL_PHOTO is spelled exactly as the receiving side reads it; the key
        // must not be renamed.
        extendParams.putInt("VIDEO_SHOW_TYPE", 0);
        extendParams.putBoolean("FORCE_FETCCH_ORIGINAL_PHOTO", true);
        Activity topActivity = (Activity) getMicroApplicationContext().getTopActivity().get();
        // Uses the local helpers rather than SpmUtils because no MicroApplication is available on
        // this path.
        addSourceAndBizTypeByTop(topActivity, extendParams);
        browseIntent.putExtras(extendParams);
        // Started from the caller's activity, not through the MicroApplicationContext as in select
        // and edit.
        activity.startActivity(browseIntent);
        AnimationUtil.fadeInFadeOut(topActivity);
    }

    /**
     * Adds the biz type, then the source page; each is written only when its key is absent, so
     * values the caller supplied win.
     */
    private void addSourceAndBizTypeByTop(Activity top, Bundle extendParams) {
        addBizTypeByApp(extendParams);
        addSourceByTopActivity(top, extendParams);
    }

    /**
     * a util method to add biz type by passed app id.
     */
    private void addBizTypeByApp(Bundle extendParams) {
        if (extendParams == null) {
            return;
        }

        String appId = this.getAppId();
        // getAppId is a non-empty constant, so in practice only an existing beeBizType key stops
        // the write.
        if (!TextUtils.isEmpty(appId) && !extendParams.containsKey("beeBizType")){
            extendParams.putString("beeBizType", appId);
        }
    }

    private void addSourceByTopActivity(Activity top, Bundle extendParams) {
        if (extendParams == null) {
            return;
        }

        // A null top activity leaves the name empty, so nothing is written.
        String topActivityName = "";
        if (top != null){
            topActivityName = top.getClass().getName();
        }
        if (!TextUtils.isEmpty(topActivityName) && !extendParams.containsKey("beeSourcePage")) {
            extendParams.putString("beeSourcePage", topActivityName);
        }

    }

    /**
     * entry of edit photo.
     *
     * @param microApplication caller microApp
     * @param photo            photo to edit
     * @param extendParams     extend params
     * @param listener         callback
     */
    public void editPhoto(MicroApplication microApplication, PhotoInfo photo, Bundle extendParams,
                          PhotoEditListener listener) {
        // All three arguments are required; on failure the call only logs.
        if (microApplication == null || photo == null || listener == null) {
            PhotoLogger.error(TAG, "invalid editPhoto parameters!");
            return;
        }

        if (extendParams == null) {
            extendParams = new Bundle();
        }
        preHandleBusinessId(extendParams);
        String contextIndex = createContextInfo();
        extendParams.putString("contextIndex", contextIndex);

        PhotoContext photoContext = PhotoContext.get(contextIndex);
        photoContext.editListener = listener;
        // The photo is handed over by reference through the context, not through the intent
        // extras.
        photoContext.editPhotoInfo = photo;

        Intent editIntent = new Intent(getMicroApplicationContext().getApplicationContext(), PhotoEditActivity.class);
        // Unlike select and browse, no fade animation follows this launch.
        SpmUtils.addSourceAndBizTypeByTop(microApplication,
                (Activity) getMicroApplicationContext().getTopActivity().get(), extendParams);
        editIntent.putExtras(extendParams);
        getMicroApplicationContext().startActivity(microApplication, editIntent);
    }

    private String createContextInfo() {
        // getAndIncrement returns the old value, so the first key is photoSvs0; the atomic update
        // gives concurrent calls on one instance distinct keys, and after Integer.MAX_VALUE the
        // counter wraps to negative numbers.
        return "photoSvs" + atomicIndex.getAndIncrement();
    }

    /**
     * A missing or empty businessId is replaced by the app id and also stored in sCallerAPPId.
     * ImageHelper's biz type is updated on every call, with null when MULTI_MEDIA_BIZ_TYPE is
     * absent.
     */
    private void preHandleBusinessId(Bundle extendParams) {
        String businessId = extendParams.getString(EXTRA_KEY_BUSINESS_ID);
        String message;
        if (TextUtils.isEmpty(businessId)) {
            sCallerAPPId = this.getAppId();
            extendParams.putString(EXTRA_KEY_BUSINESS_ID, sCallerAPPId);
            message = "Caller did not supply BUSINESS_ID,simply take APP_ID,which  = " + sCallerAPPId;
        } else {
            message = "Caller BUSINESS_ID = " + businessId;
        }
        PhotoLogger.info(TAG, message);

        ImageHelper.updateBizType(extendParams.getString("MULTI_MEDIA_BIZ_TYPE"));
    }

    private MicroApplicationContext getMicroApplicationContext() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }

    private String getAppId(){
        return "ActivityApplicationStub";
    }

    /**
     * @param activity     context for the view; null yields null
     * @param callback     Refer to {@link PhotoRpcRunnable}.
     * @param rpcMonitor   second runnable passed to the view
     * @param extendParams optional
     * @return the grid view, or null
     */
    public View createRemotePhotoGridView(Context activity,
                              PhotoRpcRunnable callback, PhotoRpcRunnable rpcMonitor,
                              Bundle extendParams) {
        // A null context yields null instead of throwing; the view is built with null attributes.
        if(activity == null) {
            return null;
        }
        return new RemotePhotoGridView(activity, null, callback, rpcMonitor, extendParams);
    }


    /**
     * @param activity          context for the view
     * @param callback          data runnable
     * @param longClickCallback unused
     * @param extendParams      extend params
     */
    public View createRemotePhotoHorizontalListView(final Context activity, PhotoRpcRunnable callback, PhotoRpcRunnable longClickCallback, Bundle extendParams) {
        // Delegates to the factory without a null check on the context.
        return HorizontalListViewFactory.getHorizontalListView(activity, callback, extendParams);
    }

    /*synchronized with the session set up!*/
    public synchronized static BrowsePhotoAsListSession getCurrentPLBSession() {
        if (null == currentPBSession) {
            PhotoLogger.warn(TAG, "getCurrentPhotoListBrowseSession return null,return a sessionSub !");
            UserBehavior.reportUnusableEvent("browsePhotoAsList", "getCurrentPLBSession", "failed");
            return new BrowsePhotoAsListSession(new LinkedList<PhotoInfo>(), new BrowsePhotoAsListListener() {
                @Override
                public boolean onPhotoClick(Activity act, View view, List<PhotoInfo> photoInfos, int index) {
                    PhotoLogger.warn(TAG, "onPhotoClick Sub!");
                    return false;
                }

                @Override
                public boolean onPhotoLongClick(Activity act, View view, List<PhotoInfo> photoInfos, int index) {
                    PhotoLogger.warn(TAG, "onPhotoLongClick Sub!");
                    return false;
                }

                @Override
                public void onPhotoDelete(Activity act, List<PhotoInfo> photos, PhotoInfo photo) {
                    PhotoLogger.warn(TAG, "onPhotoDelete Sub!");
                }

                @Override
                public void onBrowseFinish(List<PhotoInfo> photos, List<PhotoInfo> selectedPhotos) {
                    PhotoLogger.warn(TAG, "onBrowseFinish Sub!");
                }
            });
        }
        return currentPBSession;
    }

    public static synchronized boolean setUpCurrentSession(List<PhotoInfo> photos, BrowsePhotoAsListListener listener) {
        // True means an earlier session existed and is about to be replaced; that session is
        // simply dropped, and none of its callbacks fire.
        final boolean cancelled = currentPBSession != null;

        if (currentPBSession != null) {
            PhotoLogger.warn(TAG, "PhotoListBrowse job concurrent,cancel the old one! " + currentPBSession);
        }

        currentPBSession = new BrowsePhotoAsListSession(photos, listener);
        PhotoLogger.debug(TAG, "Update BrowsePhotoAsListSession to " + currentPBSession);
        return cancelled;
    }

    public static void finishPhotoListBrowseService() {
        PhotoLogger.debug(TAG, "Browse done,release session.");
        // After this, getCurrentPLBSession hands out placeholders until the next
        // setUpCurrentSession.
        currentPBSession = null;
    }

    public void browsePhotoAsList(MicroApplication microApplication, List<PhotoInfo> photoList, String businessId,
                                  Bundle params, BrowsePhotoAsListListener listener) {
        // An empty businessId returns before any session is created, so the current session stays
        // as it was.
        if (TextUtils.isEmpty(businessId)) {
            PhotoLogger.debug(TAG, "browsePhotoAsList action called,but args is not valid: businessId is empty.");
            return;
        }

        // The return value is ignored; any previous session is replaced before the activity
        // starts.
        setUpCurrentSession(photoList, listener);
        if (params == null) {
            params = new Bundle();
        }
        params.putString(EXTRA_KEY_BUSINESS_ID, businessId);
        Intent intent = new Intent(LauncherApplicationAgent.getInstance().getApplicationContext(),
                BrowsePhotoAsListActivity.class);
        // If BrowsePhotoAsListActivity is already in the task, the activities above it are
        // finished rather than a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity top = (Activity) getMicroApplicationContext().getTopActivity().get();
        SpmUtils.addSourceAndBizTypeByTop(microApplication, top, params);
        intent.putExtras(params);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startActivity(microApplication, intent);
    }
}
