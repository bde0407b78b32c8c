/*
 * Holds the share card text and picture: a title, a subtitle and an image URL, all plain strings.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryRoomShareResult extends MobileBaseResult {

    public String title;

    public String imgUrl;

    public String subTitle;
}
