/*
 * Reports the outcome of an attempt to publish a gallery theme: the theme id, a publish status
 * string and a message describing the result.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryThemeTryPublishResult extends MobileBaseResult implements Serializable {

    public String themeId;
    public String publishStatus;
    public String publishResultMsg;

}
