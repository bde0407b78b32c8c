/*
 * Reports whether a thumb action succeeded through its own Boolean, separate from anything the
 * base reply carries.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileThumbResult extends MobileBaseResult implements Serializable {

    public Boolean success;
}
