/*
 * Serializable base for requests; it carries only the client's UA as JSON.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.request.base;

import java.io.Serializable;

public class MobileBaseRequest implements Serializable {
    //移动端ua信息
    public String jsonUa;
}
