/*
 * Serializable public-field record of a subscription entry, holding identifiers, display text, a
 * jump link, a start and end Date, and a Boolean status that is null until set.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model;

import java.io.Serializable;
import java.util.Date;

public class MobileSubscribeModel implements Serializable {

    public String productType;

    public String subjectId;

    public String eventId;

    public String subscribeTitle;

    public String subscribeNotes;

    public String subscribeJumpUrl;

    public Date subscriberStartTime;

    public Date subscribeEndTime;

    public Boolean subscribeStatus;

}
