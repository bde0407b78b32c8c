/*
 * Declares the signed remote calls for a user's gallery and its themes. They cover creating a
 * gallery, reading its info and status, and reading recommended, historical, latest-published and
 * draft themes. They also cover saving drafts, publishing in try and confirm steps, deleting and
 * discarding, and skins and appearances. Every method carries @SignCheck and none carries
 * @CheckLogin, unlike SaleSchemeService. Several calls share a request type: the draft save and
 * try-publish both send MobileGalleryThemePublishRequest, and three theme reads send
 * MobileGalleryThemeQueryRequest. Five calls take no argument at all.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryCreateRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeConfirmPublishRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeDeleteRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemePageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemePublishRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeRecommendRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileGalleryThemeSkinQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryAppearanceQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryCreateResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryStatusQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDraftQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinStatusUpdateRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinTypeAvailableQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileHistoryGalleryThemePageQueryResult;

public interface GalleryService {

    /**
     * Shares MobileGalleryQueryRequest with queryGalleryStatus, so one request can drive both
     * calls. The full info comes back as MobileGalleryQueryResult.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryInfo")
    @SignCheck
    MobileGalleryQueryResult queryGalleryInfo(MobileGalleryQueryRequest queryRequest);

    /**
     * Sends the same request type as queryGalleryInfo. It returns a separate status result rather
     * than the full gallery info.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryStatus")
    @SignCheck
    MobileGalleryStatusQueryResult queryGalleryStatus(MobileGalleryQueryRequest queryRequest);

    /**
     * Recommended themes have their own request and result types. No other method in this
     * interface uses them.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryRecommendGalleryTheme")
    @SignCheck
    MobileGalleryThemeRecommendResult queryRecommendGalleryTheme(MobileGalleryThemeRecommendRequest queryRequest);

    /**
     * Returns MobileGalleryThemeDetailQueryResult. queryLatestPublishGalleryThemeDetail returns
     * the same type, so code that renders one detail can render the other.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryThemeById")
    @SignCheck
    MobileGalleryThemeDetailQueryResult queryGalleryThemeById(MobileGalleryThemeQueryRequest queryRequest);

    /**
     * Paged history query. Its MobileGalleryThemePageQueryRequest is not shared with any other
     * method here.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryHistoryGalleryThemeByPage")
    @SignCheck
    MobileHistoryGalleryThemePageQueryResult queryHistoryGalleryThemeByPage(
            MobileGalleryThemePageQueryRequest queryRequest);

    /**
     * Returns only the common result, so the caller gets success or failure but no updated skin
     * data back.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.updateGalleryThemeSkinVisitStatus")
    @SignCheck
    MobileBaseResult updateGalleryThemeSkinVisitStatus(MobileGalleryThemeSkinStatusUpdateRequest updateRequest);

    /**
     * Takes the same MobileGalleryThemeQueryRequest as queryGalleryThemeById. It also returns the
     * same detail result type.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryLatestPublishGalleryThemeDetail")
    @SignCheck
    MobileGalleryThemeDetailQueryResult queryLatestPublishGalleryThemeDetail(MobileGalleryThemeQueryRequest queryRequest);

    /**
     * Also takes MobileGalleryThemeQueryRequest, but it returns a draft-specific result rather
     * than the detail result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryThemeDraft")
    @SignCheck
    MobileGalleryThemeDraftQueryResult queryGalleryThemeDraft(MobileGalleryThemeQueryRequest queryRequest);

    /**
     * Takes the same MobileGalleryThemePublishRequest as tryPublishGalleryTheme. It returns only
     * the common result, with no extra draft data.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.saveGalleryThemeDraft")
    @SignCheck
    MobileBaseResult saveGalleryThemeDraft(MobileGalleryThemePublishRequest publishRequest);

    /**
     * Sends the same publish request as saveGalleryThemeDraft. Unlike that call, it returns
     * MobileGalleryThemeTryPublishResult.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.tryPublishGalleryTheme")
    @SignCheck
    MobileGalleryThemeTryPublishResult tryPublishGalleryTheme(MobileGalleryThemePublishRequest publishRequest);

    /**
     * Takes a separate confirm request rather than the publish request that the try step sends. It
     * returns only the common result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.confirmPublishGalleryTheme")
    @SignCheck
    MobileBaseResult confirmPublishGalleryTheme(MobileGalleryThemeConfirmPublishRequest confirmPublishRequest);

    /**
     * Deletion takes its own request type. Like the other write calls here, it returns only the
     * common result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.deleteGalleryTheme")
    @SignCheck
    MobileBaseResult deleteGalleryTheme(MobileGalleryThemeDeleteRequest deleteRequest);

    /**
     * Shares MobileGalleryThemeSkinQueryRequest with queryGalleryThemeSkinTypeAvailable, so one
     * request can serve both the skin list and the availability check.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryThemeSkinList")
    @SignCheck
    MobileGalleryThemeSkinQueryResult queryGalleryThemeSkinList(MobileGalleryThemeSkinQueryRequest queryRequest);

    /**
     * Sends the same skin request as queryGalleryThemeSkinList. It returns a result type of its
     * own.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryThemeSkinTypeAvailable")
    @SignCheck
    MobileGalleryThemeSkinTypeAvailableQueryResult queryGalleryThemeSkinTypeAvailable(
            MobileGalleryThemeSkinQueryRequest queryRequest);

    /**
     * The only call in this interface that returns a create result. It is also the only one that
     * takes a create request.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.createGallery")
    @SignCheck
    MobileGalleryCreateResult createGallery(MobileGalleryCreateRequest createRequest);

    /**
     * Takes no argument, so nothing the caller sends narrows which appearances are returned.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryAppearanceList")
    @SignCheck
    MobileGalleryAppearanceQueryResult queryGalleryAppearanceList();

    /**
     * Takes no argument, so nothing the caller sends selects a theme. It returns only the common
     * result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.discardEditingGalleryTheme")
    @SignCheck
    MobileBaseResult discardEditingGalleryTheme();

    /**
     * Like discardEditingGalleryTheme, it takes no argument and returns only the common result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.discardAuditingFailedGalleryTheme")
    @SignCheck
    MobileBaseResult discardAuditingFailedGalleryTheme();

    /**
     * Also takes no argument. It returns only the common result, the same as the discard call for
     * auditing-failed themes.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.returnAuditingFailedGalleryTheme")
    @SignCheck
    MobileBaseResult returnAuditingFailedGalleryTheme();
}
