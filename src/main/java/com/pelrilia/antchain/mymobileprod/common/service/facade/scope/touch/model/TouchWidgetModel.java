/*
 * One widget placed on a booth: its codes, its type (BANNER or BUBBLE), what it shows and how.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;

public class TouchWidgetModel implements Serializable {

    public String widgetCode;

    public String solutionId;

    public String unitId;

    public String widgetType;

    public TouchWidgetDefineModel widgetDefine;

    public TouchRenderConfigModel renderConfig;
}
