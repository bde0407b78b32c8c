/*
 * Serializable record of an event display flag, a jump link, and a list of ReputationEventModel
 * entries that may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.reputation.ReputationEventModel;

import java.io.Serializable;
import java.util.List;

public class GalleryRoomEventModel implements Serializable {

    public Boolean showEvent;

    public String eventJumpUrl;

    public List<ReputationEventModel> eventList;

}
