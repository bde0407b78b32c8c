/*
 * Carries three boolean asset flags, each starting false unless a response sets it.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.model;

import java.io.Serializable;

public class AssetStatusModel implements Serializable {
    public boolean hasAsset = false;
    public boolean hasDeliveringAsset = false;
    public boolean hasSendingStatus = false;
}
