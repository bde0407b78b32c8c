/*
 * Gives the app one shared entry point for gallery, AR gallery, follow, like, share and
 * collectible-asset requests. Each public method first checks whether a network service was found
 * when the manager was built. If one was, the method stores its arguments in a private
 * RequestWrapper subclass and passes it to networkService.asyncRpcCall. If not, it calls the
 * callback at once with NativeResult.buildNoServiceResult(), plus a null payload for two-argument
 * callbacks. Each wrapper's call() builds the matching request object, makes one service-proxy
 * call, wraps the response in a NativeResult and hands it to the callback if there is one.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.NativeResultCallback;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.NftAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.UserCollectionPageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.ArGalleryService;
import com.beldanex.fans.framework.service.network.facade.scope.social.GalleryService;
import com.beldanex.fans.framework.service.network.facade.scope.social.UserRelationService;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileArGalleryThemeQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeConfirmPublishRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemePublishRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeRecommendRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeSkinQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileFollowRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileGalleryShareRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileThumbRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileArGalleryThemeQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDraftQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinStatusUpdateRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileFollowResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareCountResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;

/**
 * Instances are created only through Holder, so every caller shares one manager and one set of
 * service proxies. All fields are final and hold only those proxies. Per-request data lives in a
 * separate wrapper object for each call, so calls made at the same time do not share request state
 * here.
 */
public class GalleryManager {

    /**
     * Values for the operation argument of thumb. thumb does not check operation and copies it
     * into MobileThumbRequest.operation, so any other string is sent as it is.
     */
    public static final String THUMB_REQUEST_OPERATION_THUMB = "THUMB";
    public static final String THUMB_REQUEST_OPERATION_CANCEL_THUMB = "CANCEL_THUMB";

    /**
     * Returns the holder's instance. The first call triggers class initialization of Holder, which
     * runs the private constructor exactly once; every later call returns that same object.
     */
    public static GalleryManager getInstance() {
        return Holder.instance;
    }

    /**
     * Looked up once in the constructor. Null means no NETWORK service was registered at that
     * moment. The field is final, so the instance stays without one for the rest of the process,
     * even if a service is registered later.
     */
    private final NetworkService networkService;
    /**
     * Service proxies created from networkService. They are assigned from createService only when
     * networkService is non-null and set to null otherwise. Wrappers are submitted only when
     * networkService is non-null, which is why call() uses these fields without its own null
     * check.
     */
    private final GalleryService galleryService;
    private final ArGalleryService arGalleryService;
    private final UserRelationService userRelationService;
    private final NftAssetService nftAssetService;

