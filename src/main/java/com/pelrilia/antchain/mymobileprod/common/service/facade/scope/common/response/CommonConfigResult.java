/*
 * Common config result: a raw JSON config string and the tab3 intro text, image, link and id, plus
 * the base status.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.common.response;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class CommonConfigResult extends MobileBaseResult {

    /**
     * Kept as a plain string, so callers must parse it themselves.
     */
    public String configJsonStr;

    public String tab3IntroText;

    public String tab3IntroImgUrl;

    public String tab3IntroJumpUrl;

    public String tab3IntroId;
}
