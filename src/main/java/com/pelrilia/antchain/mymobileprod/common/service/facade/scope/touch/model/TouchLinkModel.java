/*
 * Label and target URL of one entry in a widget's link list.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;

public class TouchLinkModel implements Serializable {

    public String linkLabel;

    public String linkUrl;
}