    private GalleryManager() {
        // The cast expects the object registered under NETWORK to be a NetworkService; any other
        // type would throw ClassCastException while Holder is being initialized.
        networkService = (NetworkService) MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK);
        // Final fields must be assigned on every constructor path, hence the explicit else branch
        // that sets all four proxies to null.
        if (networkService != null) {
            galleryService = networkService.createService(GalleryService.class);
            arGalleryService = networkService.createService(ArGalleryService.class);
            userRelationService = networkService.createService(UserRelationService.class);
            nftAssetService = networkService.createService(NftAssetService.class);
        } else {
            galleryService = null;
            arGalleryService = null;
            userRelationService = null;
            nftAssetService = null;
        }
    }

    /**
     * Queries one AR gallery theme by id through arGalleryService. Without a network service, the
     * callback is called right away on the caller's thread with a no-service result and a null
     * payload. On that path callback is dereferenced directly, so it must be non-null.
     */
    public void queryArGalleryThemeById(final String id,
                                        final QueryArGalleryThemeByIdCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryArGalleryThemeByIdWrapper(id, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Fetches the skin list for skinType. The type is copied into the request unchanged, so a null
     * or empty value reaches the service as given.
     */
    public void queryGalleryThemeSkinList(final String skinType,
                                          final QueryGalleryThemeSkinListCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryGalleryThemeSkinListWrapper(skinType, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Marks a skin as visited. The callback is passed where the wrapper expects a
     * NativeResultCallback, so its type must be assignable to that interface. On both paths it
     * receives only a NativeResult, never a payload.
     */
    public void updateGalleryThemeSkinVisitStatus(final String skinId, final String skinType, final UpdateGalleryThemeSkinVisitStatusCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new UpdateGalleryThemeSkinVisitStatusRequestWrapper(skinId, skinType, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * Loads one page of the user's collection. pageId, pageSize and exhibitType are not checked
     * here; for example, pageId 2 and pageSize 20 arrive in UserCollectionPageQueryRequest as 2
     * and 20, and the service decides what they mean.
     */
    public void queryUserCollectionByPage(final int pageId, final int pageSize, final String exhibitType, final QueryUserCollectionByPageCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryUserCollectionByPageWrapper(pageId, pageSize, exhibitType, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Loads the user's collection in one call with no paging or filter arguments, because
     * nftAssetService.queryUserCollection takes no request object.
     */
    public void queryUserCollection(final QueryUserCollectionCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryUserCollectionWrapper(callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Confirms a theme by sending only its id. The outcome comes back through a one-argument
     * onReceive that carries just the NativeResult.
     */
    public void confirmPublishGalleryTheme(String galleryThemeId, ConfirmPublishGalleryThemeCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ConfirmPublishGalleryThemeWrapper(galleryThemeId, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * Sends a full publish request: theme id, introduction, optional detail, skin, item list and
     * publishMoments as autoPubMiniFeed. The try-publish result is returned as the payload. On the
     * network path galleryPublishInfo must be non-null, because call() reads its itemList.
     */
    public void tryPublishGalleryTheme(String galleryThemeId, String introduction, String introductionDetail, String skinId, String skinType, GalleryEditModel galleryPublishInfo, boolean publishMoments, TryPublishGalleryThemeCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new TryPublishGalleryThemeWrapper(galleryThemeId, introduction, introductionDetail, skinId, skinType, galleryPublishInfo, publishMoments, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Requests the saved draft with an empty MobileGalleryThemeQueryRequest, so neither a target
     * uid nor a theme id is sent.
     */
    public void queryGalleryThemeDraft(QueryGalleryThemeDraftCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryGalleryThemeDraftWrapper(callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Discards the theme being edited. The service method takes no request, and only the
     * NativeResult is reported back.
     */
    public void discardEditingGalleryTheme(DiscardEditingGalleryThemeCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new DiscardEditingGalleryTheme(callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * Looks up a theme by owner uid and theme id. Both are copied as given, null included, with no
     * emptiness check.
     */
    public void queryGalleryThemeById(String targetUid, String galleryThemeId, QueryGalleryThemeByIdCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryGalleryThemeByIdWrapper(targetUid, galleryThemeId, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Fetches gallery info for targetUid. Unlike queryLatestPublishGalleryThemeDetail, this sets
     * the uid on the request even when it is null or empty.
     */
    public void queryGalleryInfo(String targetUid, QueryGalleryInfoCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryGalleryInfoWrapper(targetUid, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Fetches the latest published theme detail. A null or empty targetUid is not copied, so the
     * request's targetUid keeps its default value.
     */
    public void queryLatestPublishGalleryThemeDetail(String targetUid, QueryOnlineGalleryThemeCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new QueryLatestPublishGalleryThemeDetailWrapper(targetUid, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Saves a draft by reusing the publish request type, filled only with introduction, skin and
     * item list. Theme id, introduction detail and autoPubMiniFeed are left unset. On the network
     * path editingGalleryThemeInfo must be non-null.
     */
    public void saveGalleryThemeDraft(String introduction, String skinId, String skinType, GalleryEditModel editingGalleryThemeInfo, QuerySaveGalleryThemeDraftCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new SaveGalleryThemeDraftWrapper(introduction, skinId, skinType, editingGalleryThemeInfo, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * follow and cancelFollow share FollowCallback and both set the follow source to GALLERY. They
     * differ only in which userRelationService method the wrapper calls.
     */
    public void follow(String targetUid, FollowCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new FollowWrapper(targetUid, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    public void cancelFollow(String targetUid, FollowCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new CancelFollowWrapper(targetUid, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Likes or unlikes a theme according to operation, whose declared values are the two THUMB
     * constants. In the request, targetUid becomes userId, galleryThemeId becomes contentId, and
     * the content type is fixed to GALLERY_TOPIC.
     */
    public void thumb(String targetUid, String galleryThemeId, String operation, ThumbCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ThumbWrapper(targetUid, galleryThemeId, operation, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * share and ShareCount both send a MobileGalleryShareRequest holding only the theme id. share
     * calls galleryShare and returns its result as the payload.
     */
    public void share(String galleryThemeId, MobileGalleryShareCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ShareWrapper(galleryThemeId, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Reads the share count for a theme through userRelationService.galleryShareCount, using the
     * same request shape as share.
     */
    public void ShareCount(String galleryThemeId, GalleryShareCountCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ShareCountRequestWrapper(galleryThemeId, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Fetches recommended themes. supportXr is sent as the request's isSupport3D flag, so this
     * single boolean is the only input the recommendation call receives from here.
     */
    public void explore(boolean supportXr, ExploreCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ExploreRequestWrapper(supportXr, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Like every wrapper in this class, it stores its arguments at construction and does all
     * request building in call(), so nothing is sent until call() runs.
     */
    private class ExploreRequestWrapper extends RequestWrapper {

        private final ExploreCallback callback;

        private boolean isSupport3D;
        public ExploreRequestWrapper(boolean supportXr, final ExploreCallback callback) {
            // The callback goes to RequestWrapper and is also kept in a typed field, because
            // call() needs the concrete callback type to reach the two-argument onReceive.
            super(callback);
            this.isSupport3D = supportXr;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeRecommendRequest mobileGalleryThemeRecommendRequest = new MobileGalleryThemeRecommendRequest();
            mobileGalleryThemeRecommendRequest.isSupport3D=isSupport3D;
            // If queryRecommendGalleryTheme throws, the exception leaves call() before the
            // callback line, so this method does not report that case itself.
            MobileGalleryThemeRecommendResult mobileGalleryThemeRecommendResult = galleryService.queryRecommendGalleryTheme(mobileGalleryThemeRecommendRequest);
            // The raw result is wrapped in a NativeResult and also passed on unchanged as the
            // payload, so the callback gets both the wrapped status and the typed data.
            NativeResult nativeResult = new NativeResult(mobileGalleryThemeRecommendResult);
            // A null callback is allowed here: the request is still made and the result is
            // dropped.
            if (callback != null) {
                callback.onReceive(nativeResult, mobileGalleryThemeRecommendResult);
            }
            // call() is declared to return Void, so null is the only value it can return.
            return null;
        }
    }

    private class ShareCountRequestWrapper extends RequestWrapper {

        private final String galleryThemeId;
        private final GalleryShareCountCallback callback;

        public ShareCountRequestWrapper(String galleryThemeId, final GalleryShareCountCallback callback) {
            super(callback);
            this.galleryThemeId = galleryThemeId;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryShareRequest mobileShareRequest = new MobileGalleryShareRequest();
            mobileShareRequest.themeId=galleryThemeId;
            // Same request shape as ShareWrapper; only the service method differs, and it yields a
            // count result instead of a share result.
            MobileGalleryShareCountResult mobileShareResult = userRelationService.galleryShareCount(mobileShareRequest);
            NativeResult nativeResult = new NativeResult(mobileShareResult);

            if (callback != null) {
                callback.onReceive(nativeResult, mobileShareResult);
            }
            return null;
        }
    }

    private class ShareWrapper extends RequestWrapper {

        private String galleryThemeId;
        private final MobileGalleryShareCallback callback;

        public ShareWrapper(String galleryThemeId, final MobileGalleryShareCallback callback) {
            super(callback);
            this.galleryThemeId = galleryThemeId;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryShareRequest mobileShareRequest = new MobileGalleryShareRequest();
            mobileShareRequest.themeId=galleryThemeId;
            // Reports the share of a theme. The returned MobileGalleryShareResult becomes both the
            // NativeResult source and the payload.
            MobileGalleryShareResult mobileShareResult = userRelationService.galleryShare(mobileShareRequest);
            NativeResult nativeResult = new NativeResult(mobileShareResult);

            if (callback != null) {
                callback.onReceive(nativeResult, mobileShareResult);
            }
            return null;
        }
    }

    private class ThumbWrapper extends RequestWrapper {

        /**
         * userId holds the targetUid passed to thumb, and contentId holds the gallery theme id.
         */
        private String userId;
        private String contentId;
        private String operation;
        private final ThumbCallback callback;

        public ThumbWrapper(String userId, String contentId, String operation, final ThumbCallback callback) {
            super(callback);
            this.userId = userId;
            this.contentId = contentId;
            this.operation=operation;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileThumbRequest mobileThumbRequest = new MobileThumbRequest();
            mobileThumbRequest.userId=userId;
            // The content type is fixed, so this wrapper only ever sends likes for gallery themes,
            // whatever ids it is given.
            mobileThumbRequest.contentType="GALLERY_TOPIC";
            mobileThumbRequest.contentId=contentId;
            // operation is passed through unchanged. Sending THUMB_REQUEST_OPERATION_THUMB likes
            // the theme and THUMB_REQUEST_OPERATION_CANCEL_THUMB undoes it, as far as the service
            // honors those values.
            mobileThumbRequest.operation=operation;
            MobileThumbResult mobileThumbResult = userRelationService.thumb(mobileThumbRequest);
            NativeResult nativeResult = new NativeResult(mobileThumbResult);

            if (callback != null) {
                callback.onReceive(nativeResult, mobileThumbResult);
            }
            return null;
        }
    }

    private class CancelFollowWrapper extends RequestWrapper {

        private final String targetUid;
        private final FollowCallback callback;

        public CancelFollowWrapper(String targetUid, final FollowCallback callback) {
            super(callback);
            this.targetUid = targetUid;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileFollowRequest request = new MobileFollowRequest();
            request.targetUid=targetUid;
            // The same fixed source value as FollowWrapper, so follow and cancel requests carry
            // the same source.
            request.followSource="GALLERY";
            // cancelFollow returns the same MobileFollowResult type as follow, which lets both
            // wrappers share FollowCallback.
            MobileFollowResult mobileFollowResult = userRelationService.cancelFollow(request);
            NativeResult nativeResult = new NativeResult(mobileFollowResult);

            if (callback != null) {
                callback.onReceive(nativeResult, mobileFollowResult);
            }
            return null;
        }
    }

    private class FollowWrapper extends RequestWrapper {

        private final String targetUid;
        private final FollowCallback callback;

        public FollowWrapper(String targetUid, final FollowCallback callback) {
            super(callback);
            this.targetUid = targetUid;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileFollowRequest request = new MobileFollowRequest();
            request.targetUid=targetUid;
            request.followSource="GALLERY";
            MobileFollowResult mobileFollowResult = userRelationService.follow(request);
            NativeResult nativeResult = new NativeResult(mobileFollowResult);

            if (callback != null) {
                callback.onReceive(nativeResult, mobileFollowResult);
            }
            return null;
        }
    }

    private class SaveGalleryThemeDraftWrapper extends RequestWrapper {

        private String introduction;
        private String skinId;
        private String skinType;
        private GalleryEditModel editingGalleryThemeInfo;
        private final QuerySaveGalleryThemeDraftCallback callback;

        public SaveGalleryThemeDraftWrapper(String introduction, String skinId, String skinType, GalleryEditModel editingGalleryThemeInfo, final QuerySaveGalleryThemeDraftCallback callback) {
            super(callback);
            this.introduction = introduction;
            this.skinId = skinId;
            this.skinType = skinType;
            this.editingGalleryThemeInfo = editingGalleryThemeInfo;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            // The draft is sent in the publish request type. Fields not set here keep the defaults
            // of a new request object.
            MobileGalleryThemePublishRequest mobileGalleryThemePublishRequest = new MobileGalleryThemePublishRequest();
            mobileGalleryThemePublishRequest.introduction=introduction;
            mobileGalleryThemePublishRequest.skinId=skinId;
            mobileGalleryThemePublishRequest.skinType=skinType;
            // Throws NullPointerException if editingGalleryThemeInfo is null. The list reference
            // is assigned, so the request and the model point to the same list.
            mobileGalleryThemePublishRequest.itemList=editingGalleryThemeInfo.itemList;
            MobileBaseResult mobileGalleryThemePublishResult = galleryService.saveGalleryThemeDraft(mobileGalleryThemePublishRequest);
            NativeResult nativeResult = new NativeResult(mobileGalleryThemePublishResult);
            if (callback != null) {
                // Saving reports only the NativeResult; the MobileBaseResult itself is not passed
                // to the callback.
                callback.onReceive(nativeResult);
            }
            return null;
        }
    }

    private class QueryLatestPublishGalleryThemeDetailWrapper extends RequestWrapper {

        private String targetUid;
        private final QueryOnlineGalleryThemeCallback callback;

        public QueryLatestPublishGalleryThemeDetailWrapper(String targetUid, final QueryOnlineGalleryThemeCallback callback) {
            super(callback);
            this.targetUid = targetUid;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeQueryRequest mobileGalleryThemeQueryRequest = new MobileGalleryThemeQueryRequest();
            // Only a non-empty uid is copied. For null or an empty string the request's targetUid
            // stays at its default.
            if(!StringUtils.isEmpty(targetUid)){
                mobileGalleryThemeQueryRequest.targetUid=targetUid;
            }
            MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult = galleryService.queryLatestPublishGalleryThemeDetail(mobileGalleryThemeQueryRequest);
            NativeResult nativeResult = new NativeResult(mobileGalleryThemeDetailQueryResult);
            if (callback != null) {
                callback.onReceive(nativeResult, mobileGalleryThemeDetailQueryResult);
            }
            return null;
        }
    }

    private class QueryGalleryInfoWrapper extends RequestWrapper {

        private String targetUid;
        private final QueryGalleryInfoCallback callback;

        public QueryGalleryInfoWrapper(String targetUid, final QueryGalleryInfoCallback callback) {
            super(callback);
            this.targetUid = targetUid;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryQueryRequest mobileGalleryQueryRequest = new MobileGalleryQueryRequest();
            // Assigned directly, so a null uid is sent as null.
            mobileGalleryQueryRequest.targetUid = targetUid;
            MobileGalleryQueryResult mobileGalleryQueryResult = galleryService.queryGalleryInfo(mobileGalleryQueryRequest);
            NativeResult nativeResult = new NativeResult(mobileGalleryQueryResult);
            if (callback != null) {
                callback.onReceive(nativeResult, mobileGalleryQueryResult);
            }
            return null;
        }
    }

    private class QueryGalleryThemeByIdWrapper extends RequestWrapper {

        private final String targetUid;
        private final String themeId;
        private final QueryGalleryThemeByIdCallback callback;

        public QueryGalleryThemeByIdWrapper(String targetUid, String themeId, final QueryGalleryThemeByIdCallback callback) {
            super(callback);
            this.targetUid = targetUid;
            this.themeId = themeId;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeQueryRequest mobileGalleryThemeQueryRequest = new MobileGalleryThemeQueryRequest();
            // Both ids are copied without checks, unlike the uid guard in
            // QueryLatestPublishGalleryThemeDetailWrapper.
            mobileGalleryThemeQueryRequest.targetUid=targetUid;
            mobileGalleryThemeQueryRequest.themeId=themeId;
            MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult = galleryService.queryGalleryThemeById(mobileGalleryThemeQueryRequest);
            NativeResult nativeResult = new NativeResult(mobileGalleryThemeDetailQueryResult);
            if (callback != null) {
                callback.onReceive(nativeResult, mobileGalleryThemeDetailQueryResult);
            }
            return null;
        }
    }

    private class DiscardEditingGalleryTheme extends RequestWrapper {

        private final DiscardEditingGalleryThemeCallback callback;

        public DiscardEditingGalleryTheme(final DiscardEditingGalleryThemeCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            // No request object is built, because the service method takes no arguments.
            MobileBaseResult mobileDiscardEditingMomentsResult = galleryService.discardEditingGalleryTheme();
            NativeResult nativeResult = new NativeResult(mobileDiscardEditingMomentsResult);
            if (callback != null) {
                callback.onReceive(nativeResult);
            }
            return null;
        }
    }

    private class QueryGalleryThemeDraftWrapper extends RequestWrapper {

        private final QueryGalleryThemeDraftCallback callback;

        public QueryGalleryThemeDraftWrapper(final QueryGalleryThemeDraftCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            // An empty request: no field is set before the draft query.
            MobileGalleryThemeQueryRequest mobileGalleryThemeQueryRequest = new MobileGalleryThemeQueryRequest();
            MobileGalleryThemeDraftQueryResult queryResult = galleryService.queryGalleryThemeDraft(mobileGalleryThemeQueryRequest);
            NativeResult nativeResult = new NativeResult(queryResult);
            if (callback != null) {
                callback.onReceive(nativeResult, queryResult);
            }
            return null;
        }
    }

    private class TryPublishGalleryThemeWrapper extends RequestWrapper {

        private String themeId;
        private String introduction;
        private String introductionDetail;
        private String skinId;
        private String skinType;
        private GalleryEditModel galleryPublishInfo;
        private boolean publishMoments;
        private final TryPublishGalleryThemeCallback callback;

        public TryPublishGalleryThemeWrapper(String galleryThemeId, String introduction, String introductionDetail, String skinId, String skinType, GalleryEditModel galleryPublishInfo, boolean publishMoments, final TryPublishGalleryThemeCallback callback) {
            super(callback);
            this.themeId = galleryThemeId;
            this.introduction = introduction;
            this.introductionDetail = introductionDetail;
            this.skinId = skinId;
            this.skinType = skinType;
            this.galleryPublishInfo = galleryPublishInfo;
            this.publishMoments = publishMoments;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemePublishRequest mobileGalleryThemePublishRequest = new MobileGalleryThemePublishRequest();
            mobileGalleryThemePublishRequest.themeId = themeId;
            mobileGalleryThemePublishRequest.introduction=introduction;
            // A null or empty detail leaves introductionDetail unset rather than sending an empty
            // string.
            if(!StringUtils.isEmpty(introductionDetail)){
                mobileGalleryThemePublishRequest.introductionDetail=introductionDetail;
            }
            mobileGalleryThemePublishRequest.skinId=skinId;
            mobileGalleryThemePublishRequest.skinType=skinType;
            // Reads itemList from galleryPublishInfo, which must be non-null at this point.
            mobileGalleryThemePublishRequest.itemList=galleryPublishInfo.itemList;
            // Only try-publish sets this flag; the draft save path leaves autoPubMiniFeed at its
            // default.
            mobileGalleryThemePublishRequest.autoPubMiniFeed = publishMoments;
            MobileGalleryThemeTryPublishResult mobileGalleryThemePublishResult = galleryService.tryPublishGalleryTheme(mobileGalleryThemePublishRequest);
            NativeResult nativeResult = new NativeResult(mobileGalleryThemePublishResult);
            if (callback != null) {
                callback.onReceive(nativeResult, mobileGalleryThemePublishResult);
            }
            return null;
        }
    }

    private class ConfirmPublishGalleryThemeWrapper extends RequestWrapper {

        private String themeId;
        private final ConfirmPublishGalleryThemeCallback callback;

        public ConfirmPublishGalleryThemeWrapper(String galleryThemeId, final ConfirmPublishGalleryThemeCallback callback) {
            super(callback);
            this.themeId = galleryThemeId;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeConfirmPublishRequest mobileGalleryThemeConfirmPublishRequest = new MobileGalleryThemeConfirmPublishRequest();
            mobileGalleryThemeConfirmPublishRequest.themeId = themeId;
            // The confirm call returns a plain MobileBaseResult, so the callback below gets only
            // the NativeResult.
            MobileBaseResult mobileBaseResult = galleryService.confirmPublishGalleryTheme(mobileGalleryThemeConfirmPublishRequest);
            NativeResult nativeResult = new NativeResult(mobileBaseResult);
            if (callback != null) {
                callback.onReceive(nativeResult);
            }
            return null;
        }
    }

    private class QueryUserCollectionWrapper extends RequestWrapper {

        private final QueryUserCollectionCallback callback;

        public QueryUserCollectionWrapper(final QueryUserCollectionCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            // No request argument and no paging: the whole collection comes back in one result.
            UserCollectionQueryResult result = nftAssetService.queryUserCollection();
            NativeResult nativeResult = new NativeResult(result);
            if (callback != null) {
                callback.onReceive(nativeResult, result);
            }
            return null;
        }
    }

    private class QueryUserCollectionByPageWrapper extends RequestWrapper {

        private int pageId;
        private int pageSize;
        private String exhibitType;
        private final QueryUserCollectionByPageCallback callback;

        public QueryUserCollectionByPageWrapper(final int pageId, final int pageSize, final String exhibitType, final QueryUserCollectionByPageCallback callback) {
            super(callback);
            this.pageId = pageId;
            this.pageSize = pageSize;
            this.exhibitType = exhibitType;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            UserCollectionPageQueryRequest request = new UserCollectionPageQueryRequest();
            // Page values pass through unchanged. No default or bound is applied for zero or
            // negative numbers.
            request.pageId = pageId;
            request.pageSize = pageSize;
            request.exhibitType = exhibitType;
            UserCollectionPageQueryResult result = nftAssetService.queryUserCollectionByPage(request);
            NativeResult nativeResult = new NativeResult(result);
            if (callback != null) {
                callback.onReceive(nativeResult, result);
            }
            return null;
        }
    }

    private class UpdateGalleryThemeSkinVisitStatusRequestWrapper extends RequestWrapper {

        private final String skinId;
        private final String skinType;
        /**
         * Typed as NativeResultCallback, so only the one-argument onReceive is reachable from this
         * wrapper.
         */
        private final NativeResultCallback callback;

        public UpdateGalleryThemeSkinVisitStatusRequestWrapper(final String skinId, final String skinType, final NativeResultCallback callback) {
            super(callback);
            this.skinId = skinId;
            this.skinType = skinType;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeSkinStatusUpdateRequest request = new MobileGalleryThemeSkinStatusUpdateRequest();
            request.skinType = skinType;
            request.skinId = skinId;
            MobileBaseResult result = galleryService.updateGalleryThemeSkinVisitStatus(request);
            // Unlike the other wrappers, this one builds the NativeResult only when a callback
            // exists.
            if (callback != null) {
                callback.onReceive(new NativeResult(result));
            }
            return null;
        }
    }

    private class QueryGalleryThemeSkinListWrapper extends RequestWrapper {

        private final String skinType;
        private final QueryGalleryThemeSkinListCallback callback;

        public QueryGalleryThemeSkinListWrapper(final String skinType, final QueryGalleryThemeSkinListCallback callback) {
            super(callback);
            this.skinType = skinType;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileGalleryThemeSkinQueryRequest request = new MobileGalleryThemeSkinQueryRequest();
            // skinType is copied as given; both the list query and the visit-status update send it
            // unchanged.
            request.skinType=skinType;
            MobileGalleryThemeSkinQueryResult result = galleryService.queryGalleryThemeSkinList(request);
            NativeResult nativeResult = new NativeResult(result);
            if (callback != null) {
                callback.onReceive(nativeResult, result);
            }
            return null;
        }
    }

    private class QueryArGalleryThemeByIdWrapper extends RequestWrapper {

        private final String themeId;
        private final QueryArGalleryThemeByIdCallback callback;

        public QueryArGalleryThemeByIdWrapper(final String id, final QueryArGalleryThemeByIdCallback callback) {
            super(callback);
            themeId = id;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileArGalleryThemeQueryRequest request = new MobileArGalleryThemeQueryRequest();
            request.themeId = themeId;
            // The only wrapper that uses arGalleryService; the other gallery wrappers use
            // galleryService.
            MobileArGalleryThemeQueryResult result = arGalleryService.queryArGalleryThemeById(request);
            NativeResult nativeResult = new NativeResult(result);
            if (callback != null) {
                callback.onReceive(nativeResult, result);
            }
            return null;
        }
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first reads
     * instance, so the manager and its one service lookup are created lazily and only once.
     */
    private static final class Holder {

        private static final GalleryManager instance = new GalleryManager();
    }
}
