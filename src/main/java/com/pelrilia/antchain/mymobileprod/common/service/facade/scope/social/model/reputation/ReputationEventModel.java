package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.reputation;

import java.io.Serializable;

public class ReputationEventModel implements Serializable {

    public String skuId;

    public String skuName;

    public String value;

    public String descFormat;

    public String scrollingText;
}
