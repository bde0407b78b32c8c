/*
 * Paging request base that adds a cursor and page fields to MobileBaseRequest.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.request.base;

public class MobileBasePageRequest extends MobileBaseRequest {
    /**
     * Defaults to 0L, while pageSize and pageNum start as null.
     */
    public Long    lastIndex = 0L;//上一次查询到的分页的位置
    public Integer pageSize;//分页大小
    public Integer pageNum;// 当前页码数
}
