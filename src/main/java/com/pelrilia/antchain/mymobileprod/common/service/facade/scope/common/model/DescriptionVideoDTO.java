/*
 * Serializable video description made of ids, a cover and a duration.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.common.model;

import java.io.Serializable;

public class DescriptionVideoDTO  implements Serializable {
    public String vid;//视频vid
    public String fileId;//文件ID
    public String cover;//封面
    /**
     * Boxed Long, so it can be null.
     */
    public Long duration;// 时长
}
