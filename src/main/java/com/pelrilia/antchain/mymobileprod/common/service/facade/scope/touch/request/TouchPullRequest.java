/*
 * Request of TouchService.pull: the booth codes to pull and the screen size in pixels.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

public class TouchPullRequest extends MobileBaseRequest {

    public List<String> booths;

    public int screenWidth;

    public int screenHeight;
}
