/*
 * Adds no fields, so all of its input comes from the inherited base mobile request.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileGalleryRoomAppearanceQueryRequest extends MobileBaseRequest {
}
