/*
 * Request of TouchService.recordUserEvent: one event (SHOW, CLICK or CLOSE) of a widget on a
 * booth; the events of one display share eventId.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class TouchUserEventRecordRequest extends MobileBaseRequest {

    public String boothCode;

    public String widgetCode;

    public String eventType;

    public String eventId;
}
