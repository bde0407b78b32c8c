package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

/**
 * 展示间清除NEWN标
 *
 */
public class MobileEraseDacorationNewnResponse extends MobileBaseResult {
}
