/*
 * How a bubble widget is drawn (bubbleType, TEXT when absent).
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;

public class TouchRenderConfigModel implements Serializable {

    public String bubbleType;
}
