/*
 * What a widget shows: title, subtitle, media and links.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model;

import java.io.Serializable;
import java.util.List;

public class TouchWidgetDefineModel implements Serializable {

    public String title;

    public String subTitle;

    public List<TouchMediaModel> mediaList;

    public List<TouchLinkModel> linkList;
}
