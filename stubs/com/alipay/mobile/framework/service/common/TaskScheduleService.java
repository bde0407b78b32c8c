// Stand-in for the mPaaS task schedule service: hands out a thread pool per urgency.
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.ThreadPoolExecutor;

public interface TaskScheduleService {
    enum ScheduleType {
        URGENT, NORMAL
    }

    ThreadPoolExecutor acquireExecutor(ScheduleType type);
}
