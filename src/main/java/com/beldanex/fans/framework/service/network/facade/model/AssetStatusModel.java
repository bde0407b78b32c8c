/*
 * Three public asset flags, each false until set, carried as a Serializable value.
 */
package com.beldanex.fans.framework.service.network.facade.model;

import java.io.Serializable;

/**
 * 资产状态
 */
public class AssetStatusModel implements Serializable {
    public boolean hasAsset = false;
    public boolean hasDeliveringAsset = false;
    public boolean hasSendingStatus = false;
}
