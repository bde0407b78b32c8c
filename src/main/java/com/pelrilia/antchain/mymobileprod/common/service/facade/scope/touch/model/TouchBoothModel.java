/*
 * One booth of a pull result and the widgets placed on it, in display order.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;
import java.util.List;

public class TouchBoothModel implements Serializable {

    public List<TouchWidgetModel> widgets;
}
