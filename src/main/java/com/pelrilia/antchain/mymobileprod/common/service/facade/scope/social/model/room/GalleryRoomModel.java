/*
 * Serializable public-field record of a room. It holds an id, a title, a heat score with its
 * string form, an introduction, audit and display flags, and its showcase entries.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;
import java.util.List;

public class GalleryRoomModel implements Serializable {

    public String roomId;

    public String title;

    public Integer heatScore;

    public String heatScoreStr;

    public String introduction;

    public Boolean titleInAuditing;

    public Boolean introductionInAuditing;

    public Boolean showIdCard;

    public Boolean isInSettle;

    public List<GalleryRoomShowcaseModel> showcaseModelList;
}
