/*
 * Declares the signed remote calls for social relations between users: relationship counts,
 * thumbs, following and unfollowing, paged fan and follow lists, and gallery shares and their
 * count. follow and cancelFollow send the same MobileFollowRequest and return MobileFollowResult.
 * The fan and follow list queries share both their paged request and their paged result types. The
 * two gallery share calls likewise share one request type. Every method carries @SignCheck and
 * none carries @CheckLogin.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileFollowListPageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileFollowRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileGalleryShareRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileRelationshipQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.relation.MobileThumbRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileFollowResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareCountResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileRelationResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileUserRelationInfoModelPageResult;

/**
 * 用户关系信息接口
 */
public interface UserRelationService {

    // 粉丝数查询 &关注数
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryRelationship")
    @SignCheck
    MobileRelationResult queryRelationship(MobileRelationshipQueryRequest relationshipQueryRequest);

    // 点赞
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.thumb")
    @SignCheck
    MobileThumbResult thumb(MobileThumbRequest thumbRequest);

    // 关注
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.follow")
    @SignCheck
    MobileFollowResult follow(MobileFollowRequest followRequest);

    // 取关
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.cancelFollow")
    @SignCheck
    MobileFollowResult cancelFollow(MobileFollowRequest cancelFollowRequest);

    // 查询粉丝列表
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryFansListByPage")
    @SignCheck
    MobileUserRelationInfoModelPageResult queryFansListByPage(MobileFollowListPageQueryRequest queryFansListPageQueryRequest);

    // 查询关注列表
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryFollowListByPage")
    @SignCheck
    MobileUserRelationInfoModelPageResult queryFollowListByPage(MobileFollowListPageQueryRequest queryFollowListPageQueryRequest);

    /**
     * Sends MobileGalleryShareRequest, the same type galleryShareCount takes, so one request built
     * for a gallery can drive both calls.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.galleryShare")
    @SignCheck
    MobileGalleryShareResult galleryShare(MobileGalleryShareRequest galleryShareRequest);

    /**
     * Sends the same request type as galleryShare. It returns MobileGalleryShareCountResult
     * instead of the share result.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.galleryShareCount")
    @SignCheck
    MobileGalleryShareCountResult galleryShareCount(
            MobileGalleryShareRequest galleryShareCountRequest);

}
