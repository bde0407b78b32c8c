/*
 * URL of one media item in a widget's media list.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;

public class TouchMediaModel implements Serializable {

    public String mediaUrl;
}
