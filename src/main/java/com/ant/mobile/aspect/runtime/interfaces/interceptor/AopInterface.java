/*
 * Contract for interceptors that can be switched off and expose their sampling configuration.
 */
package com.ant.mobile.aspect.runtime.interfaces.interceptor;

import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;

public interface AopInterface {

    public void disable();

    public LogSampleConfig getSampleConfig();
}
