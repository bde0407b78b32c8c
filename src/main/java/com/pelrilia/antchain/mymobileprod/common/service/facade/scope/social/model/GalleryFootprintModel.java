/*
 * Serializable public-field record that pairs each count with a string form and carries two
 * Boolean flags, which stay null unless assigned.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model;

import java.io.Serializable;

public class GalleryFootprintModel implements Serializable {

    public String visitorTrafficStr;

    public Integer visitorTraffic;

    public String redDotNumStr;

    public Integer redDotNum;

    public Boolean footprintOpenStatus;

    public Boolean hasRedDot;

}
