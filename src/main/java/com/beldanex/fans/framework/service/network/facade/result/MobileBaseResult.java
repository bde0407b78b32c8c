package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class MobileBaseResult implements Serializable {

    public Integer bizStatusCode;

    public String bizStatusMessage;
}
