/*
 * Declares four signed remote calls for a user's homepage: loading the homepage, listing
 * background images, changing the background and reading the background image. Only the homepage
 * load and the background change send a request object; the two image reads take no argument.
 * Every method carries @SignCheck and none carries @CheckLogin.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.homepage.MobileHomepageBackgroundImageModifyRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.homepage.MobileHomepageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage.MobileHomepageBackgroundImageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage.MobileHomepageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage.MobileUserHomepageBackgroundImageQueryResult;

public interface UserHomepageService {

    /**
     * Same operation prefix as the other social facades.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryUserHomepage")
    @SignCheck
    MobileHomepageQueryResult queryUserHomepage(
            MobileHomepageQueryRequest homepageQueryRequest);

    /**
     * Takes no argument. It returns the image list as MobileHomepageBackgroundImageQueryResult.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryHomepageImageList")
    @SignCheck
    MobileHomepageBackgroundImageQueryResult queryHomepageImageList();

    /**
     * Returns only the common result, so a caller that wants the new background must read it again
     * with a query call.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.modifyHomepageBackgroundImage")
    @SignCheck
    MobileBaseResult modifyHomepageBackgroundImage(
            MobileHomepageBackgroundImageModifyRequest mobileHomepageBackgroundImageModifyRequest);

    /**
     * Takes no argument, like queryHomepageImageList. It returns a different result type,
     * MobileUserHomepageBackgroundImageQueryResult.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryUserHomepageBackgroundImage")
    @SignCheck
    MobileUserHomepageBackgroundImageQueryResult queryUserHomepageBackgroundImage();

}
